/*
 * Renders JDBC DatabaseMetaData for one database as XML text: a source element holding one entity
 * per table, each entity holding one field per column. view takes the database from the record's
 * "database" key and renders either every table through getSource or one table through getEntity.
 * getEntity runs its own getColumns query and passes each row to getField. Defaults and remarks
 * are XML-escaped, other values are inserted as read, and a null value appears as the text null.
 */
package flash.sql.functions;

import com.google.common.xml.XmlEscapers;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

public class PostgresSchemaCommands {
	
	/**
	 * Reads one column's metadata from the current row of a getColumns cursor the caller has
	 * already advanced; the cursor is not moved here and conn is not read.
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
		// Only "0" (columnNoNulls) gives "No"; both nullable and unknown nullability give "YES".
		if(resultSet.getString("NULLABLE").equals("0")){
			isNullable = "No";			
		}else{
			isNullable = "YES";			
		}
		isAutoIncrement = resultSet.getString("IS_AUTOINCREMENT");
		definition = resultSet.getString("COLUMN_DEF");
		description = resultSet.getString("REMARKS");
		sourceDataType = resultSet.getString("SOURCE_DATA_TYPE");
		
		// String.valueOf turns a null default or remark into "null" before escaping, so a column
		// without a remark shows <description>null</description>.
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
	 * Ignores the cursor passed in and queries getColumns itself, with database as catalog, any
	 * schema, and entityId as a table-name pattern, so "_" or "%" in the name also match other
	 * tables. Fields are numbered from 1 in the order the driver returns them.
	 */
	public static String getEntity(Connection conn, String sourceId, String database, String entityId, ResultSet resultSet) throws SQLException{
		
		String catalog = null;
		String type = null;
		String description = null;
		
		// query for entity info
		DatabaseMetaData meta = conn.getMetaData();		
						
		resultSet = meta.getColumns(database, "%", entityId, "%");
		
		String fieldName = "";
		int pos = 1; 
		
		
		StringBuilder fields = new StringBuilder();
		
		while (resultSet.next()) {
			
			// These are overwritten on every row, so the entity shows the catalog, schema and
			// remark of its last column; a table with no column rows leaves all three as the text
			// null.
			catalog = resultSet.getString("TABLE_CAT");							// not areas in sql dbs as only database name is considered, not name of the catalog in which the database is present
			type = resultSet.getString("TABLE_SCHEM");							// not areas in sql dbs as only database name is considered, not name of the schema in which the database is present
			description = resultSet.getString("REMARKS");
		
			fieldName = resultSet.getString("COLUMN_NAME");
			fields.append(getField(conn, sourceId, database, entityId, fieldName, pos, resultSet));
			pos++;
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
		// Lists only objects of type TABLE in the database's catalog, so views are left out; a
		// null schema pattern does not narrow the search.
		ResultSet resultSet = conn.getMetaData().getTables(database, null, "%", types);		// for mysql catalog is not applicable and for sql "getCatlogs()" function returns all the catalog which are basically name of all database.
		
		String entityId = "";
		
		StringBuilder entities = new StringBuilder();
		while (resultSet.next()){
			entityId = resultSet.getString("TABLE_NAME");
			// Each table triggers its own getColumns query inside getEntity; the table cursor
			// passed along is not moved there.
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
	 * Renders the whole database named by the record's "database" key, labelled with its "source"
	 * value.
	 */
	public static String view(Connection conn, Map record) throws SQLException{
		String sourceId = (String) record.get("source");
		String database = (String) record.get("database");
		return getSource(conn, sourceId, database);
	}
	
	/**
	 * Renders the one table named by the constraint's "id" key. getEntity runs its own query, and
	 * the cursor opened here is closed after it returns.
	 */
	public static String view(Connection conn, Map record, Map constraint) throws SQLException{

		String sourceId = (String) record.get("source");
		String database = (String) record.get("database");
		String entityId = (String) constraint.get("id");

		ResultSet resultSet = conn.getMetaData().getColumns(database, "%", entityId, "%");

		String entity = getEntity(conn, sourceId, database, entityId, resultSet);
		resultSet.close();
		return entity;
	}
}
