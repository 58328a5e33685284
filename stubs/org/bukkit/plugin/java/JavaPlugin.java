//Stand-in for the game server's API (not the server): the base class of a plug-in
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	private Server server;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration config;
	private boolean enabled;

	//Called by the server before onEnable: the plug-in's folder is plugins/<name>
	public final void init(Server server, File plugins, String name) {
		this.server = server;
		this.dataFolder = new File(plugins, name);
		this.logger = Logger.getLogger(name);
		this.enabled = true;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isEnabled() {
		return enabled;
	}

	//A disabled plug-in gets no more events
	public void setEnabled(boolean enabled) {
		// Only the flag changes here. Bukkit's setEnabled also runs onEnable or onDisable.
		this.enabled = enabled;
	}

	//Copy the jar's config.yml into the data folder unless one is there
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (file.exists()) {
			return;
		}
		dataFolder.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
			Files.copy(in, file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	//Read the data folder's config.yml the first time it is asked for
	public FileConfiguration getConfig() {
		if (config == null) {
			try (Reader in = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
				config = new FileConfiguration(new Yaml().load(in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
