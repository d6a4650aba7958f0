package flash.core.informations;

import java.util.Properties;

/**
 * A source's connection values: its category (dbms or flatfile), URL template, driver class,
 * host, port, path (the database, or a folder for flatfile), user name and password.
 */
public class ConnectionInfo {

	private final String category;
	private final String url;
	private final String driver;
	private final String host;
	private final String port;
	private final String path;
	private final String userName;
	private final String password;

	public ConnectionInfo(String category, String url, String driver, String host, String port, String path, String userName, String password) {
		this.category = category;
		this.url = url;
		this.driver = driver;
		this.host = host;
		this.port = port;
		this.path = path;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * The stored values of the named source, from its sourceName.* keys in sources.properties.
	 */
	public static ConnectionInfo getAdminSourceConnectionInfo(String sourceName) {
		String prefix = sourceName + ".";
		Properties sources = SourceInfo.SOURCES;
		return new ConnectionInfo(sources.getProperty(prefix + "category"),
				sources.getProperty(prefix + "url"),
				sources.getProperty(prefix + "driver"),
				sources.getProperty(prefix + "host"),
				sources.getProperty(prefix + "port"),
				sources.getProperty(prefix + "path"),
				sources.getProperty(prefix + "user"),
				sources.getProperty(prefix + "password"));
	}

	/**
	 * The config text stored for the named source.
	 */
	public static String getConfigInfo(String sourceName) {
		return SourceInfo.SOURCES.getProperty(sourceName + ".config");
	}

	public String getCategory() {
		return category;
	}

	public String getUrl() {
		return url;
	}

	public String getDriver() {
		return driver;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
