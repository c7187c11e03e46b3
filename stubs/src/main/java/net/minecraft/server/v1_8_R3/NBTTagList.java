// Stand-in for the Minecraft 1.8.8 server: an NBT list.
package net.minecraft.server.v1_8_R3;

import java.util.ArrayList;

public class NBTTagList extends ArrayList<Object> {

	public String getString(int index) {
		return get(index) instanceof String ? (String) get(index) : "";
	}
}
