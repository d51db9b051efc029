// Stand-in for Bukkit's Plugin: a plug-in that the server has loaded.
package org.bukkit.plugin;

/**
 * Only getName, unlike Bukkit's Plugin.
 */
public interface Plugin {
	String getName();
}
