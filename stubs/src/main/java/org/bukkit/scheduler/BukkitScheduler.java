// Stand-in for Bukkit's BukkitScheduler: tasks that run on the main thread, timed in ticks (20 to the second).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

	int scheduleSyncDelayedTask(Plugin plugin, Runnable task);

	void cancelTask(int taskId);
}
