// Stand-in for the Minecraft 1.8.8 server: a connected player; what it is sent is printed as [name] message.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import io.netty.channel.Channel;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.NetworkManager;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class CraftPlayer implements Player {

	final String name;
	final PrintStream out;
	final EntityPlayer handle;
	public final Set<String> permissions = new HashSet<>();
	public GameMode gameMode = GameMode.SURVIVAL;
	public ItemStack itemInHand = new ItemStack(Material.AIR);
	public InventoryView openInventory = new InventoryView("container.crafting");
	public Location location = new Location(0, 64, 0);

	public CraftPlayer(String name, Channel channel, PrintStream out) {
		this.name = name;
		this.out = out;
		handle = new EntityPlayer(new PlayerConnection(new NetworkManager(channel)));
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public InetSocketAddress getAddress() {
		// Always the same unresolved localhost:25565 here, whereas the server gives the player's
		// real remote address.
		return InetSocketAddress.createUnresolved("localhost", 25565);
	}

	@Override
	public ItemStack getItemInHand() {
		return itemInHand;
	}

	@Override
	public InventoryView getOpenInventory() {
		return openInventory;
	}

	@Override
	public GameMode getGameMode() {
		return gameMode;
	}

	@Override
	public boolean hasPermission(String permission) {
		// Only names added to the set count; the server also honours operators, defaults and child
		// permissions.
		return permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	@Override
	public void kickPlayer(String message) {
		sendMessage(message);
		handle.playerConnection.networkManager.channel.close();
	}
}
