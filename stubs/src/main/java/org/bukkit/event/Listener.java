package org.bukkit.event;

/** Stand-in for Bukkit's marker of a class holding @EventHandler methods. */
public interface Listener {
}
