// Stand-in for the Minecraft 1.8.8 server.
package org.bukkit.event;

public interface Listener {
}
