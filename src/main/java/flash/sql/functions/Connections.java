/*
 * Opens JDBC connections from stored connection settings and reports why a test connection fails.
 * Each public method gets a ConnectionInfo, either for the admin source named by SourceInfo or
 * from the caller. It fills the host, port, path and, for schema connections, schema values into
 * that ConnectionInfo's URL template by splitting the template on the placeholder words.
 * Categories containing "dbms" load the driver class before calling DriverManager, categories
 * containing "flatfile" call DriverManager directly, and any other category yields null. The class
 * keeps no state, so calls can come in any order.
 */
package flash.sql.functions;

import com.mysql.cj.exceptions.MysqlErrorNumbers;
import flash.core.informations.ConnectionInfo;
import flash.core.informations.SourceInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class Connections {

	/**
	 * Looks up the admin source name, loads its ConnectionInfo and connects with the stored host,
	 * port and path. The "dbms" test runs before "flatfile", so a category containing both words
	 * is treated as dbms.
	 */
	public static Connection getAdministrationSourceConnection() throws Exception{

		String sourceName = SourceInfo.getAdminSource();
		ConnectionInfo connectionInfo = ConnectionInfo.getAdminSourceConnectionInfo(sourceName);

		String category = connectionInfo.getCategory();
		String host = connectionInfo.getHost();
		String port = connectionInfo.getPort();
		String path = connectionInfo.getPath();
		String userName = connectionInfo.getUserName();
		String password = connectionInfo.getPassword();

		if(category.contains("dbms")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			// Only the piece before each placeholder is kept, so any text after "db", and anything
			// from a second "host" onward, is left out of the URL.
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			String driver = connectionInfo.getDriver();
			return getDbmsConnection(driver, url, userName, password);
		}else if(category.contains("flatfile")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			// Flat-file connections fill the URL the same way but load no driver class.
			return getFlatfileConnection(url, userName, password);
		}else{
			return null;
		}
	}

	/**
	 * Builds the admin source connection by the same steps, and with the same result, as the
	 * no-argument getAdministrationSourceConnection.
	 */
	public static Connection getAdministrationSourceRemoteConnection(String connectionType) throws Exception{

		String sourceName = SourceInfo.getAdminSource();
		ConnectionInfo connectionInfo = ConnectionInfo.getAdminSourceConnectionInfo(sourceName);

		String category = connectionInfo.getCategory();
		String host = connectionInfo.getHost();
		String port = connectionInfo.getPort();
		String path = connectionInfo.getPath();
		String userName = connectionInfo.getUserName();
		String password = connectionInfo.getPassword();

		if(category.contains("dbms")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			String driver = connectionInfo.getDriver();
			return getDbmsConnection(driver, url, userName, password);
		}else if(category.contains("flatfile")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			return getFlatfileConnection(url, userName, password);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the configuration text that ConnectionInfo.getConfigInfo holds for the admin source,
	 * without opening a connection.
	 */
	public static String getAdminConfig() throws Exception{
	
		String sourceName = SourceInfo.getAdminSource();
		String config = ConnectionInfo.getConfigInfo(sourceName);
		return config;
	
	}
	

	/**
	 * Same as the no-argument version except that the caller's path replaces the stored path in
	 * the URL; the stored path is never read.
	 */
	public static Connection getAdministrationSourceConnection(String path) throws Exception{

		String sourceName = SourceInfo.getAdminSource();
		ConnectionInfo connectionInfo = ConnectionInfo.getAdminSourceConnectionInfo(sourceName);

		String category = connectionInfo.getCategory();
		String host = connectionInfo.getHost();
		String port = connectionInfo.getPort();
		String userName = connectionInfo.getUserName();
		String password = connectionInfo.getPassword();

		if(category.contains("dbms")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			String driver = connectionInfo.getDriver();
			return getDbmsConnection(driver, url, userName, password);
		}else if(category.contains("flatfile")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			return getFlatfileConnection(url, userName, password);
		}else{
			return null;
		}
	}

	/**
	 * For dbms categories the template needs a fourth placeholder, schema_name, after db; the
	 * flat-file branch fills only host, port and path.
	 */
	public static Connection getUserSchemaConnection(ConnectionInfo connectionInfo) throws Exception{

		String category = connectionInfo.getCategory();
		String host = connectionInfo.getHost();
		String port = connectionInfo.getPort();
		String path = connectionInfo.getPath();
		// The schema value is the connection's user name, so one value fills both the schema
		// placeholder and the login.
		String schema_name=connectionInfo.getUserName();
		String userName = connectionInfo.getUserName();
		String password = connectionInfo.getPassword();

		System.out.println("category-->"+category);
		System.out.println("host-->"+host);
		System.out.println("port-->"+port);
		System.out.println("path-->"+path);
		System.out.println("schema_name-->"+schema_name);
		System.out.println("userName-->"+userName);

		if(category.contains("dbms")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			for (int i=0;i<replaceHost.length;i++)
				System.out.println(i+"--"+replaceHost[i]);
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			String[] replaceSchema = replacePath[1].split("schema_name");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path).concat(replaceSchema[0]).concat(schema_name);
			System.out.println("connection url--->"+url);
			String driver = connectionInfo.getDriver();
			return getDbmsConnection(driver, url, userName, password);
		}else if(category.contains("flatfile")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			return getFlatfileConnection(url, userName, password);
		}else{
			return null;
		}
	}
	
	/**
	 * Connects with the caller's ConnectionInfo using the same URL filling and category rules as
	 * the admin source methods.
	 */
	public static Connection getUserConnection(ConnectionInfo connectionInfo) throws Exception{

		String category = connectionInfo.getCategory();
		String host = connectionInfo.getHost();
		String port = connectionInfo.getPort();
		String path = connectionInfo.getPath();
		String userName = connectionInfo.getUserName();
		String password = connectionInfo.getPassword();

		if(category.contains("dbms")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			String driver = connectionInfo.getDriver();
			return getDbmsConnection(driver, url, userName, password);
		}else if(category.contains("flatfile")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			return getFlatfileConnection(url, userName, password);
		}else{
			return null;
		}
	}

	/**
	 * Tests whether the caller's settings can connect and returns a readable reason, or null. Null
	 * comes back both when a dbms connection succeeds and for every category that does not contain
	 * "dbms".
	 */
	public static String getUserConnectionError(ConnectionInfo connectionInfo) throws Exception{

		String category = connectionInfo.getCategory();
		String host = connectionInfo.getHost();
		String port = connectionInfo.getPort();
		String path = connectionInfo.getPath();
		String userName = connectionInfo.getUserName();
		String password = connectionInfo.getPassword();

		if(category.contains("dbms")){
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);
			String driver = connectionInfo.getDriver();
			return getDbmsConnectionError(driver, url, userName, password);

		}else if(category.equals("flatfile")){	
			String url = connectionInfo.getUrl();
			String[] replaceHost = url.split("host");
			String[] replacePort = replaceHost[1].split("port");
			String[] replacePath = replacePort[1].split("db");
			url = replaceHost[0].concat(host).concat(replacePort[0]).concat(port).concat(replacePath[0]).concat(path);

		}
		return null;

	}

	/**
	 * Class.forName loads the named driver class so DriverManager can find it for the URL; an
	 * unknown class name throws ClassNotFoundException before any connection is tried.
	 */
	private static Connection getDbmsConnection(String driver, String url, String userName, String password) throws Exception{
		Class.forName(driver);
		System.out.println(url);
		System.out.println("@@@@@@@@@@");
		System.out.println(userName);
		System.out.println("@@@@@@@@@@");
		System.out.println("@@@@@@@@@@");
		return DriverManager.getConnection(url, userName, password);
	}

	/**
	 * Opens and at once closes a connection only to test it, returning null on success. Only
	 * SQLException is turned into a message; a missing driver class still throws to the caller.
	 */
	private static String getDbmsConnectionError(String driver, String url, String userName, String password) throws Exception{
		try {
			Class.forName(driver);
			DriverManager.getConnection(url, userName, password).close();
			return null;
		} catch (SQLException e) {
			String errorMessage="";
			System.out.println("Conn Error Code"+e.getErrorCode()+" Message : "+e.getMessage());
			// MySQL vendor codes for access denied, unknown database and blocked host each get
			// their own text; any other nonzero code returns the driver's message unchanged.
			if(e.getErrorCode()==MysqlErrorNumbers.ER_ACCESS_DENIED_ERROR){
				errorMessage = "Reason is Username or Password is invalid.";
			}else if(e.getErrorCode()==MysqlErrorNumbers.ER_BAD_DB_ERROR){
				errorMessage = "Reason is "+e.getMessage();
			}else if(e.getErrorCode()==0){
				if(driver.contains("postgresql")){
					String message = e.getMessage();
					if(message.contains("Check that the hostname and port are correct")){
						errorMessage = "Reason is Host or Port is incorrect.";
					}else if(message.contains("database") && message.contains("does not exist")){
						// Keeps the text after the first "FATAL:"; for the message "FATAL:
						// database "x" does not exist" the result is "Reason is  database "x" does
						// not exist.".
						errorMessage = "Reason is " + message.split("FATAL:",2)[1] +".";
					}else if(message.contains("password authentication failed")){
						errorMessage = "Reason is Username or Password combinations are invalid.";
					}else{
						errorMessage = e.getMessage();
					}
				}else{
					errorMessage = "Reason is Host or Port is incorrect.";
				}
			}else if(e.getErrorCode()==MysqlErrorNumbers.ER_HOST_IS_BLOCKED){
				errorMessage = "Reason is connection is blocked because of many connection errors.";
			}
			else{
				errorMessage = e.getMessage();
			}
			return errorMessage;
		}

	}

	/**
	 * No driver class is loaded here, so DriverManager must already have a registered driver that
	 * accepts the URL, or getConnection throws SQLException.
	 */
	private static Connection getFlatfileConnection(String url, String userName, String password) throws Exception{
		return DriverManager.getConnection(url, userName, password);
	}
}
