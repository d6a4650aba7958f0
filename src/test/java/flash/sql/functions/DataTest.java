/*
 * Exercises the CRUD helpers on PostgreSQL, both through the sqlCRUDCommands vendor switch and
 * through PostgresCRUDCommands directly, and on MariaDB through MysqlCRUDCommands. Before each
 * test createTables makes fresh d_people and d_copy tables on both servers, and afterwards
 * dropTables drops them and closes both connections, so no rows carry over between tests. Writes
 * are checked by reading the table back. Reads are checked against the exact text each helper
 * builds: plain concatenation, XML, filled JSON templates, arrays with a header row, or a data
 * JSON object.
 */
package flash.sql.functions;

import static flash.sql.functions.Servers.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The data jobs D1-D13 on PostgreSQL through the admin source, and on MariaDB through the mysql vendor. */
class DataTest {

	static final String PEOPLE = "d_people";
	static final String SEED = "INSERT INTO d_people VALUES (1,'Ann'),(2,'Bob')";
	static final String NAMES = "SELECT name FROM d_people ORDER BY id";
	/**
	 * The keys pick the columns read in the XML, JSON and array tests, and every expected output
	 * lists id before name.
	 */
	static final Map<String, Object> COLUMNS = map("id", "", "name", "");

	Connection pg;
	Connection maria;

	@BeforeEach
	void createTables() throws Exception {
		pg = Connections.getAdministrationSourceConnection();
		maria = maria();
		for (Connection conn : new Connection[] {pg, maria}) {
			// Dropping first lets a test start clean even when an earlier run stopped before its
			// cleanup; both tables key on id, so a repeated id fails the insert.
			exec(conn, "DROP TABLE IF EXISTS d_people", "DROP TABLE IF EXISTS d_copy",
					"CREATE TABLE d_people(id int PRIMARY KEY, name varchar(50))",
					"CREATE TABLE d_copy(id int PRIMARY KEY, name varchar(50))");
		}
	}

	@AfterEach
	void dropTables() throws Exception {
		for (Connection conn : new Connection[] {pg, maria}) {
			exec(conn, "DROP TABLE d_people", "DROP TABLE d_copy");
			conn.close();
		}
	}

	/**
	 * Builds one row of the XML the getToXml helpers return, with each column's value before its
	 * name; row(2, "Bob") gives an elements block holding value 2 with name id, then value Bob
	 * with name name. Text is not escaped here, so callers pass the already escaped form.
	 */
	static String row(int id, String name) {
		return "<elements><element><value>" + id + "</value><name>id</name></element><element><value>" + name
				+ "</value><name>name</name></element></elements>";
	}

	@Test
	void d1InsertRow() throws Exception {
		assertEquals(1, sqlCRUDCommands.insert("postgresql", pg, PEOPLE, map("id", 1, "name", "Ann")));
		assertEquals(1, sqlCRUDCommands.insertForSchema("postgresql", pg, PEOPLE, map("id", 2, "name", "Bob"), "public"));
		assertEquals(1, PostgresCRUDCommands.insertIntoSchema(pg, "public", PEOPLE, map("id", 3, "name", "Cy")));
		assertEquals(1, PostgresCRUDCommands.insert(pg, PEOPLE, map("id", 4, "name", "Di")));
		assertEquals("Ann,Bob,Cy,Di", read(pg, NAMES));
		// A null value must be stored as SQL NULL and not as text, which the IS NULL query
		// confirms.
		assertEquals(1, PostgresCRUDCommands.insert(pg, PEOPLE, map("id", 5, "name", null)));
		assertEquals("5", read(pg, "SELECT id FROM d_people WHERE name IS NULL"));

		assertEquals(1, MysqlCRUDCommands.insert(maria, PEOPLE, map("id", 1, "name", "Ann")));
		assertEquals("Ann", read(maria, NAMES));
		assertEquals(1, MysqlCRUDCommands.insert(maria, PEOPLE, map("id", 5, "name", null)));
		assertEquals("5", read(maria, "SELECT id FROM d_people WHERE name IS NULL"));
	}

	@Test
	void d2InsertManyRowsInOneStatement() throws Exception {
		// Each value is a ready-made VALUES tuple with a trailing comma, and the two fragments are
		// expected to go in as one insert of two rows.
		Multimap rows = LinkedListMultimap.create();
		rows.put("1", "(1,'Ann'),");
		rows.put("2", "(2,'Bob'),");
		Map keys = map("id", "id", "name", "name");

		assertEquals(2, sqlCRUDCommands.insertAll("postgresql", pg, PEOPLE, rows, keys));
		assertEquals("Ann,Bob", read(pg, NAMES));
		// The rows are removed between calls because the primary key would reject the same ids a
		// second time.
		exec(pg, "DELETE FROM d_people");
		assertEquals(2, sqlCRUDCommands.insertAllForSchema("postgresql", pg, PEOPLE, rows, keys, "public"));
		assertEquals("Ann,Bob", read(pg, NAMES));
		exec(pg, "DELETE FROM d_people");
		assertEquals(2, PostgresCRUDCommands.insertAll(pg, PEOPLE, rows, keys));
		assertEquals("Ann,Bob", read(pg, NAMES));

		assertEquals(2, MysqlCRUDCommands.insertAll(maria, PEOPLE, rows, keys));
		assertEquals("Ann,Bob", read(maria, NAMES));
	}

	@Test
	void d3ReadFirstColumnAsText() throws Exception {
		exec(pg, SEED);
		Map name = map("name", "");
		// view joins the first selected column of every row with no separator, so Ann and Bob give
		// AnnBob; a constraint map acts as an equality filter, and viewByOrder sorts by the keys
		// of its map in the given direction.
		assertEquals("AnnBob", sqlCRUDCommands.view("postgresql", pg, PEOPLE, name));
		assertEquals("Bob", sqlCRUDCommands.view("postgresql", pg, PEOPLE, name, map("id", 2)));
		assertEquals("BobAnn", sqlCRUDCommands.viewByOrder("postgresql", pg, PEOPLE, name, map("id", ""), "DESC"));
		assertEquals("AnnBob", PostgresCRUDCommands.viewForSchema(pg, PEOPLE, name, "public"));
		assertEquals("Ann", PostgresCRUDCommands.viewForSchema(pg, PEOPLE, name, map("id", 1), "public"));
		// viewContains also requires name to contain o: id 2 finds Bob, while id 1 with o matches
		// nothing and yields the empty string.
		assertEquals("Bob", PostgresCRUDCommands.viewContains(pg, PEOPLE, name, map("id", 2), map("name", "o")));
		assertEquals("", PostgresCRUDCommands.viewContains(pg, PEOPLE, name, map("id", 1), map("name", "o")));
		assertEquals("Bob", PostgresCRUDCommands.viewContainsForSchema(pg, PEOPLE, name, map("id", 2), map("name", "o"), "public"));

		exec(maria, SEED);
		assertEquals("AnnBob", MysqlCRUDCommands.view(maria, PEOPLE, name));
		assertEquals("Bob", MysqlCRUDCommands.view(maria, PEOPLE, name, map("id", 2)));
		assertEquals("BobAnn", MysqlCRUDCommands.viewByOrder(maria, PEOPLE, name, map("id", ""), "DESC"));
	}

	@Test
	void d4UpdateRows() throws Exception {
		exec(pg, SEED);
		assertEquals(1, sqlCRUDCommands.update("postgresql", pg, PEOPLE, map("name", "Anna"), map("id", 1)));
		assertEquals(1, PostgresCRUDCommands.updateForSchema(pg, "public", PEOPLE, map("name", "Bobby"), map("id", 2)));
		assertEquals("Anna,Bobby", read(pg, NAMES));
	}

	@Test
	void d5UpdateManyRowsInOneStatement() throws Exception {
		// ArrayListMultimap keeps both maps under each key in insertion order: the new values
		// first, then the row's current values, and the expected names show Ann becoming Anna and
		// Bob becoming Bobby.
		Multimap records = ArrayListMultimap.create();
		records.put("r1", map("name", "Anna"));
		records.put("r1", map("id", 1, "name", "Ann"));
		records.put("r2", map("name", "Bobby"));
		records.put("r2", map("id", 2, "name", "Bob"));
		Map keys = map("name", "name");

		exec(pg, SEED, "INSERT INTO d_people VALUES (3,'Cy')");
		// Through the vendor switch the expected count is 3 with three rows present, and row Cy
		// keeps its name.
		assertEquals(3, sqlCRUDCommands.updateAll("postgresql", pg, PEOPLE, records, keys));
		assertEquals("Anna,Bobby,Cy", read(pg, NAMES));
		exec(pg, "DELETE FROM d_people", SEED);
		assertEquals(2, PostgresCRUDCommands.updateAll(pg, PEOPLE, records, keys));
		assertEquals("Anna,Bobby", read(pg, NAMES));

		exec(maria, SEED);
		assertEquals(2, MysqlCRUDCommands.updateAll(maria, PEOPLE, records, keys));
		assertEquals("Anna,Bobby", read(maria, NAMES));
	}

	@Test
	void d6DeleteRows() throws Exception {
		exec(pg, SEED, "INSERT INTO d_people VALUES (3,'Cy')");
		assertEquals(1, sqlCRUDCommands.delete("postgresql", pg, PEOPLE, map("id", 1)));
		assertEquals(1, PostgresCRUDCommands.deleteForSchema(pg, "public", PEOPLE, map("id", 2)));
		assertEquals("Cy", read(pg, NAMES));
		assertEquals(1, PostgresCRUDCommands.deleteAll(pg, PEOPLE));
		assertEquals("", read(pg, NAMES));
	}

	@Test
	void d7ReadRowsAsXml() throws Exception {
		String both = "<datas>" + row(1, "Ann") + row(2, "Bob") + "</datas>";
		String reversed = "<datas>" + row(2, "Bob") + row(1, "Ann") + "</datas>";
		String bob = "<datas>" + row(2, "Bob") + "</datas>";
		String first = "<datas>" + row(1, "Ann") + "</datas>";
		Map sort = map("id", "");
		Map namedAnn = map("name", "Ann");

		exec(pg, SEED, "INSERT INTO d_people VALUES (3,'Ann')");
		// viewToXml wraps only the first column, one element per row, so the third row appears
		// here and is removed just after.
		assertEquals("<element>1</element><element>2</element><element>3</element>", sqlCRUDCommands.viewToXml("postgresql", pg, PEOPLE, COLUMNS));
		exec(pg, "DELETE FROM d_people WHERE id = 3");
		assertEquals(both, sqlCRUDCommands.getToXml("postgresql", pg, PEOPLE, COLUMNS));
		assertEquals(reversed, sqlCRUDCommands.getToXmlOrder("postgresql", pg, PEOPLE, COLUMNS, sort, "DESC"));
		assertEquals(bob, sqlCRUDCommands.getToXmlWithConstraint("postgresql", pg, PEOPLE, COLUMNS, map("id", 2)));
		exec(pg, "INSERT INTO d_people VALUES (3,'Ann')");
		// Two rows are named Ann, and the limit of 1 keeps only the first, the one with id 1.
		assertEquals(first, sqlCRUDCommands.getToXmlWithLimit("postgresql", pg, PEOPLE, COLUMNS, namedAnn, "1"));
		// Text holding < and & must come back escaped as &lt; and &amp; in the XML.
		exec(pg, "UPDATE d_people SET name = 'A<b & c' WHERE id = 2");
		assertEquals("<datas>" + row(2, "A&lt;b &amp; c") + "</datas>", sqlCRUDCommands.getToXmlWithConstraint("postgresql", pg, PEOPLE, COLUMNS, map("id", 2)));

		exec(maria, SEED, "INSERT INTO d_people VALUES (3,'Ann')");
		assertEquals("<element>1</element><element>2</element><element>3</element>", MysqlCRUDCommands.viewToXml(maria, PEOPLE, COLUMNS));
		assertEquals(first, MysqlCRUDCommands.getToXmlWithLimit(maria, PEOPLE, COLUMNS, namedAnn, "1"));
		exec(maria, "DELETE FROM d_people WHERE id = 3");
		assertEquals(both, MysqlCRUDCommands.getToXml(maria, PEOPLE, COLUMNS));
		assertEquals(reversed, MysqlCRUDCommands.getToXmlOrder(maria, PEOPLE, COLUMNS, sort, "DESC"));
		assertEquals(bob, MysqlCRUDCommands.getToXmlWithConstraint(maria, PEOPLE, COLUMNS, map("id", 2)));
	}

	@Test
	void d8FillJsonTemplatesFromRows() throws Exception {
		exec(pg, SEED, "INSERT INTO d_people VALUES (3,NULL),(4,'Ann')");
		exec(maria, SEED, "INSERT INTO d_people VALUES (4,'Ann')");
		// Each ###$column$### marker is replaced by that column's value; for row 3, whose name is
		// NULL, the quoted marker becomes a bare JSON null.
		String template = "{\"id\":###$id$###,\"name\":\"###$name$###\"}";
		assertEquals("{\"id\":1,\"name\":\"Ann\"}", sqlCRUDCommands.getToJsonWithConstraint("postgresql", pg, template, PEOPLE, COLUMNS, map("id", 1)));
		assertEquals("{\"id\":3,\"name\":null}", sqlCRUDCommands.getToJsonWithConstraint("postgresql", pg, template, PEOPLE, COLUMNS, map("id", 3)));
		String anns = "{\"people\":[{\"id\":1,\"name\":\"Ann\"},{\"id\":4,\"name\":\"Ann\"}]}";
		// Every matching row fills the template, and the results go into an array under the people
		// key; the person argument does not appear in the expected text.
		assertEquals(anns, sqlCRUDCommands.getToJsonsWithConstraint("postgresql", pg, template, PEOPLE, COLUMNS, map("name", "Ann"), "people", "person"));
		assertEquals(anns, PostgresCRUDCommands.getToJsonsWithConstraint(pg, template, PEOPLE, COLUMNS, map("name", "Ann"), "people", "person"));
		assertEquals(anns, MysqlCRUDCommands.getToJsonsWithConstraint(maria, template, PEOPLE, COLUMNS, map("name", "Ann"), "people", "person"));

		// In the outer template the name marker takes the first row's value, and
		// ###$jsonRepeatFormatStr### takes the repeat text filled once per row; one row gives a
		// plain object, two rows a bracketed array, and in both cases the repeat's trailing comma
		// is gone.
		String outer = "{\"first\":\"###$name$###\",###$jsonRepeatFormatStr###}";
		String repeat = "{\"id\":###$id$###},";
		assertEquals("{\"first\":\"Ann\",\"people\":{\"id\":1}}",
				sqlCRUDCommands.getToJsonsWithConstraint("postgresql", pg, outer, repeat, PEOPLE, COLUMNS, map("id", 1), "people"));
		assertEquals("{\"first\":\"Ann\",\"people\": [{\"id\":1},{\"id\":2}]}",
				sqlCRUDCommands.getToJsonsWithConstraint("postgresql", pg, outer, repeat, "SELECT id, name FROM d_people WHERE id < 3 ORDER BY id", "people"));
	}

	@Test
	void d9ReadRowsAsArrayWithHeader() throws Exception {
		exec(pg, SEED);
		exec(maria, SEED);
		// The first inner array is the header of column names, and each value follows as a string,
		// so id 1 becomes "1"; a constraint with no match, such as id 9 below, leaves only the
		// header.
		String ann = "[[\"id\",\"name\"],[\"1\",\"Ann\"]]";
		assertEquals(ann, sqlCRUDCommands.getToArrayWithConstraint("postgresql", pg, PEOPLE, COLUMNS, map("id", 1)));
		assertEquals("[[\"id\",\"name\"]]", sqlCRUDCommands.getToArrayWithConstraint("postgresql", pg, PEOPLE, COLUMNS, map("id", 9)));
		assertEquals(ann, PostgresCRUDCommands.getToArrayWithConstraint(pg, PEOPLE, COLUMNS, map("id", 1)));
		assertEquals(ann, MysqlCRUDCommands.getToArrayWithConstraint(maria, PEOPLE, COLUMNS, map("id", 1)));
	}

	static void assertJson(String expected, String actual) {
		// JSONObject.similar ignores key order, so the helpers may emit keys in any order; the
		// actual text serves as the failure message.
		assertTrue(new JSONObject(expected).similar(new JSONObject(actual)), actual);
	}

	@Test
	void d10ReadRowsAsJsonObject() throws Exception {
		exec(pg, SEED);
		String both = "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"id\":\"2\",\"name\":\"Bob\"}]}";
		String names = "{\"data\":[{\"name\":\"Ann\"},{\"name\":\"Bob\"}]}";
		String bob = "{\"data\":[{\"id\":\"2\",\"name\":\"Bob\"}]}";
		String count = "{\"data\":[{\"count\":\"2\"}]}";
		assertJson(both, PostgresCRUDCommands.viewAsJSON(pg, PEOPLE, COLUMNS));
		assertJson(names, PostgresCRUDCommands.viewAsJSONFilter(pg, PEOPLE, map("name", "")));
		assertJson(names, PostgresCRUDCommands.viewAsJSONFilterForSchema(pg, "public", PEOPLE, map("name", "")));
		assertJson(bob, PostgresCRUDCommands.viewAsJSONWithConstraint(pg, PEOPLE, COLUMNS, map("id", 2)));
		assertJson(bob, PostgresCRUDCommands.viewAsJSONWithConstraintForSchema(pg, "public", PEOPLE, COLUMNS, map("id", 2)));
		assertJson(count, PostgresCRUDCommands.viewAsJSONCount(pg, PEOPLE));
		assertJson(count, PostgresCRUDCommands.viewAsJSONCountForSchema(pg, "public", PEOPLE));

		exec(pg, "UPDATE d_people SET name = 'Ann'");
		String firstAnn = "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"}]}";
		// Both rows are now named Ann, and the form that also takes the column id is expected to
		// return only the row with id 1.
		assertJson(firstAnn, PostgresCRUDCommands.viewAsJSONWithConstraint(pg, PEOPLE, "id", COLUMNS, map("name", "Ann")));
		assertJson(firstAnn, PostgresCRUDCommands.viewAsJSONWithConstraintForSchema(pg, "public", PEOPLE, "id", COLUMNS, map("name", "Ann")));
		assertJson("{\"data\":[{\"name\":\"Ann\",\"count\":\"2\"}]}", PostgresCRUDCommands.viewAsJSONGroupBy(pg, PEOPLE, "name"));

		// A NULL column is expected to come back as an empty string.
		assertJson("{\"data\":[{\"a\":\"1\",\"b\":\"\"}]}",
				PostgresCRUDCommands.getJSONFromResultset("any", pg.createStatement().executeQuery("SELECT 1 AS a, NULL AS b")));
	}

	@Test
	void d11TableSize() throws Exception {
		exec(pg, SEED);
		// The expected size is what PostgreSQL itself reports through pg_size_pretty, so the check
		// holds whatever the table's byte size is.
		String size = read(pg, "SELECT pg_size_pretty(pg_total_relation_size('public.d_people'))");
		assertEquals(size, PostgresCRUDCommands.getTableSize(pg, PEOPLE));
		assertEquals(size, PostgresCRUDCommands.getTableSizeForSchema(pg, PEOPLE, "public"));
	}

	@Test
	void d12CopyTable() throws Exception {
		exec(pg, SEED);
		// Source and destination are the same connection here; the copy returns 1 and d_copy then
		// holds both rows.
		assertEquals(1, sqlCRUDCommands.copyTable("postgresql", pg, pg, PEOPLE, "d_copy"));
		assertEquals("Ann,Bob", read(pg, "SELECT name FROM d_copy ORDER BY id"));
		exec(pg, "DELETE FROM d_copy");
		assertEquals(1, new PostgresCRUDCommands().copyTable(pg, pg, PEOPLE, "d_copy"));
		assertEquals("Ann,Bob", read(pg, "SELECT name FROM d_copy ORDER BY id"));

		exec(maria, SEED);
		assertEquals(1, new MysqlCRUDCommands().copyTable(maria, maria, PEOPLE, "d_copy"));
		assertEquals("Ann,Bob", read(maria, "SELECT name FROM d_copy ORDER BY id"));
	}

	@Test
	void d13CopyEveryTableOfADatabase() throws Exception {
		// WITH (FORCE) ends any sessions left on these databases by an earlier run, so the drop
		// does not block.
		exec(pg, "DROP DATABASE IF EXISTS d13src WITH (FORCE)", "DROP DATABASE IF EXISTS d13dst WITH (FORCE)",
				"CREATE DATABASE d13src", "CREATE DATABASE d13dst");
		try (Connection destination = Connections.getAdministrationSourceConnection("d13dst")) {
			// source is not in the try block because copyDatabase closes it, as the next assert
			// checks, so a fresh source is opened before the second copy.
			Connection source = Connections.getAdministrationSourceConnection("d13src");
			for (Connection conn : new Connection[] {source, destination}) {
				// The copy writes rows into tables that already exist in the destination, and the
				// date must come back as 2026-01-02.
				exec(conn, "CREATE TABLE a(id int, day date)", "CREATE TABLE b(id int)");
			}
			exec(source, "INSERT INTO a VALUES (1,'2026-01-02')", "INSERT INTO b VALUES (7),(8)");

			assertEquals(1, sqlCRUDCommands.copyDatabase("postgresql", source, destination, "d13src", "d13dst"));
			assertTrue(source.isClosed());
			assertEquals("2026-01-02", read(destination, "SELECT day FROM a"));
			assertEquals("7,8", read(destination, "SELECT id FROM b ORDER BY id"));

			exec(destination, "DELETE FROM a", "DELETE FROM b");
			source = Connections.getAdministrationSourceConnection("d13src");
			assertEquals(1, new PostgresCRUDCommands().copyDatabase(source, destination, "d13src", "d13dst"));
			assertEquals("1,7,8", read(destination, "SELECT id FROM a UNION ALL SELECT id FROM b ORDER BY 1"));
		}
		exec(pg, "DROP DATABASE d13src", "DROP DATABASE d13dst");

		// On MariaDB the databases and tables are made through the default connection using
		// qualified names, and the copy then uses user connections opened on each database.
		exec(maria, "DROP DATABASE IF EXISTS d13src", "DROP DATABASE IF EXISTS d13dst", "CREATE DATABASE d13src", "CREATE DATABASE d13dst",
				"CREATE TABLE d13src.a(id int)", "CREATE TABLE d13src.b(id int)", "CREATE TABLE d13dst.a(id int)", "CREATE TABLE d13dst.b(id int)",
				"INSERT INTO d13src.a VALUES (1)", "INSERT INTO d13src.b VALUES (7),(8)");
		Connection source = Connections.getUserConnection(mariaInfo("d13src", "flash", "flash"));
		try (Connection destination = Connections.getUserConnection(mariaInfo("d13dst", "flash", "flash"))) {
			assertEquals(1, new MysqlCRUDCommands().copyDatabase(source, destination, "d13src", "d13dst"));
		}
		assertEquals("1,7,8", read(maria, "SELECT id FROM d13dst.a UNION ALL SELECT id FROM d13dst.b ORDER BY 1"));
		exec(maria, "DROP DATABASE d13src", "DROP DATABASE d13dst");
	}
}
