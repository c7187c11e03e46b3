// Stand-in for the Minecraft 1.8.8 server: repeating tasks, run on the server's ticks.
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	final Map<Runnable, long[]> tasks = new ConcurrentHashMap<>();
	long ticks;

	/**
	 * Tasks run on tick()'s thread, not asynchronously as Bukkit runs them.
	 */
	public int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.put(task, new long[] { ticks + delay, period });
		return tasks.size();
	}

	public void tick() {
		for (Map.Entry<Runnable, long[]> task : tasks.entrySet()) {
			if (task.getValue()[0] <= ticks) {
				task.getValue()[0] += task.getValue()[1];
				task.getKey().run();
			}
		}
		ticks++;
	}
}
