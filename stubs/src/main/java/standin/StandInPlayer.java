// Stand-in for a Bukkit server's online player: a name, the permissions given at join, and messages printed for them.
package standin;

import java.util.Set;

import org.bukkit.entity.Player;

public class StandInPlayer implements Player {
	private final StandInServer server;
	private final String name;
	private final Set<String> permissions;

	StandInPlayer(StandInServer server, String name, Set<String> permissions) {
		this.server = server;
		this.name = name;
		this.permissions = permissions;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only join-given names count; Bukkit also weighs permission defaults and op.
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		server.print(name, message);
	}
}
