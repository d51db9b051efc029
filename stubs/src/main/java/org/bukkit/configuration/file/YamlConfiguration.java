// Stand-in for Bukkit's YamlConfiguration: a FileConfiguration read from and written to YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	public static YamlConfiguration loadConfiguration(File file) {
		if (!file.isFile()) return new YamlConfiguration();
		try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
			return loadConfiguration(reader);
		} catch (IOException e) {
			// Reports a read failure on standard error, where Bukkit logs it through the server
			// logger. Both then give an empty configuration.
			System.err.println("Cannot load " + file + ": " + e);
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
			if (data instanceof Map) config.root.putAll(sections((Map<?, ?>) data));
		} catch (YAMLException e) {
			System.err.println("Cannot load configuration: " + e.getMessage());
		}
		return config;
	}

	private static Map<String, Object> sections(Map<?, ?> map) {
		Map<String, Object> section = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : map.entrySet())
			section.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? sections((Map<?, ?>) e.getValue()) : e.getValue());
		return section;
	}

	@Override
	public String saveToString() {
		if (root.isEmpty()) return "";
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		options.setWidth(Integer.MAX_VALUE);
		return new Yaml(options).dump(root);
	}
}
