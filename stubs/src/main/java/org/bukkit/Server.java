// Stand-in for the Minecraft 1.8.8 server: loads one plugin, ticks 20 times a second and reads console lines.
package org.bukkit;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.minecraft.server.v1_8_R3.ItemStack;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.NBTTagList;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketDataSerializer;
import net.minecraft.server.v1_8_R3.PacketPlayInBlockPlace;
import net.minecraft.server.v1_8_R3.PacketPlayInCustomPayload;
import net.minecraft.server.v1_8_R3.PacketPlayInSetCreativeSlot;
import net.minecraft.server.v1_8_R3.PacketPlayInTabComplete;
import net.minecraft.server.v1_8_R3.PacketPlayInWindowClick;

import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	final File root;
	final PrintStream out;
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	final Map<String, CraftPlayer> players = new LinkedHashMap<>();
	final Timer timer = new Timer(true);
	public JavaPlugin plugin;

	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
		// Each new Server overwrites the static one, where Bukkit refuses to set its server a
		// second time.
		Bukkit.server = this;
		// Ticks run every 50 ms on the Timer's daemon thread, apart from the thread that runs
		// console lines and fires events. The real server ticks and fires these events on its main
		// thread.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				scheduler.tick();
			}
		}, 0, 50);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.command(line);
		}
		server.stop();
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public void load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		out.println("Enabling " + description.getName() + " v" + description.getVersion());
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).newInstance();
		plugin.init(description, new File(root, "plugins/" + description.getName()));
		plugin.onEnable();
		out.println("Done");
	}

	public void stop() {
		// Only the timer stops, and the plugin's onDisable is never called, unlike a real
		// shutdown, which disables plugins.
		timer.cancel();
		out.println("Stopping server");
	}

	public void command(String line) {
		String[] a = line.trim().split(" ");
		try {
			switch (a[0]) {
			case "join":
				join(a[1]);
				break;
			case "quit":
				player(a[1]).getHandle().playerConnection.networkManager.channel.close();
				break;
			case "perm":
				player(a[1]).permissions.add(a[2]);
				break;
			case "gamemode":
				player(a[1]).gameMode = GameMode.valueOf(a[2]);
				break;
			case "hold":
				player(a[1]).itemInHand = new org.bukkit.inventory.ItemStack(Material.valueOf(a[2]));
				break;
			case "open":
				player(a[1]).openInventory = new InventoryView(rest(line, 2));
				break;
			case "chat":
				chat(player(a[1]), rest(line, 2));
				break;
			case "send":
				((EmbeddedChannel) player(a[1]).getHandle().playerConnection.networkManager.channel).writeInbound(packet(a, line));
				break;
			case "sign":
				pluginManager.callEvent(new SignChangeEvent(player(a[1]), rest(line, 2).split("\\|", -1)));
				break;
			case "move":
				CraftPlayer player = player(a[1]);
				Location to = new Location(player.location.getX() + Double.parseDouble(a[2]), player.location.getY(),
						player.location.getZ() + Double.parseDouble(a[3]));
				PlayerMoveEvent event = new PlayerMoveEvent(player, player.location, to);
				pluginManager.callEvent(event);
				if (!event.isCancelled()) {
					player.location = to;
				}
				break;
			case "repeat":
				for (int i = Integer.parseInt(a[1]); i > 0; i--) {
					command(rest(line, 2));
				}
				break;
			case "wait":
				Thread.sleep(Long.parseLong(a[1]));
				break;
			default:
				out.println("Unknown console line: " + line);
			}
		} catch (Exception e) {
			out.println("Error: " + e);
		}
	}

	static String rest(String line, int words) {
		return line.trim().split(" ", words + 1)[words];
	}

	CraftPlayer player(String name) {
		CraftPlayer player = players.get(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	void join(String name) {
		EmbeddedChannel channel = new EmbeddedChannel(new ChannelInitializer<Channel>() {
			@Override
			protected void initChannel(Channel channel) {
				// This decoder passes objects on unchanged, so packets from send lines arrive
				// already built, unlike the server's decoder, which turns bytes into packets.
				channel.pipeline().addLast("decoder", new ChannelInboundHandlerAdapter());
				channel.pipeline().addLast("packet_handler", new ChannelInboundHandlerAdapter() {
					@Override
					public void channelRead(ChannelHandlerContext ctx, Object packet) {
						out.println("[" + name + " -> server] " + packet.getClass().getSimpleName()
								+ (packet instanceof PacketPlayInTabComplete ? " " + ((PacketPlayInTabComplete) packet).a() : ""));
					}
				});
			}
		});
		CraftPlayer player = new CraftPlayer(name, channel, out);
		// A second join under the same name replaces the entry without closing the first channel,
		// unlike the server, which disconnects the earlier login.
		players.put(name, player);
		channel.closeFuture().addListener((ChannelFutureListener) future -> {
			players.remove(name);
			out.println(name + " lost connection");
			pluginManager.callEvent(new PlayerQuitEvent(player));
		});
		out.println(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	void chat(CraftPlayer player, String message) {
		if (!message.startsWith("/")) {
			out.println("<" + player.getName() + "> " + message);
			return;
		}
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			return;
		}
		// The original message is used, so a change made to it by the event is ignored, and only
		// the plugin's own commands are found. Bukkit dispatches the event's message to every
		// registered command.
		String[] words = message.substring(1).split(" ");
		PluginCommand command = plugin.getCommand(words[0].toLowerCase());
		if (command == null) {
			player.sendMessage("Unknown command. Type \"/help\" for help.");
		} else {
			command.execute(player, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	Packet<?> packet(String[] a, String line) {
		switch (a[2]) {
		case "payload":
			ByteBuf bytes = Unpooled.buffer();
			if (a[4].equals("book")) {
				// A writable book as the 1.8 protocol writes an item, its NBT compound holding the pages.
				bytes.writeShort(Material.BOOK_AND_QUILL.id).writeByte(1).writeShort(0).writeByte(10).writeShort(0);
				bytes.writeByte(9).writeShort(5).writeBytes("pages".getBytes()).writeByte(8).writeInt(Integer.parseInt(a[5]));
				for (Object page : book(a, 5).getList("pages", 8)) {
					byte[] text = ((String) page).getBytes(StandardCharsets.UTF_8);
					bytes.writeShort(text.length).writeBytes(text);
				}
				bytes.writeByte(0);
			} else {
				bytes.writeZero(Integer.parseInt(a[4]));
			}
			return new PacketPlayInCustomPayload(a[3], new PacketDataSerializer(bytes));
		case "place":
			return new PacketPlayInBlockPlace(item(a, 3));
		case "click":
			return new PacketPlayInWindowClick(Integer.parseInt(a[3]), item(a, 4));
		case "creative":
			return new PacketPlayInSetCreativeSlot(Integer.parseInt(a[3]), item(a, 4));
		case "tab":
			return new PacketPlayInTabComplete(rest(line, 3));
		}
		throw new IllegalArgumentException("Unknown packet " + a[2]);
	}

	/** The item named at a[index], a book with the pages that a[index + 1] and a[index + 2] give, or null for AIR. */
	ItemStack item(String[] a, int index) {
		Material material = Material.valueOf(a[index]);
		if (material == Material.AIR) {
			return null;
		}
		ItemStack item = new ItemStack(material.id);
		if (a.length > index + 2) {
			item.setTag(book(a, index + 1));
		}
		return item;
	}

	static NBTTagCompound book(String[] a, int index) {
		NBTTagList pages = new NBTTagList();
		pages.addAll(Collections.nCopies(Integer.parseInt(a[index]), String.join("", Collections.nCopies(Integer.parseInt(a[index + 1]), "a"))));
		NBTTagCompound tag = new NBTTagCompound();
		tag.put("pages", pages);
		return tag;
	}
}
