/*
 * Attaches a per-player Netty handler right after the pipeline's "decoder" stage so that every
 * decoded inbound packet is inspected before the server handles it. Each packet first passes an
 * overall fixed-window rate limit, then type-specific rate limits and checks for custom payload,
 * block place, window click, creative slot and tab complete packets. A failed check records a
 * PlayerKick with the plugin's kick manager, closes the channel and drops the packet by returning
 * without adding it to the output list. Counters and timestamps live in maps on the plugin keyed
 * by Player, so all readers share them. inject must run before uninject, because only inject
 * assigns the channel.
 */
package me.alterel.packetreader;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.lang.reflect.Field;
import java.util.List;

import me.alterel.AntiCrash;
import me.alterel.packetlog.PacketLog;
import me.alterel.utils.PlayerKick;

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

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;

/**
 * One instance per player. It holds the player and plugin from construction and learns the network
 * channel only when inject runs.
 */
public class PacketReader {
	
	Player player;
	/**
	 * Stays null until inject runs, so calling uninject first would throw a NullPointerException.
	 */
	Channel channel;
	AntiCrash plugin;
	
	/**
	 * Only stores references. Nothing is attached to the network until inject is called.
	 */
	public PacketReader(Player player, AntiCrash plugin) {
		this.player = player;
		this.plugin = plugin;
	}
	
	/**
	 * Casts the player to CraftPlayer, so it needs a CraftBukkit player. Netty's addAfter throws
	 * if the pipeline has no "decoder" handler or already holds one named "AntiCrash", so
	 * injecting twice without uninject fails.
	 */
	public void inject() {
		CraftPlayer cPlayer = (CraftPlayer) this.player;
		this.channel = cPlayer.getHandle().playerConnection.networkManager.channel;
		
		// Because the decoder is typed to Packet, only packet messages reach decode and other
		// messages pass through untouched. Whatever decode adds to out is forwarded, and returning
		// without adding drops the packet.
		channel.pipeline().addAfter("decoder", "AntiCrash", new MessageToMessageDecoder<Packet<?>>() {

			@Override
			public void decode(ChannelHandlerContext ctx, Packet<?> packet, List<Object> out) throws Exception {

				// Once the channel is closed, every check is skipped but the packet still reaches
				// out.add at the end.
				if (channel.isOpen()) {
					
					/* General packet amount check */
					if (plugin.packetMaxPerSecond != -1) {
						// First sighting seeds the count at 0 with the current time, so the first
						// packet takes the else branch below and the count becomes 1.
						if (!plugin.packets.containsKey(player)) {
							plugin.packets.put(player, 0L);
						}
						if (!plugin.lastPacket.containsKey(player)) {
							plugin.lastPacket.put(player, System.currentTimeMillis());
						}
						// Fixed one-second windows, not sliding ones. The packet that starts a new
						// window counts itself, so with a limit of 100 the 101st packet in a window
						// trips the check.
						if (System.currentTimeMillis() - plugin.lastPacket.get(player) >= 1000) {
							plugin.lastPacket.replace(player, System.currentTimeMillis());
							plugin.packets.replace(player, 1L);
						} else {
							plugin.packets.replace(player, plugin.packets.get(player) + 1L);
						}
						// Exceeding the limit only kicks while plugin.tps is above plugin.maxTps.
						// Otherwise the packet is forwarded and the count keeps rising until the
						// next window resets it to 1.
						if (plugin.packets.get(player) > plugin.packetMaxPerSecond) {
							if (plugin.tps > plugin.maxTps) {
								// Both entries are cleared on a kick, so the next session for this
								// Player key starts a fresh window.
								plugin.packets.remove(player);
								plugin.lastPacket.remove(player);
								PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "Packet-Amount", "Sent more than "+plugin.packetMaxPerSecond+" packets per second.");
								plugin.getPlayerKickManager().addKick(playerKick);
								// Closing the channel and returning leaves out empty, so this
								// packet never reaches the server.
								channel.close();
								return;
							}
						}
					}
					
					/* CustomPayLoad Processing */
					if (packet instanceof PacketPlayInCustomPayload) {
						PacketPlayInCustomPayload packetPlayInCustomPayload = (PacketPlayInCustomPayload) packet;
						
						/* CustomPayLoad-Amount */
						if (plugin.customPayLoadMaxPerSecond != -1) {
							if (!plugin.payLoad.containsKey(player)) {
								plugin.payLoad.put(player, 0L);
							}
							if (!plugin.lastPayLoad.containsKey(player)) {
								plugin.lastPayLoad.put(player, System.currentTimeMillis());
							}
							if (System.currentTimeMillis() - plugin.lastPayLoad.get(player) >= 1000) {
								plugin.lastPayLoad.replace(player, System.currentTimeMillis());
								plugin.payLoad.replace(player, 1L);
							} else {
								plugin.payLoad.replace(player, plugin.payLoad.get(player) + 1L);
							}
							if (plugin.payLoad.get(player) > plugin.customPayLoadMaxPerSecond) {
								if (plugin.tps > plugin.maxTps) {
									plugin.payLoad.remove(player);
									plugin.lastPayLoad.remove(player);
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "CustomPayload-Amount", "Sent more than "+plugin.customPayLoadMaxPerSecond+" custompayload-packets per second.");
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
						}
						
						String customPayLoadChannel = packetPlayInCustomPayload.a();
						// Capacity of the payload buffer rather than its readable byte count. This
						// value is what the size check and the log entry use.
						int customPayLoadCapacity = packetPlayInCustomPayload.b().capacity();
						
						// Logging happens before any check, so packets that are later rejected
						// still appear in the packet log.
						if (plugin.debug) {
							PacketLog packetLog = new PacketLog(plugin.getTime(), player.getName(), player.getAddress().getHostName(), packet.getClass().getSimpleName(), "Channel: "+customPayLoadChannel+" | Capacity: "+customPayLoadCapacity+" | InHand: "+player.getItemInHand().getType().name());
							plugin.getPacketLogManager().addPacketEntry(packetLog);
						}
						
						// Checks for the two book channels run in order: held item first, then the
						// per-channel blocks. The size check and NBT check follow for all
						// channels.
						if (customPayLoadChannel.equals("MC|BEdit") || customPayLoadChannel.equals("MC|BSign")) {
							if (plugin.customPayLoadInvalid) {
								if (player.getItemInHand().getType() != Material.WRITTEN_BOOK && player.getItemInHand().getType() != Material.BOOK_AND_QUILL) {
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "CustomPayload-Invalid", "Sent channel "+customPayLoadChannel+" but wasn't holding written/writable book -> InHand: "+player.getItemInHand().getType().name());
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
							// Each flag blocks its own book channel.
							if (plugin.customPayLoadBookEdit && customPayLoadChannel.equals("MC|BEdit")) {
								PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "CustomPayload-Blocked", "Sent channel "+customPayLoadChannel+" but channel is blocked");
								plugin.getPlayerKickManager().addKick(playerKick);
								channel.close();
								return;
							}
							if (plugin.customPayLoadBookSign && customPayLoadChannel.equals("MC|BSign")) {
								PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "CustomPayload-Blocked", "Sent channel "+customPayLoadChannel+" but channel is blocked");
								plugin.getPlayerKickManager().addKick(playerKick);
								channel.close();
								return;
							}
						}
						
						// Applies to every payload channel, not only the book ones. For example,
						// with a maximum of 32767, a capacity of 32768 kicks.
						if (plugin.customPayLoadSize) {
							if (customPayLoadCapacity > plugin.customPayLoadMaxSize) {
								PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "CustomPayload-Capacity", "Sent channel "+customPayLoadChannel+" with capacity "+customPayLoadCapacity+" and breached "+plugin.customPayLoadMaxSize);
								plugin.getPlayerKickManager().addKick(playerKick);
								channel.close();
								return;
							}
						}
						
						// Reads an item from the book payload and runs the book page checks on it.
						// Any exception while reading is swallowed (and only printed in debug
						// mode), and the packet then continues to the later sections and is
						// forwarded.
						try {
							if (customPayLoadChannel.equals("MC|BEdit") || customPayLoadChannel.equals("MC|BSign")) {
								PacketDataSerializer packetDataSerializer = new PacketDataSerializer(Unpooled.wrappedBuffer(packetPlayInCustomPayload.b()));
								ItemStack itemStack = packetDataSerializer.i();
								
								// A true result means a kick was queued and the tag was stripped.
								// The packet is dropped, but unlike the other checks the channel
								// is not closed here.
								if (itemStack != null && checkNBTTags(itemStack, packet)) {
									return;
								}
							}
						} catch (Exception e) {
							if (plugin.debug) {
								System.out.println("[WARN] Couldn't fetch item from CustomPayload packet -> Stopped processing packet...");
								System.out.println("[WARN] Turn 'debug' in the config.yml to false, if you want to disable this warning.");
							}
						}
					}
					
					/* BlockPlace Processing */
					if (packet instanceof PacketPlayInBlockPlace) {
						PacketPlayInBlockPlace packetPlayInBlockPlace = (PacketPlayInBlockPlace) packet;
						
						/* BlockPlace-Amount */
						if (plugin.blockPlaceMaxPerSecond != -1) {
							if (!plugin.blockPlace.containsKey(player)) {
								plugin.blockPlace.put(player, 0L);
							}
							if (!plugin.lastBlockPlace.containsKey(player)) {
								plugin.lastBlockPlace.put(player, System.currentTimeMillis());
							}
							if (System.currentTimeMillis() - plugin.lastBlockPlace.get(player) >= 1000) {
								plugin.lastBlockPlace.replace(player, System.currentTimeMillis());
								plugin.blockPlace.replace(player, 1L);
							} else {
								plugin.blockPlace.replace(player, plugin.blockPlace.get(player) + 1L);
							}
							if (plugin.blockPlace.get(player) > plugin.blockPlaceMaxPerSecond) {
								if (plugin.tps > plugin.maxTps) {
									plugin.blockPlace.remove(player);
									plugin.lastBlockPlace.remove(player);
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "BlockPlace-Amount", "Sent more than "+plugin.blockPlaceMaxPerSecond+" blockplace-packets per second.");
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
						}
						
						// A null stack skips every item check below, but the packet is still
						// forwarded.
						ItemStack itemStack = packetPlayInBlockPlace.getItemStack();
						
						if (itemStack != null) {
							
							// Wraps the server stack without building a separate Bukkit stack, so
							// getType reflects the packet's item.
							CraftItemStack craftItemStack = CraftItemStack.asCraftMirror(itemStack);
							
							if (plugin.debug) {
								PacketLog packetLog = new PacketLog(plugin.getTime(), player.getName(), player.getAddress().getHostName(), packet.getClass().getSimpleName(), "Item: "+craftItemStack.getType().name()+" | InHand: "+player.getItemInHand().getType().name()+" | X: "+packetPlayInBlockPlace.a().getX()+" Y: "+packetPlayInBlockPlace.a().getY()+" Z: "+packetPlayInBlockPlace.a().getZ()+" | F: "+packetPlayInBlockPlace.f()+" | D: "+packetPlayInBlockPlace.d()+" | E: "+packetPlayInBlockPlace.e()+" | Face: "+packetPlayInBlockPlace.getFace());
								plugin.getPacketLogManager().addPacketEntry(packetLog);
							}
							
							if (plugin.blockPlaceInvalid) {
								// Compares only the Material. Amount, damage and NBT of the sent
								// stack are not compared with the held item.
								if (player.getItemInHand().getType() != craftItemStack.getType()) {
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "BlockPlace-Invalid", "Sent itemstack "+craftItemStack.getType()+" but held "+player.getItemInHand().getType());
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
							
							if (plugin.blockPlaceBook) {
								if (craftItemStack.getType() == Material.WRITTEN_BOOK || craftItemStack.getType() == Material.BOOK_AND_QUILL) {
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "BlockPlace-Blocked", "Sent itemstack "+craftItemStack.getType()+" but that item is blocked.");
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
							
							// Runs the book page checks on the packet's own server stack, so on a
							// violation that stack loses its pages, author and title before the
							// packet is dropped.
							if (checkNBTTags(itemStack, packet)) {
								return;
							}
							
						}
						
					}
					
					/* WindowClick Processing */
					if (packet instanceof PacketPlayInWindowClick) {
						PacketPlayInWindowClick packetPlayInWindowClick = (PacketPlayInWindowClick) packet;
						
						/* Windowclick-Amount */
						if (plugin.windowClickMaxPerSecond != -1) {
							if (!plugin.windowClick.containsKey(player)) {
								plugin.windowClick.put(player, 0L);
							}
							if (!plugin.lastWindowClick.containsKey(player)) {
								plugin.lastWindowClick.put(player, System.currentTimeMillis());
							}
							if (System.currentTimeMillis() - plugin.lastWindowClick.get(player) >= 1000) {
								plugin.lastWindowClick.replace(player, System.currentTimeMillis());
								plugin.windowClick.replace(player, 1L);
							} else {
								plugin.windowClick.replace(player, plugin.windowClick.get(player) + 1L);
							}
							if (plugin.windowClick.get(player) > plugin.windowClickMaxPerSecond) {
								if (plugin.tps > plugin.maxTps) {
									plugin.windowClick.remove(player);
									plugin.lastWindowClick.remove(player);
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "WindowClick-Amount", "Sent more than "+plugin.windowClickMaxPerSecond+" windowclick-packets per second.");
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
						}
						
						// The slot and stack read here are only checked further when the stack is
						// non-null.
						ItemStack itemStack = packetPlayInWindowClick.e();
						int slot = packetPlayInWindowClick.b();
						// Color codes are stripped so the title can be matched against plain
						// entries in the whitelist.
						String titleName = ChatColor.stripColor(player.getOpenInventory().getTitle());
						
						if (itemStack != null) {
							
							CraftItemStack craftItemStack = CraftItemStack.asCraftMirror(itemStack);
							
							if (plugin.debug) {
								PacketLog packetLog = new PacketLog(plugin.getTime(), player.getName(), player.getAddress().getHostName(), packet.getClass().getSimpleName(), "Item: "+craftItemStack.getType().name()+" | InHand: "+player.getItemInHand().getType().name()+" | F: "+packetPlayInWindowClick.f()+" | Action: "+packetPlayInWindowClick.d()+" | C: "+packetPlayInWindowClick.c()+" | B: "+packetPlayInWindowClick.b());
								plugin.getPacketLogManager().addPacketEntry(packetLog);
							}
							
							if (plugin.windowClickInvalid) {
								// Accepts slots 0 through 250 inclusive. For example, -1 or 251
								// kicks, while 250 passes. Clicks with a null stack never reach
								// this range check.
								if (slot < 0 || slot > 250) {
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "WindowClick-Invalid", "Sent slot "+slot+" with itemstack "+craftItemStack.getType()+" but it is impossible");
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
							
							// With the whitelist on, book clicks are allowed only in inventories
							// whose stripped title is listed. With it off, any click carrying a
							// written or writable book kicks.
							if (plugin.windowClickBook) {
								if (plugin.windowClickWhitelist) {
									if (!plugin.windowClickWhitelistedTitles.contains(titleName)) {
										if (craftItemStack.getType() == Material.WRITTEN_BOOK || craftItemStack.getType() == Material.BOOK_AND_QUILL) {
											PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "WindowClick-Blocked", "Sent itemstack "+craftItemStack.getType()+" but that item is blocked. ("+titleName+")");
											plugin.getPlayerKickManager().addKick(playerKick);
											channel.close();
											return;
										}
									}
								} else {
									if (craftItemStack.getType() == Material.WRITTEN_BOOK || craftItemStack.getType() == Material.BOOK_AND_QUILL) {
										PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "WindowClick-Blocked", "Sent itemstack "+craftItemStack.getType()+" but that item is blocked. ("+titleName+")");
										plugin.getPlayerKickManager().addKick(playerKick);
										channel.close();
										return;
									}
								}
							}
							
							if (checkNBTTags(itemStack, packet)) {
								return;
							}
							
						}
						
					}
					
					/* SetCreativeSlot Processing */
					if (packet instanceof PacketPlayInSetCreativeSlot) {
						PacketPlayInSetCreativeSlot packetPlayInSetCreativeSlot = (PacketPlayInSetCreativeSlot) packet;
						
						/* CreativeSlot-Amount */
						if (plugin.creativeSlotMaxPerSecond != -1) {
							if (!plugin.creativeSlot.containsKey(player)) {
								plugin.creativeSlot.put(player, 0L);
							}
							if (!plugin.lastCreativeSlot.containsKey(player)) {
								plugin.lastCreativeSlot.put(player, System.currentTimeMillis());
							}
							if (System.currentTimeMillis() - plugin.lastCreativeSlot.get(player) >= 1000) {
								plugin.lastCreativeSlot.replace(player, System.currentTimeMillis());
								plugin.creativeSlot.replace(player, 1L);
							} else {
								plugin.creativeSlot.replace(player, plugin.creativeSlot.get(player) + 1L);
							}
							if (plugin.creativeSlot.get(player) > plugin.creativeSlotMaxPerSecond) {
								if (plugin.tps > plugin.maxTps) {
									plugin.creativeSlot.remove(player);
									plugin.lastCreativeSlot.remove(player);
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "CreativeSlot-Amount", "Sent more than "+plugin.creativeSlotMaxPerSecond+" creativeslot-packets per second.");
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
						}
						
						// Checked before the stack is examined, so every creative slot packet from
						// a player outside creative mode is rejected when the flag is set.
						if (plugin.creativeSlotInvalid) {
							if (player.getGameMode() != GameMode.CREATIVE) {
								PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "CreativeSlot-Invalid", "Sent creativeslot-packet but wasn't in creative mode -> Gamemode: "+player.getGameMode().name());
								plugin.getPlayerKickManager().addKick(playerKick);
								channel.close();
								return;
							}
						}
						
						ItemStack itemStack = packetPlayInSetCreativeSlot.getItemStack();
						
						if (itemStack != null) {
							
							CraftItemStack craftItemStack = CraftItemStack.asCraftMirror(itemStack);
							
							if (plugin.debug) {
								PacketLog packetLog = new PacketLog(plugin.getTime(), player.getName(), player.getAddress().getHostName(), packet.getClass().getSimpleName(), "Item: "+craftItemStack.getType().name()+" | InHand: "+player.getItemInHand().getType().name()+" | Slot: "+packetPlayInSetCreativeSlot.a());
								plugin.getPacketLogManager().addPacketEntry(packetLog);
							}
							
							if (plugin.creativeSlotBook) {
								if (craftItemStack.getType() == Material.BOOK_AND_QUILL || craftItemStack.getType() == Material.WRITTEN_BOOK) {
									PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "CreativeSlot-Blocked", "Sent itemstack "+craftItemStack.getType()+" but that item is blocked.");
									plugin.getPlayerKickManager().addKick(playerKick);
									channel.close();
									return;
								}
							}
							
						}
						
						// Called even for a null stack, which checkNBTTags treats as "no
						// violation".
						if (checkNBTTags(itemStack, packet)) {
							return;
						}
						
					}
					
					/* TabComplete Processing */
					if (packet instanceof PacketPlayInTabComplete) {
						PacketPlayInTabComplete tabComplete = (PacketPlayInTabComplete)packet;
						
						// The first token, including any leading slash, is compared
						// case-insensitively with each blocked entry.
						String[] command = tabComplete.a().split(" ");
						
						// Players with the anticrash.use permission skip both tab-complete rules.
						if (plugin.blockTabComplete && !player.hasPermission("anticrash.use")) {
							for (String blockedTabComplete : plugin.blockedTabCompletes) {
								if (blockedTabComplete.equalsIgnoreCase(command[0])) {
									// setValue swallows reflection failures, so if the field
									// cannot be set the packet is forwarded unchanged.
									setValue(tabComplete, "a", "§r");
								}
							}
							// Overwrites the text whether or not a listed entry matched.
							if (plugin.blockEveryTabComplete) {
								setValue(tabComplete, "a", "§r");
							}
						}
						
					}
					
				}
					
				// Reached when every check passed, when the channel was already closed, or when a
				// rate limit was exceeded while TPS was not above maxTps.
				out.add(packet);
			}
			
		});
	}
	
	/**
	 * Returns true only after queuing a kick and removing pages, author and title from the item's
	 * tag. It returns false when NBT checks are off, the item is null, it is not a written or
	 * writable book, it has no tag, or it has no page list. It never closes the channel, so
	 * callers decide what happens to the packet.
	 */
	public boolean checkNBTTags(ItemStack item, Packet packet) {
		
		if (!plugin.nbtChecks) {
			return false;
		}
		
		if (item == null) {
			return false;
		}
		
		CraftItemStack craftItemStack = CraftItemStack.asCraftMirror(item);
		
		if (craftItemStack == null) {
			return false;
		}
		
		if (craftItemStack.getType() != Material.WRITTEN_BOOK && craftItemStack.getType() != Material.BOOK_AND_QUILL) {
			return false;
		}
		
		NBTTagCompound tag = item.hasTag() ? item.getTag() : null;
		// In the NBT format, type 9 is a list and type 8 is a string, so this reads the "pages"
		// entry only when it is a list of strings.
		NBTTagList pages = tag != null && tag.hasKeyOfType("pages", 9) ? tag.getList("pages", 8) : null;
		
		if (tag == null) {
			return false;
		}
		
		if (pages == null) {
			return false;
		}
		
		// For example, with nbtMaxPages at 50, a book with 51 pages is stripped and kicked, while
		// one with exactly 50 passes on to the per-page check.
		if (pages.size() > plugin.nbtMaxPages) {
			
			// Changes the tag of the item passed in. For block place, window click and creative
			// slot packets, that is the packet's own stack.
			item.getTag().remove("pages");
			item.getTag().remove("author");
			item.getTag().remove("title");
			
			PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "NBTCheck-Pages", "Sent a book with "+pages.size()+" pages -> max. "+plugin.nbtMaxPages+" ("+packet.getClass().getSimpleName()+")");
			plugin.getPlayerKickManager().addKick(playerKick);
			return true;
		}
		
		// Stops at the first page that is too long. Pages before it have already been measured and
		// accepted.
		for(int index = 0; pages != null && index < pages.size(); index++) {
			// Length is measured after removing every literal '+' and then color codes. For
			// example, "§ca+b" becomes "ab" and counts as 2 characters.
			String page = ChatColor.stripColor(pages.getString(index).replaceAll("\\+", ""));
			
			if (page.length() > plugin.nbtMaxCharacters) {
				
				item.getTag().remove("pages");
				item.getTag().remove("author");
				item.getTag().remove("title");
				
				PlayerKick playerKick = new PlayerKick(player.getName(), plugin.randomAlphaNumeric(8), "NBTCheck-Characters", "Sent a book with "+page.length()+" characters on a page -> max. "+plugin.nbtMaxCharacters+" ("+packet.getClass().getSimpleName()+")");
				plugin.getPlayerKickManager().addKick(playerKick);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Removes the handler only if it is present, so repeated calls are harmless once inject has
	 * assigned the channel.
	 */
	public void uninject() {
		if (channel.pipeline().get("AntiCrash") != null) {
			channel.pipeline().remove("AntiCrash");
		}
	}
	
	/**
	 * Always returns false and is not called anywhere in this class.
	 */
	public boolean readPackets(Packet<?> packet) {
		return false;
	}
	
	/**
	 * Looks only at fields declared directly on the object's own class, not inherited ones. Any
	 * failure, such as a missing field or a wrong value type, is silently ignored.
	 */
	public void setValue(Object obj, String name, Object value) {
		try {
			Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(obj, value);
		} catch (final Exception e) {}
	}
	
	/**
	 * Uses the same direct-class field lookup as setValue. It returns null on any failure, which
	 * callers cannot tell apart from a field that actually holds null.
	 */
	public Object getValue(Object obj, String name) {
		try {
			final Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			return null;
		}
	}
	
}
