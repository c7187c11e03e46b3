// Stand-in for the Minecraft 1.8.8 server: the item types AntiCrash names, with their 1.8 item ids.
package org.bukkit;

public enum Material {
	AIR(0), STONE(1), BOOK_AND_QUILL(386), WRITTEN_BOOK(387);

	final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}
}
