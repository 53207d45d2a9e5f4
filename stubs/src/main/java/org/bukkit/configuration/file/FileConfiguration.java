// Stand-in for Bukkit's FileConfiguration: dotted paths over nested maps, saved as YAML.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.*;

@SuppressWarnings("unchecked")
public abstract class FileConfiguration implements ConfigurationSection {
	Map<String, Object> map = new LinkedHashMap<String, Object>();

	private Object get(String path) {
		Object value = map;
		for (String key : path.split("\\.")) value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
		return value;
	}

	public void set(String path, Object value) {
		Map<String, Object> section = map;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) section.put(keys[i], new LinkedHashMap<String, Object>());
			section = (Map<String, Object>) section.get(keys[i]);
		}
		// A null value is stored and saved; Bukkit's set removes the key.
		section.put(keys[keys.length - 1], value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		Object value = get(path);
		// Nulls become "null"; Bukkit keeps only strings and primitive wrappers.
		if (value instanceof List) for (Object item : (List<Object>) value) list.add(String.valueOf(item));
		return list;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? deep -> ((Map<String, Object>) value).keySet() : null;
	}

	/**
	 * deep is ignored; Bukkit also lists nested keys.
	 */
	public Set<String> getKeys(boolean deep) {
		return map.keySet();
	}

	public FileConfigurationOptions options() {
		return new FileConfigurationOptions();
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new Yaml(options).dump(map).getBytes("UTF-8"));
	}
}
