/*
 * Keeps each recorded kick in memory in the order it was added, and finds kicks by id or by player
 * name. Adding a kick also sends the staff message when that message is enabled.
 */
package me.alterel.utils;

import java.util.ArrayList;

import me.alterel.AntiCrash;

public class PlayerKickManager {

	AntiCrash plugin;
	ArrayList<PlayerKick> playerKicks = new ArrayList<>();

	public PlayerKickManager(AntiCrash plugin) {
		this.plugin = plugin;
	}

	public void addKick(PlayerKick playerKick) {
		playerKicks.add(playerKick);
		if (plugin.enableExploitStaffMessage) {
			// Fills [prefix], [player], [check] and [id] in the configured staff message.
			plugin.sendStaffMessage(plugin.exploitStaffMessage.replace("[prefix]", plugin.prefix).replace("[player]", playerKick.getName())
					.replace("[check]", playerKick.getCheck()).replace("[id]", playerKick.getId()));
		}
	}

	public PlayerKick getPlayerKickById(String id) {
		for (PlayerKick playerKick : playerKicks) {
			// Ids are matched case-sensitively and the first match wins. Names below are matched
			// ignoring case.
			if (playerKick.getId().equals(id)) {
				return playerKick;
			}
		}
		return null;
	}

	/**
	 * Returns null, not an empty list, when the player has no recorded kick.
	 */
	public ArrayList<PlayerKick> getAllKicksFromName(String name) {
		ArrayList<PlayerKick> kicks = new ArrayList<>();
		for (PlayerKick playerKick : playerKicks) {
			if (playerKick.getName().equalsIgnoreCase(name)) {
				kicks.add(playerKick);
			}
		}
		return kicks.isEmpty() ? null : kicks;
	}
}
