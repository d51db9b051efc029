// Stand-in for Bukkit's PlayerInteractEvent: a player interacts with the world.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * No action, item or block, unlike Bukkit's.
 */
public class PlayerInteractEvent extends PlayerEvent {
	public PlayerInteractEvent(Player player) {
		super(player);
	}
}
