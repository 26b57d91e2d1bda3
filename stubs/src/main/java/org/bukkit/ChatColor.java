package org.bukkit;

/** Stand-in for Bukkit's chat colours: the colours ClearChat uses, each printing as its code. */
public enum ChatColor {
	RED('c'), YELLOW('e'), AQUA('b');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public String toString() {
		return "\u00a7" + code;
	}
}
