// Stand-in for the Minecraft 1.8.8 server.
package org.bukkit;

public class Location {

	/**
	 * There is no world, yaw or pitch, unlike Bukkit's Location.
	 */
	final double x, y, z;

	public Location(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
