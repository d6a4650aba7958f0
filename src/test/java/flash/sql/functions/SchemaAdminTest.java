/*
 * Checks the schema descriptions built by sqlSchemaCommands and the admin commands of
 * sqlCRUDCommands on PostgreSQL and MariaDB. Each test makes the objects it needs and runs one
 * command. It then checks the effect in the server's own catalogs (pg_roles, pg_database,
 * pg_namespace, pg_tables, information_schema, mysql.user) rather than through the helpers, and
 * drops what it made. The s_people table is recreated before and dropped after every test on both
 * servers.
 */
package flash.sql.functions;

import static flash.sql.functions.Servers.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The schema jobs S1-S2 for the mysql, postgresql and any other vendor, and the admin jobs A1-A15,
 * each checked in the server's own catalogs.
 */
class SchemaAdminTest {

	/**
	 * The source and database values are echoed into the about block of each description, as
	 * assertDescribes expects.
	 */
	static final Map<String, Object> SOURCE = map("source", "admin", "database", "flash");
	static final String PEOPLE = "CREATE TABLE s_people(id int NOT NULL, name varchar(50))";

	Connection pg;
	Connection maria;

	@BeforeEach
	void open() throws Exception {
		pg = Connections.getAdministrationSourceConnection();
		maria = maria();
		// Dropping first keeps a table left by an earlier run from breaking the create.
		exec(pg, "DROP TABLE IF EXISTS s_people", PEOPLE);
		exec(maria, "DROP TABLE IF EXISTS s_people", PEOPLE);
	}

	@AfterEach
	void close() throws Exception {
		exec(pg, "DROP TABLE IF EXISTS s_people");
		exec(maria, "DROP TABLE IF EXISTS s_people");
		pg.close();
		maria.close();
	}

	/**
	 * Checks the table's about block and both column entries; data_type 4 and 12 are the
	 * java.sql.Types codes for INTEGER and VARCHAR, and is_nullable reads No for the NOT NULL id
	 * but YES for name.
	 */
	static void assertDescribes(String xml, String catalog, String type, String intType, String varcharType) {
		assertTrue(xml.contains("<entity><about><source>admin</source><database>flash</database><name>s_people</name><catalog>"
				+ catalog + "</catalog><type>" + type + "</type>"), xml);
		assertTrue(xml.contains("<entity>s_people</entity><name>id</name><position>1</position><type>" + intType
				+ "</type><data_type>4</data_type><size>10</size><is_nullable>No</is_nullable>"), xml);
		assertTrue(xml.contains("<entity>s_people</entity><name>name</name><position>2</position><type>" + varcharType
				+ "</type><data_type>12</data_type><size>50</size><is_nullable>YES</is_nullable>"), xml);
	}

	@Test
	void s1DescribeEveryTable() throws Exception {
		// The vendor other is expected to give the same XML as postgresql.
		for (String vendor : new String[] {"postgresql", "other"}) {
			String xml = sqlSchemaCommands.view(vendor, pg, SOURCE);
			assertTrue(xml.startsWith("<source><about><name>admin</name><description>source description</description></about><entity>"), xml);
			assertDescribes(xml, "flash", "public", "int4", "varchar");
		}
		// For MariaDB the type element is expected to read null, and type names are upper case.
		assertDescribes(sqlSchemaCommands.view("mysql", maria, SOURCE), "flash", "null", "INT", "VARCHAR");
	}

	@Test
	void s2DescribeOneTable() throws Exception {
		Map table = map("id", "s_people");
		String escaped = "</definition><source_data_type>null</source_data_type><description>Tom &amp; Jerry</description>";
		// The default and the comment hold < and &, which must be escaped in the definition and
		// description elements.
		exec(pg, "ALTER TABLE s_people ALTER name SET DEFAULT 'a<b'", "COMMENT ON COLUMN s_people.name IS 'Tom & Jerry'");
		for (String vendor : new String[] {"postgresql", "other"}) {
			String xml = sqlSchemaCommands.view(vendor, pg, SOURCE, table);
			assertTrue(xml.startsWith("<entity>") && xml.endsWith("</fields></entity>"), xml);
			assertDescribes(xml, "flash", "public", "int4", "varchar");
			// PostgreSQL gives the default as an expression with its cast, while MariaDB below
			// gives the bare value.
			assertTrue(xml.contains("<definition>'a&lt;b'::character varying" + escaped), xml);
		}
		exec(maria, "ALTER TABLE s_people MODIFY name varchar(50) DEFAULT 'a<b' COMMENT 'Tom & Jerry'");
		String xml = sqlSchemaCommands.view("mysql", maria, SOURCE, table);
		assertDescribes(xml, "flash", "null", "INT", "VARCHAR");
		assertTrue(xml.contains("<definition>a&lt;b" + escaped), xml);
	}

	@Test
	void a1CreateUser() throws Exception {
		exec(pg, "DROP ROLE IF EXISTS a1user");
		// The password holds a quote, and the login check afterwards proves the role received
		// exactly it's.
		sqlCRUDCommands.createUser("postgresql", pg, map("user", "a1user", "password", "it's"));
		assertEquals("t", read(pg, "SELECT rolcanlogin FROM pg_roles WHERE rolname = 'a1user'"));
		assertNull(Connections.getUserConnectionError(pgInfo("flash", "a1user", "it's")));
		exec(pg, "DROP ROLE a1user");
	}

	@Test
	void a2GrantUsersRoleToAdmin() throws Exception {
		exec(pg, "DROP ROLE IF EXISTS a2user", "CREATE ROLE a2user");
		// The helper name is used as it stands; the catalog query checks that flash became a
		// member of a2user.
		sqlCRUDCommands.gratnAccessToDB("postgresql", pg, map("user", "a2user", "admin", "flash"));
		assertEquals("flash", read(pg, "SELECT m.rolname FROM pg_auth_members a JOIN pg_roles r ON r.oid = a.roleid"
				+ " JOIN pg_roles m ON m.oid = a.member WHERE r.rolname = 'a2user'"));
		exec(pg, "DROP ROLE a2user");
	}

	@Test
	void a3CreateDatabase() throws Exception {
		exec(pg, "DROP DATABASE IF EXISTS a3db");
		sqlCRUDCommands.createDb("postgresql", pg, map("user", "flash", "database", "a3db"));
		assertEquals("flash", read(pg, "SELECT pg_get_userbyid(datdba) FROM pg_database WHERE datname = 'a3db'"));
		exec(pg, "DROP DATABASE a3db");

		exec(maria, "DROP DATABASE IF EXISTS a3db");
		sqlCRUDCommands.createDb("mysql", maria, map("user", "flash", "database", "a3db"));
		assertEquals("a3db", read(maria, "SELECT schema_name FROM information_schema.schemata WHERE schema_name = 'a3db'"));
		exec(maria, "DROP DATABASE a3db");
	}

	@Test
	void a4CreateDatabaseFromTemplate() throws Exception {
		exec(pg, "DROP DATABASE IF EXISTS a4db", "DROP DATABASE IF EXISTS a4template", "CREATE DATABASE a4template");
		// The template connection closes before createDbTemplate runs, because PostgreSQL refuses
		// to copy a database that other sessions are using.
		try (Connection template = Connections.getAdministrationSourceConnection("a4template")) {
			exec(template, "CREATE TABLE from_template(id int)");
		}
		sqlCRUDCommands.createDbTemplate("postgresql", pg, map("user", "flash", "database", "a4db", "databaseTemplate", "a4template"));
		assertEquals("flash", read(pg, "SELECT pg_get_userbyid(datdba) FROM pg_database WHERE datname = 'a4db'"));
		try (Connection copy = Connections.getAdministrationSourceConnection("a4db")) {
			assertEquals("from_template", read(copy, "SELECT tablename FROM pg_tables WHERE schemaname = 'public'"));
		}
		exec(pg, "DROP DATABASE a4db", "DROP DATABASE a4template");
	}

	@Test
	void a5CreateUsersSchema() throws Exception {
		exec(pg, "DROP SCHEMA IF EXISTS a5user", "DROP ROLE IF EXISTS a5user", "CREATE ROLE a5user");
		// The schema is expected to be named after the user and owned by it.
		sqlCRUDCommands.createSchemaTemplate("postgresql", pg, map("user", "a5user", "admin", "flash"));
		assertEquals("a5user", read(pg, "SELECT pg_get_userbyid(nspowner) FROM pg_namespace WHERE nspname = 'a5user'"));
		exec(pg, "DROP SCHEMA a5user", "DROP ROLE a5user");
	}

	@Test
	void a6CreateApplicationTablesInUsersSchema() throws Exception {
		exec(pg, "DROP SCHEMA IF EXISTS a6user CASCADE", "CREATE SCHEMA a6user");
		sqlCRUDCommands.createTablesForSchema("postgresql", pg, map("user", "a6user"));
		// The helper makes nine tables, listed here in name order.
		assertEquals("activity_logs,dashboards,logs,registration,session_info,upload_logs,user_db_role,user_profile,user_utterance",
				read(pg, "SELECT tablename FROM pg_tables WHERE schemaname = 'a6user' ORDER BY 1"));
		exec(pg, "DROP SCHEMA a6user CASCADE");
	}

	@Test
	void a7CreateTable() throws Exception {
		// The schema filter covers public for PostgreSQL and flash, the MariaDB database, so one
		// query serves both servers.
		String columns = "SELECT column_name FROM information_schema.columns WHERE table_name = 'a7_table' AND table_schema IN ('public', 'flash') ORDER BY ordinal_position";
		String primaryKey = "SELECT count(*) FROM information_schema.table_constraints WHERE table_name = 'a7_table' AND constraint_type = 'PRIMARY KEY'";
		exec(pg, "DROP TABLE IF EXISTS a7_table");
		// user is a reserved word and Title has an upper-case letter, so both must be quoted for
		// the columns to exist as written; the map order becomes the column order.
		sqlCRUDCommands.createTable("postgresql", pg, "a7_table", map("id", "int", "user", "text", "Title", "text"), map("key", "id"));
		assertEquals("id,user,Title", read(pg, columns));
		assertEquals("1", read(pg, primaryKey));
		exec(pg, "DROP TABLE a7_table");

		exec(maria, "DROP TABLE IF EXISTS a7_table");
		// An empty key map creates no primary key, which the zero count shows.
		sqlCRUDCommands.createTable("mysql", maria, "a7_table", map("id", "int", "name", "varchar(20)"), map());
		assertEquals("id,name", read(maria, columns));
		assertEquals("0", read(maria, primaryKey));
		exec(maria, "DROP TABLE a7_table");
	}

	@Test
	void a8DropTable() throws Exception {
		exec(pg, "DROP SCHEMA IF EXISTS a8 CASCADE", "CREATE SCHEMA a8", "DROP TABLE IF EXISTS a8_one",
				"DROP TABLE IF EXISTS a8_two", "CREATE TABLE a8_one(id int)", "CREATE TABLE a8_two(id int)", "CREATE TABLE a8.three(id int)");
		sqlCRUDCommands.deleteTable("postgresql", pg, "a8_one");
		assertEquals(1, PostgresCRUDCommands.dropTable(pg, "a8_two"));
		// Each drop reports 1, and schema a8 is then empty and can be dropped without CASCADE.
		assertEquals(1, PostgresCRUDCommands.dropTableForSchema(pg, "a8", "three"));
		assertEquals("0", read(pg, "SELECT count(*) FROM pg_tables WHERE tablename IN ('a8_one', 'a8_two', 'three')"));
		exec(pg, "DROP SCHEMA a8");

		exec(maria, "DROP TABLE IF EXISTS a8_one", "CREATE TABLE a8_one(id int)");
		sqlCRUDCommands.deleteTable("mysql", maria, "a8_one");
		assertEquals("0", read(maria, "SELECT count(*) FROM information_schema.tables WHERE table_name = 'a8_one'"));
	}

	@Test
	void a9GrantAndRevokePrivilegesOnDatabase() throws Exception {
		String canCreate = "SELECT has_database_privilege('a9user', 'flash', 'CREATE')";
		exec(pg, "DROP ROLE IF EXISTS a9user", "CREATE ROLE a9user");
		Map record = map("database", "flash", "user", "a9user");
		// has_database_privilege with CREATE turns from t to f between the grant and the revoke.
		sqlCRUDCommands.grantPrivileges("postgresql", pg, record, map());
		assertEquals("t", read(pg, canCreate));
		sqlCRUDCommands.revokePrivileges("postgresql", pg, record, map());
		assertEquals("f", read(pg, canCreate));
		exec(pg, "DROP ROLE a9user");
	}

	@Test
	void a10RenameUser() throws Exception {
		exec(pg, "DROP ROLE IF EXISTS a10old", "DROP ROLE IF EXISTS a10new", "CREATE ROLE a10old");
		sqlCRUDCommands.alterUser("postgresql", pg, map("target", "a10old", "new", "a10new"));
		assertEquals("a10new", read(pg, "SELECT rolname FROM pg_roles WHERE rolname LIKE 'a10%'"));
		exec(pg, "DROP ROLE a10new");
	}

	@Test
	void a11RenameDatabase() throws Exception {
		exec(pg, "DROP DATABASE IF EXISTS a11old", "DROP DATABASE IF EXISTS a11new", "CREATE DATABASE a11old");
		sqlCRUDCommands.alterDb("postgresql", pg, map("target", "a11old", "new", "a11new"));
		assertEquals("a11new", read(pg, "SELECT datname FROM pg_database WHERE datname LIKE 'a11%'"));
		exec(pg, "DROP DATABASE a11new");
	}

	@Test
	void a12DropUser() throws Exception {
		exec(pg, "DROP ROLE IF EXISTS a12user", "CREATE ROLE a12user");
		sqlCRUDCommands.dropUser("postgresql", pg, map("user", "a12user"));
		// Each server's catalog count must reach 0 after dropUser.
		assertEquals("0", read(pg, "SELECT count(*) FROM pg_roles WHERE rolname = 'a12user'"));

		exec(maria, "DROP USER IF EXISTS a12user", "CREATE USER a12user");
		sqlCRUDCommands.dropUser("mysql", maria, map("user", "a12user"));
		assertEquals("0", read(maria, "SELECT count(*) FROM mysql.user WHERE user = 'a12user'"));
	}

	@Test
	void a13DropDatabase() throws Exception {
		exec(pg, "DROP DATABASE IF EXISTS a13db", "CREATE DATABASE a13db");
		sqlCRUDCommands.dropDb("postgresql", pg, map("database", "a13db"));
		assertEquals("0", read(pg, "SELECT count(*) FROM pg_database WHERE datname = 'a13db'"));

		exec(maria, "DROP DATABASE IF EXISTS a13db", "CREATE DATABASE a13db");
		sqlCRUDCommands.dropDb("mysql", maria, map("database", "a13db"));
		assertEquals("0", read(maria, "SELECT count(*) FROM information_schema.schemata WHERE schema_name = 'a13db'"));
	}

	@Test
	void a14ChangeDatabaseOwner() throws Exception {
		exec(pg, "DROP DATABASE IF EXISTS a14db", "DROP ROLE IF EXISTS a14user", "CREATE ROLE a14user", "CREATE DATABASE a14db");
		// The owner recorded in pg_database must become a14user.
		sqlCRUDCommands.changeDBOwner("postgresql", pg, map("database", "a14db", "new_user", "a14user"), map());
		assertEquals("a14user", read(pg, "SELECT pg_get_userbyid(datdba) FROM pg_database WHERE datname = 'a14db'"));
		exec(pg, "DROP DATABASE a14db", "DROP ROLE a14user");
	}

	@Test
	void a15ChangeTablesOwner() throws Exception {
		exec(pg, "DROP DATABASE IF EXISTS a15db", "DROP SCHEMA IF EXISTS a15user CASCADE", "DROP ROLE IF EXISTS a15user",
				"CREATE ROLE a15user", "CREATE DATABASE a15db", "CREATE SCHEMA a15user");
		String owners = "SELECT DISTINCT tableowner FROM pg_tables WHERE schemaname = 'a15user'";
		// changeTablesOwner acts inside the database it is connected to, so it runs on a15db, and
		// the try block closes that connection before the database is dropped at the end.
		try (Connection db = Connections.getAdministrationSourceConnection("a15db")) {
			exec(db, "CREATE TABLE one(id int)", "CREATE TABLE two(id int)");
			sqlCRUDCommands.changeTablesOwner("postgresql", db, map("database", "a15db", "user", "a15user"));
			assertEquals("a15user", read(db, "SELECT DISTINCT tableowner FROM pg_tables WHERE schemaname = 'public'"));
		}

		// Tables made through the admin connection are owned by flash until
		// changeTablesOwnerForSchema hands every table in schema a15user to that role.
		PostgresCRUDCommands.createTablesForSchema(pg, map("user", "a15user"));
		assertEquals("flash", read(pg, owners));
		sqlCRUDCommands.changeTablesOwnerForSchema("postgresql", pg, map("user", "a15user"));
		assertEquals("a15user", read(pg, owners));
		exec(pg, "DROP DATABASE a15db", "DROP SCHEMA a15user CASCADE", "DROP ROLE a15user");
	}
}
