/*
 * Holds one logged packet and renders it as a single line of the form "[time] player (host) packet
 * -> details", which PacketLogManager writes to packetlog.txt.
 */
package me.alterel.packetlog;

public class PacketLog {

	String time;
	String playerName;
	String hostName;
	String packetName;
	String details;

	public PacketLog(String time, String playerName, String hostName, String packetName, String details) {
		this.time = time;
		this.playerName = playerName;
		this.hostName = hostName;
		this.packetName = packetName;
		this.details = details;
	}

	@Override
	public String toString() {
		return "[" + time + "] " + playerName + " (" + hostName + ") " + packetName + " -> " + details;
	}
}
