// Stand-in for the Minecraft 1.8.8 server: a right click on the block at 0 64 0, top face, cursor in its middle.
package net.minecraft.server.v1_8_R3;

public class PacketPlayInBlockPlace implements Packet<Object> {

	final ItemStack item;

	public PacketPlayInBlockPlace(ItemStack item) {
		this.item = item;
	}

	public BlockPosition a() {
		return new BlockPosition(0, 64, 0);
	}

	public int getFace() {
		return 1;
	}

	public ItemStack getItemStack() {
		return item;
	}

	public float d() {
		return 0.5F;
	}

	public float e() {
		return 1F;
	}

	public float f() {
		return 0.5F;
	}
}
