// Stand-in for Bukkit's ConfigurationSection: one section of a configuration tree.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
	Set<String> getKeys(boolean deep);
}
