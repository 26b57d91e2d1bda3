/*
 * Unlike Bukkit, where Server is an interface, this stub is a class that loads plug-ins itself and
 * enables each one as soon as it is loaded. Operators are a plain set of names.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for a Minecraft server running Bukkit: loads plug-ins from plugins/, passes them
 * commands and chat from its console and prints what comes back.
 */
public class Server {

	public final File plugins;
	public final PrintStream out;
	public final Set<String> ops = new HashSet<>();
	private final PluginManager pluginManager;
	public final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			out.println(message);
		}

		public boolean isOp() {
			return true;
		}
	};

	public Server(File folder, PrintStream out) {
		this.plugins = new File(folder, "plugins");
		this.plugins.mkdirs();
		this.out = out;
		this.pluginManager = new PluginManager(plugins);
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Loads and enables the plug-in in a jar or class folder, by its plugin.yml. */
	public void load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.initialize(description, new File(plugins, description.getName()), this);
		pluginManager.plugins.add(plugin);
		plugin.onEnable();
	}

	/** Runs "name args" for the sender on the plug-in that declares the command; shows its usage when that refuses it. */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		for (JavaPlugin plugin : pluginManager.plugins) {
			Map<String, Object> declared = plugin.getDescription().getCommands().get(words[0]);
			if (declared != null) {
				String usage = String.valueOf(declared.get("usage"));
				if (!plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length))) {
					sender.sendMessage(usage.replace("<command>", words[0]));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	public void stop() {
		for (JavaPlugin plugin : pluginManager.plugins) {
			plugin.onDisable();
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		for (File jar : server.plugins.listFiles((folder, name) -> name.endsWith(".jar"))) {
			server.load(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
			int colon = line.indexOf(": ");
			if (line.startsWith("op ")) {
				server.ops.add(line.substring(3));
			} else if (line.startsWith("deop ")) {
				server.ops.remove(line.substring(5));
			} else if (!line.startsWith("/") && colon > 0) {
				new Player(server, line.substring(0, colon)).chat(line.substring(colon + 2));
			} else {
				server.dispatch(server.console, line.replaceFirst("^/", ""));
			}
		}
		server.stop();
	}
}
