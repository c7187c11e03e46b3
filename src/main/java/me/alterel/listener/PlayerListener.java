package me.alterel.listener;

import java.util.HashMap;

import me.alterel.AntiCrash;
import me.alterel.packetreader.PacketReader;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

	AntiCrash plugin;
	HashMap<Player, PacketReader> packetReaders = new HashMap<>();

	public PlayerListener(AntiCrash plugin) {
		this.plugin = plugin;
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		PacketReader packetReader = new PacketReader(e.getPlayer(), plugin);
		packetReader.inject();
		packetReaders.put(e.getPlayer(), packetReader);
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		PacketReader packetReader = packetReaders.remove(e.getPlayer());
		if (packetReader != null) {
			packetReader.uninject();
		}
	}
}
