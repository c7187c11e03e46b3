// Stand-in for the Minecraft 1.8.8 server.
package org.bukkit.inventory;

public class InventoryView {

	final String title;

	public InventoryView(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
