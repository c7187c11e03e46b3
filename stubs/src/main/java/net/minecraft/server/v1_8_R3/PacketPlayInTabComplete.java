// Stand-in for the Minecraft 1.8.8 server: the text a player asks to complete, in field a.
package net.minecraft.server.v1_8_R3;

public class PacketPlayInTabComplete implements Packet<Object> {

	private String a;

	public PacketPlayInTabComplete(String a) {
		this.a = a;
	}

	public String a() {
		return a;
	}
}
