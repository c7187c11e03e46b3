// Stand-in for the Minecraft 1.8.8 server: a plugin channel message.
package net.minecraft.server.v1_8_R3;

public class PacketPlayInCustomPayload implements Packet<Object> {

	final String channel;
	final PacketDataSerializer data;

	public PacketPlayInCustomPayload(String channel, PacketDataSerializer data) {
		this.channel = channel;
		this.data = data;
	}

	public String a() {
		return channel;
	}

	public PacketDataSerializer b() {
		return data;
	}
}
