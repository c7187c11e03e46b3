// Stand-in for the Minecraft 1.8.8 server.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);
}
