/*
 * Checks the connection helpers against the servers themselves: the admin source from its stored
 * settings, on its own or a named database, and user sources for PostgreSQL, MariaDB and a CSV
 * folder. Each test asserts what the server reports, such as the current database, user or backend
 * count, or the exact reason text returned for a failed connection.
 */
package flash.sql.functions;

import static flash.sql.functions.Servers.*;
import static org.junit.jupiter.api.Assertions.*;

import flash.core.informations.ConnectionInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionsTest {

	@Test
	void c1AdminSourceOpensFromStoredSettings() throws Exception {
		// Both connections close when the try block ends; the expected "flash,flash" is the
		// database and then the user from the two-row UNION ALL query.
		try (Connection conn = Connections.getAdministrationSourceConnection();
				Connection remote = Connections.getAdministrationSourceRemoteConnection("remote")) {
			assertEquals("flash,flash", read(conn, "SELECT current_database() UNION ALL SELECT current_user"));
			assertEquals("flash", read(remote, "SELECT current_database()"));
		}
	}

	@Test
	void c2AdminSourceOpensOnNamedDatabase() throws Exception {
		// Passing a database name overrides the stored one, so the session reports postgres and
		// not flash.
		try (Connection conn = Connections.getAdministrationSourceConnection("postgres")) {
			assertEquals("postgres", read(conn, "SELECT current_database()"));
		}
	}

	@Test
	void c3AdminConfigIsStoredText() throws Exception {
		assertEquals("The admin source: PostgreSQL database flash on localhost.", Connections.getAdminConfig());
	}

	@Test
	void c4UserSourceOpensForEachCategory(@TempDir Path folder) throws Exception {
		try (Connection pg = Connections.getUserConnection(pgInfo("flash", "flash", "flash")); Connection maria = maria()) {
			assertEquals("flash", read(pg, "SELECT current_database()"));
			assertEquals("flash", read(maria, "SELECT database()"));
		}

		Files.writeString(folder.resolve("people.csv"), "id,name\n1,Ann\n2,Bob\n");
		// For the flatfile category the path is the folder holding the CSV files, so table people
		// is expected to read people.csv written just above; driver, host, port and credentials
		// are left empty for this source.
		ConnectionInfo csv = new ConnectionInfo("flatfile", "jdbc:relique:csv:hostportdb/", "", "", "", folder.toString(), "", "");
		try (Connection conn = Connections.getUserConnection(csv)) {
			Map columns = map("id", "", "name", "");
			assertEquals("<datas><elements><element><value>1</value><name>id</name></element><element><value>Ann</value><name>name</name></element></elements>"
					+ "<elements><element><value>2</value><name>id</name></element><element><value>Bob</value><name>name</name></element></elements></datas>",
					sqlCRUDCommands.getToXml("flatfile", conn, "people", columns));
		}
	}

	@Test
	void c5UserSchemaConnectionLandsInTheUsersSchema() throws Exception {
		try (Connection admin = Connections.getAdministrationSourceConnection()) {
			exec(admin, "DROP SCHEMA IF EXISTS c5user CASCADE", "DROP ROLE IF EXISTS c5user",
					"CREATE ROLE c5user LOGIN PASSWORD 'c5pass'", "CREATE SCHEMA c5user AUTHORIZATION c5user",
					"CREATE TABLE c5user.notes(body text)", "INSERT INTO c5user.notes VALUES ('in c5user')",
					"ALTER TABLE c5user.notes OWNER TO c5user");
			// The URL is a template whose host, port, db and schema_name parts are expected to be
			// filled from the info; the test passes only if the session lands in schema c5user,
			// since notes is read without a schema prefix.
			ConnectionInfo info = new ConnectionInfo("dbms", "jdbc:postgresql://host:port/db?currentSchema=schema_name",
					"org.postgresql.Driver", "localhost", "5432", "flash", "c5user", "c5pass");
			try (Connection conn = Connections.getUserSchemaConnection(info)) {
				assertEquals("in c5user", read(conn, "SELECT body FROM notes"));
			}
			exec(admin, "DROP SCHEMA c5user CASCADE", "DROP ROLE c5user");
		}
	}

	@Test
	void c6ConnectionErrorGivesTheReason() throws Exception {
		try (Connection admin = Connections.getAdministrationSourceConnection()) {
			// Counting backends on flash shows whether the error check leaves a session open.
			String backends = "SELECT count(*) FROM pg_stat_activity WHERE datname = 'flash'";
			String before = read(admin, backends);
			assertNull(Connections.getUserConnectionError(pgInfo("flash", "flash", "flash")));
			// A backend may take a moment to exit, so the count is polled up to 50 times at 100
			// ms, about five seconds, before the final comparison.
			for (int i = 0; i < 50 && !before.equals(read(admin, backends)); i++) {
				Thread.sleep(100);
			}
			assertEquals(before, read(admin, backends));
		}
		// A wrong password, a missing database and port 1 each map to their own reason text, and
		// the PostgreSQL and MariaDB cases expect different wording for the same kind of failure.
		assertEquals("Reason is Username or Password combinations are invalid.",
				Connections.getUserConnectionError(pgInfo("flash", "flash", "wrong")));
		assertEquals("Reason is  database \"c6none\" does not exist.",
				Connections.getUserConnectionError(pgInfo("c6none", "flash", "flash")));
		ConnectionInfo pgWrongPort = new ConnectionInfo("dbms", PG_URL, "org.postgresql.Driver", "localhost", "1", "flash", "flash", "flash");
		assertEquals("Reason is Host or Port is incorrect.", Connections.getUserConnectionError(pgWrongPort));

		assertNull(Connections.getUserConnectionError(mariaInfo("flash", "flash", "flash")));
		assertEquals("Reason is Username or Password is invalid.",
				Connections.getUserConnectionError(mariaInfo("flash", "flash", "wrong")));
		assertEquals("Reason is Unknown database 'c6none'",
				Connections.getUserConnectionError(mariaInfo("c6none", "flash", "flash")));
		ConnectionInfo mariaWrongPort = new ConnectionInfo("dbms", MYSQL_URL, "com.mysql.cj.jdbc.Driver", "localhost", "1", "flash", "flash", "flash");
		assertEquals("Reason is Host or Port is incorrect.", Connections.getUserConnectionError(mariaWrongPort));
	}
}
