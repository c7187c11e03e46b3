// Stand-in for the Minecraft 1.8.8 server: an item by its 1.8 id, with its NBT tag.
package net.minecraft.server.v1_8_R3;

public class ItemStack {

	public final int id;
	NBTTagCompound tag;

	public ItemStack(int id) {
		this.id = id;
	}

	public boolean hasTag() {
		return tag != null;
	}

	public NBTTagCompound getTag() {
		return tag;
	}

	public void setTag(NBTTagCompound tag) {
		this.tag = tag;
	}
}
