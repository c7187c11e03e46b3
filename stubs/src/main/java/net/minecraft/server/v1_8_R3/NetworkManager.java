// Stand-in for the Minecraft 1.8.8 server.
package net.minecraft.server.v1_8_R3;

import io.netty.channel.Channel;

public class NetworkManager {

	public Channel channel;

	public NetworkManager(Channel channel) {
		this.channel = channel;
	}
}
