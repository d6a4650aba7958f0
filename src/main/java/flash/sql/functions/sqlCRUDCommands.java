/*
 * Builds SQL text from maps of column names and values, runs it over a JDBC connection, and
 * returns either an update count or the rows rendered as a flat string, XML, JSON filled from
 * placeholder templates, or a JSON array of arrays. Most methods follow one path: join map keys
 * into a column list or a chain of key=? terms, cut the trailing separator, format the statement,
 * print it to standard output, bind values through prepareWithValues and execute. The copy methods
 * move rows from one connection to another. The administrative methods only pick a MySQL or
 * PostgreSQL helper by the vendor string.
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
import java.util.Set;

/**
 * Holds only static methods and no fields, so calls share no state. The caller supplies every
 * Connection; copyDatabase is the only method that closes one.
 */
public class sqlCRUDCommands {

    /**
     * Binds each list entry to the placeholder at the same position, shifted by one because JDBC
     * parameter indexes start at 1: values [5, "a"] become setObject(1, 5) and setObject(2, "a").
     * The list length must match the number of ? marks in query. The returned statement is open,
     * and closing it is the caller's job.
     */
    private static PreparedStatement prepareWithValues(Connection conn, String query, List<Object> values) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(query);
        for (int i = 0; i < values.size(); i++) {
            ps.setObject(i + 1, values.get(i));
        }
        return ps;
    }

    /**
     * Inserts one row into schema_name.table. The keys of record become the column list and its
     * values are bound as parameters. Table, schema and column names go into the SQL text as they
     * are. Returns the update count from executeUpdate.
     */
    public static int insertForSchema(String vendor,Connection conn, String table, Map record, String schema_name) throws SQLException {
        StringBuilder insertKeys = new StringBuilder();
        StringBuilder insertRecords = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // Columns, placeholders and values all come from a single pass over keySet. This keeps the
        // i-th column, the i-th ? and the i-th value aligned whatever order the Map iterates in.
        // For {id=7, name=x} the pass yields "id,name", "?,?" and [7, x].
        for (Object key : record.keySet()) {
            insertKeys.append(key).append(",");
            insertRecords.append("?,");
            values.add(record.get(key));
        }

        // 去掉最后一个逗号
        insertKeys.setLength(insertKeys.length() - 1);
        // An empty record leaves both builders empty, so these trims would call setLength(-1) and
        // throw StringIndexOutOfBoundsException before any SQL runs. Callers must pass at least
        // one column.
        insertRecords.setLength(insertRecords.length() - 1);

        // With schema_name "s", table "t" and keys id,name, the text becomes INSERT INTO s.t
        // (id,name) VALUES (?,?).
        String query = String.format("INSERT INTO %s.%s (%s) VALUES (%s)", schema_name, table, insertKeys.toString(), insertRecords.toString());
        System.out.println("Insert SQL: " + query);
        PreparedStatement statement = prepareWithValues(conn, query, values);
        // executeUpdate returns the number of rows the driver reports as inserted, and that number
        // is the method result.
        int status = statement.executeUpdate();
        statement.close();
        return status;
    }

    //Insert Command: insert into table_name(columns..) values(values...)
    public static int insert(String vendor,Connection conn, String table, Map record) throws SQLException {
        // Same as insertForSchema, but the table name has no schema prefix, so the database
        // resolves it against the connection's default schema.
        StringBuilder insertKeys = new StringBuilder();
        StringBuilder insertRecords = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // Column list, placeholders and bound values come from one pass, so they stay aligned. An
        // empty record makes the trims below throw.
        for (Object key : record.keySet()) {
            insertKeys.append(key).append(",");
            insertRecords.append("?,");
            values.add(record.get(key));
        }

        // 去掉最后一个逗号
        insertKeys.setLength(insertKeys.length() - 1);
        insertRecords.setLength(insertRecords.length() - 1);

        // For table "t" and {id=7}, the text is INSERT INTO t (id) VALUES (?), with 7 bound as
        // parameter 1.
        String query = String.format("INSERT INTO %s (%s) VALUES (%s)", table, insertKeys.toString(), insertRecords.toString());
        System.out.println("Insert SQL: " + query);
        PreparedStatement statement = prepareWithValues(conn, query, values);
        int status = statement.executeUpdate();
        statement.close();
        return status;
    }

    //Insert All Command: insert into table_name(columns..) values(rows...)
    public static int insertAllForSchema(String vendor,Connection conn, String table, Multimap records, Map keys, String schema_name) throws SQLException {
        // Multi-row insert. Only the keys of keys are read, to form the column list. The VALUES
        // part is the text of the records values, appended as-is, with no binding and no
        // separators added.
        StringBuilder insertKeys = new StringBuilder();
        StringBuilder insertRecords = new StringBuilder();

        for (Object key : keys.keySet()) {
            insertKeys.append(key).append(",");
        }

        // Each value must already be a complete row tuple ending in a separator, because nothing
        // is put between values and the last character is cut below. With two keys each mapped to
        // one value, "(1,'a')," and "(2,'b'),", the joined text ends up as (1,'a'),(2,'b').
        for (Object _key : records.keys()) {
            for (Object _value : records.get(_key)) {
                insertRecords.append(_value);
            }
        }

        // 去掉最后一个逗号
        insertKeys.setLength(insertKeys.length() - 1);
        // Removes the final character of the joined rows, which is why each row string must end
        // with a separator. An empty keys or records map makes these trims throw.
        insertRecords.setLength(insertRecords.length() - 1);

        // VALUES is followed directly by the row text, with no parentheses added, because each row
        // supplies its own.
        String query = String.format("INSERT INTO %s.%s (%s) VALUES %s", schema_name, table, insertKeys.toString(), insertRecords.toString());
        System.out.println("Insert All SQL: " + query);
        // Runs through a plain Statement with nothing bound, so the row text is executed exactly
        // as supplied. The result is the row count the driver reports.
        int status = conn.createStatement().executeUpdate(query);
        return status;
    }

    //Insert All Command: insert into table_name(columns..) values(rows...)
    public static int insertAll(String vendor,Connection conn, String table, Multimap records, Map keys) throws SQLException {
        // Variant of insertAllForSchema without a schema prefix. The same rules on the shape of
        // each records value apply.
        StringBuilder insertKeys = new StringBuilder();
        StringBuilder insertRecords = new StringBuilder();

        for (Object key : keys.keySet()) {
            insertKeys.append(key).append(",");
        }

        for (Object _key : records.keys()) {
            for (Object _value : records.get(_key)) {
                insertRecords.append(_value);
            }
        }

        // 去掉最后一个逗号
        insertKeys.setLength(insertKeys.length() - 1);
        insertRecords.setLength(insertRecords.length() - 1);

        // For table t, keys id,name and the two rows above, the text is INSERT INTO t (id,name)
        // VALUES (1,'a'),(2,'b').
        String query = String.format("INSERT INTO %s (%s) VALUES %s", table, insertKeys.toString(), insertRecords.toString());
        System.out.println("Insert All SQL: " + query);
        int status = conn.createStatement().executeUpdate(query);
        return status;
    }

    //Select Command: select columns.. from table_name
    public static String view(String vendor,Connection conn, String table, Map record) throws SQLException {
        // Returns the first selected column of every row, joined with no separator between rows.
        // Any further selected columns are fetched but never read.
        StringBuilder columns = new StringBuilder();

        // 构建查询语句
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append(",");
        }
        columns.setLength(columns.length() - 1);  // 去掉最后一个逗号

        // Only the keys of record are used. Their iteration order fixes the SELECT list and so
        // also decides which column counts as first; {name=…, id=…} gives SELECT name,id From t.
        String query = String.format("SELECT %s From %s", columns.toString(), table);
        System.out.println("View SQL: " + query);
        ResultSet rs = conn.createStatement().executeQuery(query);
        StringBuilder resultXmlStr = new StringBuilder();

        while (rs.next()) {
            // getString(1) yields null for SQL NULL, and appending a null String to a
            // StringBuilder writes the four characters null.
            resultXmlStr.append(rs.getString(1));
        }

        // A query with no rows produces an empty string.
        return resultXmlStr.toString();
    }

    //Select Command: select columns.. from table_name order_by sort_by
    public static String viewByOrder(String vendor,Connection conn, String table, Map record, Map sort, String sortBy) throws SQLException {
        // Like view, with an ORDER BY built from the keys of sort. sortBy is written after the
        // last sort column as its direction.
        StringBuilder columns = new StringBuilder();
        StringBuilder sortColumns = new StringBuilder();

        // 构建 columns 部分：提取 record.keySet() 中的所有键作为查询字段
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append(",");
        }
        columns.setLength(columns.length() - 1);  // 去掉最后一个逗号

        // 构建 ORDER BY 子句的字段
        for (Object sort_k : sort.keySet()) {
            sortColumns.append(sort_k).append(",");
        }
        sortColumns.setLength(sortColumns.length() - 1);  // 去掉最后一个逗号

        // 构建查询语句
        String query = String.format("SELECT %s From %s ORDER BY %s %s", columns.toString(), table, sortColumns.toString(), sortBy);
        // For record {name}, sort {id} and sortBy "DESC", the text is SELECT name From t ORDER BY
        // id DESC. The direction binds only to the final sort column, so sort keys a,b with DESC
        // order by a ascending, then b descending.
        System.out.println("View SQL: " + query);

        // 执行查询并构建结果
        ResultSet rs = conn.createStatement().executeQuery(query);
        StringBuilder resultXmlStr = new StringBuilder();

        // 提取查询结果
        while (rs.next()) {
            resultXmlStr.append(rs.getString(1));  // 这里假设查询的第一个字段是结果
        }

        return resultXmlStr.toString();
    }

    //Select Command: select columns.. from table_name where condition..
    public static String view(String vendor,Connection conn, String table, Map record, Map constraint) throws SQLException {
        // Filters with an equality test on every constraint key, joined by AND, and returns the
        // first column of each match, joined with no separator.
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建 columns 部分：提取 record.keySet() 中的所有键作为查询字段
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append(",");
        }

        // 构建 WHERE 条件部分
        for (Object constraint_key : constraint.keySet()) {
            // Each term is key=? followed by the five-character " AND ". The value is queued in
            // the same order, so the k-th ? receives the k-th value.
            conditions.append(constraint_key).append("=?").append(" AND ");
            values.add(constraint.get(constraint_key));
        }

        // 去掉多余的逗号和 AND
        columns.setLength(columns.length() - 1);  // 去掉最后一个逗号
        // Cutting 5 characters from "id=? AND name=? AND " leaves "id=? AND name=?". An empty
        // constraint map makes the length negative and throws.
        conditions.setLength(conditions.length() - 5);  // 去掉最后的 " AND "

        // 构建最终查询语句
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("View Constraint SQL: " + query);

        // 执行查询并构建结果
        ResultSet rs = prepareWithValues(conn, query, values).executeQuery();
        StringBuilder resultXmlStr = new StringBuilder();

        // 提取查询结果
        while (rs.next()) {
            resultXmlStr.append(rs.getString(1));  // 假设查询的第一个字段是结果
        }

        return resultXmlStr.toString();
    }

    //Update Command: update table_name set column_name=value.. where condition
    public static int update(String vendor,Connection conn, String table, Map record, Map constraint) throws SQLException {
        // SET values are queued before WHERE values, matching the order of ? marks in UPDATE t SET
        // a=?,b=? WHERE id=?.
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建 SET 子句，去掉最后的逗号
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append("=?,");
            values.add(record.get(record_key));
        }

        // 构建 WHERE 子句
        for (Object constraint_key : constraint.keySet()) {
            conditions.append(constraint_key).append("=?").append(" AND ");
            values.add(constraint.get(constraint_key));
        }

        // 去掉最后一个逗号和 AND
        columns.setLength(columns.length() - 1);
        // Only 4 of the 5 characters of the final " AND " are dropped, leaving one trailing space
        // that the database ignores: "id=? AND " becomes "id=? ".
        conditions.setLength(conditions.length() - 4);

        // 构建最终的 SQL 更新语句
        String query = String.format("UPDATE %s SET %s WHERE %s", table, columns.toString(), conditions.toString());
        // For record {a=1} and constraint {id=9}, the text is UPDATE t SET a=? WHERE id=? with
        // parameters [1, 9].
        System.out.println("Update SQL: " + query);

        // 执行更新操作
        PreparedStatement statement = prepareWithValues(conn, query, values);
        // The method returns the update count the driver reports for the WHERE match, which is 0
        // when no row matches.
        int status = statement.executeUpdate();
        statement.close();
        return status;
    }

    //Update All Command
    public static int updateAll(String vendor,Connection conn, String table, Multimap records, Map keys) throws SQLException {
        // Updates many rows in one statement. Each target column becomes a CASE expression with
        // one WHEN branch per entry of records. Rows that match no branch keep their current value
        // through the ELSE branch.
        StringBuilder updateRecords = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建更新语句的 SET 部分
        for (Object _key : keys.keySet()) {
            // The value stored under _key in keys is written as the assignment target. _key itself
            // names the ELSE column and is the key looked up in each record map.
            updateRecords.append(keys.get(_key)).append(" = CASE");
            // Every key of records is visited again for each target column, so C columns and R
            // entries give C×R WHEN branches.
            Set<String> _keys = records.keySet();

            for (String record_key : _keys) {
                // records must be a multimap whose get returns a List. Element 0 is the map of new
                // values and element 1 is the map of match conditions; a shorter list or other
                // element types throw here.
                List recordList = (List) records.get(record_key);
                Map record = (Map) recordList.get(0);
                Map constraint = (Map) recordList.get(1);
                StringBuilder conditions = new StringBuilder();

                // 构建 WHEN 条件部分
                for (Object condition_key : constraint.keySet()) {
                    // Condition values are queued before the THEN value of the same branch,
                    // mirroring the order in which their ? marks appear in the text.
                    conditions.append(condition_key).append("=?").append(" AND ");
                    values.add(constraint.get(condition_key));
                }

                // 去掉最后的 " AND "
                conditions.setLength(conditions.length() - 5);

                updateRecords.append(" WHEN ").append(conditions).append(" THEN ? ");
                // The THEN value comes from the record map under the same _key used for the ELSE
                // column.
                values.add(record.get(_key));
            }
            // With keys {price=price} and two entries, one setting 5 where id=1 and one setting 6
            // where id=2, the SET part is price = CASE WHEN id=? THEN ? WHEN id=? THEN ? ELSE
            // t.price END, bound as [1, 5, 2, 6].
            updateRecords.append(" ELSE ").append(table).append(".").append(_key).append(" END,");
        }

        // 去掉最后一个逗号
        updateRecords.setLength(updateRecords.length() - 1);

        // 构建最终的 SQL 更新语句
        String query = String.format("UPDATE %s SET %s", table, updateRecords.toString());
        // The statement has no WHERE clause, so it runs over every row of the table, and the ELSE
        // branch writes each unmatched row's own value back.
        System.out.println("Update All SQL: " + query);

        //executing the updates
        PreparedStatement statement = prepareWithValues(conn, query, values);
        // Returns the update count the driver reports for that statement.
        int status = statement.executeUpdate();
        statement.close();
        return status;
    }

    //Delete Command: delete from table_name where condition
    public static int delete(String vendor,Connection conn, String table, Map constraint) throws SQLException {
        // Deletes the rows that match all constraint pairs. The map must not be empty: an empty
        // one makes the trim below negative and throws before any SQL runs.
        StringBuilder conditions = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建 WHERE 子句
        for (Object constraint_key : constraint.keySet()) {
            conditions.append(constraint_key).append("=?").append(" AND ");
            // Values are queued in the same order as their key=? terms, so parameter positions
            // line up with the text.
            values.add(constraint.get(constraint_key));
        }

        // 去掉最后的 " AND "
        conditions.setLength(conditions.length() - 5);

        // 构建最终的 SQL 删除语句
        String query = String.format("DELETE FROM %s WHERE %s", table, conditions.toString());
        // For {id=3} the text is DELETE FROM t WHERE id=? with 3 bound. The result is the number
        // of deleted rows.
        System.out.println("Delete SQL: " + query);

        // 执行删除操作
        PreparedStatement statement = prepareWithValues(conn, query, values);
        int status = statement.executeUpdate();
        statement.close();
        return status;
    }

    //Select Command that returns XML for the table
    public static String viewToXml(String vendor,Connection conn, String table, Map record) throws SQLException {
        // Wraps the first column of each row in its own element tag with no enclosing root, so two
        // rows give <element>a</element><element>b</element>.
        StringBuilder columns = new StringBuilder();

        // 构建 SELECT 子句
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append(",");
        }
        columns.setLength(columns.length() - 1);  // 去掉最后一个逗号

        // 构建 SQL 查询语句
        String query = String.format("SELECT %s From %s", columns.toString(), table);
        System.out.println("View XML SQL: " + query);

        // 执行查询并构建 XML 结果
        ResultSet rs = conn.createStatement().executeQuery(query);
        StringBuilder resultXmlStr = new StringBuilder();

        // String.valueOf turns a NULL column into the text null before escaping. The escaper
        // rewrites &, < and > as entities so values cannot open or close tags.
        while (rs.next()) {
            // 使用 StringBuilder 拼接 XML
            resultXmlStr.append("<element>").append(XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(1)))).append("</element>");
        }

        return resultXmlStr.toString();
    }

    //Select Command that returns XML for the table
    public static String getToXml(String vendor,Connection conn, String table, Map record) throws SQLException {
        // Produces one datas root holding an elements block per row, with one element per column
        // inside it, each giving value before name.
        StringBuilder columns = new StringBuilder();

        // 构建 SELECT 子句
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append(",");
        }
        columns.setLength(columns.length() - 1);  // 去掉最后一个逗号

        // 构建 SQL 查询语句
        String query = String.format("SELECT %s From %s", columns.toString(), table);
        System.out.println("Get XML SQL: " + query);

        // 执行查询
        ResultSet rs = conn.createStatement().executeQuery(query);
        // The names for the name tags come from the result-set metadata, not from the keys passed
        // in.
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultXmlStr = new StringBuilder();

        // 构建 XML 结果
        resultXmlStr.append("<datas>");
        while (rs.next()) {
            // The column count is the same for every row. It is read again on each pass but never
            // changes.
            int numColumns = rsmd.getColumnCount();
            StringBuilder recordXmlStr = new StringBuilder();
            recordXmlStr.append("<elements>");

            for (int i = 1; i < numColumns + 1; i++) {
                String column_name = rsmd.getColumnName(i);
                // Only the value is escaped; the column name is written as the metadata reports
                // it. A row with id=1 yields
                // <elements><element><value>1</value><name>id</name></element></elements>.
                recordXmlStr.append("<element>")
                        .append("<value>").append(XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i)))).append("</value>")
                        .append("<name>").append(column_name).append("</name>")
                        .append("</element>");
            }

            recordXmlStr.append("</elements>");
            resultXmlStr.append(recordXmlStr);
        }
        // With no rows the result is just <datas></datas>.
        resultXmlStr.append("</datas>");

        return resultXmlStr.toString();
    }

    //Select Command that returns XML for the table order_by sort_by
    public static String getToXmlOrder(String vendor,Connection conn, String table, Map record, Map sort, String sortBy) throws SQLException {
        // Same XML layout as getToXml, with rows ordered by the keys of sort and sortBy written as
        // the direction after the last of them.
        StringBuilder columns = new StringBuilder();
        StringBuilder sortColumns = new StringBuilder();

        // 构建 SELECT 子句
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append(",");
        }
        columns.setLength(columns.length() - 1);  // 去掉最后一个逗号

        // 构建 ORDER BY 子句
        for (Object sort_k : sort.keySet()) {
            sortColumns.append(sort_k).append(",");
        }
        sortColumns.setLength(sortColumns.length() - 1);  // 去掉最后一个逗号

        // 构建 SQL 查询语句
        String query = String.format("SELECT %s From %s ORDER BY %s %s", columns.toString(), table, sortColumns.toString(), sortBy);
        System.out.println("Get XML SQL With Order: " + query);

        // 执行查询
        ResultSet rs = conn.createStatement().executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultXmlStr = new StringBuilder();

        // 构建 XML 结果
        resultXmlStr.append("<datas>");
        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            StringBuilder recordXmlStr = new StringBuilder();
            recordXmlStr.append("<elements>");

            for (int i = 1; i < numColumns + 1; i++) {
                String column_name = rsmd.getColumnName(i);
                recordXmlStr.append("<element>")
                        .append("<value>").append(XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i)))).append("</value>")
                        .append("<name>").append(column_name).append("</name>")
                        .append("</element>");
            }

            recordXmlStr.append("</elements>");
            resultXmlStr.append(recordXmlStr);
        }
        resultXmlStr.append("</datas>");

        return resultXmlStr.toString();
    }

    //Select Command that returns XML for the table where condition
    public static String getToXmlWithConstraint(String vendor,Connection conn, String table, Map record, Map constraint) throws SQLException {
        // Combines the WHERE building of the filtered view with the XML layout of getToXml.
        // Constraint values are bound as parameters.
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建 SELECT 子句
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append(",");
        }

        // 构建 WHERE 条件部分
        for (Object constraint_key : constraint.keySet()) {
            conditions.append(constraint_key).append("=?").append(" AND ");
            values.add(constraint.get(constraint_key));
        }

        // 去掉多余的逗号和 AND
        columns.setLength(columns.length() - 1);  // 去掉最后的逗号
        conditions.setLength(conditions.length() - 5);  // 去掉最后的 " AND "

        // 构建 SQL 查询语句
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get XML Constraint SQL: " + query);

        // 执行查询
        ResultSet rs = prepareWithValues(conn, query, values).executeQuery();
        // The metadata is read before iterating and supplies both the column count and the names
        // used in each name tag.
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultXmlStr = new StringBuilder();

        // 构建 XML 结果
        resultXmlStr.append("<datas>");
        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            StringBuilder recordXmlStr = new StringBuilder();
            recordXmlStr.append("<elements>");

            for (int i = 1; i < numColumns + 1; i++) {
                String column_name = rsmd.getColumnName(i);
                recordXmlStr.append("<element>")
                        .append("<value>").append(XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i)))).append("</value>")
                        .append("<name>").append(column_name).append("</name>")
                        .append("</element>");
            }

            recordXmlStr.append("</elements>");
            resultXmlStr.append(recordXmlStr);
        }
        resultXmlStr.append("</datas>");

        return resultXmlStr.toString();
    }

    //Select Command that returns JSON for the table where condition
    public static String getToJsonWithConstraint(String vendor, Connection conn, String jsonFormatStr, String table, Map record, Map constraint) throws SQLException {
        // Fills a caller-supplied JSON template once per matching row, replacing markers of the
        // form ###$column$### with column values. The filled copies are joined with nothing
        // between them.
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建 SELECT 子句
        for (Object recordKey : record.keySet()) {
            columns.append(recordKey).append(",");
        }

        // 构建 WHERE 子句
        for (Object constraintKey : constraint.keySet()) {
            conditions.append(constraintKey).append("=?").append(" AND ");
            values.add(constraint.get(constraintKey));
        }

        // 去掉最后一个逗号和多余的 AND
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);

        // 构建最终查询语句
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get JSON Constraint SQL: " + query);

        ResultSet rs = prepareWithValues(conn, query, values).executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultJsonStr = new StringBuilder();

        // 构建 JSON 结果
        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            // A fresh copy of the template is made for each row, so one row's replacements never
            // carry into the next.
            StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);

            for (int columnIndex = 1; columnIndex < numColumns + 1; columnIndex++) {
                // The marker is built from the metadata column name, so the template must spell it
                // exactly as the database reports it. A column title needs the marker
                // ###$title$###.
                String searchString = "###$" + rsmd.getColumnName(columnIndex) + "$###";
                String replacementString = rs.getString(columnIndex);
                // lastIndexOf means only the final occurrence of a marker is filled. Earlier
                // copies of the same marker in the template stay as they are.
                int recordIndex = recordJsonStr.lastIndexOf(searchString);

                if (recordIndex != -1) {
                    if (replacementString == null) {
                        // For NULL the replaced range is widened by one character on each side,
                        // which drops the surrounding quotes: "title":"###$title$###" becomes
                        // "title":null. Each marker therefore needs a character on both sides.
                        recordJsonStr.replace(recordIndex - 1, recordIndex + searchString.length() + 1, "null");
                    } else {
                        // Non-null values go in as raw text with no JSON escaping, so the template
                        // decides whether they sit inside quotes.
                        recordJsonStr.replace(recordIndex, recordIndex + searchString.length(), replacementString);
                    }
                }
            }

            // Rows are appended back to back, so two rows give two JSON objects side by side
            // rather than an array. No rows give an empty string.
            resultJsonStr.append(recordJsonStr);
        }

        return resultJsonStr.toString();
    }

    //Select Command that returns JSONS for the table where condition
    public static String getToJsonsWithConstraint(String vendor, Connection conn, String jsonFormatStr, String table, Map record, Map constraint, String root, String element) throws SQLException {
        // Fills the template per row the same way as getToJsonWithConstraint. It then joins the
        // filled copies with commas and wraps them as an object whose single key is the root
        // argument.
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建 SELECT 子句
        for (Object recordKey : record.keySet()) {
            columns.append(recordKey).append(",");
        }

        // 构建 WHERE 子句
        for (Object constraintKey : constraint.keySet()) {
            conditions.append(constraintKey).append("=?").append(" AND ");
            values.add(constraint.get(constraintKey));
        }

        // 去掉最后的逗号和多余的 AND
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);

        // 构建最终的 SQL 查询语句
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get JSON Constraint SQL: " + query);

        ResultSet rs = prepareWithValues(conn, query, values).executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultJsonStr = new StringBuilder();
        StringBuffer recordJsonStr = new StringBuffer();

        // 构建 JSON 结果
        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            // Each row restarts from the unfilled template, so markers filled for one row are
            // unfilled again for the next.
            recordJsonStr = new StringBuffer(jsonFormatStr);  // 初始化
            for (int columnIndex = 1; columnIndex < numColumns + 1; columnIndex++) {
                String searchString = "###$" + rsmd.getColumnName(columnIndex) + "$###";
                String replacementString = rs.getString(columnIndex);
                int recordIndex = recordJsonStr.lastIndexOf(searchString);

                if (recordIndex != -1) {
                    if (replacementString == null) {
                        recordJsonStr.replace(recordIndex - 1, recordIndex + searchString.length() + 1, "null");
                    } else {
                        recordJsonStr.replace(recordIndex, recordIndex + searchString.length(), replacementString);
                    }
                }
            }

            // The first row is detected by the joined text still being empty. Every later row is
            // preceded by a comma.
            if (resultJsonStr.toString().equals("")) {
                resultJsonStr.append(recordJsonStr);
            } else {
                resultJsonStr.append(",").append(recordJsonStr);
            }
        }

        // With root "items" and two rows, the result is {"items":[{...},{...}]}. With no rows it
        // is {"items":[]}.
        String result_str = "{\"" + root + "\":[" + resultJsonStr.toString() + "]}";

        return result_str;
    }

    //Select Command that returns JSONS for the table where condition
    public static String getToJsonsWithConstraint(String vendor, Connection conn, String jsonFormatStr, String jsonRepeatFormatStr, String table, Map record, Map constraint, String repeatElement) throws SQLException {
        // Builds one JSON document from two templates. jsonFormatStr is filled once from the first
        // row, and jsonRepeatFormatStr is filled for every row. The joined repeat fragments then
        // replace the marker ###$jsonRepeatFormatStr### in the filled outer template, keyed by
        // repeatElement.
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建 SELECT 子句
        for (Object recordKey : record.keySet()) {
            columns.append(recordKey).append(",");
        }

        // 构建 WHERE 子句
        for (Object constraintKey : constraint.keySet()) {
            conditions.append(constraintKey).append("=?").append(" AND ");
            values.add(constraint.get(constraintKey));
        }

        // 去掉最后一个逗号和多余的 " AND "
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);

        // 构建最终的 SQL 查询语句
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get JSON Constraint SQL: " + query);

        ResultSet rs = prepareWithValues(conn, query, values).executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultJsonStr = new StringBuilder();
        StringBuilder resultRepeatJsonStr = new StringBuilder();
        // The outer template buffer is created once, outside the loop, because only the first row
        // ever writes into it.
        StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);
        StringBuffer recordRepeatJsonStr = new StringBuffer();

        // Counts rows so the first row can be handled apart and the final step can tell one row
        // from several.
        int recordCount = 0;

        // 构建 JSON 结果
        while (rs.next()) {
            recordCount++;

            if (recordCount == 1) {
                int numColumns = rsmd.getColumnCount();
                // A new repeat buffer is taken for each row, so each fragment starts from the
                // unfilled repeat template.
                recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);  // 初始化重复元素
                for (int columnIndex = 1; columnIndex < numColumns + 1; columnIndex++) {
                    String searchString = "###$" + rsmd.getColumnName(columnIndex) + "$###";
                    String replacementString = rs.getString(columnIndex);
                    int recordIndex = recordJsonStr.lastIndexOf(searchString);
                    // The same column value fills both templates. Each buffer is searched on its
                    // own, so a marker present in only one of them is filled only there.
                    int recordRepeatIndex = recordRepeatJsonStr.lastIndexOf(searchString);

                    if (recordIndex != -1) {
                        if (replacementString == null) {
                            recordJsonStr.replace(recordIndex - 1, recordIndex + searchString.length() + 1, "null");
                        } else {
                            recordJsonStr.replace(recordIndex, recordIndex + searchString.length(), replacementString);
                        }
                    }

                    if (recordRepeatIndex != -1) {
                        if (replacementString == null) {
                            recordRepeatJsonStr.replace(recordRepeatIndex - 1, recordRepeatIndex + searchString.length() + 1, "null");
                        } else {
                            recordRepeatJsonStr.replace(recordRepeatIndex, recordRepeatIndex + searchString.length(), replacementString);
                        }
                    }
                }
                // The outer template joins the result only once, after the first row has filled
                // it. If the query returns no rows, the result stays empty.
                resultJsonStr.append(recordJsonStr);
            } else {
                int numColumns = rsmd.getColumnCount();
                recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);  // 初始化重复元素
                for (int columnIndex = 1; columnIndex < numColumns + 1; columnIndex++) {
                    String searchString = "###$" + rsmd.getColumnName(columnIndex) + "$###";
                    String replacementString = rs.getString(columnIndex);
                    int recordRepeatIndex = recordRepeatJsonStr.lastIndexOf(searchString);

                    if (recordRepeatIndex != -1) {
                        if (replacementString == null) {
                            recordRepeatJsonStr.replace(recordRepeatIndex - 1, recordRepeatIndex + searchString.length() + 1, "null");
                        } else {
                            recordRepeatJsonStr.replace(recordRepeatIndex, recordRepeatIndex + searchString.length(), replacementString);
                        }
                    }
                }
            }

            // Every row, the first included, adds one repeat fragment with no separator. The trim
            // below removes the last character of the joined text, so the repeat template needs a
            // trailing comma.
            resultRepeatJsonStr.append(recordRepeatJsonStr);
        }

        // 去掉最后一个逗号
        if (resultRepeatJsonStr.length() != 0) {
            // For fragments {"a":1}, and {"a":2}, the joined text {"a":1},{"a":2}, loses its final
            // comma.
            resultRepeatJsonStr.setLength(resultRepeatJsonStr.length() - 1);
        }

        // 替换重复元素
        String replacementStr = null;
        // One row is inserted as a bare object, "lines":{...}. Several rows become an array,
        // "lines": [{...},{...}]. Zero rows take the array branch, but the outer result is then
        // empty, so the marker is never found and an empty string is returned.
        if (recordCount == 1) {
            replacementStr = "\"" + repeatElement + "\":" + resultRepeatJsonStr.toString();
        } else {
            replacementStr = "\"" + repeatElement + "\": [" + resultRepeatJsonStr.toString() + "]";
        }

        String searchString = "###$jsonRepeatFormatStr###";
        // The template supplies the braces around the marker, and replacementStr supplies both key
        // and value. {"id":"###$id$###",###$jsonRepeatFormatStr###} expands to {"id":"7","lines":
        // [...]}.
        int recordIndex = resultJsonStr.lastIndexOf(searchString);

        if (recordIndex != -1) {
            if (replacementStr == null) {
                resultJsonStr.replace(recordIndex - 1, recordIndex + searchString.length() + 1, "null");
            } else {
                resultJsonStr.replace(recordIndex, recordIndex + searchString.length(), replacementStr);
            }
        }

        return resultJsonStr.toString();
    }

    //Select Command that returns JSONS for the given query
    public static String getToJsonsWithConstraint(String vendor, Connection conn, String jsonFormatStr,
                                                  String jsonRepeatFormatStr, String query, String repeatElement) throws SQLException {
        // Same two-template assembly as the previous overload, but the caller passes the whole
        // SQL, which runs through a plain Statement with nothing bound. The column markers still
        // come from the metadata names of whatever the query selects.
        System.out.println("Get JSON Constraint SQL: " + query);

        ResultSet rs = conn.createStatement().executeQuery(query);
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultJsonStr = new StringBuilder();
        StringBuilder resultRepeatJsonStr = new StringBuilder();
        StringBuffer recordJsonStr = new StringBuffer(jsonFormatStr);
        StringBuffer recordRepeatJsonStr = new StringBuffer();

        int recordCount = 0;

        // 构建 JSON
        while (rs.next()) {
            recordCount++;

            if (recordCount == 1) {
                int numColumns = rsmd.getColumnCount();
                recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
                // The <= numColumns bound covers the same range, 1 through numColumns, as the <
                // numColumns + 1 loops elsewhere.
                for (int columnIndex = 1; columnIndex <= numColumns; columnIndex++) {
                    String searchString = "###$" + rsmd.getColumnName(columnIndex) + "$###";
                    String replacementString = rs.getString(columnIndex);
                    int recordIndex = recordJsonStr.lastIndexOf(searchString);
                    int recordRepeatIndex = recordRepeatJsonStr.lastIndexOf(searchString);

                    if (recordIndex != -1) {
                        if (replacementString == null) {
                            recordJsonStr.replace(recordIndex - 1, recordIndex + searchString.length() + 1, "null");
                        } else {
                            recordJsonStr.replace(recordIndex, recordIndex + searchString.length(), replacementString);
                        }
                    }

                    if (recordRepeatIndex != -1) {
                        if (replacementString == null) {
                            recordRepeatJsonStr.replace(recordRepeatIndex - 1, recordRepeatIndex + searchString.length() + 1, "null");
                        } else {
                            recordRepeatJsonStr.replace(recordRepeatIndex, recordRepeatIndex + searchString.length(), replacementString);
                        }
                    }
                }
                resultJsonStr.append(recordJsonStr);
            } else {
                int numColumns = rsmd.getColumnCount();
                recordRepeatJsonStr = new StringBuffer(jsonRepeatFormatStr);
                for (int columnIndex = 1; columnIndex <= numColumns; columnIndex++) {
                    String searchString = "###$" + rsmd.getColumnName(columnIndex) + "$###";
                    String replacementString = rs.getString(columnIndex);
                    int recordRepeatIndex = recordRepeatJsonStr.lastIndexOf(searchString);

                    if (recordRepeatIndex != -1) {
                        if (replacementString == null) {
                            recordRepeatJsonStr.replace(recordRepeatIndex - 1, recordRepeatIndex + searchString.length() + 1, "null");
                        } else {
                            recordRepeatJsonStr.replace(recordRepeatIndex, recordRepeatIndex + searchString.length(), replacementString);
                        }
                    }
                }
            }

            resultRepeatJsonStr.append(recordRepeatJsonStr);
        }

        // The length check keeps the empty join from zero rows from being trimmed to a negative
        // length.
        if (resultRepeatJsonStr.length() != 0) {
            resultRepeatJsonStr.setLength(resultRepeatJsonStr.length() - 1);  // 去掉最后的逗号
        }

        String replacementStr = null;
        // Picks a bare object for one row and an array otherwise, exactly as in the previous
        // overload.
        if (recordCount == 1) {
            replacementStr = "\"" + repeatElement + "\":" + resultRepeatJsonStr.toString();
        } else {
            replacementStr = "\"" + repeatElement + "\": [" + resultRepeatJsonStr.toString() + "]";
        }

        String searchString = "###$jsonRepeatFormatStr###";
        int recordIndex = resultJsonStr.lastIndexOf(searchString);

        if (recordIndex != -1) {
            if (replacementStr == null) {
                resultJsonStr.replace(recordIndex - 1, recordIndex + searchString.length() + 1, "null");
            } else {
                resultJsonStr.replace(recordIndex, recordIndex + searchString.length(), replacementStr);
            }
        }

        return resultJsonStr.toString();
    }

    //Select Command that returns an array for the table where condition
    public static String getToArrayWithConstraint(String vendor,Connection conn, String table, Map record, Map constraint) throws SQLException {
        // Returns a JSON array of arrays. The first inner array holds the requested column names,
        // and each following one holds a row's values in the same order.
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        StringBuilder recordJsonStr = null;
        StringBuilder resultJsonStr = new StringBuilder();

        // 初始化数组，第一行为列名
        resultJsonStr.append("[");
        StringBuilder headerJsonStr = new StringBuilder();
        headerJsonStr.append("[");

        // 构建 SELECT 子句
        for (Object record_key : record.keySet()) {
            // Column names go into the header as quoted strings without escaping, in keySet order.
            // The same order drives the SELECT list and the per-row lookups below, which keeps
            // header and values aligned.
            headerJsonStr.append("\"").append(record_key).append("\",");
            columns.append(record_key).append(",");
        }
        headerJsonStr.setLength(headerJsonStr.length() - 1);  // 去掉最后的逗号
        // The header is closed with "]," so rows can follow directly. If no row arrives, the comma
        // is removed at the end.
        headerJsonStr.append("],");
        resultJsonStr.append(headerJsonStr);

        // 构建 WHERE 子句
        List<Object> values = new ArrayList<>();
        for (Object constraint_key : constraint.keySet()) {
            conditions.append(constraint_key).append("=?").append(" AND ");
            values.add(constraint.get(constraint_key));
        }

        // 去掉最后的逗号和 " AND "
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);

        // 构建最终的 SQL 查询语句
        String query = String.format("SELECT %s From %s WHERE %s", columns.toString(), table, conditions.toString());
        System.out.println("Get Array Constraint SQL: " + query);

        // Constraint values are bound as parameters, in the order their key=? terms were written.
        ResultSet rs = prepareWithValues(conn, query, values).executeQuery();

        // 构建数组结果
        while (rs.next()) {
            recordJsonStr = new StringBuilder("[");

            for (Object record_key : record.keySet()) {
                // Values are read by column label, not by position. JSONObject.valueToString
                // quotes and escapes each string and writes null for SQL NULL. Because getString
                // is used, numbers arrive as strings too, so id 1 becomes "1".
                recordJsonStr.append(JSONObject.valueToString(rs.getString(record_key.toString()))).append(",");
            }

            recordJsonStr.setLength(recordJsonStr.length() - 1);  // 去掉最后的逗号
            recordJsonStr.append("],");
            resultJsonStr.append(recordJsonStr);
        }

        // Each row ends in "],", and this trim drops whichever comma comes last: the last row's,
        // or the header's when nothing matched. For keys id,name and one row (1, Ann) the output
        // is [["id","name"],["1","Ann"]]. With no rows it is [["id","name"]].
        resultJsonStr.setLength(resultJsonStr.length() - 1);  // 去掉最后一个字符
        resultJsonStr.append("]");

        return resultJsonStr.toString();
    }

    //Select Command that returns XML for the table where condition and a limit to the number of rows returned
    public static String getToXmlWithLimit(String vendor,Connection conn, String table, Map record, Map constraint, String limit) throws SQLException {
        // Same XML layout as getToXmlWithConstraint, with LIMIT after the WHERE clause. limit is
        // written into the SQL text, not bound as a parameter.
        StringBuilder columns = new StringBuilder();
        StringBuilder conditions = new StringBuilder();
        List<Object> values = new ArrayList<>();

        // 构建 SELECT 子句
        for (Object record_key : record.keySet()) {
            columns.append(record_key).append(",");
        }

        // 构建 WHERE 子句
        for (Object constraint_key : constraint.keySet()) {
            conditions.append(constraint_key).append("=?").append(" AND ");
            values.add(constraint.get(constraint_key));
        }

        // 去掉最后的逗号和多余的 AND
        columns.setLength(columns.length() - 1);
        conditions.setLength(conditions.length() - 5);

        // 构建最终的 SQL 查询语句
        String query = String.format("SELECT %s From %s WHERE %s LIMIT %s", columns.toString(), table, conditions.toString(), limit);
        // For limit "10" the text is SELECT id From t WHERE a=? LIMIT 10, a form that MySQL and
        // PostgreSQL accept.
        System.out.println("Get XML Limit SQL: " + query);

        ResultSet rs = prepareWithValues(conn, query, values).executeQuery();
        ResultSetMetaData rsmd = rs.getMetaData();
        StringBuilder resultXmlStr = new StringBuilder();

        // 构建 XML 结果
        resultXmlStr.append("<datas>");
        while (rs.next()) {
            int numColumns = rsmd.getColumnCount();
            StringBuilder recordXmlStr = new StringBuilder();
            recordXmlStr.append("<elements>");

            for (int i = 1; i < numColumns + 1; i++) {
                String column_name = rsmd.getColumnName(i);
                recordXmlStr.append("<element>")
                        .append("<value>").append(XmlEscapers.xmlContentEscaper().escape(String.valueOf(rs.getString(i)))).append("</value>")
                        .append("<name>").append(column_name).append("</name>")
                        .append("</element>");
            }

            recordXmlStr.append("</elements>");
            resultXmlStr.append(recordXmlStr);
        }
        resultXmlStr.append("</datas>");

        return resultXmlStr.toString();
    }

    //Function that copies the source table into the destination table
    public static int copyTable(String vendor,Connection conSource, Connection conDestination, String sourceTable, String destinationTable) throws SQLException, ClassNotFoundException, IOException {
        // Copies every row of sourceTable into destinationTable, matching columns by the names the
        // source reports. The destination table must already exist with those columns. Returns 1
        // on success, and 0 on any exception, which is printed rather than thrown.
        try {
            // 构建并执行查询，获取源数据表
            String getQuery = "SELECT * FROM " + sourceTable;
            Statement getData = conSource.createStatement();
            // The whole source table is read through one open ResultSet while rows are written one
            // at a time over the other connection.
            ResultSet rs = getData.executeQuery(getQuery);
            ResultSetMetaData rsmd = rs.getMetaData();

            int columnCount = rsmd.getColumnCount();
            ArrayList columnNames = new ArrayList();
            StringBuilder insertColumns = new StringBuilder();
            StringBuilder insertValues = new StringBuilder();

            // 获取列名
            for (int i = 1; i <= columnCount; i++) {
                columnNames.add(rsmd.getColumnName(i));
            }

            // 构建插入语句的列名和占位符部分
            for (Object columnName : columnNames) {
                insertColumns.append(columnName.toString()).append(",");
                insertValues.append("?").append(",");
            }
            insertColumns.setLength(insertColumns.length() - 1);  // 去掉最后一个逗号
            insertValues.setLength(insertValues.length() - 1);  // 去掉最后一个逗号

            // 构建插入SQL
            String insertQuery = "insert into " + destinationTable + " (" + insertColumns + ") values(" + insertValues + ")";
            // Declared outside the loop, but prepared again for every row from the same SQL text
            // and closed after its single execution.
            PreparedStatement preparedStatement = null;

            // 将数据插入到目标数据表中
            while (rs.next()) {
                preparedStatement = conDestination.prepareStatement(insertQuery);
                for (int i = 1; i <= columnCount; i++) {
                    // getObject and setObject pass each value through with the driver's default
                    // Java type mapping, so source and destination column types must be
                    // compatible.
                    preparedStatement.setObject(i, rs.getObject(i));
                }
                // Rows written before a failure are not undone here. Whether they persist depends
                // on the destination connection's commit mode.
                preparedStatement.executeUpdate();
                preparedStatement.close();
            }

            System.out.println("Success: Copy Table");
            return 1;
        } catch (Exception e) {
            System.out.println("Copy Table Error: " + e);
            // Every exception, SQLException included, lands here, so callers get 0 instead of an
            // error even though the method declares checked exceptions.
            return 0;
        }
    }

    //Function that copies the source database into the destination database
    public static int copyDatabase(String vendor,Connection conSource, Connection conDestination, String sourceDatabase, String destinationDatabase) throws SQLException, ClassNotFoundException, IOException {
        // Copies each table listed under the source catalog into a table of the same name on the
        // destination by calling copyTable. It stops at the first table that fails.
        try {
            String[] types = {"TABLE"};
            // getTables gets sourceDatabase as the catalog, a null schema pattern so schema is not
            // used to filter, the pattern % to match every name, and only the TABLE type, so views
            // are left out.
            ResultSet resultSet = conSource.getMetaData().getTables(sourceDatabase, null, "%", types);

            // 遍历每张表，使用 copyTable 函数复制表
            while (resultSet.next()) {
                String table = resultSet.getString("TABLE_NAME");
                // A 0 from copyTable ends the loop and is returned as is. Tables already copied
                // are not rolled back here.
                if (copyTable(vendor, conSource, conDestination, table, table) == 0) {
                    return 0;
                }
            }

            System.out.println("Success: Copy Database");
            return 1;
        } catch (Exception e) {
            System.out.println("Copy Database Error: " + e);
            return 0;
        } finally {
            // The finally block closes conSource on every path, success or failure, so the caller
            // cannot reuse the source connection afterwards. conDestination stays open.
            conSource.close();  // 关闭连接
        }
    }

    //Function that creates a user in a data source
    public static int createUser(String vendor, Connection conn, Map record) throws SQLException {
        // The vendor test is an exact, case-sensitive equals on mysql and postgresql. Any other
        // value, such as MySQL, goes to the 0 branch, and a null vendor throws
        // NullPointerException.
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.createUser(conn, record);  // 调用 MySQL 的创建用户函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.createUser(conn, record);  // 调用 PostgreSQL 的创建用户函数
        } else {
            // 0 stands both for an unknown vendor and for a helper that itself returned 0, and the
            // caller cannot tell the two apart.
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that grants a user access to a database
    public static int gratnAccessToDB(String vendor, Connection conn, Map record) throws SQLException {
        // Only postgresql is routed. Every other vendor, mysql included, returns 0 without
        // touching the connection.
        if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.grantUserAccess(conn, record);  // 调用 PostgreSQL 的授权函数
        } else {
            return 0;  // 只有 PostgreSQL 支持该功能
        }
    }

    //Function that creates a db template in a source
    public static int createDbTemplate(String vendor, Connection conn, Map record) throws SQLException {
        // Dispatches on the same exact vendor strings and passes the helper's return value through
        // unchanged.
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.createDbTemplate(conn, record);  // 调用 MySQL 的创建 DB 模板函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.createDbTemplate(conn, record);  // 调用 PostgreSQL 的创建 DB 模板函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that creates a schema template in a source
    public static int createSchemaTemplate(String vendor, Connection conn, Map record) throws SQLException {
        // PostgreSQL only, like gratnAccessToDB. Other vendors return 0.
        if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.createSchemaTemplate(conn, record);  // 调用 PostgreSQL 的创建 Schema 模板函数
        } else {
            return 0;  // 只有 PostgreSQL 支持该功能
        }
    }

    //Function that creates a database in a source
    public static int createDb(String vendor, Connection conn, Map record) throws SQLException {
        // Same two-way dispatch. The record map is forwarded as is, and the helper decides how to
        // read it.
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.createDb(conn, record);  // 调用 MySQL 的创建数据库函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.createDb(conn, record);  // 调用 PostgreSQL 的创建数据库函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that creates a table in a source
    public static int createTable(String vendor, Connection conn, String table, Map record, Map constraint) throws SQLException {
        // table and both maps are forwarded unchanged. This method does no parsing or checking of
        // its own.
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.createTable(conn, table, record, constraint);  // 调用 MySQL 的创建表函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.createTable(conn, table, record, constraint);  // 调用 PostgreSQL 的创建表函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that deletes a table in a source
    public static int deleteTable(String vendor, Connection conn, String table) throws SQLException {
        // Returns whatever count the helper reports, or 0 for an unrecognised vendor.
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.deleteTable(conn, table);  // 调用 MySQL 的删除表函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.deleteTable(conn, table);  // 调用 PostgreSQL 的删除表函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that grants privileges to a user in a source
    public static int grantPrivileges(String vendor, Connection conn, Map record, Map constraint) throws SQLException {
        // Same routing. Both record and constraint go to the chosen helper unchanged.
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.grantPrivileges(conn, record, constraint);  // 调用 MySQL 的授权函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.grantPrivileges(conn, record, constraint);  // 调用 PostgreSQL 的授权函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that alter a source user in a source
    public static int alterUser(String vendor, Connection conn, Map record) throws SQLException {
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.alterUser(conn, record);  // 调用 MySQL 的修改用户函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.alterUser(conn, record);  // 调用 PostgreSQL 的修改用户函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that alter a source database
    public static int alterDb(String vendor, Connection conn, Map record) throws SQLException {
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.alterDb(conn, record);  // 调用 MySQL 的修改数据库函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.alterDb(conn, record);  // 调用 PostgreSQL 的修改数据库函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that delete source user in a source
    public static int dropUser(String vendor, Connection conn, Map record) throws SQLException {
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.dropUser(conn, record);  // 调用 MySQL 的删除用户函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.dropUser(conn, record);  // 调用 PostgreSQL 的删除用户函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that delete source database
    public static int dropDb(String vendor, Connection conn, Map record) throws SQLException {
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.dropDb(conn, record);  // 调用 MySQL 的删除数据库函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.dropDb(conn, record);  // 调用 PostgreSQL 的删除数据库函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that revokes source user privilege in a source
    public static int revokePrivileges(String vendor, Connection conn, Map record, Map constraint) throws SQLException {
        // Same routing as grantPrivileges, with the same maps forwarded.
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.revokePrivileges(conn, record, constraint);  // 调用 MySQL 的撤销权限函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.revokePrivileges(conn, record, constraint);  // 调用 PostgreSQL 的撤销权限函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that changes a database owner in a source
    public static int changeDBOwner(String vendor, Connection conn, Map record, Map constraint) throws SQLException {
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.changeDBOwner(conn, record);  // 调用 MySQL 的修改数据库所有者函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.changeDBOwner(conn, record);  // 调用 PostgreSQL 的修改数据库所有者函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that changes a table owner in a source
    public static int changeTablesOwner(String vendor, Connection conn, Map record) throws SQLException {
        if (vendor.equals("mysql")) {
            return MysqlCRUDCommands.changeTablesOwner(conn, record);  // 调用 MySQL 的修改表所有者函数
        } else if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.changeTablesOwner(conn, record);  // 调用 PostgreSQL 的修改表所有者函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    //Function that changes the table owner within a schema
    public static int changeTablesOwnerForSchema(String vendor, Connection conn, Map record) throws SQLException {
        // PostgreSQL only. Every other vendor gets 0.
        if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.changeTablesOwnerForSchema(conn, record);  // 调用 PostgreSQL 的修改 Schema 中表的所有者函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

    // 为 Schema 创建表
    public static int createTablesForSchema(String vendor, Connection conn, Map record) throws SQLException {
        // PostgreSQL only. Every other vendor gets 0 and no helper is called.
        if (vendor.equals("postgresql")) {
            return PostgresCRUDCommands.createTablesForSchema(conn, record);  // 调用 PostgreSQL 的创建 Schema 中表的函数
        } else {
            return 0;  // 如果厂商不匹配，返回 0
        }
    }

}
