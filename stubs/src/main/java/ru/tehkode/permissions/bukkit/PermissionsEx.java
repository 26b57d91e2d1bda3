package ru.tehkode.permissions.bukkit;

import java.io.File;

import org.bukkit.Bukkit;

import ru.tehkode.permissions.PermissionManager;

/** Stand-in for the PermissionsEx plug-in: its permissions live in plugins/PermissionsEx/permissions.yml. */
public class PermissionsEx {

	public static PermissionManager getPermissionManager() {
		return new PermissionManager(new File(Bukkit.getServer().plugins, "PermissionsEx/permissions.yml"));
	}
}
