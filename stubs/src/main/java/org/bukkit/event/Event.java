// Stand-in for the Minecraft 1.8.8 server: every event here is a player's and can be cancelled.
package org.bukkit.event;

import org.bukkit.entity.Player;

public abstract class Event {

	final Player player;
	boolean cancelled;

	protected Event(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
