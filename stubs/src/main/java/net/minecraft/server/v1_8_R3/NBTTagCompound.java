// Stand-in for the Minecraft 1.8.8 server: an NBT compound; values are held as the NBT type ids 1 to 11 in TYPES.
package net.minecraft.server.v1_8_R3;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NBTTagCompound extends HashMap<String, Object> {

	static final List<Class<?>> TYPES = Arrays.asList(null, Byte.class, Short.class, Integer.class, Long.class, Float.class,
			Double.class, byte[].class, String.class, NBTTagList.class, NBTTagCompound.class, int[].class);

	public boolean hasKeyOfType(String key, int type) {
		return containsKey(key) && TYPES.get(type) == get(key).getClass();
	}

	public NBTTagList getList(String key, int type) {
		NBTTagList list = hasKeyOfType(key, 9) ? (NBTTagList) get(key) : new NBTTagList();
		return list.isEmpty() || TYPES.get(type) == list.get(0).getClass() ? list : new NBTTagList();
	}
}
