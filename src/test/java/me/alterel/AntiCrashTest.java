/*
 * Integration tests that start one server with the AntiCrash plugin for the whole class. They feed
 * it console lines through run and assert on the captured console text and on the plugin's kick
 * and packet-log managers. Kicks are checked through the check-player command, whose output lists
 * a player's kicks in the order they were recorded, so the regexes below fix that order.
 */
package me.alterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the plugin through the stand-in server's console lines. Admin is staff; each test uses
 * players of its own.
 */
public class AntiCrashTest {

	/**
	 * Captures all server output. run resets it, so each call returns only the lines its own
	 * commands produced.
	 */
	static ByteArrayOutputStream output = new ByteArrayOutputStream();
	static File root;
	static Server server;
	static AntiCrash plugin;

	@BeforeClass
	public static void start() throws Exception {
		// A fresh temp folder per class, so config.yml and packetlog.txt start empty under
		// plugins/AntiCrash inside it.
		root = Files.createTempDirectory("anticrash").toFile();
		server = new Server(root, new PrintStream(output, true, "UTF-8"));
		server.load(AntiCrashTest.class.getClassLoader());
		plugin = (AntiCrash) server.plugin;
		// Admin holds anticrash.use and anticrash.packetlog, so Admin can run every subcommand and
		// is exempt from command blocking.
		run("join Admin", "perm Admin anticrash.use", "perm Admin anticrash.packetlog");
		// Waits up to 100 × 100 ms, that is 10 s, for the measured tps to rise above maxTps.
		// Per-second amount kicks do not happen until then, as
		// noAmountKickWhileTpsIsAtOrBelowMaxTps shows.
		for (int i = 0; i < 100 && plugin.tps <= plugin.maxTps; i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Before
	public void reset() {
		// Runs before every test because several tests change plugin fields such as debug or
		// packetMaxPerSecond directly.
		plugin.initConfigValues();
		// Keeps the cached entry counts in the debug tests starting from zero.
		plugin.getPacketLogManager().packetLogArrayList.clear();
	}

	/**
	 * Each line runs to completion before the next one. The output is decoded as UTF-8 because the
	 * messages contain §.
	 */
	static String run(String... lines) throws Exception {
		output.reset();
		for (String line : lines) {
			server.command(line);
		}
		return output.toString("UTF-8");
	}

	static String kicks(String name) throws Exception {
		return run("chat Admin /anticrash check-player " + name);
	}

	@Test
	public void usageLinesAndNoPermission() throws Exception {
		// A player without any permission is refused.
		assertTrue(run("join Guest", "chat Guest /anticrash version").contains("[Guest] §8[§cAntiCrash§8] §7§cYou do not have permission to do that."));
		// No subcommand, an unknown one and an unknown one with an argument each print the full
		// usage. Splitting on a usage line with limit -1 and subtracting 1 counts its occurrences,
		// giving 3 for each of the four lines.
		String out = run("chat Admin /anticrash", "chat Admin /anticrash foo", "chat Admin /anticrash foo bar");
		for (String usage : new String[] { "check-id <ID>", "check-player <name>", "version", "save-log" }) {
			assertEquals(3, out.split("\\[Admin\\] §8\\[§cAntiCrash§8\\] §7/anticrash " + usage + "\n", -1).length - 1);
		}
	}

	@Test
	public void versionShowsVersionAndAuthor() throws Exception {
		assertTrue(run("chat Admin /anticrash version").contains("This server is running AntiCrash version 1.0 by alterel"));
	}

	@Test
	public void saveLogAppendsTheCacheAndClearsIt() throws Exception {
		// anticrash.use alone is not enough for save-log.
		assertTrue(run("join Logger", "perm Logger anticrash.use", "chat Logger /anticrash save-log").contains("You do not have permission"));
		// Debug is off in the default config, so save-log refuses.
		assertTrue(run("chat Admin /anticrash save-log").contains("Debug option in config.yml is disabled!"));
		plugin.debug = true;
		// Two place packets from a player holding the placed item pass and are cached.
		run("hold Logger STONE", "send Logger place STONE", "send Logger place STONE");
		assertTrue(run("chat Admin /anticrash save-log").contains("Added 2 new entries!"));
		// The cache was cleared after the first save, so nothing new is added.
		assertTrue(run("chat Admin /anticrash save-log").contains("Added 0 new entries!"));
		// The file is appended to, and it holds exactly the two entries from the first save.
		assertEquals(2, Files.readAllLines(new File(root, "plugins/AntiCrash/packetlog.txt").toPath()).stream()
				.filter(line -> line.contains("Logger (localhost) PacketPlayInBlockPlace")).count());
	}

	@Test
	public void checkIdShowsThatKick() throws Exception {
		// A creative-slot packet from a player not in creative mode is kicked as
		// CreativeSlot-Invalid.
		run("join Creeper", "send Creeper creative 1 STONE");
		String id = plugin.getPlayerKickManager().getAllKicksFromName("Creeper").get(0).getId();
		String out = run("chat Admin /anticrash check-id " + id);
		assertTrue(out.contains("Player: Creeper") && out.contains("Check: CreativeSlot-Invalid") && out.contains("Details: Sent creativeslot-packet"));
		// A well-formed id that was never issued.
		assertTrue(run("chat Admin /anticrash check-id ABCDEFGH").contains("No recent kick for that id found."));
	}

	@Test
	public void checkPlayerListsEveryKickOfThatPlayer() throws Exception {
		// The player rejoins after the first kick. Slot 300 on a click is rejected as
		// WindowClick-Invalid.
		run("join Twice", "send Twice creative 1 STONE", "join Twice", "send Twice click 300 STONE");
		String out = kicks("Twice");
		assertTrue(out.contains("Check: CreativeSlot-Invalid") && out.contains("Check: WindowClick-Invalid"));
		assertTrue(kicks("Nobody").contains("No recent kicks for that player found."));
	}

	@Test
	public void packetAmountLetsTheLimitThroughInEachSecond() throws Exception {
		// With a limit of 3, three packets in each of two seconds pass, because the counter
		// restarts after the 1100 ms wait. A fourth packet inside the same second is over the
		// limit and kicks.
		plugin.packetMaxPerSecond = 3;
		assertFalse(run("join Spammer", "repeat 3 send Spammer tab x", "wait 1100", "repeat 3 send Spammer tab x").contains("lost connection"));
		assertTrue(run("send Spammer tab x").contains("Spammer lost connection"));
		assertTrue(kicks("Spammer").contains("Check: Packet-Amount"));
	}

	@Test
	public void customPayloadChecks() throws Exception {
		// MC|BEdit with 8 zero bytes gives CustomPayload-Invalid, and MC|Brand with 20001 bytes
		// gives CustomPayload-Capacity.
		run("join Payer", "send Payer payload MC|BEdit 8");
		run("join Payer", "send Payer payload MC|Brand 20001");
		// A book page of 257 characters records an NBTCheck-Characters kick, but the packet is
		// only dropped and the player stays connected.
		String out = run("join Payer", "hold Payer BOOK_AND_QUILL", "send Payer payload MC|BEdit book 1 257");
		assertFalse(out.contains("[Payer -> server]") || out.contains("lost connection"));
		// Three payloads against a limit of 2 per second give CustomPayload-Amount.
		plugin.customPayLoadMaxPerSecond = 2;
		assertTrue(run("repeat 3 send Payer payload MC|Brand 4").contains("Payer lost connection"));
		// (?s) lets . cross line breaks, so the four checks must appear in this order.
		assertTrue(kicks("Payer").matches("(?s).*CustomPayload-Invalid.*CustomPayload-Capacity.*NBTCheck-Characters.*CustomPayload-Amount.*"));
	}

	@Test
	public void eachBookFlagBlocksItsOwnChannel() throws Exception {
		// The sign flag blocks only MC|BSign. MC|BEdit still reaches packet_handler.
		plugin.customPayLoadBookSign = true;
		assertTrue(run("join Author", "hold Author BOOK_AND_QUILL", "send Author payload MC|BEdit book 1 1").contains("[Author -> server] PacketPlayInCustomPayload"));
		assertTrue(run("send Author payload MC|BSign book 1 1").contains("Author lost connection"));
		assertTrue(kicks("Author").contains("Check: CustomPayload-Blocked"));
	}

	@Test
	public void blockPlaceChecks() throws Exception {
		plugin.blockPlaceBook = true;
		// The packet names a book while the player holds stone, giving BlockPlace-Invalid. With
		// the book actually held and blockPlaceBook on, the next place gives BlockPlace-Blocked.
		run("join Placer", "hold Placer STONE", "send Placer place BOOK_AND_QUILL");
		run("join Placer", "hold Placer BOOK_AND_QUILL", "send Placer place BOOK_AND_QUILL");
		plugin.blockPlaceMaxPerSecond = 1;
		// Two places against a limit of 1 per second give BlockPlace-Amount.
		assertTrue(run("join Placer", "hold Placer STONE", "repeat 2 send Placer place STONE").contains("Placer lost connection"));
		assertTrue(kicks("Placer").matches("(?s).*BlockPlace-Invalid.*BlockPlace-Blocked.*BlockPlace-Amount.*"));
	}

	@Test
	public void windowClickChecks() throws Exception {
		plugin.windowClickBook = true;
		// Slot 300 gives WindowClick-Invalid.
		run("join Clicker", "send Clicker click 300 STONE");
		// With windowClickBook on, a book click passes in the inventory titled §6Book Shop but is
		// blocked in the one titled Chest.
		assertTrue(run("join Clicker", "open Clicker §6Book Shop", "send Clicker click 1 BOOK_AND_QUILL").contains("[Clicker -> server] PacketPlayInWindowClick"));
		run("open Clicker Chest", "send Clicker click 1 BOOK_AND_QUILL");
		plugin.windowClickMaxPerSecond = 1;
		assertTrue(run("join Clicker", "repeat 2 send Clicker click 1 STONE").contains("Clicker lost connection"));
		assertTrue(kicks("Clicker").matches("(?s).*WindowClick-Invalid.*WindowClick-Blocked.*WindowClick-Amount.*"));
	}

	@Test
	public void creativeSlotChecks() throws Exception {
		// Survival mode gives CreativeSlot-Invalid, and a written book in creative mode with
		// creativeSlotBook on gives CreativeSlot-Blocked.
		plugin.creativeSlotBook = true;
		run("join Builder", "send Builder creative 1 STONE");
		run("join Builder", "gamemode Builder CREATIVE", "send Builder creative 1 WRITTEN_BOOK");
		plugin.creativeSlotMaxPerSecond = 1;
		assertTrue(run("join Builder", "gamemode Builder CREATIVE", "repeat 2 send Builder creative 1 STONE").contains("Builder lost connection"));
		assertTrue(kicks("Builder").matches("(?s).*CreativeSlot-Invalid.*CreativeSlot-Blocked.*CreativeSlot-Amount.*"));
	}

	@Test
	public void nbtChecksDropOversizedBooks() throws Exception {
		// 51 one-character pages exceed the page limit, and one 257-character page exceeds the
		// character limit. 50 pages of 256 characters pass.
		String out = run("join Writer", "hold Writer BOOK_AND_QUILL", "send Writer place BOOK_AND_QUILL 51 1",
				"send Writer click 1 WRITTEN_BOOK 1 257", "send Writer place BOOK_AND_QUILL 50 256");
		// NBT failures drop the packet without disconnecting the player.
		assertFalse(out.contains("lost connection"));
		// Two parts mean exactly one packet, the last, reached the server.
		assertEquals(2, out.split("\\[Writer -> server\\] ", -1).length);
		assertTrue(kicks("Writer").matches("(?s).*NBTCheck-Pages.*NBTCheck-Characters.*"));
	}

	@Test
	public void blockedTabCompletionsReachTheServerAsReset() throws Exception {
		// A blocked completion from a player without permission is not dropped: it reaches the
		// server rewritten to §r. /help is not blocked, and staff completions are untouched.
		String out = run("join Tabber", "send Tabber tab /pl", "send Tabber tab /help", "send Admin tab /pl");
		assertTrue(out.contains("[Tabber -> server] PacketPlayInTabComplete §r\n"));
		assertTrue(out.contains("[Tabber -> server] PacketPlayInTabComplete /help\n"));
		assertTrue(out.contains("[Admin -> server] PacketPlayInTabComplete /pl\n"));
		// With blockEveryTabComplete on, even /help is rewritten.
		plugin.blockEveryTabComplete = true;
		assertTrue(run("send Tabber tab /help").contains("[Tabber -> server] PacketPlayInTabComplete §r\n"));
	}

	@Test
	public void debugCachesEachCheckedPacket() throws Exception {
		run("join Debugger", "hold Debugger STONE", "send Debugger place STONE");
		// With debug off, nothing is cached.
		assertTrue(plugin.getPacketLogManager().packetLogArrayList.isEmpty());
		plugin.debug = true;
		// Creative mode keeps the creative-slot packet from being kicked. Payload, place, click
		// and creative-slot packets are cached, but tab completions are not, hence 4.
		run("gamemode Debugger CREATIVE", "send Debugger payload MC|Brand 4", "send Debugger place STONE",
				"send Debugger click 1 STONE", "send Debugger creative 1 STONE", "send Debugger tab /help");
		String log = plugin.getPacketLogManager().packetLogArrayList.toString();
		assertEquals(4, plugin.getPacketLogManager().packetLogArrayList.size());
		assertTrue(log.contains("PacketPlayInCustomPayload -> Channel: MC|Brand") && log.contains("PacketPlayInBlockPlace")
				&& log.contains("PacketPlayInWindowClick") && log.contains("PacketPlayInSetCreativeSlot"));
	}

	@Test
	public void noAmountKickWhileTpsIsAtOrBelowMaxTps() throws Exception {
		plugin.packetMaxPerSecond = 1;
		// maxTps is set above any measurable tps, so five packets against a limit of 1 do not
		// kick.
		plugin.maxTps = 1000;
		assertFalse(run("join Laggy", "repeat 5 send Laggy tab x").contains("lost connection"));
	}

	@Test
	public void staffAreToldOfEveryKick() throws Exception {
		// The staff message embeds the kick's id and goes only to players with staff permission,
		// so Victim never sees it.
		String out = run("join Victim", "send Victim creative 1 STONE");
		String id = plugin.getPlayerKickManager().getAllKicksFromName("Victim").get(0).getId();
		assertTrue(out.contains("[Admin] §8[§cAntiCrash§8] §7§cVictim §7was kicked for §cCreativeSlot-Invalid §7(id: " + id + ")"));
		assertFalse(out.contains("[Victim]"));
		// With the flag off, no staff message is sent.
		plugin.enableExploitStaffMessage = false;
		assertFalse(run("join Victim", "send Victim creative 1 STONE").contains("[Admin]"));
	}

	@Test
	public void blockedCommandsAreCancelled() throws Exception {
		// /PL matches a blocked command ignoring case, //calc 1+1 matches by prefix, and
		// /anticrash is not blocked but is refused for lack of permission. Three parts mean two
		// block messages.
		String out = run("join Curious", "chat Curious /PL", "chat Curious //calc 1+1", "chat Curious /anticrash");
		assertEquals(3, out.split("\\[Curious\\] §8\\[§cAntiCrash§8\\] §7§cThis command is blocked.", -1).length);
		// The staff message quotes the whole message, arguments included.
		assertTrue(out.contains("[Admin] §8[§cAntiCrash§8] §7§cCurious §7tried to use §c/PL\n"));
		assertTrue(out.contains("[Admin] §8[§cAntiCrash§8] §7§cCurious §7tried to use §c//calc 1+1\n"));
		assertTrue(out.contains("You do not have permission"));
		plugin.commandBlock = false;
		// With blocking off, /pl goes on to normal command handling.
		assertTrue(run("chat Curious /pl").contains("[Curious] Unknown command"));
	}

	@Test
	public void staffAreNotBlockedFromCommands() throws Exception {
		// anticrash.use exempts Admin from command blocking.
		String out = run("chat Admin /pl");
		assertTrue(out.contains("[Admin] Unknown command"));
		assertFalse(out.contains("blocked"));
	}

	@Test
	public void invalidSignsKick() throws Exception {
		// Four lines pass and five are kicked, and the player's name appears in the kick message
		// shown to them.
		assertFalse(run("join Signer", "sign Signer a|b|c|d").contains("lost connection"));
		String out = run("sign Signer a|b|c|d|e");
		assertTrue(out.contains("[Signer] §cYou have been kicked for sending invalid data.\nSigner lost connection"));
		// One 17-character line is kicked.
		run("join Signer", "sign Signer seventeen_letters");
		assertTrue(kicks("Signer").matches("(?s).*Sign-Invalid.*5 lines.*Sign-Invalid.*17 characters.*"));
	}

	@Test
	public void tooFastMovesKick() throws Exception {
		// A move of 6 and 8 is 10 blocks horizontally and passes. A move of 8 and 8 is about 11.31
		// and is kicked.
		assertFalse(run("join Runner", "move Runner 6 8").contains("lost connection"));
		assertTrue(run("move Runner 8 8").contains("[Runner] §cYou have been kicked for sending invalid data.\nRunner lost connection"));
		assertTrue(kicks("Runner").contains("Check: Speed-XZ"));
	}
}
