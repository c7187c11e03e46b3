package me.alterel.packetlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import me.alterel.AntiCrash;

public class PacketLogManager {

	AntiCrash plugin;
	public ArrayList<PacketLog> packetLogArrayList = new ArrayList<>();

	public PacketLogManager(AntiCrash plugin) {
		this.plugin = plugin;
	}

	public void addPacketEntry(PacketLog packetLog) {
		packetLogArrayList.add(packetLog);
	}

	/**
	 * Appends one line per cached entry to packetlog.txt. The cache is left as it is; the caller
	 * clears it.
	 */
	public void save() {
		plugin.getDataFolder().mkdirs();
		try (FileWriter writer = new FileWriter(new File(plugin.getDataFolder(), "packetlog.txt"), true)) {
			for (PacketLog packetLog : packetLogArrayList) {
				writer.write(packetLog + System.lineSeparator());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
