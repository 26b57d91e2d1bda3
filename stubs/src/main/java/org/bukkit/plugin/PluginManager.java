package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's plug-in manager: the enabled plug-ins and their event listeners. */
public class PluginManager {

	public final List<JavaPlugin> plugins = new ArrayList<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final File folder;

	public PluginManager(File folder) {
		this.folder = folder;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/** PermissionsEx counts as enabled when its permissions.yml exists. */
	public boolean isPluginEnabled(String name) {
		return plugins.stream().anyMatch(p -> p.getDescription().getName().equals(name))
				|| (name.equals("PermissionsEx") && new File(folder, "PermissionsEx/permissions.yml").exists());
	}

	/** Calls each @EventHandler method that takes this kind of event; a failing one is logged, as Bukkit does. */
	public void callEvent(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						Logger.getLogger("Minecraft").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e.getCause());
					}
				}
			}
		}
	}
}
