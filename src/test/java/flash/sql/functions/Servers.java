package flash.sql.functions;

import flash.core.informations.ConnectionInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test helper: the two servers that .ci/run starts, and plain SQL to set up and read back what a
 * job did.
 */
class Servers {

	static final String PG_URL = "jdbc:postgresql://host:port/db";
	static final String MYSQL_URL = "jdbc:mysql://host:port/db";

	static ConnectionInfo pgInfo(String database, String user, String password) {
		return new ConnectionInfo("dbms", PG_URL, "org.postgresql.Driver", "localhost", "5432", database, user, password);
	}

	static ConnectionInfo mariaInfo(String database, String user, String password) {
		return new ConnectionInfo("dbms", MYSQL_URL, "com.mysql.cj.jdbc.Driver", "localhost", "3306", database, user, password);
	}

	static Connection maria() throws Exception {
		return Connections.getUserConnection(mariaInfo("flash", "flash", "flash"));
	}

	/** A map that keeps the order of its keys, as column lists need. */
	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	static void exec(Connection conn, String... statements) throws SQLException {
		try (Statement st = conn.createStatement()) {
			for (String sql : statements) {
				st.execute(sql);
			}
		}
	}

	/** The first column of every row, joined by commas. */
	static String read(Connection conn, String query) throws SQLException {
		StringBuilder out = new StringBuilder();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				out.append(out.length() == 0 ? "" : ",").append(rs.getString(1));
			}
		}
		return out.toString();
	}
}
