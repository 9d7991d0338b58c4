package org.obrinix.ui.helpers;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The namespaces of the meta database: prefix = namespace pairs in the properties file named by the
 * system property org.obrinix.metadb.
 */
public class MetaDBHelper {

	public static final String METADB_PROPERTY = "org.obrinix.metadb";

	// Without the system property the map is empty.
	public static Map<String, String> getNameSpaceMap() {
		Map<String, String> namespaces = new TreeMap<String, String>();
		String file = System.getProperty(METADB_PROPERTY);
		if (file == null)
			return namespaces;
		Properties properties = new Properties();
		try (Reader reader = new FileReader(file)) {
			properties.load(reader);
		} catch (IOException e) {
			throw new RuntimeException(new StringBuilder(" Cannot read the namespaces of ").append(file).toString(), e);
		}
		for (String prefix : properties.stringPropertyNames())
			namespaces.put(prefix, properties.getProperty(prefix));
		return namespaces;
	}
}
