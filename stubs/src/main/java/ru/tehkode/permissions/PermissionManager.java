package ru.tehkode.permissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for PermissionsEx's permission manager: a player has a node when it is listed under
 * users: NAME: permissions: in permissions.yml, read on each question.
 */
public class PermissionManager {

	private final File file;

	public PermissionManager(File file) {
		this.file = file;
	}

	public boolean has(Player player, String node) {
		try (InputStream stream = new FileInputStream(file)) {
			Map<?, ?> users = (Map<?, ?>) ((Map<?, ?>) new Yaml().load(stream)).get("users");
			Map<?, ?> user = users == null ? null : (Map<?, ?>) users.get(player.getDisplayName());
			return user != null && user.get("permissions") instanceof List<?> nodes && nodes.contains(node);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
