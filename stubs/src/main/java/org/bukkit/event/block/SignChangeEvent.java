// Stand-in for the Minecraft 1.8.8 server.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Lacks Bukkit's block and setLine.
 */
public class SignChangeEvent extends Event {

	final String[] lines;

	public SignChangeEvent(Player player, String[] lines) {
		super(player);
		this.lines = lines;
	}

	public String[] getLines() {
		return lines;
	}
}
