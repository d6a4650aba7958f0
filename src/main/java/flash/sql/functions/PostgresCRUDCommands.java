/*
 * Builds PostgreSQL statements from caller-supplied maps and runs them over a JDBC Connection. It
 * covers row inserts, reads, updates and deletes, plus role, database, schema and table
 * administration. Column lists come from a map's keys; where values are bound, the same key
 * iteration fills a parameter list in placeholder order, which the shared prepare helper binds as
 * text typed Types.OTHER. Read methods return one of several string shapes: concatenated
 * first-column values, a {"data":[...]} JSON object, XML <datas> trees, template-filled JSON, or
 * nested JSON arrays. Table, schema, column and ordering names are formatted into the SQL text.
 * Two instance methods copy rows between connections; every other method is static and keeps no
 * state between calls.
 */
package flash.sql.functions;

import com.google.common.collect.Multimap;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * Each call builds its own SQL text and statements, so the only thing calls have in common is
 * whatever Connection the caller passes in.
 */
public class PostgresCRUDCommands {

	/**
	 * Prepares query on conn and binds params by position: list index i goes to placeholder i + 1,
	 * so callers must add values in the same order as the ? marks appear. Each value is sent as
	 * its toString text with Types.OTHER, which leaves the server to resolve the type from the
	 * placeholder's context; for example Integer 5 is sent as "5". A null entry stays null and
	 * binds SQL NULL. The statement is returned open, and the caller owns closing it.
	 */
	private static PreparedStatement prepare(Connection conn, String query, List<Object> params) throws SQLException {
		PreparedStatement statement = conn.prepareStatement(query);
		for (int i = 0; i < params.size(); i++) {
			statement.setObject(i + 1, Objects.toString(params.get(i), null), Types.OTHER);
		}
		return statement;
	}

	/**
	 * Inserts one row into schemaName.table, using the record's keys as column names and its
	 * values as bound parameters. The column list, the ? marks and the params are filled in the
	 * same keySet pass, so the three stay aligned. Returns the JDBC update count, which is 1 for
	 * the single inserted row.
	 */
	public static int insertIntoSchema(Connection conn, String schemaName, String table, Map record) throws SQLException {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
    	// Example: {name="ann", age=3}, in the map's iteration order, yields columns "name,age,",
    	// values "?,?," and params ["ann", 3].
    	for(Object column : record.keySet()){
    		columns.append(column).append(",");
    		values.append("?,");
    		params.add(record.get(column));
	   	}
    	// Drops the trailing comma the loop leaves. An empty record has no comma to drop, and
    	// setLength(-1) throws StringIndexOutOfBoundsException before any SQL is sent.
    	columns.setLength(columns.length() - 1);
    	values.setLength(values.length() - 1);
	   	
    	// Identifiers are formatted into the text and only values are bound; the example above
    	// becomes INSERT INTO s.t (name,age) VALUES (?,?).
    	String query = String.format("INSERT INTO %s.%s (%s) VALUES (%s)", schemaName, table, columns.toString(), values.toString()); 
    	System.out.println("Insert SQL: "+query);
    	PreparedStatement statement = prepare(conn, query, params);
    	int status = statement.executeUpdate();
    	statement.close();
    	return status;
	}
		
	/**
	 * Same steps as insertIntoSchema but with an unqualified table name, which PostgreSQL resolves
	 * through the connection's search_path. An empty record throws at the comma trim.
	 */
	public static int insert(Connection conn, String table, Map record) throws SQLException {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   		values.append("?,");
	   		params.add(record.get(column));
	   	}
	   	columns.setLength(columns.length() - 1);
	   	values.setLength(values.length() - 1);
	   	
	   	String query = String.format("INSERT INTO %s (%s) VALUES (%s)", table, columns.toString(), values.toString()); 
	   	System.out.println("Insert SQL: "+query);
	   	PreparedStatement statement = prepare(conn, query, params);
	   	int status = statement.executeUpdate();
	   	statement.close();
	   	return status;
	}
	
	/**
	 * Inserts many rows in one statement whose VALUES part is built as text rather than with
	 * placeholders. Only the keys of the keys map are read, and they form the column list. Each
	 * value in records must already be a complete SQL row fragment, because values are appended
	 * with no separator between them.
	 */
	public static int insertAll(Connection conn, String table, Multimap records, Map keys) throws SQLException {
		StringBuilder insertKeys = new StringBuilder();
		StringBuilder insertRecords = new StringBuilder();
		for(Object key : keys.keySet()){
			insertKeys.append(key+",");
		}
		// The last character of the joined text is dropped further down, so each row fragment is
		// expected to carry its own trailing separator. For example "(1,'a')," and "(2,'b')," give
		// VALUES (1,'a'),(2,'b').
		for(Object record : records.keys()){
			for(Object row : records.get(record)){
				System.out.println(row);
				insertRecords.append(row);
			}
			
		}
		System.out.println("Insert Records: " +insertRecords);
		// Both trims assume non-empty input; an empty keys map or empty records throws
		// StringIndexOutOfBoundsException here.
		insertKeys.setLength(insertKeys.length() - 1);
		insertRecords.setLength(insertRecords.length() - 1);
		
	   	String query = String.format("INSERT INTO %s (%s) VALUES %s", table, insertKeys.toString(), insertRecords.toString()); 
	   	System.out.println("Insert All SQL: "+query);
	   	// Runs through a plain Statement because nothing is bound, and returns the number of rows
	   	// inserted.
	   	int status = conn.createStatement().executeUpdate(query);
	   	return status;
	}
	
	  /**
	   * Selects the record's keys as columns from table and returns only the first selected column
	   * of every row, concatenated with no separator. A SQL NULL in that column is appended as the
	   * text "null" by StringBuilder. An empty record throws at the comma trim.
	   */
	  public static String view(Connection conn, String table, Map record) throws SQLException {
		  	StringBuilder columns = new StringBuilder();		   	
		   	for(Object column : record.keySet()){
		   		columns.append(column).append(",");
		   	}
		   	columns.setLength(columns.length() - 1);
		   	System.out.println("columns--->"+columns);
		    String query = String.format("SELECT %s From %s", columns.toString(), table); 
		    System.out.println("View SQL: "+query);
		    // No ORDER BY is added, so rows come back in whatever order the server chooses.
		    ResultSet rs = conn.createStatement().executeQuery(query);
		    StringBuilder resultXmlStr = new StringBuilder();
		    while(rs.next()){
		    	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
	   }
	  
	  /**
	   * Schema-qualified form of view. schemaName is the last parameter here but the first in
	   * insertIntoSchema, so argument order differs between the ...ForSchema methods.
	   */
	  public static String viewForSchema(Connection conn, String table, Map record, String schemaName) throws SQLException {
		  StringBuilder columns = new StringBuilder();		   	
		   	for(Object column : record.keySet()){
		   		columns.append(column).append(",");
		   	}
		   	columns.setLength(columns.length() - 1);
		   	System.out.println("columns--->"+columns);
		    String query = String.format("SELECT %s From %s.%s", columns.toString(),schemaName, table); 
		    System.out.println("View SQL: "+query);
		    ResultSet rs = conn.createStatement().executeQuery(query);
		    StringBuilder resultXmlStr = new StringBuilder();
		    while(rs.next()){
		    	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
	   }
	
	  /**
	   * Returns PostgreSQL's human-readable total size of the relation, such as "16 kB".
	   * pg_total_relation_size counts table data plus its indexes and TOAST storage. The table
	   * name is written inside a string literal that the server casts to regclass, so it resolves
	   * through search_path, and an unknown name raises an error.
	   */
	  public static String getTableSize(Connection conn, String table) throws SQLException
		{
		   String query="SELECT pg_size_pretty(pg_total_relation_size('"+table+"'))";
		   System.out.println("size SQL: "+query);
		   ResultSet rs = conn.createStatement().executeQuery(query); 
		     StringBuilder resultXmlStr = new StringBuilder();
		    // The size query yields exactly one row, so this loop appends a single value.
		    while(rs.next()){
		    	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
		}
	  /**
	   * Same as getTableSize, but the name is written as schemaName.table inside the literal,
	   * which regclass resolution treats as schema-qualified.
	   */
	  public static String getTableSizeForSchema(Connection conn, String table,String schemaName) throws SQLException
		{
		   String query="SELECT pg_size_pretty(pg_total_relation_size('"+schemaName+"."+table+"'))";
		   System.out.println("size SQL: "+query);
		   ResultSet rs = conn.createStatement().executeQuery(query); 
		     StringBuilder resultXmlStr = new StringBuilder();
		    while(rs.next()){
		    	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
		}
	  /**
	   * Returns every column of every row of table as the {"data":[...]} JSON that
	   * getJSONFromResultset builds.
	   */
	  public static String viewAsJSON(Connection conn, String table, Map record) throws SQLException, ClassNotFoundException {
		   	String query = String.format("SELECT * From %s", table);
		   	ResultSet rs = conn.createStatement().executeQuery(query);
		   	String resultJSONStr = getJSONFromResultset(table, rs);
		    return resultJSONStr;
	   }
	  /**
	   * Counts rows for each distinct value of the column or expression val, which is used both in
	   * the select list and in GROUP BY. Each JSON object holds val's column label and a "count"
	   * entry, for example {"status":"open","count":"4"}. Counts arrive as strings because
	   * getJSONFromResultset reads every value with getString.
	   */
	  public static String viewAsJSONGroupBy(Connection conn, String table, String val) throws SQLException, ClassNotFoundException {
		   	String query = String.format("SELECT %s,count(*) FROM %s GROUP BY %s",val, table,val);
		   	ResultSet rs = conn.createStatement().executeQuery(query);
		   	String resultJSONStr = getJSONFromResultset(table, rs);
		    return resultJSONStr;
	  }
	  
	  /**
	   * Returns {"data":[{"count":"N"}]}: the single aggregate row carries the default label
	   * count, and its value is a string.
	   */
	  public static String viewAsJSONCount(Connection conn, String table) throws SQLException, ClassNotFoundException {
		   	String query = String.format("SELECT count(*) FROM %s", table);
		   	ResultSet rs = conn.createStatement().executeQuery(query);
		   	String resultJSONStr = getJSONFromResultset(table, rs);
		    return resultJSONStr;
	  }
	  
	  
	  /**
	   * Schema-qualified row count with the same single-row JSON shape as viewAsJSONCount.
	   */
	  public static String viewAsJSONCountForSchema(Connection conn, String schemaName, String table) throws SQLException, ClassNotFoundException {
		   	String query = String.format("SELECT count(*) FROM %s.%s", schemaName, table);
		   	ResultSet rs = conn.createStatement().executeQuery(query);
		   	String resultJSONStr = getJSONFromResultset(table, rs);
		    return resultJSONStr;
	  }
	  
	  /**
	   * Like viewAsJSON but limited to the record's keys as columns; every row is still returned.
	   * An empty record throws at the comma trim.
	   */
	  public static String viewAsJSONFilter(Connection conn, String table, Map record) throws SQLException, ClassNotFoundException {
		  	StringBuilder columns = new StringBuilder();
		   	for (Object column : record.keySet()) {
		   		columns.append(column).append(",");
		   	}
		   	columns.setLength(columns.length() - 1);
		   	String query = String.format("SELECT %s From %s", columns.toString(), table);
		   	ResultSet rs = conn.createStatement().executeQuery(query);
		   	String resultJSONStr = getJSONFromResultset(table, rs);
		    return resultJSONStr;
	   }
	  
	  /**
	   * Schema-qualified form of viewAsJSONFilter; here schemaName comes before table.
	   */
	  public static String viewAsJSONFilterForSchema(Connection conn, String schemaName, String table, Map record) throws SQLException, ClassNotFoundException {
		  	StringBuilder columns = new StringBuilder();
		   	for (Object column : record.keySet()) {
		   		columns.append(column).append(",");
		   	}
		   	columns.setLength(columns.length() - 1);
		   	String query = String.format("SELECT %s From %s.%s", columns.toString(), schemaName, table);
		   	ResultSet rs = conn.createStatement().executeQuery(query);
		   	String resultJSONStr = getJSONFromResultset(table, rs);
		    return resultJSONStr;
	   }
	  /**
	   * Selects the record's key columns from rows that match every equality in constraint, and
	   * returns them as getJSONFromResultset JSON. Conditions are joined as col=? AND col=?, with
	   * their values bound through prepare in the same keySet order.
	   */
	  public static String viewAsJSONWithConstraint(Connection conn, String table, Map record, Map constraint) throws SQLException, ClassNotFoundException {
		  StringBuilder columns = new StringBuilder();
		  StringBuilder conditions = new StringBuilder();

		  for (Object column : record.keySet()) {
			  columns.append(column).append(",");
		  }
		  List<Object> params = new ArrayList<Object>();
		  for (Object condition : constraint.keySet()) {
			    conditions.append(condition).append("=?").append(" AND ");
			    params.add(constraint.get(condition));
		  }
		  columns.setLength(columns.length() - 1);
		  // Removes the final " AND " (five characters). Example: {id=7, kind="a"} gives "id=? AND
		  // kind=? AND ", trimmed to "id=? AND kind=?", with params [7, "a"]. An empty constraint
		  // makes the length negative and throws, so at least one condition is required.
		  conditions.setLength(conditions.length() - 5);
		  String query = String.format("SELECT %s From %s where %s", columns.toString(), table, conditions.toString());

		  ResultSet rs=prepare(conn, query, params).executeQuery();
		  String resultJSONStr = getJSONFromResultset(table, rs);
		  return resultJSONStr;
	  }
	  
	  /**
	   * Schema-qualified form of viewAsJSONWithConstraint, with the same rule of at least one
	   * constraint entry and the same bound-value order.
	   */
	  public static String viewAsJSONWithConstraintForSchema(Connection conn, String schemaName, String table, Map record, Map constraint) throws SQLException, ClassNotFoundException {
		  StringBuilder columns = new StringBuilder();
		  StringBuilder conditions = new StringBuilder();

		  for (Object column : record.keySet()) {
			  columns.append(column).append(",");
		  }
		  List<Object> params = new ArrayList<Object>();
		  for (Object condition : constraint.keySet()) {
			    conditions.append(condition).append("=?").append(" AND ");
			    params.add(constraint.get(condition));
		  }
		  columns.setLength(columns.length() - 1);
		  conditions.setLength(conditions.length() - 5);
		  String query = String.format("SELECT %s From %s.%s where %s", columns.toString(),schemaName, table, conditions.toString());

		  ResultSet rs=prepare(conn, query, params).executeQuery();
		  String resultJSONStr = getJSONFromResultset(table, rs);
		  return resultJSONStr;
	  }
	  /**
	   * Like the five-argument overload, but sorts by order_by ascending and keeps one row, so the
	   * JSON data array holds at most one object. Example: order_by "created_at" returns the
	   * earliest matching row by created_at.
	   */
	  public static String viewAsJSONWithConstraintForSchema(Connection conn, String schemaName, String table,String order_by,  Map record, Map constraint) throws SQLException, ClassNotFoundException {
		  StringBuilder columns = new StringBuilder();
		  StringBuilder conditions = new StringBuilder();

		  for (Object column : record.keySet()) {
			  columns.append(column).append(",");
		  }
		  List<Object> params = new ArrayList<Object>();
		  for (Object condition : constraint.keySet()) {
			    conditions.append(condition).append("=?").append(" AND ");
			    params.add(constraint.get(condition));
		  }
		  columns.setLength(columns.length() - 1);
		  conditions.setLength(conditions.length() - 5);
		  // order_by is formatted into the text as an ORDER BY expression, while the condition
		  // values stay bound.
		  String query = String.format("SELECT %s From %s.%s where %s order by %s asc limit 1", columns.toString(),schemaName, table, conditions.toString(),order_by);
		  
		  System.out.println("query-->"+query);

		  ResultSet rs=prepare(conn, query, params).executeQuery();
		  String resultJSONStr = getJSONFromResultset(table, rs);
		  return resultJSONStr;
	  }
	  /**
	   * Unqualified counterpart of the ordered single-row schema method; it returns {"data":[]}
	   * when no row matches.
	   */
	  public static String viewAsJSONWithConstraint(Connection conn , String table,String order_by, Map record, Map constraint) throws SQLException, ClassNotFoundException {
		  StringBuilder columns = new StringBuilder();
		  StringBuilder conditions = new StringBuilder();

		  for (Object column : record.keySet()) {
			  columns.append(column).append(",");
		  }
		  List<Object> params = new ArrayList<Object>();
		  for (Object condition : constraint.keySet()) {
			    conditions.append(condition).append("=?").append(" AND ");
			    params.add(constraint.get(condition));
		  }
		  columns.setLength(columns.length() - 1);
		  conditions.setLength(conditions.length() - 5);
		  String query = String.format("SELECT %s From %s where %s order by %s asc limit 1", columns.toString(), table,conditions.toString(), order_by );
		  
		  System.out.println("query-->"+query);

		  ResultSet rs=prepare(conn, query, params).executeQuery();
		  String resultJSONStr = getJSONFromResultset(table, rs);
		  return resultJSONStr;
	 }

	  /**
	   * Selects the record's keys as columns, ordered by the sort map's keys, and returns the
	   * first selected column of each row concatenated. Only the sort map's keys are read. sortBy
	   * is appended as direction text after the whole list, so sort keys a,b with "DESC" become
	   * ORDER BY a,b DESC. That applies DESC to b only, while a stays ascending.
	   */
	  public static String viewByOrder(Connection conn, String table, Map record, Map sort, String sortBy) throws SQLException {
		  	StringBuilder columns = new StringBuilder();		   	
		   	StringBuilder sortColumns = new StringBuilder();
		   	for(Object column : record.keySet()){
		   		columns.append(column).append(",");
		   	}
		   	columns.setLength(columns.length() - 1);
		   	for(Object sortColumn : sort.keySet()){
		   		sortColumns.append(sortColumn).append(",");
		   	}
		   	sortColumns.setLength(sortColumns.length() - 1);
		   	
		   	String query = String.format("SELECT %s From %s ORDER BY %s %s", columns.toString(), table, sortColumns.toString(), sortBy); 
			ResultSet rs = conn.createStatement().executeQuery(query);
		    StringBuilder resultXmlStr = new StringBuilder();
		    while(rs.next()){
		    	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
	  }

	/**
	 * Turns every remaining row of rs into a map from column label to string value, and returns
	 * {"data":[...]} as JSON text. SQL NULL becomes an empty string, so NULL and '' cannot be told
	 * apart in the output. The maps are HashMaps, so key order inside each object does not follow
	 * column order, and two columns sharing a label keep only the later one. A null rs yields "{}"
	 * because no data entry is added.
	 */
	public static String getJSONFromResultset(String keyName, ResultSet rs) throws ClassNotFoundException, SQLException {
		Map json = new HashMap();	   
		List list=new ArrayList();
		if (rs != null) {
			ResultSetMetaData metaData;
			try {
					metaData = rs.getMetaData();
					// Consumes rs, leaving the cursor past the last row. An empty result gives
					// {"data":[]}. Example: rows (1,'x') and (2,NULL) under id,name give objects
					// {"id":"1","name":"x"} and {"id":"2","name":""}.
					while(rs.next()) {
						System.out.println("variable->"+rs.getString(1));
						Map<String, Object> columnMap = new HashMap<String, Object>();
						for(int columnIndex=1; columnIndex<=metaData.getColumnCount(); columnIndex++){
							if( rs.getString(metaData.getColumnName(columnIndex)) !=null){
							// Stored under the column label, which is the alias when the query
							// gave one, with the value read as text.
							columnMap.put(metaData.getColumnLabel(columnIndex), rs.getString(metaData.getColumnName(columnIndex)) );
							}
							else{
								columnMap.put(metaData.getColumnLabel(columnIndex), "");
								
								}
						    
						}
						list.add(columnMap);
					}	
					System.out.println(list);
				} catch (SQLException e) {
					// The error is printed and then rethrown, so callers still receive the
					// SQLException.
					e.printStackTrace();
					throw e;
				}
			 
				 json.put("data", list); 
			}
			
			// org.json renders the map, holding a list of maps, as nested JSON objects and arrays
			// whose leaf values are all strings.
			JSONObject jsonObject=new JSONObject(json);
			return jsonObject.toString(); 	
	}

	/**
	 * Selects the record's columns from rows that match every constraint equality, with values
	 * bound through prepare. Returns the first selected column of each row, concatenated with no
	 * separator. Empty record or constraint maps throw at the trims.
	 */
	public static String view(Connection conn, String table, Map record, Map constraint) throws SQLException {
		  	StringBuilder columns = new StringBuilder();
		   	StringBuilder conditions = new StringBuilder();
		   	
		   	for(Object column : record.keySet()){
		   		columns.append(column).append(",");
		   	}
		   	List<Object> params = new ArrayList<Object>();
		   	for(Object condition : constraint.keySet()){
		   		conditions.append(condition).append("=?").append(" AND ");
		   		params.add(constraint.get(condition));
		   	}
		   	columns.setLength(columns.length() - 1);
		   	conditions.setLength(conditions.length() - 5);
		   	
			String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString()); 
			System.out.println("View Constraint SQL: "+query);
			ResultSet rs = prepare(conn, query, params).executeQuery();
		    StringBuilder resultXmlStr = new StringBuilder();
		    while(rs.next()){
		        	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
	  }
	
	/**
	 * Schema-qualified form of the constrained view; the parameters are table, record, constraint
	 * and then schemaName.
	 */
	public static String viewForSchema(Connection conn, String table, Map record, Map constraint, String schemaName) throws SQLException {
		  	StringBuilder columns = new StringBuilder();
		   	StringBuilder conditions = new StringBuilder();
		   	
		   	for(Object column : record.keySet()){
		   		columns.append(column).append(",");
		   	}
		   	List<Object> params = new ArrayList<Object>();
		   	for(Object condition : constraint.keySet()){
		   		conditions.append(condition).append("=?").append(" AND ");
		   		params.add(constraint.get(condition));
		   	}
		   	columns.setLength(columns.length() - 1);
		   	conditions.setLength(conditions.length() - 5);
		   	
			String query = String.format("SELECT %s From %s.%s WHERE %s", columns.toString(),schemaName, table, conditions.toString()); 
			System.out.println("View Constraint SQL: "+query);
			ResultSet rs = prepare(conn, query, params).executeQuery();
		    StringBuilder resultXmlStr = new StringBuilder();
		    while(rs.next()){
		        	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
	  }
	
	/**
	 * Filters with equality conditions from constraint and substring matches from likeConstraint,
	 * all joined by AND. Returns the first selected column of each matching row, concatenated.
	 * Both maps need at least one entry, because each condition list is trimmed by five
	 * characters.
	 */
	public static String viewContains(Connection conn, String table, Map record, Map constraint, Map likeConstraint) throws SQLException {
		  	StringBuilder columns = new StringBuilder();
		   	StringBuilder conditions = new StringBuilder();
		   	StringBuilder likeConditions = new StringBuilder();
		  	
		   	for(Object column : record.keySet()){
		   		columns.append(column).append(",");
		   	}
		   	List<Object> params = new ArrayList<Object>();
		   	for(Object condition : constraint.keySet()){
		   		conditions.append(condition).append("=?").append(" AND ");
		   		params.add(constraint.get(condition));
		   	}
		   	for(Object likeCondition : likeConstraint.keySet()){
		   		likeConditions.append(likeCondition).append(" LIKE ?").append(" AND ");
		   		// Each LIKE value is wrapped in % on both sides, so {name="ann"} matches any name
		   		// containing ann. A % or _ inside the value also acts as a wildcard, and a null
		   		// value becomes the text %null%. LIKE params are added after all equality params,
		   		// which matches the order of their ? marks in the WHERE clause.
		   		params.add("%" + likeConstraint.get(likeCondition) + "%");
		   	}
		   	columns.setLength(columns.length() - 1);
		   	conditions.setLength(conditions.length() - 5);
		   	likeConditions.setLength(likeConditions.length() - 5);
		   	
			String query = String.format("SELECT %s From %s WHERE %s AND %s", columns.toString(), table, conditions.toString(), likeConditions.toString()); 
			System.out.println("View Constraint SQL: "+query);
			ResultSet rs = prepare(conn, query, params).executeQuery();
		    StringBuilder resultXmlStr = new StringBuilder();
		    while(rs.next()){
		        	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
	  }
	
	
	/**
	 * Schema-qualified form of viewContains, with schemaName as the last parameter.
	 */
	public static String viewContainsForSchema(Connection conn, String table, Map record, Map constraint, Map likeConstraint,String schemaName) throws SQLException {
		  	StringBuilder columns = new StringBuilder();
		   	StringBuilder conditions = new StringBuilder();
		   	StringBuilder likeConditions = new StringBuilder();
		  	
		   	for(Object column : record.keySet()){
		   		columns.append(column).append(",");
		   	}
		   	List<Object> params = new ArrayList<Object>();
		   	for(Object condition : constraint.keySet()){
		   		conditions.append(condition).append("=?").append(" AND ");
		   		params.add(constraint.get(condition));
		   	}
		   	for(Object likeCondition : likeConstraint.keySet()){
		   		likeConditions.append(likeCondition).append(" LIKE ?").append(" AND ");
		   		params.add("%" + likeConstraint.get(likeCondition) + "%");
		   	}
		   	columns.setLength(columns.length() - 1);
		   	conditions.setLength(conditions.length() - 5);
		   	likeConditions.setLength(likeConditions.length() - 5);
		   	
			String query = String.format("SELECT %s From %s.%s WHERE %s AND %s", columns.toString(),schemaName, table, conditions.toString(), likeConditions.toString()); 
			System.out.println("View Constraint SQL: "+query);
			ResultSet rs = prepare(conn, query, params).executeQuery();
		    StringBuilder resultXmlStr = new StringBuilder();
		    while(rs.next()){
		        	resultXmlStr.append(rs.getString(1));
		    }
		    return resultXmlStr.toString();
	  }

	/**
	 * Sets each record key to its value on rows that match every constraint equality, and returns
	 * the number of rows changed. Params hold the record values first and the constraint values
	 * after them, the same order as the SET and WHERE placeholders.
	 */
	public static int update(Connection conn, String table, Map record, Map constraint) throws SQLException {
		StringBuilder columns = new StringBuilder();
	   	System.out.println("collumns"+columns);
	   	StringBuilder conditions = new StringBuilder();
	   	System.out.println("conditions"+conditions);
	   	
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object column : record.keySet()){
	   		columns.append(column).append("=?").append(",");
	   		params.add(record.get(column));
	   	}
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	// An empty record throws here, since there is no trailing comma to remove.
	   	columns.setLength(columns.length() - 1);
	   	// Trims only four characters of the trailing " AND ", leaving a trailing space that SQL
	   	// ignores: "id=? AND " becomes "id=? ". An empty constraint throws here, so an update
	   	// always carries a WHERE condition.
	   	conditions.setLength(conditions.length() - 4);
	   	
	   	String query = String.format("UPDATE %s SET %s WHERE %s", table, columns.toString(), conditions.toString()); 
	   	System.out.println("Update SQL: "+query);
	   	PreparedStatement statement = prepare(conn, query, params);
	   	int status = statement.executeUpdate();
	   	statement.close();
	   	return status;
	}
	
	/**
	 * Schema-qualified update. schemaName precedes table here, unlike in viewForSchema.
	 */
	public static int updateForSchema(Connection conn, String schemaName, String table, Map record, Map constraint) throws SQLException {
		StringBuilder columns = new StringBuilder();
	   	System.out.println("collumns"+columns);
	   	StringBuilder conditions = new StringBuilder();
	   	System.out.println("conditions"+conditions);
	   	
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object column : record.keySet()){
	   		columns.append(column).append("=?").append(",");
	   		params.add(record.get(column));
	   	}
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	columns.setLength(columns.length() - 1);
	   	conditions.setLength(conditions.length() - 4);
	   	
	   	String query = String.format("UPDATE %s.%s SET %s WHERE %s",schemaName, table, columns.toString(), conditions.toString()); 
	   	System.out.println("Update SQL: "+query);
	   	PreparedStatement statement = prepare(conn, query, params);
	   	int status = statement.executeUpdate();
	   	statement.close();
	   	return status;
	}
	
	// each multimap entry holds [record, constraint]; builds one CASE expression per key column
	public static int updateAll(Connection conn, String table, Multimap records, Map keys) throws SQLException {
		StringBuilder updateRecords = new StringBuilder();
		List<Object> params = new ArrayList<Object>();
		// For each entry of keys, the value names the column being SET. The key names both the
		// record field read for every THEN value and the column kept in the ELSE branch.
		for(Object key : keys.keySet()){
			updateRecords.append(keys.get(key)).append(" = CASE");
			// Each row key's value list is read as [record, constraint]; the cast to List relies
			// on the multimap's get returning a List, as a Guava ListMultimap does.
			Set<String> recordKeys = records.keySet();
			for (String recordKey : recordKeys){
				List recordList = (List) records.get(recordKey);
				Map record = (Map) recordList.get(0); 
				Map constraint = (Map) recordList.get(1);  
				StringBuilder conditions = new StringBuilder();
				for(Object condition : constraint.keySet()){ 
				   	conditions.append(condition).append("=?").append(" AND ");
				   	// Constraint values are added again for every key column, so params grow as
				   	// (conditions per row + 1) × rows × key columns, in exactly the order the ?
				   	// marks appear.
				   	params.add(constraint.get(condition));
			   	}

			   	conditions.setLength(conditions.length() - 5);
			   	System.out.println("conditions"+conditions);
			   	updateRecords.append(" WHEN ").append(conditions).append(" THEN ?").append(" ");
			   	// Example: keys {name=name}, r1=[{name=x},{id=1}] and r2=[{name=y},{id=2}] give
			   	// SET name = CASE WHEN id=? THEN ? WHEN id=? THEN ? ELSE t.name END with params
			   	// [1, x, 2, y].
			   	params.add(record.get(key));
		   	}
			// The ELSE branch keeps a row's current value. There is no WHERE clause, so the
			// statement touches every row of table, and the returned count is the table's row
			// count rather than the number of matched rows.
			updateRecords.append(" ELSE ").append(table).append(".").append(key).append(" END,");
		}
		// Drops the comma after the last END; an empty keys map throws here.
		updateRecords.setLength(updateRecords.length() - 1);
		
	   	String query = String.format("UPDATE %s SET %s", table, updateRecords.toString()); 
	   	System.out.println("Update All SQL: "+query);
	   	
	   	PreparedStatement statement = prepare(conn, query, params);
	   	int status = statement.executeUpdate();
	   	statement.close();
	   	return status;
	}
	
	/**
	 * Deletes rows that match every constraint equality, with values bound via prepare, and
	 * returns the count removed. An empty constraint throws at the trim, so this method never runs
	 * a DELETE without a condition.
	 */
	public static int delete(Connection conn, String table, Map constraint) throws SQLException {
		StringBuilder conditions = new StringBuilder();
	   	
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	conditions.setLength(conditions.length() - 5);
	   	
	   	String query = String.format("DELETE FROM %s WHERE %s", table, conditions.toString()); 
	   	PreparedStatement statement = prepare(conn, query, params);
	   	int status = statement.executeUpdate();
	   	statement.close();
	   	return status;
	}
	
	/**
	 * Schema-qualified delete with the same rule of at least one condition.
	 */
	public static int deleteForSchema(Connection conn, String schemaName, String table, Map constraint) throws SQLException {
		StringBuilder conditions = new StringBuilder();
	   	
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	conditions.setLength(conditions.length() - 5);
	   	
	   	String query = String.format("DELETE FROM %s.%s WHERE %s", schemaName, table, conditions.toString()); 
	   	PreparedStatement statement = prepare(conn, query, params);
	   	int status = statement.executeUpdate();
	   	statement.close();
	   	return status;
	}
	
	/**
	 * Deletes every row of table without a condition and returns how many were removed; the table
	 * itself remains.
	 */
	public static int deleteAll(Connection conn, String table) throws SQLException {
	   	String query = String.format("DELETE FROM %s ", table); 
	   	System.out.println("Delete SQL: "+query);
	   	int status = conn.createStatement().executeUpdate(query);
	   	return status;
	}
	
	/**
	 * Returns the first selected column of each row wrapped as <element>value</element>,
	 * concatenated with no root element. XML content escaping turns characters such as & and <
	 * into entities. A SQL NULL becomes the text null through String.valueOf.
	 */
	public static String viewToXml(Connection conn, String table, Map record) throws SQLException {
	  	StringBuilder columns = new StringBuilder();		   	
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   	}
	   	columns.setLength(columns.length() - 1);
	    String query = String.format("SELECT %s From %s", columns.toString(), table); 
	    ResultSet rs = conn.createStatement().executeQuery(query);
	    StringBuilder resultXmlStr = new StringBuilder();
	    while(rs.next()){
	    	resultXmlStr.append("<element>"+ XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(1)))+"</element>");
	    }
	    return resultXmlStr.toString();
   }
	
	/**
	 * Builds <datas> with one <elements> block per row. Each column becomes
	 * <element><value>v</value><name>col</name></element>, value before name. Values are
	 * XML-escaped; a NULL skips escaping and is concatenated as the text null, which looks the
	 * same as a stored string 'null'. Column names are written unescaped. An empty result returns
	 * <datas></datas>.
	 */
	public static String getToXml(Connection conn, String table, Map record) throws SQLException {
	  	StringBuilder columns = new StringBuilder();		   	
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   	}
	   	columns.setLength(columns.length() - 1);
	    String query = String.format("SELECT %s From %s", columns.toString(), table); 
	    ResultSet rs = conn.createStatement().executeQuery(query);
	    ResultSetMetaData rsmd = rs.getMetaData();
	    StringBuilder resultXmlStr = new StringBuilder();
	    resultXmlStr.append("<datas>");
	    while(rs.next()){
	      	// The column count comes from metadata and is the same for every row, even though it
	      	// is read again on each pass.
	      	int numColumns = rsmd.getColumnCount();
	      	StringBuilder recordXmlStr = new StringBuilder();
	      	recordXmlStr.append("<elements>");
	    	for (int i=1; i<numColumns+1; i++) {
		    	String column_name = rsmd.getColumnName(i);
		    	String column_value = rs.getString(i);
		    	if(column_value != null){
		    		column_value = XmlEscapers.xmlContentEscaper().escape(column_value);
		    	}
		    	recordXmlStr.append("<element>"+"<value>" + column_value + "</value>"+"<name>" +column_name+"</name>"+"</element>");
	    	}
	    	recordXmlStr.append("</elements>");
	    	resultXmlStr.append(recordXmlStr);
	    }
	    resultXmlStr.append("</datas>");
	    return resultXmlStr.toString();
   }
	
	/**
	 * Ordered form of getToXml. ORDER BY uses the sort map's keys joined by commas and then
	 * sortBy, so the direction applies only to the last sort column.
	 */
	public static String getToXmlOrder(Connection conn, String table, Map record, Map sort, String sortBy) throws SQLException {
	  	StringBuilder columns = new StringBuilder();		   	
	   	StringBuilder sortColumns = new StringBuilder();
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   	}
	   	columns.setLength(columns.length() - 1);
	   	for(Object sortColumn : sort.keySet()){
	   		sortColumns.append(sortColumn).append(",");
	   	}
	   	sortColumns.setLength(sortColumns.length() - 1);
	    String query = String.format("SELECT %s From %s ORDER BY %s %s", columns.toString(), table, sortColumns.toString(), sortBy); 
	    ResultSet rs = conn.createStatement().executeQuery(query);
	    ResultSetMetaData rsmd = rs.getMetaData();
	    StringBuilder resultXmlStr = new StringBuilder();
	    resultXmlStr.append("<datas>");
	    while(rs.next()){
	      	int numColumns = rsmd.getColumnCount();
	      	StringBuilder recordXmlStr = new StringBuilder();
	      	recordXmlStr.append("<elements>");
	    	for (int i=1; i<numColumns+1; i++) {
		    	String column_name = rsmd.getColumnName(i);
		    	String column_value = rs.getString(i);
		    	if(column_value != null){
		    		column_value = XmlEscapers.xmlContentEscaper().escape(column_value);
		    	}
		    	recordXmlStr.append("<element>"+"<value>" + column_value + "</value>"+"<name>" +column_name+"</name>"+"</element>");
	    	}
	    	recordXmlStr.append("</elements>");
	    	resultXmlStr.append(recordXmlStr);
	    }
	    resultXmlStr.append("</datas>");
	    return resultXmlStr.toString();
   }
	
	/**
	 * Constrained form of getToXml: WHERE conditions come from constraint with bound values, and
	 * the XML shape and NULL handling match getToXml.
	 */
	public static String getToXmlWithConstraint(Connection conn, String table, Map record, Map constraint) throws SQLException {
		StringBuilder columns = new StringBuilder();
	   	StringBuilder conditions = new StringBuilder();
	  	
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   	}
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	columns.setLength(columns.length() - 1);
	   	conditions.setLength(conditions.length() - 5);
	   	
		String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString()); 
		System.out.println("Get XML Constraint SQL: "+query);
		ResultSet rs = prepare(conn, query, params).executeQuery();
	    ResultSetMetaData rsmd = rs.getMetaData();
	    StringBuilder resultXmlStr = new StringBuilder();
	    resultXmlStr.append("<datas>");
	    while(rs.next()){
	      	int numColumns = rsmd.getColumnCount();
	      	StringBuilder recordXmlStr = new StringBuilder();
	      	recordXmlStr.append("<elements>");
	    	for (int i=1; i<numColumns+1; i++) {
		    	String column_name = rsmd.getColumnName(i);
		    	String column_value = rs.getString(i);
		    	if(column_value != null){
		    		column_value = XmlEscapers.xmlContentEscaper().escape(column_value);
		    	}
		    	recordXmlStr.append("<element>"+"<value>" + column_value + "</value>"+"<name>" +column_name+"</name>"+"</element>");
	    	}
	    	recordXmlStr.append("</elements>");
	    	resultXmlStr.append(recordXmlStr);
	    }
	    resultXmlStr.append("</datas>");
	    return resultXmlStr.toString();
    }
	
	/**
	 * Fills the jsonFormatStr template once per matching row and concatenates the results with no
	 * separator, so two rows yield two adjacent objects rather than a JSON array. Placeholders
	 * take the form ###$column$###, using the metadata column name.
	 */
	public static String getToJsonWithConstraint(Connection conn, String jsonFormatStr, String table, Map record, Map constraint) throws SQLException {
		StringBuilder columns = new StringBuilder();
	   	StringBuilder conditions = new StringBuilder();
	  	
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   	}
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	columns.setLength(columns.length() - 1);
	   	conditions.setLength(conditions.length() - 5);
	   	
		String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString()); 
		System.out.println("Get JSON Constraint SQL: "+query);
		ResultSet rs = prepare(conn, query, params).executeQuery();
		System.out.println("Get JSON ResultSet: "+rs);
	    ResultSetMetaData rsmd = rs.getMetaData();
	    System.out.println("Get JSON Meatadata: "+rsmd);
	    StringBuilder resultJsonStr = new StringBuilder();
	    while(rs.next()){
	      	int numColumns = rsmd.getColumnCount();
	      	StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);
	      	// fill the template's ###$column$### placeholders; a null value also replaces the surrounding quotes
	      	for (int i=1; i<numColumns+1; i++) {
		    	String substring = "###$" + rsmd.getColumnName(i) + "$###";
		    	String replacement = rs.getString(i);
		    	System.out.println(substring + replacement);
		    	// lastIndexOf means only the final occurrence of each placeholder is replaced per
		    	// row; earlier repeats of the same placeholder stay literal.
		    	int position = recordJsonStr.lastIndexOf(substring);
		        if(position != -1){
		        	if(replacement == null){
		        		// For NULL, the replaced span widens by one character on each side to
		        		// swallow the template's quotes, so "###$id$###" in quotes becomes null. A
		        		// placeholder written without quotes loses its neighbouring characters
		        		// instead. Non-null values are inserted verbatim, with no JSON escaping.
		        		recordJsonStr.replace(position-1, position + substring.length() + 1, "null");
		        	}else{
		        		recordJsonStr.replace(position, position + substring.length(), replacement);		        		
		        	}                         
		        }
	    	}
	    	resultJsonStr.append(recordJsonStr);
	    }
	    return resultJsonStr.toString();
   }
	
	
	
	/**
	 * Fills jsonFormatStr for each row as getToJsonWithConstraint does, joins the filled copies
	 * with commas and wraps them as {"root":[...]}. When no rows match the result is {"root":[]}.
	 * The root name is inserted without escaping.
	 */
	public static String getToJsonsWithConstraint(Connection conn, String jsonFormatStr, String table, Map record, Map constraint, String root, String element) throws SQLException {
		StringBuilder columns = new StringBuilder();
	   	StringBuilder conditions = new StringBuilder();
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   	}
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	columns.setLength(columns.length() - 1);
	   	conditions.setLength(conditions.length() - 5);	   	
		String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString()); 
		System.out.println("Get JSON Constraint SQL: "+query);
		ResultSet rs = prepare(conn, query, params).executeQuery();
		System.out.println("Get JSON ResultSet: "+rs);
	    ResultSetMetaData rsmd = rs.getMetaData();
	    System.out.println("Get JSON Meatadata: "+rsmd);
	    StringBuilder resultJsonStr = new StringBuilder();
	    StringBuffer recordJsonStr = new StringBuffer();
	    while(rs.next()){
	      	int numColumns = rsmd.getColumnCount();
	      	// A fresh copy of the template is made for each row, so placeholders replaced for one
	      	// row do not carry into the next.
	      	recordJsonStr = new StringBuffer(jsonFormatStr);
	      	for (int i=1; i<numColumns+1; i++) {
		    	String substring = "###$" + rsmd.getColumnName(i) + "$###";
		    	String replacement = rs.getString(i);
		    	int position = recordJsonStr.lastIndexOf(substring);
		        if(position != -1){
		        	if(replacement == null){
		        		recordJsonStr.replace(position-1, position + substring.length() + 1, "null");
		        	}else{
		        		recordJsonStr.replace(position, position + substring.length(), replacement);		        		
		        	}                         
		        }
	    	}
	    	System.out.println("Initial String Builder"+resultJsonStr.toString() + "-" + resultJsonStr);
	    	// An empty accumulator marks the first row, which gets no leading comma; every later
	    	// row is preceded by one, for example {"root":[{...},{...}]}.
	    	if(resultJsonStr.toString().equals("")){
		    	resultJsonStr.append(recordJsonStr);
	    	}else{
		    	resultJsonStr.append(",").append(recordJsonStr);
	    	}
	    }
	    String responseStr = "{\""+ root +"\":[" + resultJsonStr.toString() +"]}";
	    return responseStr;
   }
	/**
	 * Renders a parent object once and a repeated child fragment for each row. The first row fills
	 * placeholders in both jsonFormatStr and jsonRepeatFormatStr; later rows fill only the repeat
	 * template. The joined children then replace the ###$jsonRepeatFormatStr### marker in the
	 * parent as "repeatElement": value. With no rows the parent is never appended, so the result
	 * is an empty string.
	 */
	public static String getToJsonsWithConstraint(Connection conn, String jsonFormatStr,String jsonRepeatFormatStr, String table, Map record, Map constraint, String repeatElement) throws SQLException {
		StringBuilder columns = new StringBuilder();
	   	StringBuilder conditions = new StringBuilder();
	  	
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   	}
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	columns.setLength(columns.length() - 1);
	   	conditions.setLength(conditions.length() - 5);
	   	
		String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString()); 
		System.out.println("Get JSON Constraint SQL: "+query);
		ResultSet rs = prepare(conn, query, params).executeQuery();
		System.out.println("Get JSON ResultSet: "+rs);
	    ResultSetMetaData rsmd = rs.getMetaData();
	    System.out.println("Get JSON Meatadata: "+rsmd);
	    
	    StringBuilder resultJsonStr = new StringBuilder();
	    StringBuilder resultRepeatJsonStr = new StringBuilder();
	    // The parent template is filled only during the first row, so its fields show the first
	    // row's values.
	    StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);
	    StringBuffer recordRepeatJsonStr = new StringBuffer();
	    int recordCount = 0;
	    while(rs.next()){
	    	recordCount++;
	    	if(recordCount == 1){
		      	int numColumns = rsmd.getColumnCount();
		      	recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
		      	for (int i=1; i<numColumns+1; i++) {
			    	String substring = "###$" + rsmd.getColumnName(i) + "$###";
			    	String replacement = rs.getString(i);
			    	int position = recordJsonStr.lastIndexOf(substring);
			    	int repeatPosition = recordRepeatJsonStr.lastIndexOf(substring);
			        if(position != -1){
			        	if(replacement == null){
			        		recordJsonStr.replace(position-1, position + substring.length() + 1, "null");
			        	}else{
			        		recordJsonStr.replace(position, position + substring.length(), replacement);		        		
			        	}                         
			        }
			        if(repeatPosition != -1){
			        	if(replacement == null){
			        		recordRepeatJsonStr.replace(repeatPosition-1, repeatPosition + substring.length() + 1, "null");
			        	}else{
			        		recordRepeatJsonStr.replace(repeatPosition, repeatPosition + substring.length(), replacement);		        		
			        	}                         
			        }
		    	}
		    	resultJsonStr.append(recordJsonStr);
	    	}else{
	    		int numColumns = rsmd.getColumnCount();
		      	recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
		      	for (int i=1; i<numColumns+1; i++) {
			    	String substring = "###$" + rsmd.getColumnName(i) + "$###";
			    	String replacement = rs.getString(i);
			    	int repeatPosition = recordRepeatJsonStr.lastIndexOf(substring);
			        if(repeatPosition != -1){
			        	if(replacement == null){
			        		recordRepeatJsonStr.replace(repeatPosition-1, repeatPosition + substring.length() + 1, "null");
			        	}else{
			        		recordRepeatJsonStr.replace(repeatPosition, repeatPosition + substring.length(), replacement);		        		
			        	}                         
			        }
		    	}
	    	}
	      	resultRepeatJsonStr.append(recordRepeatJsonStr);
	    }
	    // Drops the last character of the joined fragments, so each repeat template is expected to
	    // end with a separator such as a comma: "{...},{...}," becomes "{...},{...}".
	    if(resultRepeatJsonStr.length()!=0){
	    	resultRepeatJsonStr.setLength(resultRepeatJsonStr.length() -1);
	    }
	    String replacement = null;
	    // One row gives a bare object, "items":{...}; two or more give an array, "items":
	    // [{...},{...}]. Consumers of the output must handle both shapes.
	    if(recordCount == 1){
	    	replacement = "\""+ repeatElement +"\":" + resultRepeatJsonStr.toString();
	    }else{
			replacement = "\""+ repeatElement +"\": ["+ resultRepeatJsonStr.toString() +"]";
	    }
	    // The marker is replaced as it stands, so the parent template places it unquoted where a
	    // key:value pair belongs, for example {"id":"###$id$###",###$jsonRepeatFormatStr###}.
	    String substring = "###$jsonRepeatFormatStr###";
    	int position = resultJsonStr.lastIndexOf(substring);
        if(position != -1){
        	if(replacement == null){
        		resultJsonStr.replace(position-1, position + substring.length() + 1, "null");
        	}else{
        		resultJsonStr.replace(position, position + substring.length(), replacement);		        		
        	}                         
        }
	    return resultJsonStr.toString();
   }
	
	/**
	 * Same rendering as the table-and-constraint overload, but runs the caller's full SQL text
	 * through a plain Statement instead of building a query and binding values.
	 */
	public static String getToJsonsWithConstraint(Connection conn, String jsonFormatStr,String jsonRepeatFormatStr, String query, String repeatElement) throws SQLException {
		System.out.println("Get JSON Constraint SQL: "+query);
		ResultSet rs = conn.createStatement().executeQuery(query);
		System.out.println("Get JSON ResultSet: "+rs);
	    ResultSetMetaData rsmd = rs.getMetaData();
	    System.out.println("Get JSON Meatadata: "+rsmd);
	    
	    StringBuilder resultJsonStr = new StringBuilder();
	    StringBuilder resultRepeatJsonStr = new StringBuilder();
	    StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);
	    StringBuffer recordRepeatJsonStr = new StringBuffer();
	    int recordCount = 0;
	    while(rs.next()){
	    	recordCount++;
	    	if(recordCount == 1){
		      	int numColumns = rsmd.getColumnCount();
		      	recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
		      	for (int i=1; i<numColumns+1; i++) {
			    	String substring = "###$" + rsmd.getColumnName(i) + "$###";
			    	String replacement = rs.getString(i);
			    	int position = recordJsonStr.lastIndexOf(substring);
			    	int repeatPosition = recordRepeatJsonStr.lastIndexOf(substring);
			        if(position != -1){
			        	if(replacement == null){
			        		recordJsonStr.replace(position-1, position + substring.length() + 1, "null");
			        	}else{
			        		recordJsonStr.replace(position, position + substring.length(), replacement);		        		
			        	}                         
			        }
			        if(repeatPosition != -1){
			        	if(replacement == null){
			        		recordRepeatJsonStr.replace(repeatPosition-1, repeatPosition + substring.length() + 1, "null");
			        	}else{
			        		recordRepeatJsonStr.replace(repeatPosition, repeatPosition + substring.length(), replacement);		        		
			        	}                         
			        }
		    	}
		    	resultJsonStr.append(recordJsonStr);
	    	}else{
	    		int numColumns = rsmd.getColumnCount();
		      	recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
		      	for (int i=1; i<numColumns+1; i++) {
			    	String substring = "###$" + rsmd.getColumnName(i) + "$###";
			    	String replacement = rs.getString(i);
			    	int repeatPosition = recordRepeatJsonStr.lastIndexOf(substring);
			        if(repeatPosition != -1){
			        	if(replacement == null){
			        		recordRepeatJsonStr.replace(repeatPosition-1, repeatPosition + substring.length() + 1, "null");
			        	}else{
			        		recordRepeatJsonStr.replace(repeatPosition, repeatPosition + substring.length(), replacement);		        		
			        	}                         
			        }
		    	}
	    	}
	      	resultRepeatJsonStr.append(recordRepeatJsonStr);
	    }
	    // Same trim as the other overload: the repeat template's trailing separator is removed
	    // from the last fragment.
	    if(resultRepeatJsonStr.length()!=0){
	    	resultRepeatJsonStr.setLength(resultRepeatJsonStr.length() -1);
	    }
	    String replacement = null;
	    if(recordCount == 1){
	    	replacement = "\""+ repeatElement +"\":" + resultRepeatJsonStr.toString();
	    }else{
			replacement = "\""+ repeatElement +"\": ["+ resultRepeatJsonStr.toString() +"]";
	    }
	    String substring = "###$jsonRepeatFormatStr###";
    	int position = resultJsonStr.lastIndexOf(substring);
        if(position != -1){
        	if(replacement == null){
        		resultJsonStr.replace(position-1, position + substring.length() + 1, "null");
        	}else{
        		resultJsonStr.replace(position, position + substring.length(), replacement);		        		
        	}                         
        }
	    return resultJsonStr.toString();
   }
	
	/**
	 * Returns a JSON array of arrays: first the record's keys as a header row, then one array per
	 * matching row with values in the same key order. Values are read by name with getString, so
	 * they are strings; JSONObject.valueToString writes NULL as null and escapes quotes inside
	 * strings.
	 */
	public static String getToArrayWithConstraint(Connection conn, String table, Map record, Map constraint) throws SQLException {
		StringBuilder columns = new StringBuilder();
	   	StringBuilder conditions = new StringBuilder();
	   	StringBuilder resultJsonStr = new StringBuilder();
	   	resultJsonStr.append("[");
	   	StringBuilder headerJsonStr = new StringBuilder();
	   	headerJsonStr.append("[");
	   	for(Object column : record.keySet()){
	   		// The header and the select list are built in the same keySet pass, so header position
	   		// n names column n of every data array.
	   		headerJsonStr.append("\"" + column + "\",");
	   		columns.append(column).append(",");
	   	}
	   	headerJsonStr.setLength(headerJsonStr.length() - 1);
	   	headerJsonStr.append("],");
	   	resultJsonStr.append(headerJsonStr);
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	columns.setLength(columns.length() - 1);
	   	conditions.setLength(conditions.length() - 5);
	   	
		String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString()); 
		System.out.println("Get Array Constraint SQL: "+query);
		ResultSet rs = prepare(conn, query, params).executeQuery();
	    while(rs.next()){
	      	StringBuilder recordJsonStr = new StringBuilder();
	      	recordJsonStr.append("[");
	      	for(Object column : record.keySet()){
	      		recordJsonStr.append(JSONObject.valueToString(rs.getString(column.toString())) + ",");
	    	}
	      	recordJsonStr.setLength(recordJsonStr.length() - 1);
	    	recordJsonStr.append("],");
	    	resultJsonStr.append(recordJsonStr);
	    }
	    // Removes the comma after the last inner array. Example: keys id,name and one row (1,'a')
	    // give [["id","name"],["1","a"]]. With no rows it removes the header's comma, giving
	    // [["id","name"]].
	    resultJsonStr.setLength(resultJsonStr.length() - 1);
	    resultJsonStr.append("]");
	    return resultJsonStr.toString();
   }
	
	/**
	 * Constrained XML read capped at limit rows. limit is formatted into the text, so it must be a
	 * valid LIMIT operand such as 10 or ALL. Every value passes through String.valueOf before
	 * escaping, so a NULL prints as the text null.
	 */
	public static String getToXmlWithLimit(Connection conn, String table, Map record, Map constraint, String limit) throws SQLException {
		StringBuilder columns = new StringBuilder();
	   	StringBuilder conditions = new StringBuilder();
	  	
	   	for(Object column : record.keySet()){
	   		columns.append(column).append(",");
	   	}
	   	List<Object> params = new ArrayList<Object>();
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(condition).append("=?").append(" AND ");
	   		params.add(constraint.get(condition));
	   	}
	   	columns.setLength(columns.length() - 1);
	   	conditions.setLength(conditions.length() - 5);
	   	
		String query = String.format("SELECT %s From %s WHERE %s LIMIT %s", columns.toString(), table, conditions.toString(), limit); 
		ResultSet rs = prepare(conn, query, params).executeQuery();
	    ResultSetMetaData rsmd = rs.getMetaData();
	    StringBuilder resultXmlStr = new StringBuilder();
	    resultXmlStr.append("<datas>");
	    while(rs.next()){
	      	int numColumns = rsmd.getColumnCount();
	      	StringBuilder recordXmlStr = new StringBuilder();
	      	recordXmlStr.append("<elements>");
	    	for (int i=1; i<numColumns+1; i++) {
		    	String column_name = rsmd.getColumnName(i);
		    	recordXmlStr.append("<element>"+"<value>" + XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i))) + "</value>"+"<name>" +column_name+"</name>"+"</element>");
	    	}
	    	recordXmlStr.append("</elements>");
	    	resultXmlStr.append(recordXmlStr);
	    }
	    resultXmlStr.append("</datas>");
	    return resultXmlStr.toString();
   }
	
	/**
	 * Copies every row of sourceTable on conSource into destinationTable on conDestination, which
	 * needs columns with the same names as the source's result columns. Values move through
	 * getObject and setObject, keeping the driver's Java types. Any exception is caught and
	 * printed and the method returns 0; otherwise it returns 1. Rows inserted before a failure
	 * stay unless conDestination is inside a transaction that gets rolled back.
	 */
	public int copyTable(Connection conSource, Connection conDestination, String sourceTable, String destinationTable) throws SQLException, ClassNotFoundException, IOException  
	{
		try {
			String getQuery = "SELECT * FROM " + sourceTable;
			Statement getData = conSource.createStatement();
		    ResultSet rs = getData.executeQuery(getQuery);
		    ResultSetMetaData rsmd = rs.getMetaData();
		    int columnCount = rsmd.getColumnCount();
		    ArrayList columnNames = new ArrayList();
		    StringBuilder insertColumns = new StringBuilder();
		    StringBuilder insertValues = new StringBuilder();
		    for(int column=1; column<=columnCount; column++) {
		    	// Column names come from the source result's metadata, so the INSERT lists them in
		    	// source column order, and the n-th ? takes the n-th source column.
		    	columnNames.add(rsmd.getColumnName(column));
		    }
		    for(Object columnName: columnNames) {
		    	insertColumns.append(columnName.toString()).append(",");
		    	insertValues.append("?").append(",");
		    }
		  
		    insertColumns.setLength(insertColumns.length() - 1);
		    insertValues.setLength(insertValues.length() - 1);
		  
		    //Destination Database Query
		    String insertQuery = "insert into " + destinationTable + " (" + insertColumns + ") values(" + insertValues + ")";
		    PreparedStatement preparedStatement = null;
		    while(rs.next()) {
		    	// A new statement is prepared and closed for each source row, and each
		    	// executeUpdate inserts exactly one row.
		    	preparedStatement = conDestination.prepareStatement( insertQuery ); 
		    	for(int column=1; column<=columnCount; column++) {
		    		preparedStatement.setObject(column, rs.getObject(column));
		    	}
		    	preparedStatement.executeUpdate();
		    	preparedStatement.close();
		    }
		    System.out.println("Success: " + insertQuery);
		    return 1;
		} catch(Exception e) {
			System.out.println("Copy Table Error: " + e);
			return 0;
		}
	}
	
	/**
	 * Copies each table listed by conSource's metadata for the sourceDatabase catalog into a
	 * same-named table on conDestination. It stops at the first table whose copy returns 0 and
	 * returns 0; it returns 1 when every copy succeeds.
	 */
	public int copyDatabase(Connection conSource, Connection conDestination, String sourceDatabase, String destinationDatabase) throws SQLException, ClassNotFoundException, IOException
	{	
		try {
			String[] types = {"TABLE"};
			// The types array limits the listing to ordinary tables, leaving out views and
			// sequences. The null schema pattern does not narrow by schema, and "%" matches every
			// table name.
			ResultSet resultSet = conSource.getMetaData().getTables(sourceDatabase, null, "%", types);
			while(resultSet.next()) {
			  String table = resultSet.getString("TABLE_NAME");
			  if(copyTable(conSource, conDestination, table, table) == 0) {
				  return 0;
			  }
			}
			System.out.println("Success: Copy Database");
			return 1;
		} catch (Exception e) {
			System.out.println("Copy Database Error: " + e);
			return 0;
		} finally {
			// conSource is closed on every path, including success, so the caller cannot reuse it
			// after this call; conDestination is left open.
			conSource.close();
		}
	}
	
	/**
	 * Creates a login role named by the record's user entry with the record's password. Single
	 * quotes in the password are doubled so it stays one SQL string literal, and a missing
	 * password becomes the text null through String.valueOf. The user name is formatted in
	 * unquoted, so PostgreSQL folds it to lower case.
	 */
	public static int createUser(Connection conn, Map record) throws SQLException{
		String user = (String) record.get("user");
		String password = (String) record.get("password");
		String query = String.format("CREATE USER %s WITH PASSWORD '%s'", user, String.valueOf(password).replace("'", "''"));
		// The logged statement masks the password with ****.
		System.out.println("Create User SQL: "+String.format("CREATE USER %s WITH PASSWORD '%s'", user, "****"));
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	/**
	 * Grants membership in the role named by user to the role named by admin, so admin can act
	 * with user's privileges.
	 */
	public static int grantUserAccess(Connection conn, Map record) throws SQLException{
		String user = (String) record.get("user");
		String admin = (String) record.get("admin");
		String query = String.format("GRANT %s TO %s", user, admin);
		System.out.println("Create User SQL: "+query);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	/**
	 * Creates database as a copy of databaseTemplate, owned by user. PostgreSQL refuses CREATE
	 * DATABASE inside a transaction block, so conn needs auto-commit on, and the template database
	 * must have no other sessions connected while it is copied.
	 */
	public static int createDbTemplate(Connection conn, Map record) throws SQLException{
		String user = (String) record.get("user");
		String database = (String) record.get("database");
		String databaseTemplate = (String) record.get("databaseTemplate");
		String query = String.format("CREATE DATABASE %s TEMPLATE %s OWNER %s ", database, databaseTemplate, user);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	/**
	 * Creates a schema named after the user and owned by that same role, so that user's tables can
	 * be addressed as user.table.
	 */
	public static int createSchemaTemplate(Connection conn, Map record) throws SQLException{
		String user = (String) record.get("user");
		String query = String.format("CREATE SCHEMA %s AUTHORIZATION %s ", user, user);
		System.out.println("Create DB SQL: "+query);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	/**
	 * Same transaction rule as createDbTemplate; without a TEMPLATE clause the new database copies
	 * the server's default template.
	 */
	public static int createDb(Connection conn, Map record) throws SQLException{
		String user = (String) record.get("user");
		String database = (String) record.get("database");
		String query = String.format("CREATE DATABASE %s OWNER %s ", database, user);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	/**
	 * Creates table with one column per record entry, using the key as the column name and the
	 * value as its type text. The PRIMARY KEY is made from the constraint map's values, and its
	 * keys are ignored. An empty constraint leaves out the key clause. Example: {id="int",
	 * Name="text"} with {k="id"} gives CREATE TABLE t ( id int,"Name" text ,PRIMARY KEY(id)).
	 */
	public static int createTable(Connection conn, String table, Map record, Map constraint) throws SQLException{
		StringBuilder columns = new StringBuilder();
		StringBuilder conditions = new StringBuilder();
	   	// reserved words, dotted and mixed-case column names are quoted
	   	for(Object column : record.keySet()){
	   		// Quoting stops PostgreSQL from folding upper-case letters to lower case and lets
	   		// reserved words and dots appear in a name. Keys must be Strings, because the casts
	   		// below throw ClassCastException otherwise.
	   		if(column.equals("foreign") || column.equals("user") || column.equals("int") || column.equals("timestamp")) {
	   			columns.append("\"").append(column).append("\""+" "+record.get(column)).append(",");
	   		}else if(((String) column).contains(".")){
	   			columns.append("\"").append(column).append("\""+" "+record.get(column)).append(",");
	   		}else if(!column.equals(((String) column).toLowerCase())){
	   			columns.append("\"").append(column).append("\""+" "+record.get(column)).append(",");
	   		}else {
	   			columns.append(column+" "+record.get(column)).append(",");
	   		}
	   	}
	   	
	   	conditions.append(",PRIMARY KEY(");
	   	for(Object condition : constraint.keySet()){
	   		conditions.append(constraint.get(condition)).append(",");
	   	}
	   	// An empty record has no comma to drop and throws here.
	   	columns.setLength(columns.length() - 1);
	   	// Drops the comma after the last key column. With an empty constraint this cuts ",PRIMARY
	   	// KEY(" to ",PRIMARY KEY", and the whole clause is then discarded just below.
	   	conditions.setLength(conditions.length() - 1);
	   	conditions.append(")");
	   	
	   	if(constraint.isEmpty()){
	   		conditions = new StringBuilder ("");
	   	}
	   	
		String query = String.format("CREATE TABLE %s ( %s %s) ", table, columns, conditions);
		System.out.println("Create DB SQL: "+query);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	
	/**
	 * Drops table. It fails if the table does not exist or if other objects depend on it, since
	 * neither IF EXISTS nor CASCADE is given.
	 */
	public static int deleteTable(Connection conn,String table) throws SQLException{
		String query = String.format("DROP TABLE %s ", table);
		System.out.println("Create DB SQL: "+query);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}

	/**
	 * Grants every database-level privilege (CONNECT, CREATE, TEMPORARY) on database to user;
	 * privileges on the tables inside are not included.
	 */
	public static int grantPrivileges(Connection conn, Map record ,Map constraint) throws SQLException{
		String database = (String) record.get("database");	
		String user = (String) record.get("user");
		String query = String.format("GRANT ALL PRIVILEGES ON DATABASE %s TO %s", database,user);
		System.out.println("Create Privileges SQL: "+query);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	
	/**
	 * Renames the role named by the record's target entry to the name in its new entry.
	 */
	public static int alterUser(Connection conn, Map record) throws SQLException
	{
		String target_user = (String) record.get("target");
		String new_user = (String) record.get("new");
		String query = String.format("ALTER USER %s RENAME TO %s", target_user, new_user);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}

	/**
	 * Renames a database. PostgreSQL refuses while this connection or any other session is using
	 * that database.
	 */
	public static int alterDb(Connection conn, Map record) throws SQLException
	{
		String target_db = (String) record.get("target");
		String new_db = (String) record.get("new");
		String query = String.format("ALTER DATABASE %s RENAME TO %s", target_db, new_db);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	/**
	 * Drops the role named by the record's user entry; PostgreSQL refuses while that role still
	 * owns objects or holds privileges.
	 */
	public static int dropUser(Connection conn, Map record) throws SQLException 
	{
		String user = (String) record.get("user");
		String query = String.format("DROP USER %s", user);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	/**
	 * Drops a database. PostgreSQL refuses while any session, including this one, is connected to
	 * it, or when run inside a transaction block.
	 */
	public static int dropDb(Connection conn, Map record) throws SQLException 
	{
		String database = (String) record.get("database");
		String query = String.format("DROP DATABASE %s", database);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	
	/**
	 * Removes every database-level privilege on database from user.
	 */
	public static int revokePrivileges(Connection conn, Map record ,Map constraint) throws SQLException{
		String database = (String) record.get("database");	
		String user = (String) record.get("user");
		String query = String.format("REVOKE ALL ON DATABASE %s FROM %s;", database,user);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	
	/**
	 * Reassigns ownership of the database to the role in the record's new_user entry.
	 */
	public static int changeDBOwner(Connection conn, Map record ) throws SQLException{
		String database = (String) record.get("database");	
		String user = (String) record.get("new_user");
		String query = String.format("ALTER DATABASE %s OWNER TO %s ;", database,user);
		int status = conn.createStatement().executeUpdate(query);
		return status;
	}
	/**
	 * Changes the owner of each table listed by the connection's metadata for the database
	 * catalog. Table names are not schema-qualified, so each ALTER resolves through search_path.
	 * Returns the update count of the last ALTER, or 0 when no table is listed. JDBC reports 0 for
	 * statements such as ALTER, so the result does not reflect how many tables changed.
	 */
	public static int changeTablesOwner(Connection conn, Map record ) throws SQLException{
		String database = (String) record.get("database");	
		String owner = (String) record.get("user");
		String[] types = {"TABLE"};
		// As in copyDatabase, only ordinary tables are listed, and the null schema pattern leaves
		// the listing unnarrowed by schema.
		ResultSet resultSet = conn.getMetaData().getTables(database, null, "%", types);
		int status=0;
		String table="";
		while (resultSet.next()) {
			   table = resultSet.getString("TABLE_NAME");
			   String query = String.format("ALTER TABLE %s OWNER TO %s", table, owner);
			   Statement statement = conn.createStatement();
			   status = statement.executeUpdate(query);
			   statement.close();
			}
		resultSet.close();
		return status;
	}
	/**
	 * Hands the nine tables in the schema named after the user over to that same role; the list
	 * names exactly the tables createTablesForSchema creates. The first failing ALTER, such as one
	 * on a missing table, throws and leaves the later tables unchanged. Returns the last update
	 * count.
	 */
	public static int changeTablesOwnerForSchema(Connection conn, Map record ) throws SQLException{
		String owner = (String) record.get("user");
	
		int status=0;
		String table="";
		String table_name[] = {"registration","user_profile","session_info","user_db_role","dashboards","logs","upload_logs","user_utterance","activity_logs"};
	
		for (int i=0;i<table_name.length;i++) {
			   table = table_name[i];
			   String query = String.format("ALTER TABLE %s.%s OWNER TO %s", owner, table, owner);
			   System.out.println("Change Owner SQL: "+query);
			   status = conn.createStatement().executeUpdate(query);
			}
		return status;
	}
/**
 * Drops app_user.table and returns 1 whenever no exception is thrown; failures arrive as
 * SQLException, not as a return value.
 */
public static int dropTableForSchema(Connection conn, String app_user,String table) throws SQLException{
		
				Statement stmt = conn.createStatement();
				String drop_table = String.format("drop table %s.%s", app_user,table);
				System.out.println("drop_table-->"+drop_table);
				stmt.executeUpdate(drop_table);
				stmt.close();
		return 1;		
	}
/**
 * Unqualified form of dropTableForSchema with the same return of 1 on success.
 */
public static int dropTable(Connection conn,String table) throws SQLException{
	
		Statement stmt = conn.createStatement();
		String drop_table = String.format("drop table %s", table);
		System.out.println("drop_table-->"+drop_table);
		stmt.executeUpdate(drop_table);
		stmt.close();
	return 1;		
}
/**
 * Creates nine fixed tables in the schema named after the record's user entry, one at a time on a
 * shared Statement. The schema must already exist and none of the tables may exist yet; otherwise
 * the failing CREATE throws, and tables created before it remain unless the caller rolls back a
 * transaction. Returns 1 after all nine succeed.
 */
public static int createTablesForSchema(Connection conn,Map record) throws SQLException{
	String owner = (String) record.get("user");
	System.out.println("owner-->"+owner);
	Statement stmt = conn.createStatement();
	String registration = String.format("create table %s.registration(id serial,first_name varchar(100),last_name varchar(100),email_id varchar(100),password varchar(1000),phone_no  varchar(100),db_role varchar(100),gender varchar(100),en_type varchar(10),app_role varchar(50))", owner);
	System.out.println("registration-->"+registration);
	stmt.executeUpdate(registration);
	
	// user_profile is keyed by email_id, so each email address has at most one profile row.
	String user_profile = String.format("create table %s.user_profile(email_id varchar(100) primary key,designation varchar(100),dept_name varchar(100),city varchar(100),country varchar(100), work_experience varchar(50),education varchar(50),dob varchar(15),theme varchar(50),talkback_preference varchar(50),feedback_frequency varchar(50))",owner);
	System.out.println("user_profile-->"+user_profile);
	stmt.executeUpdate(user_profile);
	
	// serial columns here and in registration, user_db_role, upload_logs and activity_logs get
	// sequence defaults, so inserts can leave them out.
	String session_info=String.format("create table %s.session_info (s_no serial,userid varchar(100),current_datetime varchar(50),expire_time varchar(50),unique_id text,token text)",owner);
	stmt.executeUpdate(session_info);
	
	String user_db_role = String.format("create table %s.user_db_role(id serial,role varchar(50),screens varchar(1000))",owner);
    stmt.executeUpdate(user_db_role);
	
	String dashboards = String.format("create table %s.dashboards(id text,dashboard text,created_by text)", owner);
	stmt.executeUpdate(dashboards);
	
	String uploadLogs = String.format("create table %s.upload_logs(id serial,uploaded_file text,uploaded_time text,uploaded_by text,table_name text,source text)", owner);
	stmt.executeUpdate(uploadLogs);
	
	// logs.time is timestamptz, while the other time columns in these tables are stored as text or
	// varchar.
	String logs = String.format("create table %s.logs(greeting text,user_id text,order_id int,time timestamptz,isdisplayed text)", owner);
	stmt.executeUpdate(logs);
	
	String user_utterance = String.format("create table %s.user_utterance(user_id text,title text,utterance text)", owner);
	stmt.executeUpdate(user_utterance);
	
	String activity_logs = String.format("create table %s.activity_logs(id serial,activity text,type text,date_time text,done_by text,status text)", owner);
	stmt.executeUpdate(activity_logs);
	
	
	stmt.close();
	
	return 1;		
}


}
