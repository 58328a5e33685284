//Stand-in for the game server's API (not the server): a YAML config read by dotted paths
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

	//The top of the YAML document
	private final Object root;

	public FileConfiguration(Object root) {
		this.root = root;
	}

	//Walk a dotted path such as sql.port; null where nothing is
	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	//The text of the scalar at path, or null
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	//True only for a boolean true
	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
