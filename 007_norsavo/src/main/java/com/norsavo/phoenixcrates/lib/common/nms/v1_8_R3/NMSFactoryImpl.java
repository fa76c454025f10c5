/*
 * Adapts the plugin's platform interface to one server version's internals, working through its
 * entity classes, packets and each player's Netty channel. `init` must run first, since it stores
 * the plugin and derives the pipeline handler name. Injection, removal and `modifyEntity(entity)`
 * depend on those two fields. Most other methods build client-side packets and send the same
 * packet object to every given player, changing only what those clients see. Others edit real
 * blocks, inventories and skull items directly. `createFakeEntity` turns a requested type into a
 * server entity and picks the most specific wrapper class for it.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.BlockSounds;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeBatEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_8_R3.wrappers.PlayerWrapperImpl;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelPipeline;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_8_R3.Block;
import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.ChatComponentText;
import net.minecraft.server.v1_8_R3.Entity;
import net.minecraft.server.v1_8_R3.EntityArmorStand;
import net.minecraft.server.v1_8_R3.EntityBat;
import net.minecraft.server.v1_8_R3.EntityInsentient;
import net.minecraft.server.v1_8_R3.EntityItem;
import net.minecraft.server.v1_8_R3.EntityLiving;
import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.NetworkManager;
import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutBlockAction;
import net.minecraft.server.v1_8_R3.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_8_R3.PacketPlayOutBlockChange;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import net.minecraft.server.v1_8_R3.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_8_R3.PacketPlayOutTitle;
import net.minecraft.server.v1_8_R3.PlayerConnection;
import net.minecraft.server.v1_8_R3.TileEntitySkull;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.util.CraftChatMessage;
import org.bukkit.craftbukkit.v1_8_R3.util.CraftMagicNumbers;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.material.Directional;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Skull;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("unused")
public class NMSFactoryImpl implements NMSFactory {

	/**
	 * Null until `init` runs. It is passed to each `InboundPacketHandler` and supplies
	 * `getOriginal()` for the one-argument `modifyEntity`.
	 */
	private ServerPlugin plugin;
	/**
	 * Serves as the pipeline key, so that injection and removal address the same handler.
	 */
	private String handlerName;

	@Override
	public void init(ServerPlugin plugin) {
		this.plugin = plugin;
		// Lowercases the plugin name and turns spaces into underscores. For example, "My Plugin"
		// becomes "my_plugin_listener".
		this.handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
	}

	@Override
	public PlayerWrapper wrapPlayer(Player player) {
		return new PlayerWrapperImpl(this, player);
	}

	@Override
	public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
		return new BossBarWrapperImpl(this);
	}

	@Override
	public void forceDeleteFile(File file) {
		// Force deletion also removes directories with their contents. A failure yields a false
		// return, which is ignored here, instead of an exception.
		FileDeleteStrategy.FORCE.deleteQuietly(file);
	}

	@Override
	public void injectFakeEntityPacketListener(Player player) {
		// The change runs later on the channel's event loop, so the handler may not be in place
		// yet when this method returns.
		modifyPipeline(player, pipeline -> {

			ChannelHandler currentListener = pipeline.get(this.handlerName);

			// Drop any listener left over from a previous injection
			if (currentListener != null) {
				// Removing first keeps one handler under this name, since Netty rejects a
				// duplicate name on add.
				pipeline.remove(this.handlerName);
			}

			try {
				// Sitting before "packet_handler" lets the handler see inbound packets ahead of
				// the server's handler. If that handler is absent, Netty throws
				// `NoSuchElementException` and the listener goes first instead.
				pipeline.addBefore("packet_handler", this.handlerName, new InboundPacketHandler(this.plugin, player));
			} catch (NoSuchElementException e) {
				pipeline.addFirst(this.handlerName, new InboundPacketHandler(this.plugin, player));
			}

		});
	}

	@Override
	public void uninjectFakeEntityPacketListener(Player player) {
		// Only removes when present, so calling this for a player who was never injected does
		// nothing.
		modifyPipeline(player, pipeline -> {

			ChannelHandler currentListener = pipeline.get(this.handlerName);

			if (currentListener != null) {
				pipeline.remove(this.handlerName);
			}

		});
	}

	private void modifyPipeline(Player player, Consumer<ChannelPipeline> pipelineModifierTask) {
		// Requires a CraftBukkit player, because the cast reaches the server-side connection.
		PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;
		NetworkManager networkManager = playerConnection.a();
		Channel channel = networkManager.channel;

		// Runs the task on the thread that serves this channel. The caller does not wait for it.
		channel.eventLoop().execute(() -> {
			// The player may have left between scheduling and running, so the task is then
			// skipped.
			if (!player.isOnline()) {
				return;
			}

			try {
				pipelineModifierTask.accept(channel.pipeline());
			} catch (Exception e) {
				// Errors are only printed, since nobody is waiting for this task's result.
				e.printStackTrace();
			}
		});
	}

	@Override
	public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
		// Requires the location's world to be a `CraftWorld`.
		CraftWorld craftWorld = ((CraftWorld) location.getWorld());
		Entity nmsEntity = null;
		// Dropped items are built directly at the coordinates. Every other type is created from
		// the Bukkit entity class of `type.toBukkit()`.
		if (type.equals(FakeEntityType.DROPPED_ITEM)) {
			nmsEntity = new EntityItem(craftWorld.getHandle(), location.getX(), location.getY(), location.getZ());
		} else {
			nmsEntity = craftWorld.createEntity(location, type.toBukkit().getEntityClass());
		}
		// The checks run from most to least specific. A bat is also an `EntityInsentient`, so
		// testing that class first would wrap a bat as `FakeEquipableEntityImpl`.
		if (nmsEntity instanceof EntityArmorStand) {
			return new FakeArmorStandEntityImpl(plugin, (EntityArmorStand) nmsEntity);
		}

		if (nmsEntity instanceof EntityItem) {
			return new FakeItemEntityImpl(plugin, (EntityItem) nmsEntity);
		}

		if (nmsEntity instanceof EntityBat) {
			return new FakeBatEntityImpl(plugin, (EntityBat) nmsEntity);
		}

		if (nmsEntity instanceof EntityInsentient) {
			return new FakeEquipableEntityImpl(plugin, type, (EntityInsentient) nmsEntity);
		}

		if (nmsEntity instanceof EntityLiving) {
			return new FakeLivingEntityImpl(plugin, type, (EntityLiving) nmsEntity);
		}

		// Reached by entities that match none of the checks above, which get the base wrapper.
		return new FakeEntityImpl(plugin, type, nmsEntity);
	}

	@Override
	public FakeEntity modifyEntity(JavaPlugin plugin, org.bukkit.entity.Entity entity) {
		// Wraps an entity that already exists, with type NOTSET, instead of creating one.
		return new FakeEntityImpl(plugin, FakeEntityType.NOTSET, ((CraftEntity) entity).getHandle());
	}

	@Override
	public FakeEntity modifyEntity(org.bukkit.entity.Entity entity) {
		// Uses the plugin stored by `init`, so this overload fails before `init` has run.
		return new FakeEntityImpl(this.plugin.getOriginal(), FakeEntityType.NOTSET, ((CraftEntity) entity).getHandle());
	}

	@Override
	public void disableBukkitLivingEntityAI(LivingEntity bukkitEntity) {
		Entity nmsEntity = ((CraftEntity) bukkitEntity).getHandle();
		NBTTagCompound tag = nmsEntity.getNBTTag();
		// Create tag if entity doesn't have one
		if (tag == null) {
			tag = new NBTTagCompound();
		}
		nmsEntity.c(tag);
		// Set NoAI to 1 (true)
		tag.setInt("NoAI", 1);
		nmsEntity.f(tag);
	}

	@Override
	public void disableBukkitLivingEntitySound(LivingEntity bukkitEntity) {
		EntityLiving nmsEntity = ((CraftLivingEntity) bukkitEntity).getHandle();
		nmsEntity.b(true);
	}

	@Override
	public void sendBlockBreakAnimationPacket(Collection<Player> players, org.bukkit.block.Block block, int state) {
		// Only the block's integer coordinates are used, and `state` is passed to the packet
		// unchanged.
		BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
		// The position's hash is the animation id, so repeated calls for one block update the same
		// crack animation.
		PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);
		// Every player gets the same packet instance.
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data, BlockFace face) {
		// The packet is first built from the world's block at that position. Then its block is
		// replaced, so the clients see the new material while the world stays unchanged. The
		// `face` argument is not read.
		PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(((CraftWorld) location.getWorld()).getHandle(), new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
		// `fromLegacyData` picks the block variant that matches the legacy data byte for this
		// material.
		packet.block = CraftMagicNumbers.getBlock(newMaterial).fromLegacyData(data);

		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64, BlockFace face) {
		// `BlockPosition` floors the double coordinates, so x = -0.5 maps to -1 and 10.7 to 10.
		BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());

		// A name-based UUID from the texture bytes gives equal texture strings the same profile
		// id.
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);

		profile.getProperties().put("textures", new Property("textures", base64));

		// This tile entity is never placed in a world. It serves only to produce the update packet
		// sent below.
		TileEntitySkull skull = new TileEntitySkull();
		skull.setRotation(getSkullBlockFace(face));
		skull.setSkullType(3);
		skull.a(pos);
		skull.setGameProfile(profile);

		// Goes out before the tile packets, so each player first receives a skull block at that
		// position and then its profile data. The null face is never read.
		sendBlockUpdatePacket(players, location, Material.SKULL, (byte) (1), null);

		// `getUpdatePacket` runs once per player, so each one gets a freshly built packet.
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(skull.getUpdatePacket());
		}
	}

	/**
	 * Maps the sixteen compass points clockwise from north in steps of one, for example EAST to 4
	 * and SOUTH to 8. UP, DOWN, SELF and any other face throw `IllegalArgumentException`, and a
	 * null face throws `NullPointerException` at the switch.
	 */
	private byte getSkullBlockFace(BlockFace rotation) {
		byte nmsRotation = 0;
		switch (rotation) {
		case NORTH:
			nmsRotation = 0;
			break;
		case NORTH_NORTH_EAST:
			nmsRotation = 1;
			break;
		case NORTH_EAST:
			nmsRotation = 2;
			break;
		case EAST_NORTH_EAST:
			nmsRotation = 3;
			break;
		case EAST:
			nmsRotation = 4;
			break;
		case EAST_SOUTH_EAST:
			nmsRotation = 5;
			break;
		case SOUTH_EAST:
			nmsRotation = 6;
			break;
		case SOUTH_SOUTH_EAST:
			nmsRotation = 7;
			break;
		case SOUTH:
			nmsRotation = 8;
			break;
		case SOUTH_SOUTH_WEST:
			nmsRotation = 9;
			break;
		case SOUTH_WEST:
			nmsRotation = 10;
			break;
		case WEST_SOUTH_WEST:
			nmsRotation = 11;
			break;
		case WEST:
			nmsRotation = 12;
			break;
		case WEST_NORTH_WEST:
			nmsRotation = 13;
			break;
		case NORTH_WEST:
			nmsRotation = 14;
			break;
		case NORTH_NORTH_WEST:
			nmsRotation = 15;
			break;
		default:
			throw new IllegalArgumentException("Invalid BlockFace rotation: " + rotation);
		}
		return nmsRotation;
	}

	@Override
	public void sendTablistPacket(Collection<Player> players, String header, String footer) {
		// Each string becomes the text value of a JSON component, which the serializer then
		// parses.
		IChatBaseComponent playerListHeader = IChatBaseComponent.ChatSerializer.a("{\"text\":\"" + header + "\"}");
		IChatBaseComponent playerListFooter = IChatBaseComponent.ChatSerializer.a("{\"text\":\"" + footer + "\"}");

		PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();

		// The packet's no-argument constructor leaves header and footer unset, so fields a and b
		// are written by reflection. A null parse result becomes empty text. If reflection fails,
		// the trace is printed and the packet is sent anyway.
		try {
			Field field = packet.getClass().getDeclaredField("a");
			field.setAccessible(true);
			field.set(packet, playerListHeader == null ? new ChatComponentText("") : playerListHeader);
			field = packet.getClass().getDeclaredField("b");
			field.setAccessible(true);
			field.set(packet, playerListFooter == null ? new ChatComponentText("") : playerListFooter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut) {

		PacketPlayOutTitle packetTimes = new PacketPlayOutTitle(fadeIn, stay, fadeOut);
		// `fromString` can return several components, and only the first is used for each line.
		PacketPlayOutTitle packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, CraftChatMessage.fromString(title)[0]);
		PacketPlayOutTitle packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, CraftChatMessage.fromString(subtitle)[0]);

		// Each player receives title, subtitle and then timing, in that order.
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTitle);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetSubtitle);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTimes);
		}

	}

	@Override
	public void sendActionBarPacket(Collection<Player> players, String message) {
		PacketPlayOutChat packet = new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a("{\"text\"=\"" + message + "\"}"), (byte) 2);

		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public String translateColorCodes(String rawMessage) {
		// Only '&' followed by a valid color or format code is converted. For example, "&aHi"
		// becomes "§aHi", while "&zHi" stays as it is.
		return ChatColor.translateAlternateColorCodes('&', rawMessage);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
		// The payload is 1 for open and 0 for closed.
		byte dataByte = open ? (byte) 1 : (byte) 0;

		for (Player player : players) {

			// The sound reaches the player before the block action packet.
			if (!silent) {
				playCorrectChestSound(player, location, open);
			}

			BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());

			// The block type is read from the real world at the location, so the packet names
			// whatever block actually stands there.
			Block b = CraftMagicNumbers.getBlock(location.getBlock().getType());
			PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position, b, 1, dataByte);

			((CraftPlayer) player).getHandle().playerConnection.sendPacket(blockActionPacket);

		}
	}

	@Override
	public void setBlockFace(org.bukkit.block.Block block, BlockFace face) {
		// Skulls get facing SELF plus a rotation on the state. Other directional blocks get their
		// facing set. Any other block is left unchanged.
		BlockState state = block.getState();
		MaterialData data = state.getData();
		if (data instanceof Skull) {
			((Skull) data).setFacingDirection(BlockFace.SELF);
			if (state instanceof org.bukkit.block.Skull) {
				((org.bukkit.block.Skull) state).setRotation(face);
			}
			state.setData(data);
			state.update();
		} else if (data instanceof Directional) {
			((Directional) data).setFacingDirection(face);
			state.setData(data);
			state.update();
		}
	}

	@Override
	public void setBlockTexture(org.bukkit.block.Block block, String base64) {
		// The type is set first, so that a skull tile entity exists at the position before it is
		// cast and read.
		block.setType(Material.SKULL);
		TileEntitySkull skullTile = (TileEntitySkull) ((CraftWorld) block.getWorld()).getHandle().getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), (String) null);
		profile.getProperties().put("textures", new Property("textures", base64));
		skullTile.setGameProfile(profile);
		// Forcing the update writes the state back even if the block type has changed since the
		// state was taken.
		block.getState().update(true);
	}

	@Override
	public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
		// `items` must hold at least 40 entries: 0 to 35 are storage and 36 to 39 are armor. A
		// shorter array throws `ArrayIndexOutOfBoundsException` before anything is set, and extra
		// entries are ignored.
		ItemStack[] storageContents = new ItemStack[36];
		ItemStack[] armorContents = new ItemStack[4];

		for (int i = 0; i < 36; i++) {
			storageContents[i] = items[i];
		}
		for (int i = 0; i < 4; i++) {
			armorContents[i] = items[36 + i];
		}

		inventory.setContents(storageContents);
		inventory.setArmorContents(armorContents);
	}

	@Override
	public BlockFace getBlockFace(org.bukkit.block.Block block) {
		// NORTH is returned when the block data offers no direction.
		BlockFace face;
		BlockState state = block.getState();
		MaterialData data = state.getData();
		if (data instanceof org.bukkit.block.Skull)
			face = ((org.bukkit.block.Skull) data).getRotation();
		else if (data instanceof Directional) {
			face = ((Directional) data).getFacing();
		} else
			face = BlockFace.NORTH;
		return face;
	}

	@Override
	public ItemStack createTexturedSkullFromUrl(String url) {
		// Both one-argument overloads start from a single skull item with data 3 and delegate to
		// the item overloads.
		ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
		return createTexturedSkullFromUrl(item, url);
	}

	@Override
	public ItemStack createTexturedSkullFromBase64(String base64) {
		ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
		return createTexturedSkullFromBase64(item, base64);
	}

	@Override
	public ItemStack createTexturedSkullFromUrl(ItemStack skull, String url) {
		// A null or empty url returns the item unchanged.
		if (url == null || url.isEmpty()) {
			return skull;
		}
		// The url is embedded as `{textures:{SKIN:{url:"<url>"}}}`, then Base64-encoded with the
		// platform charset and passed on as the texture.
		byte[] encodedData = Base64.getEncoder().encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
		return createTexturedSkullFromBase64(skull, new String(encodedData));
	}

	@Override
	public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
		// An invalid texture string is logged and the item is returned unchanged.
		if (!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
			Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: " + base64);
			return skull;
		}
		SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
		// Same name-based id as the block methods, so one texture produces one profile id
		// everywhere.
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));
		Field profileField = null;
		try {
			// The profile is set by reflection on the meta's runtime class, because `SkullMeta`
			// here only accepts an owner name.
			profileField = skullMeta.getClass().getDeclaredField("profile");
		} catch (NoSuchFieldException | SecurityException ex) {
			ex.printStackTrace();
		}
		profileField.setAccessible(true);
		try {
			profileField.set(skullMeta, profile);
		} catch (IllegalArgumentException | IllegalAccessException ex) {
			ex.printStackTrace();
		}
		// The edited meta must be written back with `setItemMeta` to take effect on the item.
		skull.setItemMeta(skullMeta);
		return skull;
	}

	@Override
	public BlockSounds getBlockSounds(org.bukkit.block.Block block) {
		// Not supported for this version. Every call throws.
		throw new NotImplementedException();
	}

	/**
	 * Only CHEST and ENDER_CHEST play a sound, at volume and pitch 1. Any other block type stays
	 * silent.
	 */
	private static void playCorrectChestSound(Player player, Location location, boolean open) {

		org.bukkit.block.Block block = location.getBlock();

		switch (block.getType()) {
		case ENDER_CHEST:
		case CHEST:
			if (open) {
				player.playSound(location, Sound.CHEST_OPEN, 1f, 1f);
			} else {
				player.playSound(location, Sound.CHEST_CLOSE, 1f, 1f);
			}
			break;
		default:
			break;
		}
	}
}
