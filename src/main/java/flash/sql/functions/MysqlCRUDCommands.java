/*
 * Builds SQL statements from the key sets of caller-supplied maps and runs them over a JDBC
 * Connection, returning update counts or the selected rows as plain concatenated text, XML,
 * template-filled JSON or a JSON array. Map keys become column names and are formatted straight
 * into the SQL text, while values in the insert, update, delete and filtered select methods are
 * bound as parameters through bindValues, in the same order their placeholders were appended. The
 * methods keep no shared state and can be called in any order; copyDatabase drives copyTable once
 * per table and then closes the source connection. The user, database, privilege and ownership
 * methods format names taken from the record map directly into DDL text.
 */
package flash.sql.functions;

import com.google.common.collect.Multimap;
import com.google.common.xml.XmlEscapers;
import org.json.JSONObject;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Every method except copyTable and copyDatabase is static, so only those two need an instance; no
 * fields are kept on the instance.
 */
public class MysqlCRUDCommands {

    /**
     * Sets each value at its position in list order, so callers must add values in exactly the
     * order their ? placeholders appear in the query text; every caller here builds the
     * placeholder text and the value list in the same loop to keep them aligned.
     */
    private static void bindValues(PreparedStatement statement, List<Object> values) throws SQLException {
        for (int i = 0; i < values.size(); i++) {
            // JDBC parameter indexes start at 1, hence i + 1.
            statement.setObject(i + 1, values.get(i));
        }
    }

    /**
     * Inserts one row whose column names are the record's keys and whose values are the record's
     * values. Example: record {name=Ann, age=3} gives "INSERT INTO t (name,age) VALUES (?,?)" with
     * parameters "Ann" and "3". Returns the driver's update count. An empty record makes the trim
     * below call setLength(-1), which throws before any SQL is sent.
     */
    public static int insert(Connection conn, String table, Map record) throws SQLException {

        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        List<Object> params = new ArrayList<>();
        // Columns, placeholders and values are appended in one pass, so they line up whatever
        // order the map iterates in.
        for (Object column : record.keySet()) {
            columns.append(column).append(",");
            values.append("?,");
            // Non-null values are sent as their toString text; a null value stays null instead of
            // becoming the text "null".
            params.add(Objects.toString(record.get(column), null));
        }
        // Drops the trailing comma the loop leaves on both lists.
        columns.setLength(columns.length() - 1);
        values.setLength(values.length() - 1);

        String query = String.format("INSERT INTO %s (%s) VALUES (%s)", table, columns.toString(), values.toString());
        // Logs the statement text to standard output.
        System.out.println("Insert SQL: " + query);
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        int status = statement.executeUpdate();
        statement.close();

        return status;
    }
    
    /**
     * Inserts many rows in one statement. The column list comes from the key names of keys (its
     * values are not read), and the VALUES part is the raw text of the values in records, joined
     * with nothing between them. Each value must therefore already be a parenthesised tuple
     * followed by a separator, such as "(1,'a'),", because the final trim removes the last
     * character. Example: values "(1,'a')," and "(2,'b')," give "VALUES (1,'a'),(2,'b')". Nothing
     * is bound; the text goes to the database as written.
     */
    public static int insertAll(Connection conn, String table, Multimap records, Map keys) throws SQLException {

        StringBuilder insertKeys = new StringBuilder();
        StringBuilder insertRecords = new StringBuilder();
        
        for (Object key : keys.keySet()) {
            insertKeys.append(key).append(",");
        }
        
        // Multimap.keys() yields a key once for each value it holds, and get returns all of that
        // key's values each time, so a key holding two values has both appended twice; with one
        // value per key each row is appended once.
        for (Object record : records.keys()) {
            for (Object row : records.get(record)) {
                System.out.println(row);
                insertRecords.append(row);
            }
        }
        System.out.println("Insert Records: " + insertRecords);
        
        // Removes the last comma from the column list and the last character of the row text,
        // which is the separator after the final tuple.
        insertKeys.setLength(insertKeys.length() - 1);
        insertRecords.setLength(insertRecords.length() - 1);

        String query = String.format("INSERT INTO %s (%s) VALUES %s", table, insertKeys.toString(), insertRecords.toString());
        System.out.println("Insert All SQL: " + query);
        // Runs through a plain Statement and returns the update count.
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Selects the columns named by the record's keys, ignoring its values, and returns only the
     * first selected column of every row joined with no separator. Example: rows whose first
     * column is "a" and "b" give "ab"; a SQL NULL appends the text "null", since StringBuilder
     * appends a null String that way. No rows give an empty string.
     */
    public static String view(Connection conn, String table, Map record) throws SQLException {
        StringBuilder columns = new StringBuilder();
        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }
        columns.setLength(columns.length() - 1);
        String query = String.format("SELECT %s From %s", columns.toString(), table);
        ResultSet rs = conn.createStatement().executeQuery(query);
        StringBuilder resultXmlStr = new StringBuilder();
        while (rs.next()) {
            resultXmlStr.append(rs.getString(1));
        }
        return resultXmlStr.toString();
    }

    /**
     * Same as view, with an ORDER BY built from the key names of sort and the sortBy text placed
     * after the list. Example: sort {name, age} with sortBy "DESC" gives "ORDER BY name,age DESC",
     * where SQL applies the direction only to the last column, leaving name in default ascending
     * order. Only the first selected column of each row is returned, joined with no separator.
     */
    public static String viewByOrder(Connection conn, String table, Map record, Map sort, String sortBy) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder sortColumns = new StringBuilder();

        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }
        columns.setLength(columns.length() - 1);

        for (Object sortColumn : sort.keySet()) {
            sortColumns.append(sortColumn).append(",");
        }
        sortColumns.setLength(sortColumns.length() - 1);

        String query = String.format("SELECT %s From %s ORDER BY %s %s", columns.toString(), table, sortColumns.toString(), sortBy);
        ResultSet rs = conn.createStatement().executeQuery(query);
        StringBuilder resultXmlStr = new StringBuilder();
        while (rs.next()) {
            resultXmlStr.append(rs.getString(1));
        }
        return resultXmlStr.toString();
    }

    /**
     * Filtered form of view: each key of constraint becomes "key=?" joined by AND, and its value,
     * turned to text, is bound in the same order. Example: constraint {id=1, type=x} gives "WHERE
     * id=? AND type=?" with parameters "1" and "x". The result is still the first column of every
     * matching row joined with no separator.
     */
    public static String view(Connection conn, String table, Map record, Map constraint) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> params = new ArrayList<>();

        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }

        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(Objects.toString(constraint.get(condition), null));
        }
        columns.setLength(columns.length() - 1);
        // Five characters is the length of the trailing " AND "; an empty constraint makes this
        // length negative and throws.
        conditions.setLength(conditions.length() - 5);
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        ResultSet rs = statement.executeQuery();
        StringBuilder resultXmlStr = new StringBuilder();
        while (rs.next()) {
            resultXmlStr.append(rs.getString(1));
        }
        return resultXmlStr.toString();
    }

    /**
     * Updates the rows matching every constraint entry, setting each record key to its value.
     * Parameters hold all record values first, then all constraint values, matching the order of
     * the SET and WHERE placeholders. Example: record {name=Ann} and constraint {id=7} give
     * "UPDATE t SET name=? WHERE id=? " with "Ann" then 7. Record values are sent as text while
     * constraint values are bound as the objects given. Returns the update count.
     */
    public static int update(Connection conn, String table, Map record, Map constraint) throws SQLException {

        StringBuilder columns = new StringBuilder();
        System.out.println("collumns" + columns);
        StringBuilder conditions = new StringBuilder();
        System.out.println("conditions" + conditions);

        List<Object> params = new ArrayList<>();
        for (Object column : record.keySet()) {
            columns.append(column).append("=?,");
            params.add(Objects.toString(record.get(column), null));
        }

        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(constraint.get(condition));
        }

        columns.setLength(columns.length() - 1);
        // Cutting four characters removes "AND " but keeps the space before it, which SQL ignores;
        // an empty constraint makes the length negative and throws, so no UPDATE is sent without a
        // WHERE clause.
        conditions.setLength(conditions.length() - 4);
        String query = String.format("UPDATE %s SET %s WHERE %s", table, columns.toString(), conditions.toString());

        System.out.println("Update SQL: " + query);

        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        int status = statement.executeUpdate();
        statement.close();

        return status;
    }
    
    /**
     * Updates many rows in one statement by turning each key of keys into a CASE expression with
     * one WHEN per records entry. The value of a keys entry names the column assigned, while its
     * key is both the field read from each record map and the column used in ELSE. There is no
     * WHERE clause, so the statement covers every row of the table and rows matched by no WHEN
     * keep their value through ELSE. Example: keys {price=price} and entries (price 5 where id=1)
     * and (price 7 where id=2) give "price = CASE WHEN id=? THEN ? WHEN id=? THEN ? ELSE t.price
     * END" with 1, "5", 2, "7".
     */
    public static int updateAll(Connection conn, String table, Multimap records, Map keys) throws SQLException {

        StringBuilder updateRecords = new StringBuilder();
        List<Object> params = new ArrayList<>();
        
        // The inner loop walks all records for every column, so each constraint's values are bound
        // again per column; within a WHEN the condition values come first and the THEN value last,
        // matching placeholder order.
        for (Object key : keys.keySet()) {
            updateRecords.append(keys.get(key)).append(" = CASE");
            Set<String> recordKeys = records.keySet();
            // Entry keys are read as String, so a non-String key throws ClassCastException during
            // iteration; the cast to List below needs a list-backed multimap, as a set-backed one
            // would also throw ClassCastException.
            for (String recordKey : recordKeys) {
                // each entry holds the new values first and the matching constraint second
                List recordList = (List)records.get(recordKey);
                Map record = (Map)recordList.get(0);
                Map constraint = (Map)recordList.get(1);
                StringBuilder conditions = new StringBuilder();
                for (Object condition : constraint.keySet()) {
                    conditions.append(condition).append("=?").append(" AND ");
                    params.add(constraint.get(condition));
                }
                // Removes the last " AND "; a records entry whose constraint map is empty makes
                // the length negative and throws.
                conditions.setLength(conditions.length() - 5);
                System.out.println("conditions" + conditions);
                updateRecords.append(" WHEN ").append(conditions).append(" THEN ? ");
                // The THEN value is the record's value for this key as text, or null when the
                // record lacks it.
                params.add(Objects.toString(record.get(key), null));
            }
            // ELSE table.key keeps the current value for rows that no WHEN matches; the trailing
            // comma separates this column's CASE from the next, and the last one is trimmed after
            // the loop.
            updateRecords.append(" ELSE ").append(table).append(".").append(key).append(" END,");
        }

        updateRecords.setLength(updateRecords.length() - 1);
        String query = String.format("UPDATE %s SET %s", table, updateRecords.toString());
        System.out.println("Update All SQL: " + query);

        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        int status = statement.executeUpdate();
        statement.close();

        return status;
    }

    /**
     * Deletes the rows matching every constraint entry, each value bound as text. Example:
     * constraint {id=7} gives "DELETE FROM t WHERE id=?" with "7". An empty constraint makes the
     * trim throw, so this method never issues a DELETE without conditions. Returns the update
     * count reported by the driver.
     */
    public static int delete(Connection conn, String table, Map constraint) throws SQLException {

        StringBuilder conditions = new StringBuilder();
        List<Object> params = new ArrayList<>();
        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(Objects.toString(constraint.get(condition), null));
        }
        conditions.setLength(conditions.length() - 5);
        String query = String.format("DELETE FROM %s WHERE %s", table, conditions.toString());
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        int status = statement.executeUpdate();
        statement.close();

        return status;
    }

    /**
     * Like view, but wraps each row's first column in an element tag after XML-escaping it.
     * Example: first-column values "a<b" and SQL NULL give
     * "<element>a&lt;b</element><element>null</element>", because String.valueOf turns null into
     * "null". No root tag is added, and no rows give an empty string.
     */
    public static String viewToXml(Connection conn, String table, Map record) throws SQLException {
        StringBuilder columns = new StringBuilder();
        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }
        columns.setLength(columns.length() - 1);
        String query = String.format("SELECT %s From %s", columns.toString(), table);
        ResultSet rs = conn.createStatement().executeQuery(query);
        StringBuilder resultXmlStr = new StringBuilder();
        while (rs.next()) {
            resultXmlStr.append("<element>" + XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(1))) + "</element>");
        }
        return resultXmlStr.toString();
    }

    /**
     * Returns every selected column of every row as XML: one elements block per row inside a datas
     * root, each column as an element carrying its escaped value and its name. Example: a row
     * (id=1, name=Ann) gives
     * "<datas><elements><element><value>1</value><name>id</name></element><element><value>Ann</value><name>name</name></element></elements></datas>".
     * No rows give "<datas></datas>". Column names come from result metadata and are written
     * without escaping.
     */
    public static String getToXml(Connection conn, String table, Map record) throws SQLException {
        StringBuilder columns = new StringBuilder();
        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }
        columns.setLength(columns.length() - 1);
        String query = String.format("SELECT %s From %s", columns.toString(), table);

        ResultSet rs = conn.createStatement().executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultXmlStr = new StringBuilder();
        resultXmlStr.append("<datas>");

        while (rs.next()) {
            // The count comes from metadata, so it covers exactly the selected columns and is the
            // same for every row.
            int numColumns = rsmd.getColumnCount();
            StringBuilder recordXmlStr = new StringBuilder();
            recordXmlStr.append("<elements>");
            for (int i = 1; i < numColumns + 1; i++) {
                String column_name = rsmd.getColumnName(i);
                recordXmlStr.append("<element><value>" + XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i))) + "</value><name>" + column_name + "</name></element>");
            }
            recordXmlStr.append("</elements>");
            resultXmlStr.append(recordXmlStr);
        }
        resultXmlStr.append("</datas>");
        return resultXmlStr.toString();
    }

    /**
     * Same XML shape as getToXml, with rows ordered by the key names of sort followed by the
     * sortBy text, for example "ORDER BY name ASC".
     */
    public static String getToXmlOrder(Connection conn, String table, Map record, Map sort, String sortBy) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder sortColumns = new StringBuilder();

        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }
        columns.setLength(columns.length() - 1);

        for (Object sortColumn : sort.keySet()) {
            sortColumns.append(sortColumn).append(",");
        }
        sortColumns.setLength(sortColumns.length() - 1);

        String query = String.format("SELECT %s From %s ORDER BY %s %s", columns.toString(), table, sortColumns.toString(), sortBy);

        ResultSet rs = conn.createStatement().executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultXmlStr = new StringBuilder();
        resultXmlStr.append("<datas>");

        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            StringBuilder recordXmlStr = new StringBuilder();
            recordXmlStr.append("<elements>");
            for (int i = 1; i < numColumns + 1; i++) {
                String column_name = rsmd.getColumnName(i);
                recordXmlStr.append("<element><value>" + XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i))) + "</value><name>" + column_name + "</name></element>");
            }
            recordXmlStr.append("</elements>");
            resultXmlStr.append(recordXmlStr);
        }
        resultXmlStr.append("</datas>");
        return resultXmlStr.toString();
    }

    /**
     * Same XML shape as getToXml over the rows matching every constraint entry joined by AND.
     * Unlike view with a constraint, the constraint values are bound as the objects given rather
     * than as text.
     */
    public static String getToXmlWithConstraint(Connection conn, String table, Map record, Map constraint) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> params = new ArrayList<>();

        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }

        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(constraint.get(condition));
        }
        columns.setLength(columns.length() - 1);
        // Strips the trailing " AND "; an empty constraint throws here before any query runs.
        conditions.setLength(conditions.length() - 5);
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        ResultSet rs = statement.executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultXmlStr = new StringBuilder();
        resultXmlStr.append("<datas>");

        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            StringBuilder recordXmlStr = new StringBuilder();
            recordXmlStr.append("<elements>");
            for (int i = 1; i < numColumns + 1; i++) {
                String column_name = rsmd.getColumnName(i);
                recordXmlStr.append("<element><value>" + XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i))) + "</value><name>" + column_name + "</name></element>");
            }
            recordXmlStr.append("</elements>");
            resultXmlStr.append(recordXmlStr);
        }
        resultXmlStr.append("</datas>");
        return resultXmlStr.toString();
    }

    /**
     * Fills a JSON template once per matching row and concatenates the results with no separator.
     * For each selected column, the template's last occurrence of "###$" + column name + "$###" is
     * replaced by the row's value as raw text, without JSON escaping. Example: template
     * {"id":"###$id$###"} and rows with id 7 and 8 give {"id":"7"}{"id":"8"}. Placeholders for
     * columns that were not selected stay in the output. No rows give an empty string.
     */
    public static String getToJsonWithConstraint(Connection conn, String jsonFormatStr, String table, Map record, Map constraint) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> params = new ArrayList<>();

        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }

        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(constraint.get(condition));
        }
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get JSON Constraint SQL: " + query);
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        ResultSet rs = statement.executeQuery();
        System.out.println("Get JSON ResultSet: " + rs);
        ResultSetMetaData rsmd = rs.getMetaData();
        System.out.println("Get JSON Meatadata: " + rsmd);
        StringBuilder resultJsonStr = new StringBuilder();

        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            // A fresh copy of the template is taken for each row, so one row's substitutions never
            // carry into the next.
            StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);
            for (int i = 1; i < numColumns + 1; i++) {
                // The placeholder must spell the column exactly as result metadata reports its
                // name.
                String substring = "###$" + rsmd.getColumnName(i) + "$###";
                String replacement = rs.getString(i);
                System.out.println(substring + replacement);
                // lastIndexOf means only the final occurrence is filled; a placeholder written
                // twice keeps its earlier copy unreplaced.
                int position = recordJsonStr.lastIndexOf(substring);
                if (position != -1) {
                    // a null value also drops the quotes around the placeholder
                    if(replacement == null){
                        // The template must therefore have a quote right before and right after
                        // the placeholder; otherwise whichever characters sit there are removed.
                        recordJsonStr.replace(position - 1, position + substring.length() + 1, "null");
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
     * Like the single-template method, but joins the filled rows with commas and wraps them as an
     * array under root. Example: template {"id":"###$id$###"}, root "items" and ids 1 and 2 give
     * {"items":[{"id":"1"},{"id":"2"}]}; no rows give {"items":[]}. The root name is inserted
     * without escaping.
     */
    public static String getToJsonsWithConstraint(Connection conn, String jsonFormatStr, String table, Map record, Map constraint, String root, String element) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> params = new ArrayList<>();

        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }

        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(constraint.get(condition));
        }
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get JSON Constraint SQL: " + query);
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        ResultSet rs = statement.executeQuery();
        System.out.println("Get JSON ResultSet: " + rs);
        ResultSetMetaData rsmd = rs.getMetaData();
        System.out.println("Get JSON Meatadata: " + rsmd);
        StringBuilder resultJsonStr = new StringBuilder();
        
        StringBuffer recordJsonStr = new StringBuffer();
        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            recordJsonStr = new StringBuffer(jsonFormatStr);
            for (int i = 1; i < numColumns + 1; i++) {
                String substring = "###$" + rsmd.getColumnName(i) + "$###";
                String replacement = rs.getString(i);
                int position = recordJsonStr.lastIndexOf(substring);
                if (position != -1) {
                    if(replacement == null){
                        recordJsonStr.replace(position - 1, position + substring.length() + 1, "null");
                    }else{
                        recordJsonStr.replace(position, position + substring.length(), replacement);
                    }
                }
            }
            System.out.println("Initial String Builder" + resultJsonStr.toString() + "-" +resultJsonStr);
            
            // A comma goes only before the second and later rows, so the array has no leading or
            // trailing separator.
            if(resultJsonStr.toString().equals("")){
                resultJsonStr.append(recordJsonStr);
            }else{
                resultJsonStr.append(",").append(recordJsonStr);
            }
            
        }
        String responseStr = "{\"" + root + "\":[" + resultJsonStr.toString() + "]}";
        return responseStr;
    }

    /**
     * Builds one JSON object from an outer template and a repeated inner template. The first row
     * fills both, later rows fill only the inner one, and the filled inner pieces are joined and
     * placed at the outer template's "###$jsonRepeatFormatStr###" marker under the name
     * repeatElement. Outer values therefore come from the first row only. No rows give an empty
     * string, since the outer template is appended only once the first row has filled it.
     */
    public static String getToJsonsWithConstraint(Connection conn, String jsonFormatStr, String jsonRepeatFormatStr, String table, Map record, Map constraint, String repeatElement) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> params = new ArrayList<>();

        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }

        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(constraint.get(condition));
        }
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get JSON Constraint SQL: " + query);
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        ResultSet rs = statement.executeQuery();
        System.out.println("Get JSON ResultSet: " + rs);
        ResultSetMetaData rsmd = rs.getMetaData();
        System.out.println("Get JSON Meatadata: " + rsmd);
        StringBuilder resultJsonStr = new StringBuilder();
        StringBuilder resultRepeatJsonStr = new StringBuilder();
        StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);
        StringBuffer recordRepeatJsonStr = new StringBuffer();
        // recordCount tells the first row apart from later ones and, after the loop, decides
        // whether the inner part becomes a single object or an array.
        int recordCount = 0;
        while (rs.next()) {
            recordCount++;
            // the first record fills both the outer template and the repeated part
            if (recordCount == 1) {
                int numColumns = rsmd.getColumnCount();
                recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
                for (int i = 1; i < numColumns + 1; i++) {
                    String substring = "###$" + rsmd.getColumnName(i) + "$###";
                    String replacement = rs.getString(i);

                    int position = recordJsonStr.lastIndexOf(substring);
                    int repeatPosition = recordRepeatJsonStr.lastIndexOf(substring);
                    if (position != -1) {
                        if(replacement == null){
                            recordJsonStr.replace(position - 1, position + substring.length() + 1, "null");
                        }else{
                            recordJsonStr.replace(position, position + substring.length(), replacement);
                        }
                    }

                    if (repeatPosition != -1) {
                        if(replacement == null){
                            recordRepeatJsonStr.replace(repeatPosition - 1, repeatPosition + substring.length() + 1, "null");
                        }else{
                            recordRepeatJsonStr.replace(repeatPosition, repeatPosition + substring.length(), replacement);
                        }
                    }
                }
                // The outer template is added to the result once, straight after the first row
                // fills it.
                resultJsonStr.append(recordJsonStr);
            } else {
                int numColumns = rsmd.getColumnCount();
                recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
                for (int i = 1; i < numColumns + 1; i++) {
                    String substring = "###$" + rsmd.getColumnName(i) + "$###";
                    String replacement = rs.getString(i);
                    int repeatPosition = recordRepeatJsonStr.lastIndexOf(substring);

                    if (repeatPosition != -1) {
                        if(replacement == null){
                            recordRepeatJsonStr.replace(repeatPosition - 1, repeatPosition + substring.length() + 1, "null");
                        }else{
                            recordRepeatJsonStr.replace(repeatPosition, repeatPosition + substring.length(), replacement);
                        }
                    }
                }
            }

            // Inner pieces are joined as they are, so the inner template must end with its own
            // separator, such as a trailing comma, which the trim after the loop removes from the
            // last piece.
            resultRepeatJsonStr.append(recordRepeatJsonStr);
        }

        // Removes the final character of the joined inner text, normally the separator after the
        // last piece; skipped when there were no rows.
        if (resultRepeatJsonStr.length() != 0) {
            resultRepeatJsonStr.setLength(resultRepeatJsonStr.length() - 1);
        }
        String replacement = null;
        // One row gives a bare object and more rows give an array. Example: inner template
        // {"item":"###$item$###"}, with repeatElement items and rows a and b, gives "items":
        // [{"item":"a"},{"item":"b"}], while a single row a gives "items":{"item":"a"}.
        if (recordCount == 1) {
            replacement = "\"" + repeatElement + "\":" + resultRepeatJsonStr.toString();
        } else {
            replacement = "\"" + repeatElement + "\": [" + resultRepeatJsonStr.toString() + "]";
        }
        String substring = "###$jsonRepeatFormatStr###";
        // The replacement brings its own quoted key, so the marker must stand where a whole
        // key-value pair belongs in the outer template; only its last occurrence is replaced.
        int position = resultJsonStr.lastIndexOf(substring);
        if (position != -1) {
            if(replacement == null){
                resultJsonStr.replace(position - 1, position + substring.length() + 1, "null");
            }else{
                resultJsonStr.replace(position, position + substring.length(), replacement);
            }
        }
        return resultJsonStr.toString();
    }
    
    /**
     * Same assembly as the overload above, but runs the given SQL text as written through a plain
     * Statement instead of building a filtered SELECT, so whatever columns that query returns fill
     * the placeholders.
     */
    public static String getToJsonsWithConstraint(Connection conn, String jsonFormatStr, String jsonRepeatFormatStr, String query, String repeatElement) throws SQLException {
        System.out.println("Get JSON Constraint SQL: " + query);
        ResultSet rs = conn.createStatement().executeQuery(query);
        System.out.println("Get JSON ResultSet: " + rs);
        ResultSetMetaData rsmd = rs.getMetaData();
        System.out.println("Get JSON Meatadata: " + rsmd);
        StringBuilder resultJsonStr = new StringBuilder();
        StringBuilder resultRepeatJsonStr = new StringBuilder();
        StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);
        StringBuffer recordRepeatJsonStr = new StringBuffer();
        int recordCount = 0;
        while (rs.next()) {
            recordCount++;
            if (recordCount == 1) {
                int numColumns = rsmd.getColumnCount();
                recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
                for (int i = 1; i < numColumns + 1; i++) {
                    String substring = "###$" + rsmd.getColumnName(i) + "$###";
                    String replacement = rs.getString(i);

                    int position = recordJsonStr.lastIndexOf(substring);
                    int repeatPosition = recordRepeatJsonStr.lastIndexOf(substring);
                    if (position != -1) {
                        if(replacement == null){
                            recordJsonStr.replace(position - 1, position + substring.length() + 1, "null");
                        }else{
                            recordJsonStr.replace(position, position + substring.length(), replacement);
                        }
                    }

                    if (repeatPosition != -1) {
                        if(replacement == null){
                            recordRepeatJsonStr.replace(repeatPosition - 1, repeatPosition + substring.length() + 1, "null");
                        }else{
                            recordRepeatJsonStr.replace(repeatPosition, repeatPosition + substring.length(), replacement);
                        }
                    }
                }
                resultJsonStr.append(recordJsonStr);
            } else {
                int numColumns = rsmd.getColumnCount();
                recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
                for (int i = 1; i < numColumns + 1; i++) {
                    String substring = "###$" + rsmd.getColumnName(i) + "$###";
                    String replacement = rs.getString(i);
                    int repeatPosition = recordRepeatJsonStr.lastIndexOf(substring);

                    if (repeatPosition != -1) {
                        if(replacement == null){
                            recordRepeatJsonStr.replace(repeatPosition - 1, repeatPosition + substring.length() + 1, "null");
                        }else{
                            recordRepeatJsonStr.replace(repeatPosition, repeatPosition + substring.length(), replacement);
                        }
                    }
                }
            }

            // Each inner piece keeps the template's trailing separator, which the trim below
            // removes only from the last piece.
            resultRepeatJsonStr.append(recordRepeatJsonStr);
        }

        if (resultRepeatJsonStr.length() != 0) {
            resultRepeatJsonStr.setLength(resultRepeatJsonStr.length() - 1);
        }
        String replacement = null;
        if (recordCount == 1) {
            replacement = "\"" + repeatElement + "\":" + resultRepeatJsonStr.toString();
        } else {
            replacement = "\"" + repeatElement + "\": [" + resultRepeatJsonStr.toString() + "]";
        }
        String substring = "###$jsonRepeatFormatStr###";
        int position = resultJsonStr.lastIndexOf(substring);
        if (position != -1) {
            if(replacement == null){
                resultJsonStr.replace(position - 1, position + substring.length() + 1, "null");
            }else{
                resultJsonStr.replace(position, position + substring.length(), replacement);
            }
        }
        return resultJsonStr.toString();
    }

    /**
     * Returns rows as a JSON array of arrays whose first entry is a header of the selected column
     * names. Example: record {id, name} and one row (1, Ann) give [["id","name"],["1","Ann"]]; no
     * rows give [["id","name"]]. Values are read by column label in record key order, so each row
     * lines up with the header.
     */
    public static String getToArrayWithConstraint(Connection conn, String table, Map record, Map constraint) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();

        StringBuilder resultJsonStr = new StringBuilder();
        resultJsonStr.append("[");
        StringBuilder headerJsonStr = new StringBuilder();
        headerJsonStr.append("[");
        for (Object column : record.keySet()) {
            // Header names are wrapped in quotes as written, without JSON escaping.
            headerJsonStr.append("\"" + column + "\",");
            columns.append(column).append(",");
        }
        headerJsonStr.setLength(headerJsonStr.length() - 1);
        // The header ends with "]," like each row, so every entry carries a trailing comma that
        // the final trim removes from the last one.
        headerJsonStr.append("],");
        resultJsonStr.append(headerJsonStr);

        List<Object> params = new ArrayList<>();
        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(constraint.get(condition));
        }
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get Array Constraint SQL: " + query);
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        ResultSet rs = statement.executeQuery();

        while (rs.next()) {
            StringBuilder recordJsonStr = new StringBuilder();
            recordJsonStr.append("[");
            for (Object column : record.keySet()) {
                // JSONObject.valueToString quotes and escapes string values and writes JSON null
                // for SQL NULL, so every cell is a JSON string or null.
                recordJsonStr.append(JSONObject.valueToString(rs.getString(column.toString())) + ",");
            }
            recordJsonStr.setLength(recordJsonStr.length() - 1);
            recordJsonStr.append("],");
            resultJsonStr.append(recordJsonStr);
        }
        // Drops the comma after the last entry, which is the header itself when no rows came back.
        resultJsonStr.setLength(resultJsonStr.length() - 1);
        resultJsonStr.append("]");
        return resultJsonStr.toString();
    }

    /**
     * Same XML shape as getToXml over the rows matching the constraint, capped by the limit text
     * placed after LIMIT, for example "10". Constraint values are bound as given, while the limit
     * is part of the SQL text.
     */
    public static String getToXmlWithLimit(Connection conn, String table, Map record, Map constraint, String limit) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> params = new ArrayList<>();

        for (Object column : record.keySet()) {
            columns.append(column).append(",");
        }

        for (Object condition : constraint.keySet()) {
            conditions.append(condition).append("=?").append(" AND ");
            params.add(constraint.get(condition));
        }
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);
        String query = String.format("SELECT %s From %s WHERE %s LIMIT %s", columns.toString(), table, conditions.toString(), limit);
        PreparedStatement statement = conn.prepareStatement(query);
        bindValues(statement, params);
        ResultSet rs = statement.executeQuery();

        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultXmlStr = new StringBuilder();
        resultXmlStr.append("<datas>");

        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            StringBuilder recordXmlStr = new StringBuilder();
            recordXmlStr.append("<elements>");
            for (int i = 1; i < numColumns + 1; i++) {
                String column_name = rsmd.getColumnName(i);
                recordXmlStr.append("<element><value>" + XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i))) + "</value><name>" + column_name + "</name></element>");
            }
            recordXmlStr.append("</elements>");
            resultXmlStr.append(recordXmlStr);
        }
        resultXmlStr.append("</datas>");
        return resultXmlStr.toString();
    }

    /**
     * Copies every row of sourceTable on one connection into destinationTable on another, using
     * the source's column names for the insert. Each value is read and written as text, leaving
     * the destination to convert it. Returns 1 on success and 0 after printing any exception; rows
     * inserted before a failure are not removed here. The destination table must already exist
     * with columns of the same names.
     */
    public int copyTable(Connection conSource, Connection conDestination, String sourceTable, String destinationTable) throws SQLException, ClassNotFoundException, IOException {
        try {
            String getQuery = "SELECT * FROM " + sourceTable;
            Statement getData = conSource.createStatement();
            ResultSet rs = getData.executeQuery(getQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();
            ArrayList columnNames = new ArrayList<>();
            StringBuilder insertColumns = new StringBuilder();
            StringBuilder insertValues = new StringBuilder();
            // Metadata column indexes are 1-based, so the loop runs from 1 to columnCount
            // inclusive.
            for (int column = 1; column <= columnCount; column++) {
                columnNames.add(rsmd.getColumnName(column));
            }

            for (Object columnName : columnNames) {
                insertColumns.append(columnName.toString()).append(",");
                insertValues.append("?").append(",");
            }

            insertColumns.setLength(insertColumns.length() - 1);
            insertValues.setLength(insertValues.length() - 1);

            String insertQuery = "insert into " + destinationTable + " (" + insertColumns + ") values(" + insertValues + ")";
            PreparedStatement preparedStatement = null;

            // A statement is prepared, bound and closed for each row; an empty source table
            // inserts nothing and still returns 1.
            while (rs.next()) {
                preparedStatement = conDestination.prepareStatement(insertQuery);
                for (int column = 1; column <= columnCount; column++) {
                    preparedStatement.setString(column, rs.getString(column));
                }
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }
            System.out.println("Success: " + insertQuery);
            return 1;
        } catch (Exception e) {
            System.out.println("Copy Table Error: " + e);
            return 0;
        }
    }
    
    /**
     * Drops the named table and returns the driver's update count.
     */
    public static int deleteTable(Connection conn, String table) throws SQLException {
        String query = String.format("DROP TABLE %s ", table);
        System.out.println("Create DB SQL: " + query);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }
    
    /**
     * Copies every table in the sourceDatabase catalog into a table of the same name on
     * conDestination, stopping at the first copyTable call that returns 0. Returns 1 when all
     * copies succeed and 0 on a failed copy or any exception. conSource is closed in every case,
     * so the caller must not use it afterwards.
     */
    public int copyDatabase(Connection conSource, Connection conDestination, String sourceDatabase, String destinationDatabase) throws SQLException, ClassNotFoundException, IOException {
        try { 
            String[] types = {"TABLE"};
            // Lists only tables, in the given catalog, with any schema and any name.
            ResultSet resultSet = conSource.getMetaData().getTables(sourceDatabase, null, "%", types);
            while (resultSet.next()) {
                String table = resultSet.getString("TABLE_NAME");
                if (copyTable(conSource, conDestination, table, table) == 0) {
                    return 0;
                }
            }
            System.out.println("Success: Copy Database");
            return 1;
        } catch (Exception e) {
            System.out.println("Copy Database Error: " + e);
            return 0;
        } finally {
            // Closes the source connection even when a copy fails or the method returns early.
            conSource.close();
        }
    }

    /**
     * Creates a database user from the "user" and "password" entries of record, sending both as
     * bound parameters rather than in the SQL text. Both entries must be Strings or the casts
     * throw ClassCastException. Returns the driver's update count.
     */
    public static int createUser(Connection conn, Map record) throws SQLException {
        String user = (String) record.get("user");
        String password = (String) record.get("password");

        PreparedStatement statement = conn.prepareStatement("CREATE USER ? WITH PASSWORD ?");
        statement.setString(1, user);
        statement.setString(2, password);
        int status = statement.executeUpdate();
        statement.close();

        return status;
    }

    /**
     * Creates a database from a template, owned by a user, taking "database", "databaseTemplate"
     * and "user" from record. The names are formatted into the SQL text, so a missing entry
     * appears as the word null, which String.format writes for null arguments.
     */
    public static int createDbTemplate(Connection conn, Map record) throws SQLException {
        String user = (String) record.get("user");
        String database = (String) record.get("database");
        String databaseTemplate = (String) record.get("databaseTemplate");

        String query = String.format("CREATE DATABASE %s TEMPLATE %s OWNER %s ", database, databaseTemplate, user);
        System.out.println("Create DB SQL: " + query);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }
    /**
     * Creates a database named by record's "database" entry, formatted into the SQL text.
     */
    public static int createDb(Connection conn, Map record) throws SQLException {
        String database = (String) record.get("database");
        String query = String.format("CREATE DATABASE %s", database);
        int status = conn.createStatement().executeUpdate(query);
        return status;
    }

    /**
     * Creates a table whose columns come from record, each key a column name and each value its
     * type and options, and whose primary key lists the values, not the keys, of constraint.
     * Example: record {id=INT, name=VARCHAR(20)} and constraint {pk=id} give "CREATE TABLE t ( id
     * INT,name VARCHAR(20) ,PRIMARY KEY(id)) ". An empty record makes the trim throw.
     */
    public static int createTable(Connection conn, String table, Map record, Map constraint) throws SQLException {
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();

        for (Object column : record.keySet()) {
            // A column named foreign is backtick-quoted so it is read as a name rather than as the
            // SQL keyword FOREIGN.
            if (column.equals("foreign")) {
                columns.append("`" + column + "` " + record.get(column)).append(",");
            } else {
                columns.append(column + " " + record.get(column)).append(",");
            }
        }

        conditions.append(",PRIMARY KEY(");
        for (Object condition : constraint.keySet()) {
            conditions.append(constraint.get(condition)).append(",");
        }
        columns.setLength(columns.length() - 1);
        // Removes the trailing comma; with an empty constraint it removes the opening parenthesis
        // instead, leaving ",PRIMARY KEY)", which the check below discards.
        conditions.setLength(conditions.length() - 1);
        conditions.append(")");
        // No primary key clause is emitted when constraint is empty.
        if (constraint.isEmpty()) {
            conditions = new StringBuilder("");
        }
        String query = String.format("CREATE TABLE %s ( %s %s) ", table, columns, conditions);

        System.out.println("Create DB SQL: " + query);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Grants all privileges on the database named by record's "database" entry to its "user"
     * entry; both names go into the SQL text.
     */
    public static int grantPrivileges(Connection conn, Map record, Map constraint) throws SQLException {
        String database = (String) record.get("database");
        String user = (String) record.get("user");

        String query = String.format("GRANT ALL PRIVILEGES ON DATABASE %s TO %s", database, user);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Renames the user named by record's "target" entry to the name in its "new" entry.
     */
    public static int alterUser(Connection conn, Map record) throws SQLException {
        String targetUser = (String) record.get("target");
        String newUser = (String) record.get("new");
        //ALTER USER user_name RENAME TO new_user_name;
        String query = String.format("ALTER USER %s RENAME TO %s", targetUser, newUser);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Renames the database named by "target" to the name in "new", both taken from record and
     * placed in the SQL text.
     */
    public static int alterDb(Connection conn, Map record) throws SQLException {
        String targetDb = (String) record.get("target");
        String newDb = (String) record.get("new");
        String query = String.format("ALTER DATABASE %s RENAME TO %s", targetDb, newDb);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Drops the user named by record's "user" entry.
     */
    public static int dropUser(Connection conn, Map record) throws SQLException {
        String user = (String) record.get("user");
        String query = String.format("DROP USER %s", user);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Drops the database named by record's "database" entry.
     */
    public static int dropDb(Connection conn, Map record) throws SQLException {
        String database = (String) record.get("database");
        String query = String.format("DROP DATABASE %s", database);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Revokes all privileges on the database in record's "database" entry from the user in its
     * "user" entry.
     */
    public static int revokePrivileges(Connection conn, Map record, Map constraint) throws SQLException {
        String database = (String) record.get("database");
        String user = (String) record.get("user");

        String query = String.format("REVOKE ALL ON DATABASE %s FROM %s;", database, user);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Gives ownership of the database in "database" to the user in "new_user", a different key
     * from the "user" read by the other methods.
     */
    public static int changeDBOwner(Connection conn, Map record) throws SQLException {
        String database = (String) record.get("database");
        String user = (String) record.get("new_user");

        String query = String.format("ALTER DATABASE %s OWNER TO %s ;", database, user);
        int status = conn.createStatement().executeUpdate(query);

        return status;
    }

    /**
     * Gives every table in the catalog named by "database" to the owner in "user", one ALTER TABLE
     * per table. Returns the count from the last statement only, or 0 when the catalog has no
     * tables; a failing statement throws out of the loop, leaving later tables untouched.
     */
    public static int changeTablesOwner(Connection conn, Map record) throws SQLException {
        String database = (String) record.get("database");
        String owner = (String) record.get("user");
        String[] types = {"TABLE"};
        ResultSet resultSet = conn.getMetaData().getTables(database, null, "%", types);
        int status = 0;
        String table = "";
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
}
