// Stand-in for the Minecraft 1.8.8 server.
package org.bukkit.command;

public abstract class Command {
}
