package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's chat event: what a player says, which listeners may change or cancel. */
public class PlayerChatEvent {

	private final Player player;
	private String message;
	private boolean cancelled;

	public PlayerChatEvent(Player player, String message) {
		this.player = player;
		this.message = message;
	}

	public Player getPlayer() {
		return player;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
