// Stand-in for the Minecraft 1.8.8 server.
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE
}
