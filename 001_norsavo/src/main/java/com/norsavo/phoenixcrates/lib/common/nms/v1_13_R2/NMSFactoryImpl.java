/*
 * Implements the NMSFactory contract against the v1_13_R2 server internals. It wraps players and
 * boss bars, builds server entities behind FakeEntity wrappers, edits real blocks and skull items,
 * and sends block, chest, title, tablist and action bar packets straight to each player's
 * connection. init must run before the packet-listener methods or modifyEntity(Entity), because it
 * stores the plugin and derives the handler name they use. All netty pipeline edits go through
 * modifyPipeline, which runs them on the channel's event loop. The skull methods share one recipe:
 * a GameProfile whose "textures" property holds a base64 string, with the URL variants producing
 * that string themselves.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2;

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
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeBatEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_13_R2.wrappers.PlayerWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;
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
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.ChatComponentText;
import net.minecraft.server.v1_13_R2.Entity;
import net.minecraft.server.v1_13_R2.EntityArmorStand;
import net.minecraft.server.v1_13_R2.EntityBat;
import net.minecraft.server.v1_13_R2.EntityInsentient;
import net.minecraft.server.v1_13_R2.EntityItem;
import net.minecraft.server.v1_13_R2.EntityLiving;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.IChatBaseComponent;
import net.minecraft.server.v1_13_R2.NetworkManager;
import net.minecraft.server.v1_13_R2.PacketPlayOutBlockAction;
import net.minecraft.server.v1_13_R2.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_13_R2.PacketPlayOutBlockChange;
import net.minecraft.server.v1_13_R2.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_13_R2.PacketPlayOutTitle;
import net.minecraft.server.v1_13_R2.PlayerConnection;
import net.minecraft.server.v1_13_R2.TileEntitySkull;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Axis;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.Orientable;
import org.bukkit.block.data.Rotatable;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R2.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_13_R2.util.CraftChatMessage;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class NMSFactoryImpl implements NMSFactory {

	/**
	 * Null until init runs; it becomes the owner of each InboundPacketHandler and, through
	 * getOriginal, of wrappers made by modifyEntity(Entity).
	 */
	private ServerPlugin plugin;
	/**
	 * Name under which the packet handler is registered in every player's pipeline, so inject and
	 * uninject can find the same entry.
	 */
	private String handlerName;

	@Override
	public void init(ServerPlugin plugin) {
		this.plugin = plugin;
		// A plugin named "Phoenix Crates" gives "phoenix_crates_listener": the name is lowercased
		// and spaces become underscores.
		this.handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
	}
	
	@Override
	public PlayerWrapper wrapPlayer(Player player) {
		// The factory passes itself so the wrapper can call back into these methods.
		return new PlayerWrapperImpl(this, player);
	}

	@Override
	public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
		// Constants are mapped by name, so each wrapper enum constant must match a Bukkit BarColor
		// or BarStyle name, or valueOf throws IllegalArgumentException; the bar gets no flags.
		return new BossBarWrapperImpl(this, Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name()), new BarFlag[0]));
	}

	@Override
	public void forceDeleteFile(File file) {
		// The commons-io deleteQuietly call swallows IO failures and reports them only through its
		// ignored boolean result.
		FileDeleteStrategy.FORCE.deleteQuietly(file);
	}
	
	@Override
	public void injectFakeEntityPacketListener(Player player) {
		// The edit is only scheduled here, so the handler may not be in place yet when this method
		// returns.
		this.modifyPipeline(player, (pipeline) -> {
			// Dropping an existing handler first lets repeated injection for the same player
			// succeed, since netty rejects a second handler under a name already in the pipeline.
			ChannelHandler currentListener = pipeline.get(this.handlerName);
			if (currentListener != null) {
				pipeline.remove(this.handlerName);
			}
			
			try {
				// Placing it before "packet_handler" lets it see inbound packets before the server
				// handler does; when that handler is absent netty throws NoSuchElementException
				// and the handler goes to the head instead.
				pipeline.addBefore("packet_handler", this.handlerName, new InboundPacketHandler(this.plugin, player));
			} catch (NoSuchElementException e) {
				pipeline.addFirst(this.handlerName, new InboundPacketHandler(this.plugin, player));
			}
		});
	}

	@Override
	public void uninjectFakeEntityPacketListener(Player player) {
		// Does nothing when no handler with this name is present.
		this.modifyPipeline(player, (pipeline) -> {
			ChannelHandler currentListener = pipeline.get(this.handlerName);
			if (currentListener != null) {
				pipeline.remove(this.handlerName);
			}
		});
	}
	
	/**
	 * Reaches the player's netty channel through the CraftPlayer handle and hands the task to that
	 * channel's event loop, so the pipeline change runs on the same thread as the channel's own
	 * handlers.
	 */
	private void modifyPipeline(final Player player, final Consumer<ChannelPipeline> pipelineModifierTask) {
		final PlayerConnection playerConnection = (((CraftPlayer) player).getHandle()).playerConnection;
		final NetworkManager networkManager = playerConnection.a(); // #a is the getter method named #getNetworkManager
		final Channel channel = networkManager.channel;
		
		channel.eventLoop().execute(() -> {
			// The player may have left between scheduling and running; the task is then skipped.
			if (!player.isOnline()) {
				return;
			}
			
			// Exceptions are printed rather than rethrown because the caller has already returned
			// when the task runs.
			try {
				pipelineModifierTask.accept(channel.pipeline());
			} catch (final Exception e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	public FakeEntity createFakeEntity(JavaPlugin plugin, final FakeEntityType type, final Location location) {
		// Dropped items are built directly as EntityItem at the location's coordinates; every
		// other type goes through CraftWorld.createEntity with the Bukkit entity class of the
		// type.
		final CraftWorld craftWorld = (CraftWorld) location.getWorld();
		Entity nmsEntity = null;

		if (type.equals(FakeEntityType.DROPPED_ITEM)) {
			nmsEntity = new EntityItem(craftWorld.getHandle(), location.getX(), location.getY(), location.getZ());
		} else {
			nmsEntity = craftWorld.createEntity(location, type.toBukkit().getEntityClass());
		}

		// The instanceof chain picks the richest wrapper, so narrower classes must be tested
		// before their parents; an entity matching none of them falls through to the plain
		// FakeEntityImpl.
		if (nmsEntity instanceof EntityArmorStand) {
			return new FakeArmorStandEntityImpl(plugin, (EntityArmorStand) nmsEntity);
		} else if (nmsEntity instanceof EntityItem) {
			return new FakeItemEntityImpl(plugin, (EntityItem) nmsEntity);
		} else if (nmsEntity instanceof EntityBat) {
			return new FakeBatEntityImpl(plugin, (EntityBat) nmsEntity);
		} else if (nmsEntity instanceof EntityInsentient) { // TODO: Implement all Insentients?
			return new FakeEquipableEntityImpl(plugin, type, (EntityInsentient) nmsEntity);
		} else if (nmsEntity instanceof EntityLiving) {
			return new FakeLivingEntityImpl(plugin, type, (EntityLiving) nmsEntity);
		}

		return new FakeEntityImpl(plugin, type, nmsEntity);
	}

	@Override
	public FakeEntity modifyEntity(JavaPlugin plugin, org.bukkit.entity.Entity entity) {
		// An existing Bukkit entity has no FakeEntityType mapping, so it is wrapped around its
		// live handle as NOTSET.
		return new FakeEntityImpl(plugin, FakeEntityType.NOTSET, ((CraftEntity) entity).getHandle());
	}

	@Override
	public FakeEntity modifyEntity(org.bukkit.entity.Entity entity) {
		// Same as the overload above but owned by the plugin stored in init.
		return new FakeEntityImpl(this.plugin.getOriginal(), FakeEntityType.NOTSET,
				((CraftEntity) entity).getHandle());
	}

	@Override
	public void disableBukkitLivingEntityAI(LivingEntity bukkitEntity) {
		bukkitEntity.setAI(false);
	}

	@Override
	public void disableBukkitLivingEntitySound(LivingEntity bukkitEntity) {
		bukkitEntity.setSilent(true);
	}

	@Override
	public void sendBlockBreakAnimationPacket(Collection<Player> players, Block block, int state) {
		BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
		// The position's hash serves as the breaker id, so repeated calls for one block reuse the
		// same id; state is the crack stage sent as-is.
		PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data,
			BlockFace face) {
		// The data byte is not read; orientation comes only from face, applied by block data kind,
		// e.g. NORTH gives a Directional block facing NORTH, an Orientable one axis Z, and a
		// Rotatable one rotation SOUTH.
		CraftBlockData craftData = (CraftBlockData) Bukkit.createBlockData(newMaterial);

		if (craftData instanceof Directional) {
			((Directional) craftData).setFacing(face);
		} else if (craftData instanceof Orientable) {
			((Orientable) craftData).setAxis(convertBlockFaceToAxis(face));
		} else if (craftData instanceof Rotatable) {
			((Rotatable) craftData).setRotation(face.getOppositeFace());
		}

		// Converts the Bukkit block data to the server's IBlockData so it can be placed in the
		// packet.
		IBlockData state = craftData.getState();

		// The packet is built from the real world and its block field is then overwritten, so the
		// listed players see the new block while the world keeps its actual block.
		PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(((CraftWorld) location.getWorld()).getHandle(),
				new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
		packet.block = state;

		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64,
			BlockFace face) {
		BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());

		// The profile UUID is derived from the base64 bytes, so the same texture always yields the
		// same profile id.
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));

		// This tile entity is never placed in a world; it only produces the skull update packet
		// for the position.
		TileEntitySkull skull = new TileEntitySkull();
		skull.setPosition(pos);
		skull.setGameProfile(profile);

		// The block change goes first so the client has a player head at the position before the
		// skull data arrives.
		this.sendBlockUpdatePacket(players, location, Material.PLAYER_HEAD, (byte) 0, face);

		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(skull.getUpdatePacket());
		}
	}

	@Override
	public void sendTablistPacket(Collection<Player> players, String header, String footer) {
		// A null result from either conversion is replaced by an empty text component, so the
		// packet always carries both fields.
		IChatBaseComponent playerListHeader = CraftChatMessage.fromStringOrNull(header);
		IChatBaseComponent playerListFooter = CraftChatMessage.fromStringOrNull(footer);

		PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();

		packet.header = playerListHeader == null ? new ChatComponentText("") : playerListHeader;
		packet.footer = playerListFooter == null ? new ChatComponentText("") : playerListFooter;

		for (Player player : players) {
			// The header and footer are set through the Bukkit API as well as sent as a raw
			// packet.
			player.setPlayerListHeaderFooter(header, footer);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay,
			int fadeOut) {
		// The timing packet is sent before the title and subtitle so the fades apply to them; only
		// the first component from each string conversion is used.
		final PacketPlayOutTitle packetTimes = new PacketPlayOutTitle(fadeIn, stay, fadeOut);
		final PacketPlayOutTitle packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE,
				CraftChatMessage.fromString(title)[0]);
		final PacketPlayOutTitle packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE,
				CraftChatMessage.fromString(subtitle)[0]);
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTimes);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTitle);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetSubtitle);
		}
	}

	@Override
	public void sendActionBarPacket(Collection<Player> players, String message) {
		for (Player player : players) {
			// The message is parsed as legacy section-sign codes, so ampersand codes need
			// translateColorCodes first.
			player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
        }
	}

	@Override
	public String translateColorCodes(String rawMessage) {
		// For example "&aHi" becomes the section-sign form "§aHi"; other characters stay as they
		// are.
		return ChatColor.translateAlternateColorCodes('&', rawMessage);
	}

	// TODO: Implement Shulker (and Trapped Chest) shared states
	@Override
	public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
		// 1 means open and 0 closed, sent as the parameter of block action 1.
		byte dataByte = (byte) (open ? 1 : 0);
		for (Player player : players) {
			if (!silent) {
				// The sound is played only for this player, at the chest location.
				playCorrectChestSound(player, location, open);
			}

			BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
			// The block in the packet comes from the block type currently at the location, so the
			// action is addressed to whatever block the world holds there.
			net.minecraft.server.v1_13_R2.Block nmsBlock = ((CraftBlockData) Bukkit.createBlockData(location.getBlock().getType())).getState()
					.getBlock();
			PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position, nmsBlock, 1, dataByte);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(blockActionPacket);
		}
	}

	@Override
	public void setBlockFace(Block block, BlockFace face) {
		// Applies the same facing rules as sendBlockUpdatePacket but to the real block; block data
		// that is none of the three kinds is left unchanged.
		final BlockData blockData = block.getBlockData();

		if (blockData instanceof Directional) {
			((Directional) blockData).setFacing(face);
			block.setBlockData(blockData);
		} else if (blockData instanceof Orientable) {
			((Orientable) blockData).setAxis(convertBlockFaceToAxis(face));
			block.setBlockData(blockData);
		} else if (blockData instanceof Rotatable) {
			((Rotatable) blockData).setRotation(face.getOppositeFace());
			block.setBlockData(blockData);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBlockTexture(Block block, String base64) {
		// Setting the type first puts a skull tile entity at the position, which the cast below
		// relies on.
		block.setType(Material.PLAYER_HEAD);
		TileEntitySkull skullTile = (TileEntitySkull) ((CraftWorld) block.getWorld()).getHandle()
				.getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));
		skullTile.setGameProfile(profile);
		// Forcing the state update pushes the new profile to the world.
		block.getState().update(true);
	}

	@Override
	public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
		// The array must hold exactly 41 slots: 36 storage, 4 armor and 1 extra.
		Validate.isTrue(items.length == 41, "Expected 41 array size, founded " + items.length);
		ItemStack[] storageContents = new ItemStack[36];
		ItemStack[] armorContents = new ItemStack[4];
		ItemStack[] extraContents = new ItemStack[1];

		// 0-35 = storage
		// 36-39 = armor
		// 40 = extra
		for (int i = 0; i < 36; i++) {
			storageContents[i] = items[i];
		}

		for (int i = 0; i < 4; i++) {
			armorContents[i] = items[36 + i];
		}

		extraContents[0] = items[40];

		inventory.setStorageContents(storageContents);
		inventory.setArmorContents(armorContents);
		inventory.setExtraContents(extraContents);
	}

	@Override
	public BlockFace getBlockFace(Block block) {
		final BlockData blockData = block.getBlockData();
		// A Rotatable's rotation is flipped back, undoing the flip in setBlockFace, so setting and
		// reading a face returns the same face; Orientable and other blocks report NORTH.
		if (blockData instanceof Directional) {
			return ((Directional) blockData).getFacing();
		} else if (blockData instanceof Rotatable) {
			return ((Rotatable) blockData).getRotation().getOppositeFace();
		}

		return BlockFace.NORTH; // Return North by default
	}

	@Override
	public ItemStack createTexturedSkullFromUrl(String url) {
		ItemStack item = new ItemStack(Material.PLAYER_HEAD);
		// Starts from a fresh player head item and delegates to the overload that takes an item.
		return this.createTexturedSkullFromUrl(item, url);
	}

	@Override
	public ItemStack createTexturedSkullFromBase64(String base64) {
		ItemStack item = new ItemStack(Material.PLAYER_HEAD);
		return this.createTexturedSkullFromBase64(item, base64);
	}

	@Override
	public ItemStack createTexturedSkullFromUrl(ItemStack skull, String url) {
		// A null or empty url returns the item unchanged.
		if (url != null && !url.isEmpty()) {
			// The url is wrapped as {textures:{SKIN:{url:"<url>"}}} and base64-encoded using the
			// platform default charset, then handed to the base64 overload.
			final byte[] encodedData = Base64.getEncoder()
					.encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
			return this.createTexturedSkullFromBase64(skull, new String(encodedData));
		}
		return skull;
	}

	@Override
	public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
		// An invalid string is logged with its value and the item comes back unchanged.
		if (!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
			Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: " + base64);
			return skull;
		}
		SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));

		Field profileField = null;
		try {
			// The profile is written by reflection into the field named "profile", which must be
			// declared directly on the runtime class of the meta.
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
		// The edited meta has to be set back for the item to carry the texture.
		skull.setItemMeta(skullMeta);

		return skull;
	}

	@Override
	public BlockSounds getBlockSounds(Block block) {
		throw new NotImplementedException();
	}

	// SUPPORT METHODS

	/**
	 * Play the correct sound for a certain Chest Type, also applicable to
	 * Ender Chest and Shulker Boxes.
	 */
	@SuppressWarnings("deprecation")
	private static void playCorrectChestSound(Player player, Location location, boolean open) {
		Block block = location.getBlock();
		// Plain, ender and shulker chests each get their own open or close sound at volume and
		// pitch 1.0; any other block type plays nothing.
		switch (block.getType()) {
		case CHEST:
			if (open) {
				player.playSound(location, Sound.BLOCK_CHEST_OPEN, 1.0f, 1.0f);
			} else {
				player.playSound(location, Sound.BLOCK_CHEST_CLOSE, 1.0f, 1.0f);
			}
			break;
		case ENDER_CHEST: // Also applies to Ender Chest
			if (open) {
				player.playSound(location, Sound.BLOCK_ENDER_CHEST_OPEN, 1.0f, 1.0f);
			} else {
				player.playSound(location, Sound.BLOCK_ENDER_CHEST_CLOSE, 1.0f, 1.0f);
			}
			break;
		case WHITE_SHULKER_BOX:
		case ORANGE_SHULKER_BOX:
		case MAGENTA_SHULKER_BOX:
		case LIGHT_BLUE_SHULKER_BOX:
		case YELLOW_SHULKER_BOX:
		case LIME_SHULKER_BOX:
		case PINK_SHULKER_BOX:
		case GRAY_SHULKER_BOX:
		case LIGHT_GRAY_SHULKER_BOX:
		case CYAN_SHULKER_BOX:
		case PURPLE_SHULKER_BOX:
		case BLUE_SHULKER_BOX:
		case BROWN_SHULKER_BOX:
		case GREEN_SHULKER_BOX:
		case RED_SHULKER_BOX:
		case BLACK_SHULKER_BOX:
		case SHULKER_BOX:
			if (open) {
				player.playSound(location, Sound.BLOCK_SHULKER_BOX_OPEN, 1.0f, 1.0f);
			} else {
				player.playSound(location, Sound.BLOCK_SHULKER_BOX_CLOSE, 1.0f, 1.0f);
			}
			break;
		default:
			break;
		}

	}

	private static Axis convertBlockFaceToAxis(BlockFace face) {
		// Faces other than the six cardinal ones, such as NORTH_EAST, fall back to axis X.
		switch (face) {
		case NORTH:
		case SOUTH:
			return Axis.Z;
		case EAST:
		case WEST:
			return Axis.X;
		case UP:
		case DOWN:
			return Axis.Y;
		default:
			return Axis.X;
		}
	}

}
