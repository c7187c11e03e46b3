// Stand-in for the Minecraft 1.8.8 server: a left click (button 0, mode 0, action 1) on a slot.
package net.minecraft.server.v1_8_R3;

public class PacketPlayInWindowClick implements Packet<Object> {

	final int slot;
	final ItemStack item;

	public PacketPlayInWindowClick(int slot, ItemStack item) {
		this.slot = slot;
		this.item = item;
	}

	public int b() {
		return slot;
	}

	public int c() {
		return 0;
	}

	public short d() {
		return 1;
	}

	public ItemStack e() {
		return item;
	}

	public int f() {
		return 0;
	}
}
