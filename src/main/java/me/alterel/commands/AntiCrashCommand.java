/*
 * Handles /anticrash for players. It checks anticrash.use, then dispatches on the number of
 * arguments and the first argument to print help, show the plugin version, save and clear the
 * packet log cache, or list recorded kicks from the PlayerKickManager by kick id or by player
 * name. Config strings and the debug flag are read straight from the AntiCrash instance given at
 * construction. Non-player senders get no reply, and every path returns true.
 */
package me.alterel.commands;

import me.alterel.AntiCrash;
import me.alterel.utils.PlayerKick;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AntiCrashCommand implements CommandExecutor {

	/**
	 * Plugin instance that supplies the config fields and both managers.
	 */
	AntiCrash plugin;

	public AntiCrashCommand(AntiCrash plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Only players are handled; any other sender falls through to return true with no output.
		if (sender instanceof Player) {
			Player p = (Player) sender;
			// Translated once, then reused as the start of each reply and as the text substituted
			// for [prefix] in noPermission.
			String prefix = ChatColor.translateAlternateColorCodes('&', plugin.prefix);
			if (p.hasPermission("anticrash.use")) {
				// Zero arguments, or an unknown first argument with one or two arguments, prints
				// the same four usage lines. Three or more arguments print nothing.
				if (args.length == 0) {
					p.sendMessage(prefix + "/anticrash check-id <ID>");
					p.sendMessage(prefix + "/anticrash check-player <name>");
					p.sendMessage(prefix + "/anticrash version");
					p.sendMessage(prefix + "/anticrash save-log");
				} else if (args.length == 1) {
					if (args[0].equalsIgnoreCase("version")) {
						p.sendMessage(prefix + "This server is running AntiCrash version "
								+ plugin.getDescription().getVersion() + " by "
								+ plugin.getDescription().getAuthors().get(0));
					} else if (args[0].equalsIgnoreCase("save-log")) {
						// save-log needs anticrash.packetlog on top of anticrash.use, and also
						// needs debug enabled in config.
						if (p.hasPermission("anticrash.packetlog")) {
							if (plugin.debug) {
								plugin.getPacketLogManager().save();
								// The count is read after save() and before clear(), so it reports
								// the list's size at that point. The clear then empties the cache.
								p.sendMessage(prefix + "The packet log cache has been saved. Added "
										+ plugin.getPacketLogManager().packetLogArrayList.size() + " new entries!");
								plugin.getPacketLogManager().packetLogArrayList.clear();
							} else {
								p.sendMessage(prefix + "§cDebug option in config.yml is disabled!");
							}
						} else {
							// [prefix] is replaced by the already translated prefix before the
							// whole message is translated, so colour codes in both parts render.
							p.sendMessage(
									ChatColor.translateAlternateColorCodes('&', plugin.noPermission.replace("[prefix]", prefix)));
						}
					} else {
						p.sendMessage(prefix + "/anticrash check-id <ID>");
						p.sendMessage(prefix + "/anticrash check-player <name>");
						p.sendMessage(prefix + "/anticrash version");
						p.sendMessage(prefix + "/anticrash save-log");
					}
				} else if (args.length == 2) {
					if (args[0].equalsIgnoreCase("check-id")) {
						// Null means no kick is stored for this id; otherwise the lookup is
						// repeated to fetch the record.
						if (plugin.getPlayerKickManager().getPlayerKickById(args[1]) != null) {
							PlayerKick playerKick = plugin.getPlayerKickManager().getPlayerKickById(args[1]);
							p.sendMessage(prefix + "§cInformations about kick-id " + args[1] + ": ");
							p.sendMessage(prefix + "§cPlayer: " + playerKick.getName());
							p.sendMessage(prefix + "§cCheck: " + playerKick.getCheck());
							p.sendMessage(prefix + "§cDetails: " + playerKick.getDetails());
						} else {
							p.sendMessage(prefix + "§cNo recent kick for that id found.");
						}
					} else if (args[0].equalsIgnoreCase("check-player")) {
						// Null means no kicks are stored for the name. A non-null empty result
						// would print only the header.
						if (plugin.getPlayerKickManager().getAllKicksFromName(args[1]) != null) {
							p.sendMessage(prefix + "§cAll kicks for the player " + args[1] + ":");
							p.sendMessage("");
							for (PlayerKick kick : plugin.getPlayerKickManager().getAllKicksFromName(args[1])) {
								p.sendMessage(prefix + "§cCheck: " + kick.getCheck());
								p.sendMessage(prefix + "§cDetails: " + kick.getDetails());
								p.sendMessage("");
							}
						} else {
							p.sendMessage(prefix + "§cNo recent kicks for that player found.");
						}
					} else {
						p.sendMessage(prefix + "/anticrash check-id <ID>");
						p.sendMessage(prefix + "/anticrash check-player <name>");
						p.sendMessage(prefix + "/anticrash version");
						p.sendMessage(prefix + "/anticrash save-log");
					}
				}
			} else {
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', plugin.noPermission.replace("[prefix]", prefix)));
			}
		}
		// Returning true stops Bukkit from echoing the usage text, even for ignored senders and
		// argument counts.
		return true;
	}
}
