/*
 * Renders JDBC metadata as the same XML of source, entity and field elements, and dispatches by
 * vendor name. view sends "mysql" to MysqlSchemaCommands and "postgresql" to
 * PostgresSchemaCommands, and handles every other vendor here. Unlike those classes, getEntity
 * here first takes the entity's catalog, schema and remark from the current row of the cursor it
 * is given, and only then runs its own getColumns query. Callers must therefore pass a cursor that
 * is already on a row.
 */
package flash.sql.functions;

import com.google.common.xml.XmlEscapers;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class sqlSchemaCommands {
	
	/**
	 * Same column-to-XML mapping as the vendor classes: reads the current getColumns row without
	 * moving it; a nullability of "0" gives "No" and anything else gives "YES".
	 */
	public static String getField(Connection conn, String sourceId, String database, String entityId, String fieldId, int fieldPos, ResultSet resultSet) throws SQLException{
		
		String type = null;			
		String dataType = null;			
		String size = null;			
		String definition = null;
		String isNullable = null;
		String isAutoIncrement = null;
		String description = null;
		
		String sourceDataType = null;
		
		type = resultSet.getString("TYPE_NAME");				
		dataType = resultSet.getString("DATA_TYPE");				
		size = resultSet.getString("COLUMN_SIZE");			
		if(resultSet.getString("NULLABLE").equals("0")){
			isNullable = "No";			
		}else{
			isNullable = "YES";			
		}
		isAutoIncrement = resultSet.getString("IS_AUTOINCREMENT");
		definition = resultSet.getString("COLUMN_DEF");
		description = resultSet.getString("REMARKS");
		sourceDataType = resultSet.getString("SOURCE_DATA_TYPE");
		
		String field = "<field>"+
								"<about>" +
									"<source>"+sourceId+"</source>" +
									"<database>"+database+"</database>" +
									"<entity>"+entityId+"</entity>" +
									"<name>"+fieldId+"</name>" +
									"<position>"+fieldPos+"</position>" +
									"<type>"+type+"</type>"+
									"<data_type>"+dataType+"</data_type>" +
									"<size>"+size+"</size>" +
									"<is_nullable>"+isNullable+"</is_nullable>" +
									"<is_auto_increment>"+isAutoIncrement+"</is_auto_increment>" +
									"<definition>"+XmlEscapers.xmlContentEscaper().escape(String.valueOf(definition))+"</definition>" +
									"<source_data_type>"+sourceDataType+"</source_data_type>" +	
									"<description>"+XmlEscapers.xmlContentEscaper().escape(String.valueOf(description))+"</description>" +
								"</about>" +
								"<constraint>" +
									"<key>default/primary/foreign/composite</key>" +
								"</constraint>" +
						"</field>";
		return field;		
	}
	
	/**
	 * The cursor must already be on a row when this is called; reading it otherwise throws
	 * SQLException.
	 */
	public static String getEntity(Connection conn, String sourceId, String database, String entityId, ResultSet resultSet) throws SQLException{
		
		String catalog = null;
		String type = null;
		String description = null;
		
		// From getSource the row is the getTables row, so these are the table's own catalog,
		// schema and remark; from the constraint view they come from the table's first column row.
		catalog = resultSet.getString("TABLE_CAT");							// not areas in sql dbs as only database name is considered, not name of the catalog in which the database is present
		type = resultSet.getString("TABLE_SCHEM");							// not areas in sql dbs as only database name is considered, not name of the schema in which the database is present
		description = resultSet.getString("REMARKS");
	
		// query for entity info
		DatabaseMetaData meta = conn.getMetaData();		
						
		// The local resultSet is reassigned to a fresh column query, leaving the caller's cursor
		// untouched and still the caller's to close. entityId is a name pattern, so "_" and "%"
		// act as wildcards.
		resultSet = meta.getColumns(database, "%", entityId, "%");
		
		String fieldName = "";
		int fieldId = 1;
		
		StringBuilder fields = new StringBuilder();
		while (resultSet.next()) {
			
			fieldName = resultSet.getString("COLUMN_NAME");
			fields.append(getField(conn, sourceId, database, entityId, fieldName, fieldId, resultSet));
			fieldId++;
		}
		resultSet.close();
		
		String entity = "<entity>" +
								"<about>" +
									"<source>"+sourceId+"</source>" +
									"<database>"+database+"</database>" +
									"<name>"+entityId+"</name>" +
									"<catalog>"+catalog+"</catalog>" +
									"<type>"+type+"</type>"+
									"<description>"+XmlEscapers.xmlContentEscaper().escape(String.valueOf(description))+"</description>" +
								"</about>" +
								"<fields>" +
									fields +
								"</fields>"+
						"</entity>";
		
		return entity;
	}
	
	public static String getSource(Connection conn, String sourceId, String database) throws SQLException{
	
	// output : returns all tables in the source/database
	
		String[] types = {"TABLE"};
		// Only TABLE objects in the database's catalog are listed, so views are left out.
		ResultSet resultSet = conn.getMetaData().getTables(database, null, "%", types);		// for mysql catalog is not applicable and for sql "getCatlogs()" function returns all the catalog which are basically name of all database.
		
		String entityId = "";
		
		StringBuilder entities = new StringBuilder();
		while (resultSet.next()){
			entityId = resultSet.getString("TABLE_NAME");
			// getEntity reads the current table row before querying columns, so this call must
			// stay inside the loop after next().
			entities.append(getEntity(conn, sourceId, database, entityId, resultSet));
		}
			resultSet.close();
		
		String source = "<source>" +
				"<about>" +
					"<name>"+sourceId+"</name>" +
					"<description>source description</description>"+
				"</about>" +
				entities +
			"</source>";
		
		return source;
	}
	
	/**
	 * Vendor names are compared exactly and case-sensitively, so "MySQL" falls to the generic
	 * branch.
	 */
	public static String view(String vendor, Connection conn, Map<?,?> record) throws SQLException{
		if(vendor.equals("mysql")){
			return MysqlSchemaCommands.view(conn, record);
			
		}else if(vendor.equals("postgresql")){
			return PostgresSchemaCommands.view(conn, record);
		}
		else{
			String sourceId = (String) record.get("source");
			String database = (String) record.get("database");
			return getSource(conn, sourceId, database);	
		}
			
	}
	
	/**
	 * Renders one table named by the constraint's "id" key, dispatching by vendor as the
	 * record-only view does.
	 */
	public static String view(String vendor, Connection conn, Map<?,?> record, Map<?,?> constraint) throws SQLException{

		if(vendor.equals("mysql")){
			return MysqlSchemaCommands.view(conn, record, constraint);
			
		}else if(vendor.equals("postgresql")){
			return PostgresSchemaCommands.view(conn, record, constraint);
		}
		else{
			String sourceId = (String) record.get("source");
			String database = (String) record.get("database");
			String entityId = (String) constraint.get("id");
			
			ResultSet resultSet = conn.getMetaData().getColumns(database, "%", entityId, "%");
			// Moves onto the first column row so getEntity can read catalog, schema and remark
			// from it; for a table with no matching columns this returns false and getEntity's
			// reads throw SQLException.
			resultSet.next();
			
			String entity = getEntity(conn, sourceId, database, entityId, resultSet);
			resultSet.close();
			return entity;
		}
		
	}
	
}
