/*
 * Set up by initialize from the stub server, unlike Bukkit's JavaPlugin, which its own plug-in
 * class loader must create.
 */
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;

/** Stand-in for Bukkit's plug-in base class; the server hands it its description, data folder and itself. */
public abstract class JavaPlugin {

	private PluginDescriptionFile description;
	private File dataFolder;
	private Server server;

	public final void initialize(PluginDescriptionFile description, File dataFolder, Server server) {
		this.description = description;
		this.dataFolder = dataFolder;
		this.server = server;
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
