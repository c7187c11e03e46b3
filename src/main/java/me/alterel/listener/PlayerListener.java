/*
 * Watches Bukkit player events for AntiCrash. On join a PacketReader is injected and kept in a map
 * keyed by Player, and on quit the same reader is uninjected. Commands from players without
 * anticrash.use are cancelled when they match either configured list. Signs with too many lines or
 * characters, and moves that cover too much horizontal ground, are cancelled and passed to kick.
 * kick records a PlayerKick with the kick manager before it disconnects the player, so staff are
 * told of the kick and it can be looked up afterwards.
 */
package me.alterel.listener;

import java.util.HashMap;

import me.alterel.AntiCrash;
import me.alterel.packetreader.PacketReader;
import me.alterel.utils.PlayerKick;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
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
		// Stored so that onQuit finds and uninjects this same reader.
		packetReaders.put(e.getPlayer(), packetReader);
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		// remove both fetches and forgets the reader. It gives null for a player who never passed
		// through onJoin, which is why the check follows.
		PacketReader packetReader = packetReaders.remove(e.getPlayer());
		if (packetReader != null) {
			packetReader.uninject();
		}
	}

	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e) {
		Player p = e.getPlayer();
		if (plugin.commandBlock && !p.hasPermission("anticrash.use")) {
			// This is the first word with the slash kept, so "/pl foo" gives "/pl", and it is
			// matched whole and ignoring case. The second list is instead matched as a prefix of
			// the whole message, also ignoring case.
			String command = e.getMessage().split(" ")[0];
			boolean blocked = false;
			for (String blockedCommand : plugin.blockedCommands) {
				// |= keeps looping over every entry, and any single match blocks the command.
				blocked |= blockedCommand.equalsIgnoreCase(command);
			}
			for (String otherBlockedCommand : plugin.otherBlockedCommands) {
				blocked |= e.getMessage().toLowerCase().startsWith(otherBlockedCommand.toLowerCase());
			}
			if (blocked) {
				e.setCancelled(true);
				// [prefix] is substituted before & codes are translated, so colour codes inside
				// the prefix are translated as well.
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.blockedCommandMessage.replace("[prefix]", plugin.prefix)));
				if (plugin.enableBlockedCommandStaffMessage) {
					plugin.sendStaffMessage(plugin.blockedCommandStaffMessage.replace("[prefix]", plugin.prefix).replace("[player]", p.getName())
							.replace("[command]", e.getMessage()));
				}
			}
		}
	}

	@EventHandler
	public void onSignChange(SignChangeEvent e) {
		if (plugin.signInvalid) {
			String[] lines = e.getLines();
			// Too many lines is reported first. Only when the line count is within the limit is
			// the first over-long line reported, for example 17 characters against a limit of 16.
			String details = lines.length > plugin.signLines ? "Sent a sign with " + lines.length + " lines -> max. " + plugin.signLines : null;
			for (String line : lines) {
				if (details == null && line.length() > plugin.signCharacters) {
					details = "Sent a sign with " + line.length() + " characters on a line -> max. " + plugin.signCharacters;
				}
			}
			if (details != null) {
				e.setCancelled(true);
				kick(e.getPlayer(), "Sign-Invalid", details);
			}
		}
	}

	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		// Only horizontal distance counts. A move of 6 on x and 8 on z gives 10, and y is ignored.
		double xz = Math.hypot(e.getTo().getX() - e.getFrom().getX(), e.getTo().getZ() - e.getFrom().getZ());
		if (xz > plugin.speedMaxXZ) {
			e.setCancelled(true);
			kick(e.getPlayer(), "Speed-XZ", "Moved " + xz + " blocks on x/z -> max. " + plugin.speedMaxXZ);
		}
	}

	/**
	 * Records the kick, then kicks the player with the kick message.
	 */
	void kick(Player p, String check, String details) {
		// Each kick gets a random 8-character id, which staff can look up later with check-id.
		PlayerKick playerKick = new PlayerKick(p.getName(), plugin.randomAlphaNumeric(8), check, details);
		plugin.getPlayerKickManager().addKick(playerKick);
		p.kickPlayer(ChatColor.translateAlternateColorCodes('&', plugin.kickMessage));
	}
}
