/*
 * Acts as the plugin's entry point: on enable it writes the default config if none exists, copies
 * config values into public fields, registers the command executor and event listener with a
 * reference to itself, creates the kick and packet-log managers and the per-player maps, and
 * starts an asynchronous per-tick task that keeps a running tps estimate. AntiCrashCommand reads
 * fields such as prefix, noPermission and debug directly from this instance, and reaches the
 * managers through the two getters.
 */
package me.alterel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.alterel.commands.AntiCrashCommand;
import me.alterel.listener.PlayerListener;
import me.alterel.metrics.MetricsLite;
import me.alterel.packetlog.PacketLogManager;
import me.alterel.utils.PlayerKickManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import unnamed.Updater;

public class AntiCrash extends JavaPlugin {

	/**
	 * Raw config strings: '&' colour codes are left untranslated here and are translated by
	 * callers, as AntiCrashCommand does for prefix and noPermission.
	 */
	public String prefix;
	public String noPermission;

	public String kickMessage;
	public String exploitStaffMessage;
	public boolean enableExploitStaffMessage;
	public int packetMaxPerSecond;
	public double speedMaxXZ;
	public boolean customPayLoadBookEdit;
	public boolean customPayLoadBookSign;
	public boolean customPayLoadInvalid;
	public boolean customPayLoadSize;
	public int customPayLoadMaxSize;
	public int customPayLoadMaxPerSecond;
	public boolean creativeSlotBook;
	public boolean creativeSlotInvalid;
	public int creativeSlotMaxPerSecond;
	public boolean windowClickBook;
	public boolean windowClickInvalid;
	public int windowClickMaxPerSecond;
	public boolean windowClickWhitelist;
	public List<String> windowClickWhitelistedTitles;
	public boolean blockPlaceBook;
	public boolean blockPlaceInvalid;
	public int blockPlaceMaxPerSecond;
	public int nbtMaxPages;
	public int nbtMaxCharacters;
	public List<String> blockedCommands;
	public List<String> otherBlockedCommands;
	public String blockedCommandMessage;
	public String blockedCommandStaffMessage;
	public boolean enableBlockedCommandStaffMessage;
	public boolean commandBlock;
	public boolean blockEveryTabComplete;
	public boolean blockTabComplete;
	public List<String> blockedTabCompletes;
	public boolean signInvalid;
	public int signCharacters;
	public int signLines;
	public boolean tpsProtection;
	public double maxTps;
	/**
	 * Written by the task from startTps. It stays 0 until the second boundary after the first full
	 * second of runs.
	 */
	public double tps;
	public boolean debug;
	public boolean nbtChecks;

	/**
	 * Pairs of maps per check, keyed by Player with one long value each. All start empty in
	 * onEnable and are null before it runs.
	 */
	public HashMap<Player, Long> packets;
	public HashMap<Player, Long> lastPacket;
	public HashMap<Player, Long> payLoad;
	public HashMap<Player, Long> lastPayLoad;
	public HashMap<Player, Long> creativeSlot;
	public HashMap<Player, Long> lastCreativeSlot;
	public HashMap<Player, Long> windowClick;
	public HashMap<Player, Long> lastWindowClick;
	public HashMap<Player, Long> blockPlace;
	public HashMap<Player, Long> lastBlockPlace;

	public PlayerKickManager playerKickManager;
	public PacketLogManager packetLogManager;

	public ArrayList<Player> alreadyKicked;

	@Override
	public void onEnable() {

		// Config is saved and read before the command and listener are registered, so they see
		// populated config fields from their first call.
		Updater.init();
		loadConfig();
		initConfigValues();
		this.getCommand("anticrash").setExecutor(new AntiCrashCommand(this));
		Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);
		playerKickManager = new PlayerKickManager(this);
		packetLogManager = new PacketLogManager(this);
		alreadyKicked = new ArrayList<>();
		packets = new HashMap<>();
		lastPacket = new HashMap<>();
		payLoad = new HashMap<>();
		lastPayLoad = new HashMap<>();
		creativeSlot = new HashMap<>();
		lastCreativeSlot = new HashMap<>();
		windowClick = new HashMap<>();
		lastWindowClick = new HashMap<>();
		blockPlace = new HashMap<>();
		lastBlockPlace = new HashMap<>();

		new MetricsLite(this);
		startTps();
	}

	public void loadConfig() {
		// Writes the bundled config.yml to the plugin folder only when no file exists there, so an
		// edited config is left untouched.
		this.saveDefaultConfig();
	}

	public String getTime() {
		// A new SimpleDateFormat per call avoids sharing one formatter, which is not thread-safe.
		// The output is local time, such as 14:05:09.
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	public PacketLogManager getPacketLogManager() {
		return packetLogManager;
	}

	public PlayerKickManager getPlayerKickManager() {
		return playerKickManager;
	}

	/**
	 * Translates '&' colour codes in message and sends it to every online player with anticrash.use.
	 */
	public void sendStaffMessage(String message) {
		for (Player staff : Bukkit.getOnlinePlayers()) {
			if (staff.hasPermission("anticrash.use")) {
				staff.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
			}
		}
	}

	/**
	 * Pool for randomAlphaNumeric; each position picks one of these characters with equal chance.
	 */
	String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvw";

	public String randomAlphaNumeric(int count) {
		StringBuilder builder = new StringBuilder();
		// Post-decrement runs the body exactly count times for a positive count, so 3 yields three
		// characters and 0 yields an empty string.
		while (count-- != 0) {
			// Math.random() lies in [0,1), so the cast gives an index from 0 to length-1 and never
			// goes out of bounds.
			int character = (int) (Math.random() * ALPHA_NUMERIC_STRING.length());
			builder.append(ALPHA_NUMERIC_STRING.charAt(character));
		}
		return builder.toString();
	}

	public void startTps() {
		// Runs every tick off the main thread (delay 0, period 1) and counts how many runs fall
		// within each wall-clock second.
		Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(this, new Runnable() {
			long secondStart;
			long secondEnd;
			int ticks;

			@Override
			public void run() {
				secondStart = System.currentTimeMillis() / 1000;
				// Still in the same epoch second as the last boundary, so this run only adds to
				// the count.
				if (secondStart == secondEnd) {
					ticks++;
				} else {
					secondEnd = secondStart;
					// A new second has started, so the finished count is averaged into tps: for
					// example, tps 20 with 18 runs gives 19. On the very first run ticks is still
					// 0, so tps stays 0 until the next boundary sets it to the first full count.
					// Resetting ticks to 1 counts the run that crossed the boundary.
					tps = tps == 0D ? ticks : (tps + ticks) / 2;
					ticks = 1;
				}
			}
		}, 0, 1);
	}

	public void initConfigValues() {
		// STRINGS
		prefix = getConfig().getString("anticrash.prefix");
		noPermission = getConfig().getString("anticrash.no_permission");

		// BOOLEANS
		tpsProtection = getConfig().getBoolean("anticrash.exploits.tps_protection.enabled");

		// DOUBLES
		maxTps = getConfig().getDouble("anticrash.exploits.tps_protection.max_tps");

		// STRINGS
		kickMessage = getConfig().getString("anticrash.exploits.kick_message");
		exploitStaffMessage = getConfig().getString("anticrash.exploits.staff_message");

		// BOOLEANS
		enableExploitStaffMessage = getConfig().getBoolean("anticrash.exploits.enable_staff_message");

		// INTS
		packetMaxPerSecond = getConfig().getInt("anticrash.exploits.packet_spam.max_per_second");

		// DOUBLES
		speedMaxXZ = getConfig().getDouble("anticrash.exploits.speed.max_xz_speed");

		// BOOLEANS
		customPayLoadBookEdit = getConfig().getBoolean("anticrash.exploits.custompayload.block_mc_bedit");
		customPayLoadBookSign = getConfig().getBoolean("anticrash.exploits.custompayload.block_mc_bsign");
		customPayLoadInvalid = getConfig().getBoolean("anticrash.exploits.custompayload.block_invalid");
		customPayLoadSize = getConfig().getBoolean("anticrash.exploits.custompayload.block_payload_size");

		// INTS
		customPayLoadMaxSize = getConfig().getInt("anticrash.exploits.custompayload.max_payload_size");
		customPayLoadMaxPerSecond = getConfig().getInt("anticrash.exploits.custompayload.max_per_second");

		// BOOLEANS
		creativeSlotBook = getConfig().getBoolean("anticrash.exploits.creativeslot.block_book");
		creativeSlotInvalid = getConfig().getBoolean("anticrash.exploits.creativeslot.block_invalid");

		// INTS
		creativeSlotMaxPerSecond = getConfig().getInt("anticrash.exploits.creativeslot.max_per_second");

		// BOOLEANS
		windowClickBook = getConfig().getBoolean("anticrash.exploits.windowclick.block_book");
		windowClickInvalid = getConfig().getBoolean("anticrash.exploits.windowclick.block_invalid");

		// INTS
		windowClickMaxPerSecond = getConfig().getInt("anticrash.exploits.windowclick.max_per_second");

		// BOOLEANS
		windowClickWhitelist = getConfig().getBoolean("anticrash.exploits.windowclick.whitelist.enabled");

		// STRING_LISTS
		windowClickWhitelistedTitles = getConfig().getStringList("anticrash.exploits.windowclick.whitelist.inv_titles");

		// BOOLEANS
		blockPlaceBook = getConfig().getBoolean("anticrash.exploits.blockplace.block_book");
		blockPlaceInvalid = getConfig().getBoolean("anticrash.exploits.blockplace.block_invalid");

		// INTS
		blockPlaceMaxPerSecond = getConfig().getInt("anticrash.exploits.blockplace.max_per_second");

		// INTS
		nbtMaxPages = getConfig().getInt("anticrash.exploits.nbt_checks.max_pages");
		nbtMaxCharacters = getConfig().getInt("anticrash.exploits.nbt_checks.max_characters_per_page");

		// BOOLEANS
		nbtChecks = getConfig().getBoolean("anticrash.exploits.nbt_checks.enable_nbt_checks");

		// STRING_LISTS
		otherBlockedCommands = getConfig().getStringList("anticrash.commands.other_blocked");
		blockedCommands = getConfig().getStringList("anticrash.commands.blocked");

		// STRINGS
		blockedCommandMessage = getConfig().getString("anticrash.commands.blocked_message");
		blockedCommandStaffMessage = getConfig().getString("anticrash.commands.staff_message");

		// BOOLEANS
		enableBlockedCommandStaffMessage = getConfig().getBoolean("anticrash.commands.enable_staff_message");

		// BOOLEANS
		commandBlock = getConfig().getBoolean("anticrash.commands.block_commands");

		// STRING_LISTS
		blockedTabCompletes = getConfig().getStringList("anticrash.tabcomplete.blocked");

		// BOOLEANS
		blockEveryTabComplete = getConfig().getBoolean("anticrash.tabcomplete.block_every_tab");

		// BOOLEANS
		blockTabComplete = getConfig().getBoolean("anticrash.tabcomplete.block_tab");

		// BOOLEANS
		signInvalid = getConfig().getBoolean("anticrash.exploits.signs.block_invalid");

		// INTS
		signCharacters = getConfig().getInt("anticrash.exploits.signs.max_characters");
		signLines = getConfig().getInt("anticrash.exploits.signs.max_lines");

		// AntiCrashCommand refuses save-log unless this flag is true.
		debug = getConfig().getBoolean("anticrash.exploits.debug");
	}

}
