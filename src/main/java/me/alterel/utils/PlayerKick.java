/*
 * Record of one kick: the player's name, its lookup id, the check that fired and that check's
 * details.
 */
package me.alterel.utils;

public class PlayerKick {

	String name;
	String id;
	String check;
	String details;

	public PlayerKick(String name, String id, String check, String details) {
		this.name = name;
		this.id = id;
		this.check = check;
		this.details = details;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getCheck() {
		return check;
	}

	public String getDetails() {
		return details;
	}
}
