// Stand-in for the Minecraft 1.8.8 server.
package net.minecraft.server.v1_8_R3;

public class PlayerConnection {

	public NetworkManager networkManager;

	public PlayerConnection(NetworkManager networkManager) {
		this.networkManager = networkManager;
	}
}
