// Stand-in for the Minecraft 1.8.8 server: a decoded packet from a client.
package net.minecraft.server.v1_8_R3;

public interface Packet<T> {
}
