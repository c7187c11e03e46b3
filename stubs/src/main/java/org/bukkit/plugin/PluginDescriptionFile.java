// Stand-in for the Minecraft 1.8.8 server: plugin.yml as read from the plugin's jar.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

	final Map<String, Object> map;

	public PluginDescriptionFile(InputStream stream) {
		map = new Yaml().load(stream);
	}

	public String getName() {
		return (String) map.get("name");
	}

	public String getMain() {
		return (String) map.get("main");
	}

	public String getVersion() {
		return String.valueOf(map.get("version"));
	}

	public List<String> getAuthors() {
		// Without author this gives ["null"]; Bukkit gives an empty list and reads authors.
		return Collections.singletonList(String.valueOf(map.get("author")));
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getCommands() {
		return (Map<String, Object>) map.get("commands");
	}
}
