// Stand-in for Bukkit's Player: an online player, who can send commands.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * No methods beyond CommandSender, unlike Bukkit's Player.
 */
public interface Player extends CommandSender {
}
