package flash.core.informations;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The stored source settings, read once from sources.properties on the classpath. The key
 * admin.source names the admin source; each source keeps its values under its own name.
 */
public class SourceInfo {

	static final Properties SOURCES = new Properties();

	static {
		try (InputStream in = SourceInfo.class.getResourceAsStream("/sources.properties")) {
			SOURCES.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static String getAdminSource() {
		return SOURCES.getProperty("admin.source");
	}
}
