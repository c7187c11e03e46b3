// Stand-in for the Minecraft 1.8.8 server.
package net.minecraft.server.v1_8_R3;

public class BlockPosition {

	final int x, y, z;

	public BlockPosition(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}
}
