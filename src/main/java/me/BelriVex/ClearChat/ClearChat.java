/*
 * Bukkit plugin entry point that, on enable, registers the chat listener, makes sure the data
 * folder and config.txt exist, and loads the file's keys into the public conf_ string fields. The
 * listener keeps a reference to this instance and reads those fields on every chat message, so a
 * reload through nacistConfig changes its behaviour at once. Values stay as raw strings and each
 * reader parses them itself. onCommand serves cc, ccversion and ccreload to players only; ops
 * pass, and when perms-use is true and PermissionsEx is enabled, permission nodes also grant
 * access.
 */
package me.BelriVex.ClearChat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import ru.tehkode.permissions.PermissionManager;
import ru.tehkode.permissions.bukkit.PermissionsEx;

public class ClearChat extends JavaPlugin {

	/**
	 * Raw config values, one per key, assigned by nacistConfig; a key absent from the file gives
	 * null unless nacistConfig fills it in. caps-action is compared by the listener with "1"
	 * (replace) and "2" (kick); any other value skips the caps check.
	 */
	public String conf_caps_akce;
	public String conf_caps_zprava;
	public String conf_action;
	public String conf_broad;
	public String conf_count;
	public String conf_ops;
	public String conf_perms;
	public String conf_replace;
	public String conf_debug;
	public String conf_user;
	/**
	 * Assigned first thing in onEnable and used by nacistConfig to build the file path, so
	 * nacistConfig must not run before onEnable.
	 */
	private File mcslozka;
	/**
	 * Shared server logger; plugin messages go through loguj, which adds the name and version
	 * prefix.
	 */
	public static Logger log = Logger.getLogger("Minecraft");
	PluginDescriptionFile pdfile = this.getDescription();

	public void onEnable() {

		// Must be set before nacistConfig at the end of this method, which reads it.
		this.mcslozka = this.getDataFolder();
		PluginManager pm = this.getServer().getPluginManager();
		// The listener gets this instance, not copies of the fields, so later reloads reach it.
		pm.registerEvents(new kontrola(this), this);

		loguj("enabling...");
		String slozka = getDataFolder().toString();

		// mkdir creates only the last path level and its result is not checked.
		if (!new File(slozka).isDirectory()) {
			new File(slozka).mkdir();
		}

		// Defaults are written only when the file is missing; an existing file is left alone here,
		// and nacistConfig adds the caps keys to an older one.
		File soubor = new File(slozka + "/config.txt");
		if (!soubor.exists()) {
			loguj("Config file does not exists, creating...");
			try {
				soubor.createNewFile();
				Properties config = new Properties();
				config.setProperty("caps-action", "1");
				config.setProperty("caps-text", "Dont write with CAPS LOCK!");
				config.setProperty("ops-protection", "true");
				// With char-count 7, a message needs a score of 8 or more in kontrola before the
				// action runs, e.g. "no!!!!!!!!" with eight '!' characters.
				config.setProperty("char-count", "7");
				config.setProperty("action", "kick");
				config.setProperty("replace-message", "I cannot write normally ;(");
				config.setProperty("kick-message-user", "Can you write normally?");
				config.setProperty("debug", "false");
				config.setProperty("perms-use", "true");
				config.setProperty("kick-message-broadcast", "I have been kicked because I cannot write normally ;(");
				BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(soubor.getAbsolutePath()));
				// Properties.store escapes the values and writes the comment line followed by a
				// timestamp comment.
				config.store(stream, "Auto generated file, please modify...");
				stream.close();
				loguj("Config file CREATED ok!");
			} catch (IOException ex) {
				// A failure is only logged; nacistConfig still runs below and reads whatever file
				// exists.
				log.warning("Creating failed!");
			}
		}
		nacistConfig();

	}

	/**
	 * Builds the prefix from the plugin description each call, giving lines like "[Name Version]
	 * enabling...".
	 */
	public void loguj(String x) {
		log.info("[" + this.getDescription().getName() + " " + this.getDescription().getVersion() + "] " + x);
	}

	/**
	 * Reads config.txt into the conf_ fields. A key missing from the file leaves its field null, but
	 * for the caps keys, which an older file gets written with their defaults, as debug and perms-use
	 * are when that file lacks them too.
	 * If the file cannot be opened, the exception comes before any assignment, so fields keep
	 * their previous values and only "error!" is logged.
	 */
	private void nacistConfig() {
		loguj("Loading config...");

		try {
			Properties propConfig = new Properties();

			// Same file as onEnable creates, reached through the stored data folder instead of a
			// fresh getDataFolder call.
			BufferedInputStream stream = new BufferedInputStream(new FileInputStream(this.mcslozka.getAbsolutePath() + File.separator + "config.txt"));
			propConfig.load(stream);
			stream.close();
			conf_caps_akce = propConfig.getProperty("caps-action");
			conf_caps_zprava = propConfig.getProperty("caps-text");
			conf_action = propConfig.getProperty("action");
			conf_ops = propConfig.getProperty("ops-protection");
			conf_count = propConfig.getProperty("char-count");
			conf_replace = propConfig.getProperty("replace-message");
			conf_user = propConfig.getProperty("kick-message-user");
			conf_broad = propConfig.getProperty("kick-message-broadcast");
			conf_debug = propConfig.getProperty("debug");
			conf_perms = propConfig.getProperty("perms-use");

			// older config without the caps settings: rewrite it with the caps defaults added
			if ((conf_caps_zprava == null) || (conf_caps_akce == null)) {
				String slozka = getDataFolder().toString();

				if (!new File(slozka).isDirectory()) {
					new File(slozka).mkdir();
				}

				// The caps keys get defaults here, and so do debug and perms-use when missing. The other
				// keys are copied as read, and Properties rejects null values, so they must be in the file.
				File soubor = new File(slozka + "/config.txt");
				try {
					soubor.createNewFile();
					Properties config = new Properties();
					config.setProperty("ops-protection", this.conf_ops);
					config.setProperty("char-count", this.conf_count);
					config.setProperty("caps-action", "1");
					config.setProperty("caps-text", "Dont write with CAPS LOCK!");
					config.setProperty("action", this.conf_action);
					config.setProperty("replace-message", this.conf_replace);
					config.setProperty("kick-message-user", this.conf_user);
					config.setProperty("debug", this.conf_debug == null ? "false" : this.conf_debug);
					config.setProperty("perms-use", this.conf_perms == null ? "true" : this.conf_perms);
					config.setProperty("kick-message-broadcast", this.conf_broad);
					BufferedOutputStream stream2 = new BufferedOutputStream(new FileOutputStream(soubor.getAbsolutePath()));
					config.store(stream2, "Auto generated file, please modify...");
					stream2.close();
					loguj("Config updated!");
					// Fields are reread from the written Properties so they match the file,
					// including the defaults just filled in.
					this.conf_debug = config.getProperty("debug");
					this.conf_perms = config.getProperty("perms-use");
					this.conf_caps_akce = config.getProperty("caps-action");
					this.conf_caps_zprava = config.getProperty("caps-text");
				} catch (IOException ex) {
					// The outer load still logs "done!" after this, so a failed rewrite shows only
					// through this line.
					loguj("ERROR - update config");
				}

			}

			loguj("done!");
		} catch (IOException es) {
			loguj("error!");
		}
	}

	/**
	 * Console and other non-player senders get only a warning and false, which makes Bukkit print
	 * the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		if (sender instanceof Player) {
			// Parsed on each call so a reload applies immediately; parseBoolean yields true only
			// for "true" in any case, and false for null.
			boolean debuglog = Boolean.parseBoolean(this.conf_debug);
			boolean permsuse = Boolean.parseBoolean(this.conf_perms);
			// Permission branch: ops pass first, otherwise cc and ccversion need clearchat.basic
			// and ccreload needs clearchat.reload.
			if ((permsuse)
					&& (Bukkit.getServer().getPluginManager().isPluginEnabled("PermissionsEx"))) {
				PermissionManager PermEx = PermissionsEx.getPermissionManager();

				if (debuglog) {	
					loguj("PermissionsEx OK! (debug)");
				}

				if (cmd.getName().equalsIgnoreCase("cc")) {

					if ((sender.isOp())) {
						sender.sendMessage(ChatColor.YELLOW + "ClearChat:");
						sender.sendMessage(ChatColor.YELLOW + "Available commands:");
						sender.sendMessage(ChatColor.YELLOW + "/ccreload");
						sender.sendMessage(ChatColor.YELLOW + "/ccversion");
						return true;
					}
					if ((permsuse) && (PermEx.has((Player) sender, "clearchat.basic"))) {
						sender.sendMessage(ChatColor.YELLOW + "ClearChat:");
						sender.sendMessage(ChatColor.YELLOW + "Available commands:");
						sender.sendMessage(ChatColor.YELLOW + "/ccreload");
						sender.sendMessage(ChatColor.YELLOW + "/ccversion");
						return true;
					}
					// After a denial the remaining name checks do not match, so the method ends by
					// returning false, and Bukkit also shows the usage text.
					sender.sendMessage(ChatColor.RED + "You don't have permission");
				}
				if (cmd.getName().equalsIgnoreCase("ccversion")) {

					if ((sender.isOp())) {
						sender.sendMessage(ChatColor.YELLOW + "Clearchat");
						sender.sendMessage(ChatColor.YELLOW + "Version 1.2");
						sender.sendMessage(ChatColor.YELLOW + "By Alder & Birch.");
						return true;
					}
					if ((permsuse) && (PermEx.has((Player) sender, "clearchat.basic"))) {
						sender.sendMessage(ChatColor.YELLOW + "Clearchat");
						sender.sendMessage(ChatColor.YELLOW + "Version 1.2");
						sender.sendMessage(ChatColor.YELLOW + "By Alder & Birch.");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "You don't have permission");
				}

				if (cmd.getName().equalsIgnoreCase("ccreload")) {
					if ((sender.isOp())) {
						// Rereads config.txt into the shared fields that the listener uses on its
						// next message.
						nacistConfig();
						sender.sendMessage(ChatColor.AQUA + "Reloaded OK.");
						return true;
					}
					if ((permsuse) && (PermEx.has((Player) sender, "clearchat.reload"))) {
						nacistConfig();
						sender.sendMessage(ChatColor.AQUA + "Reloaded OK.");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "You don't have permission");
				}
			} else {
				if (debuglog) {
					loguj("Not using PermissionsEX (Debug)");
				}

				if (cmd.getName().equalsIgnoreCase("cc")) {
					if ((sender.isOp())) {
						sender.sendMessage(ChatColor.YELLOW + "ClearChat:");
						sender.sendMessage(ChatColor.YELLOW + "Available commands:");
						sender.sendMessage(ChatColor.YELLOW + "/ccreload");
						sender.sendMessage(ChatColor.YELLOW + "/ccversion");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "You don't have permission");
				}
				if (cmd.getName().equalsIgnoreCase("ccversion")) {
					if ((sender.isOp())) {
						sender.sendMessage(ChatColor.YELLOW + "Clearchat");
						sender.sendMessage(ChatColor.YELLOW + "Version 1.2");
						sender.sendMessage(ChatColor.YELLOW + "By Alder & Birch.");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "You don't have permission");
				}
				if (cmd.getName().equalsIgnoreCase("ccreload")) {
					if ((sender.isOp())) {
						nacistConfig();
						sender.sendMessage(ChatColor.AQUA + "Reloaded OK.");
						return true;
					}
					sender.sendMessage(ChatColor.RED + "You don't have permission");
				}
			}
		} else {
			log.warning("This is not a console command.");
		}

		return false;
	}

	/**
	 * Only logs; the config fields and the registered listener are left as they are.
	 */
	public void onDisable() {
		loguj("disabling...");
	}
}
