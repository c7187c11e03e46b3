// Stand-in for the Minecraft 1.8.8 server: the Bukkit view of a server item.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import net.minecraft.server.v1_8_R3.ItemStack;

import org.bukkit.Material;

public class CraftItemStack extends org.bukkit.inventory.ItemStack {

	CraftItemStack(Material type) {
		super(type);
	}

	public static CraftItemStack asCraftMirror(ItemStack item) {
		return new CraftItemStack(item == null ? Material.AIR : Material.getMaterial(item.id));
	}
}
