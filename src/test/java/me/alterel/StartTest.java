/*
 * Starts a server in a fresh temp folder twice. The first run checks that enabling writes
 * config.yml, loads its defaults and, after 3.5 s of ticks, measures tps near 20. The second run,
 * with a config that holds only a prefix, checks that this prefix is read and that the file is
 * left as written.
 */
package me.alterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Test;

public class StartTest {

	@Test
	public void enableWritesTheDefaultConfigOnceReadsItAndMeasuresTps() throws Exception {
		File root = Files.createTempDirectory("anticrash").toFile();
		File config = new File(root, "plugins/AntiCrash/config.yml");
		Server server = new Server(root, System.out);
		server.load(getClass().getClassLoader());
		AntiCrash plugin = (AntiCrash) server.plugin;
		assertTrue(config.exists());
		assertTrue(plugin.tpsProtection);
		assertEquals(15, plugin.maxTps, 0);
		assertTrue(plugin.blockPlaceInvalid);
		Thread.sleep(3500);
		server.stop();
		// A delta of 3 accepts any tps from 17 to 23.
		assertEquals(20, plugin.tps, 3);

		Files.write(config.toPath(), "anticrash:\n  prefix: mine\n".getBytes());
		server = new Server(root, System.out);
		server.load(getClass().getClassLoader());
		server.stop();
		assertEquals("mine", ((AntiCrash) server.plugin).prefix);
		// An existing config is not overwritten with defaults.
		assertEquals("anticrash:\n  prefix: mine\n", new String(Files.readAllBytes(config.toPath())));
	}
}
