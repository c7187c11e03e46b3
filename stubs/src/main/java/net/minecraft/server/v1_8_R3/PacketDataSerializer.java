// Stand-in for the Minecraft 1.8.8 server: a packet's bytes, read as the 1.8 protocol writes them.
package net.minecraft.server.v1_8_R3;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.nio.charset.StandardCharsets;

public class PacketDataSerializer extends DuplicatedByteBuf {

	public PacketDataSerializer(ByteBuf buffer) {
		super(buffer);
	}

	/** An item: short id or -1, byte count, short damage, then 0 or an uncompressed named NBT compound. */
	public ItemStack i() {
		short id = readShort();
		if (id < 0) {
			return null;
		}
		ItemStack item = new ItemStack(id);
		// Count and damage are skipped and not kept, unlike the server, which builds the item with
		// both.
		skipBytes(3);
		if (readByte() != 0) {
			readName();
			// The tag is read with no size limit here, unlike the server, which reads item NBT
			// through a read limiter.
			item.setTag((NBTTagCompound) readTag(10));
		}
		return item;
	}

	String readName() {
		byte[] bytes = new byte[readUnsignedShort()];
		readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	Object readTag(int type) {
		switch (type) {
		case 1:
			return readByte();
		case 2:
			return readShort();
		case 3:
			return readInt();
		case 4:
			return readLong();
		case 5:
			return readFloat();
		case 6:
			return readDouble();
		case 7:
			byte[] bytes = new byte[readInt()];
			readBytes(bytes);
			return bytes;
		case 8:
			return readName();
		case 9:
			NBTTagList list = new NBTTagList();
			int elementType = readByte();
			for (int size = readInt(); size > 0; size--) {
				list.add(readTag(elementType));
			}
			return list;
		case 10:
			NBTTagCompound compound = new NBTTagCompound();
			for (int tagType = readByte(); tagType != 0; tagType = readByte()) {
				compound.put(readName(), readTag(tagType));
			}
			return compound;
		case 11:
			int[] ints = new int[readInt()];
			for (int index = 0; index < ints.length; index++) {
				ints[index] = readInt();
			}
			return ints;
		}
		throw new IllegalArgumentException("Unknown NBT type " + type);
	}
}
