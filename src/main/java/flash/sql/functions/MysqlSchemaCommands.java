package flash.sql.functions;

import com.google.common.xml.XmlEscapers;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Renders JDBC DatabaseMetaData for one MySQL database as XML text. Defaults and remarks are
 * XML-escaped, and a null value appears as the text null.
 */
public class MysqlSchemaCommands {
	
	/**
	 * Reads the current row of a getColumns result. The caller positions the cursor; this method
	 * never moves it.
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
		// NULLABLE is 0 only for columns that reject nulls. Both nullable (1) and unknown (2) are
		// reported as YES.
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
	
	public static String getEntity(Connection conn, String sourceId, String database, String entityId, ResultSet resultSet) throws SQLException{
		
		String catalog = null;
		String type = null;
		String description = null;
		
		// query for entity info
		DatabaseMetaData meta = conn.getMetaData();		
						
		// Columns are matched with database as catalog, any schema, and entityId as a table name
		// pattern, so _ or % in a table name act as wildcards.
		resultSet = meta.getColumns(database, "%", entityId, "%");
		
		String fieldName = "";
		int pos = 1;
		
		StringBuilder fields = new StringBuilder();
		// pos numbers columns from 1 in result order. catalog, type and description keep the last
		// row's values and stay null for a table with no columns.
		while (resultSet.next()) {
			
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
		// Only TABLE types are listed, so views are left out. Each table runs a nested getColumns
		// query while this result set is still open.
		ResultSet resultSet = conn.getMetaData().getTables(database, null, "%", types);		// for mysql catalog is not applicable and for sql "getCatlogs()" function returns all the catalog which are basically name of all database.
		
		String entityId = "";
		
		StringBuilder entities = new StringBuilder();
		while (resultSet.next()){
			entityId = resultSet.getString("TABLE_NAME");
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
	 * Expects the source and database keys to hold strings; any other type causes
	 * ClassCastException.
	 */
	public static String view(Connection conn, Map record) throws SQLException{
		String sourceId = (String) record.get("source");
		String database = (String) record.get("database");
		return getSource(conn, sourceId, database);
	}
	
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
