package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChatEvent;

/** Stand-in for a Bukkit player: says things, runs commands, gets messages and kicks. */
public class Player implements CommandSender {

	private final Server server;
	private final String name;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean isOp() {
		return server.ops.contains(name);
	}

	public void sendMessage(String message) {
		server.out.println("[" + name + "] " + message);
	}

	public void kickPlayer(String reason) {
		server.out.println(name + " was kicked: " + reason);
	}

	/** Runs text as a command when it starts with "/", else fires a chat event and broadcasts what is left. */
	public void chat(String text) {
		if (text.startsWith("/")) {
			server.dispatch(this, text.substring(1));
			return;
		}
		PlayerChatEvent event = new PlayerChatEvent(this, text);
		server.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			server.out.println("<" + name + "> " + event.getMessage());
		}
	}
}
