import flash.sql.functions.Connections;
import flash.sql.functions.sqlCRUDCommands;
import flash.sql.functions.sqlSchemaCommands;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the admin source named in sources.properties, creates a table, inserts two rows, prints
 * them and the table's description as XML, then drops the table.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		try (Connection conn = Connections.getAdministrationSourceConnection()) {
			Map<String, String> columns = new LinkedHashMap<>();
			columns.put("id", "int");
			columns.put("name", "varchar(50)");
			Map<String, String> primaryKey = Map.of("key", "id");
			sqlCRUDCommands.createTable("postgresql", conn, "example_people", columns, primaryKey);

			sqlCRUDCommands.insert("postgresql", conn, "example_people", Map.of("id", 1, "name", "Ann"));
			sqlCRUDCommands.insert("postgresql", conn, "example_people", Map.of("id", 2, "name", "Bob"));

			System.out.println(sqlCRUDCommands.getToXml("postgresql", conn, "example_people", columns));
			System.out.println(sqlSchemaCommands.view("postgresql", conn,
					Map.of("source", "flash", "database", "flash"), Map.of("id", "example_people")));

			sqlCRUDCommands.deleteTable("postgresql", conn, "example_people");
		}
	}
}
