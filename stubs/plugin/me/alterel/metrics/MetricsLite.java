// Stand-in for the metrics client: the metrics server can't be reached from here, so nothing is collected or sent.
package me.alterel.metrics;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite {

	public MetricsLite(JavaPlugin plugin) {
	}
}
