// Stand-in for the Minecraft 1.8.8 server.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Only a few of Bukkit's many Player methods.
 */
public interface Player extends CommandSender {

	String getName();

	InetSocketAddress getAddress();

	ItemStack getItemInHand();

	InventoryView getOpenInventory();

	GameMode getGameMode();

	boolean hasPermission(String permission);

	void kickPlayer(String message);
}
