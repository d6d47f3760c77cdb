// Bukkit stand-in; enable() does what the server does at start.
package org.bukkit.plugin.java;

import java.io.*;
import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.Bukkit;

public class JavaPlugin {
	private YamlConfiguration config;
	private File file;

	private static YamlConfiguration resource(String name){
		return YamlConfiguration.loadConfiguration(new InputStreamReader(JavaPlugin.class.getResourceAsStream(name)));
	}

	public static JavaPlugin enable() throws ReflectiveOperationException {
		YamlConfiguration description = resource("/plugin.yml");
		String name = description.getString("name");
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
		plugin.file = new File("plugins/" + name, "config.yml");
		// Loads eagerly; Bukkit reads config.yml on the first getConfig.
		plugin.config = plugin.file.exists() ? YamlConfiguration.loadConfiguration(plugin.file) : new YamlConfiguration();
		plugin.config.setDefaults(resource("/config.yml"));
		Bukkit.getServer().plugins.put(name, plugin);
		plugin.onEnable();
		return plugin;
	}

	public boolean isEnabled(){ return Bukkit.getServer().plugins.containsValue(this); }
	public void onEnable(){}
	public YamlConfiguration getConfig(){ return config; }

	public void saveConfig(){
		file.getParentFile().mkdirs();
		// Throws here; Bukkit's saveConfig logs the IOException instead.
		try { config.save(file); } catch (IOException e){ throw new UncheckedIOException(e); }
	}
}
