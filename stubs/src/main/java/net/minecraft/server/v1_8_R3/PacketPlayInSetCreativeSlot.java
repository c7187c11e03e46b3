// Stand-in for the Minecraft 1.8.8 server.
package net.minecraft.server.v1_8_R3;

public class PacketPlayInSetCreativeSlot implements Packet<Object> {

	final int slot;
	final ItemStack item;

	public PacketPlayInSetCreativeSlot(int slot, ItemStack item) {
		this.slot = slot;
		this.item = item;
	}

	public int a() {
		return slot;
	}

	public ItemStack getItemStack() {
		return item;
	}
}
