//Stand-in for the game server and its start (not the server): enables the plug-in, joins players
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final PluginManager pluginManager = new PluginManager();

	//The loaded plug-in
	public final JavaPlugin plugin;

	//Load the plug-in with its data folder under plugins, and enable it
	public Server(File plugins) throws Exception {
		Map<String, Object> description;
		try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
			description = new Yaml().load(in);
		}
		// Only the one plug-in named in plugin.yml is loaded, unlike Bukkit, which loads every
		// plug-in jar in plugins.
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, plugins, (String) description.get("name"));
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	//A player of this name joins
	public void join(String name) throws ReflectiveOperationException {
		pluginManager.callEvent(new PlayerJoinEvent(new Player(name)));
	}

	//Start with plugins/ in the working directory, join each line's name, then stop
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String name = in.readLine(); name != null; name = in.readLine()) {
			server.join(name);
		}
		server.plugin.onDisable();
	}
}
