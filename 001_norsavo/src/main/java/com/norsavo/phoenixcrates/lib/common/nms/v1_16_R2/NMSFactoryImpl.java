/*
 * Implements the server-facing factory for one server internals version, turning plugin requests
 * into Netty pipeline edits, raw client packets, block and inventory changes, and textured skull
 * items. init must run first, because it stores the plugin and derives the pipeline handler name
 * that both the inject and uninject methods rely on. Packet methods build one packet and send it
 * to every player in the given collection. Skull and block texturing share one pattern: a
 * GameProfile whose "textures" property holds the base64 value and whose UUID is derived from that
 * value.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2;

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
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeBatEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R2.wrappers.PlayerWrapperImpl;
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
import net.minecraft.server.v1_16_R2.BlockPosition;
import net.minecraft.server.v1_16_R2.ChatComponentText;
import net.minecraft.server.v1_16_R2.Entity;
import net.minecraft.server.v1_16_R2.EntityArmorStand;
import net.minecraft.server.v1_16_R2.EntityBat;
import net.minecraft.server.v1_16_R2.EntityInsentient;
import net.minecraft.server.v1_16_R2.EntityItem;
import net.minecraft.server.v1_16_R2.EntityLiving;
import net.minecraft.server.v1_16_R2.IBlockData;
import net.minecraft.server.v1_16_R2.IChatBaseComponent;
import net.minecraft.server.v1_16_R2.NetworkManager;
import net.minecraft.server.v1_16_R2.PacketPlayOutBlockAction;
import net.minecraft.server.v1_16_R2.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_16_R2.PacketPlayOutBlockChange;
import net.minecraft.server.v1_16_R2.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_16_R2.PacketPlayOutTitle;
import net.minecraft.server.v1_16_R2.PlayerConnection;
import net.minecraft.server.v1_16_R2.TileEntitySkull;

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
import org.bukkit.boss.BarStyle;
import org.bukkit.craftbukkit.libs.org.apache.commons.io.FileDeleteStrategy;
import org.bukkit.craftbukkit.v1_16_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R2.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R2.util.CraftChatMessage;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class NMSFactoryImpl implements NMSFactory {
    /**
     * Set by init; modifyEntity(Entity) and the injected inbound handler both use it.
     */
    private ServerPlugin plugin;
    /**
     * Pipeline handler name, null until init runs; inject and uninject look up and remove the
     * handler by this exact name.
     */
    private String handlerName;

	@Override
	public void init(ServerPlugin plugin) {
		this.plugin = plugin;
		// Lower-cases the plugin name and replaces spaces with underscores, so a plugin named "My
		// Crates" yields "my_crates_listener".
		handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
    }

	@Override
	public PlayerWrapper wrapPlayer(Player player) {
		return new PlayerWrapperImpl(this, player);
	}

	@Override
	public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
		// Maps the wrapper enums to Bukkit enums by constant name; a wrapper constant with no
		// Bukkit counterpart makes valueOf throw IllegalArgumentException.
		return new BossBarWrapperImpl(this, Bukkit.createBossBar(title, BarColor.valueOf(color.name()),
				BarStyle.valueOf(style.name())));
	}

	@Override
	public void forceDeleteFile(File file) {
		// Commons IO's FORCE strategy also deletes directories recursively, and deleteQuietly
		// reports failure by returning false instead of throwing.
		FileDeleteStrategy.FORCE.deleteQuietly(file);
	}

	@Override
	public void injectFakeEntityPacketListener(Player player) {
		modifyPipeline(player, pipeline -> {
			// Any earlier handler with the same name is removed first, because Netty rejects a
			// second handler under a name already in the pipeline, so calling inject twice just
			// replaces the listener.
			ChannelHandler currentListener = pipeline.get(handlerName);
			if (currentListener != null)
				pipeline.remove(handlerName);
			try {
				// Placing the listener before "packet_handler" lets it see inbound packets before
				// the server's own handler processes them.
				pipeline.addBefore("packet_handler", handlerName, new InboundPacketHandler(plugin, player));
			} catch (NoSuchElementException e) {
				// No packet_handler in the pipeline, put the listener at the front instead
				pipeline.addFirst(handlerName, new InboundPacketHandler(plugin, player));
			}
		});
	}

	@Override
	public void uninjectFakeEntityPacketListener(Player player) {
		modifyPipeline(player, pipeline -> {
			ChannelHandler currentListener = pipeline.get(handlerName);
			// Remove the listener only if it is present
			if (currentListener != null)
				pipeline.remove(handlerName);
		});
	}

	/**
	 * Shared by inject and uninject: the channel is read on the calling thread, but the pipeline
	 * change itself is queued onto the channel's event loop.
	 */
	private void modifyPipeline(Player player, Consumer<ChannelPipeline> pipelineModifierTask) {
		PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;
		NetworkManager networkManager = playerConnection.a();
		Channel channel = networkManager.channel;

		// The task runs later on the Netty thread, so the online check happens at execution time;
		// a player who logs out before then is skipped.
		channel.eventLoop().execute(() -> {
			// check if player is online
			if (!player.isOnline())
				return;

			try {
				ChannelPipeline pl = channel.pipeline();
				pipelineModifierTask.accept(pl);
			} catch (Exception e) {
				// Exceptions are printed and swallowed so a failed pipeline edit cannot escape
				// into the event loop.
				e.printStackTrace();
			}
		});
	}

	@Override
	public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
		CraftWorld craftWorld = (CraftWorld) location.getWorld();
		Entity nmsEntity = null;

		// Dropped items are built directly from the coordinates; every other type is created from
		// the Bukkit entity class of the mapped type. Neither branch adds the entity to the world
		// here.
		if (type.equals(FakeEntityType.DROPPED_ITEM)) {
			nmsEntity = new EntityItem(craftWorld.getHandle(), location.getX(), location.getY(), location.getZ());
		} else {
			nmsEntity = craftWorld.createEntity(location, type.toBukkit().getEntityClass());
		}
 
        // Order matters: armor stands are living entities and bats are insentient, so the narrower
        // checks must come before the EntityInsentient and EntityLiving branches or they would get
        // the more generic wrapper.
        if (nmsEntity instanceof EntityArmorStand) {
            return new FakeArmorStandEntityImpl(plugin, (EntityArmorStand) nmsEntity);
        } else if (nmsEntity instanceof EntityItem) {
            return new FakeItemEntityImpl(plugin, (EntityItem) nmsEntity);
        } else if (nmsEntity instanceof EntityBat) {
            return new FakeBatEntityImpl(plugin, (EntityBat) nmsEntity);
        } else if (nmsEntity instanceof EntityInsentient) {
            return new FakeEquipableEntityImpl(plugin, type, (EntityInsentient) nmsEntity);
        } else if (nmsEntity instanceof EntityLiving) {
            return new FakeLivingEntityImpl(plugin, type, (EntityLiving) nmsEntity);
        } else {
            return new FakeEntityImpl(plugin, type, nmsEntity);
        }
    }

    @Override
	public FakeEntity modifyEntity(JavaPlugin plugin, org.bukkit.entity.Entity entity) {
		// Wraps an entity that already exists, with type NOTSET because the Bukkit entity carries
		// no FakeEntityType.
		return new FakeEntityImpl(plugin, FakeEntityType.NOTSET, ((CraftEntity)entity).getHandle());
	}
	
	@Override
	public FakeEntity modifyEntity(org.bukkit.entity.Entity entity) {
		// Same as the overload above, but uses the plugin stored by init, so it depends on init
		// having run.
		return new FakeEntityImpl(plugin.getOriginal(), FakeEntityType.NOTSET, ((CraftEntity)entity).getHandle());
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
		// Create a block position
		BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());

		// Create a block break animation packet
		PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);

		// Send the packet to all players
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data,
			BlockFace face) {
		// Only the material and face shape the block state sent; the client-side block changes,
		// while the server's world is left untouched.
		CraftBlockData craftData = (CraftBlockData) Bukkit.createBlockData(newMaterial);

		// Set the block direction
		if (craftData instanceof Directional) {
			((Directional) craftData).setFacing(face);
		} else if (craftData instanceof Orientable) {			
			((Orientable) craftData).setAxis(convertBlockFaceToAxis(face));
		} else if (craftData instanceof Rotatable) {
			((Rotatable) craftData).setRotation(face.getOppositeFace());
		}

		//Create IBlockData from block data
		IBlockData state = craftData.getState();
		
		// Create a block change packet
		PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()), state);

		// Send the packet to all players
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64, BlockFace face) {
		// Create a block position
		BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());

		// Deriving the UUID from the base64 bytes gives the same texture the same profile UUID on
		// every call.
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));

		// Create a tile entity skull
		TileEntitySkull skull = new TileEntitySkull();
		skull.setPosition(pos);
		skull.setGameProfile(profile);
		
		// The block change goes out first, so the client has a player head at the position before
		// the tile data with the texture arrives.
		sendBlockUpdatePacket(players, location, Material.PLAYER_HEAD, (byte) 0, face);

		for (Player player : players)
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(skull.getUpdatePacket());
	}
	
	@Override
	public void sendTablistPacket(Collection<Player> players, String header, String footer) {
		Object playerListHeader = CraftChatMessage.fromStringOrNull(header, true);
		Object playerListFooter = CraftChatMessage.fromStringOrNull(footer, true);

		// Create a packet to send to the tab list
		PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();
		// Null conversion results are replaced by empty text, so the packet never carries a null
		// header or footer.
		packet.header = playerListHeader == null ? new ChatComponentText("") : (IChatBaseComponent) playerListHeader;
		packet.footer = playerListFooter == null ? new ChatComponentText("") : (IChatBaseComponent) playerListFooter;

		// Send the packet to all players
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@Override
	public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		// Create a packet to send to the player
		PacketPlayOutTitle packetTimes = new PacketPlayOutTitle(fadeIn, stay, fadeOut);
		// Only the first component of each converted string is used. The timing packet is sent
		// before the title and subtitle for each player.
		PacketPlayOutTitle packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE,
				CraftChatMessage.fromString(title)[0]);
		PacketPlayOutTitle packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE,
				CraftChatMessage.fromString(subtitle)[0]);

		// Send the packet to all players
		for (Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTimes);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTitle);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetSubtitle);
		}
	}

	@Override
	public void sendActionBarPacket(Collection<Player> players, String message) {
		// Send the packet to all players
		for (Player player : players) {
			// Goes through the Spigot chat API rather than a raw packet; fromLegacyText turns
			// section-sign color codes into components.
			player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
		}
	}

	/**
	 * Handles two formats: "&#RRGGBB" becomes a hex color, then the remaining "&" codes are
	 * translated by Bungee. For "&#FF0000Hi", index 0 matches, substring(1, 8) is "#FF0000", i
	 * jumps to 7 and the loop's increment continues at 'H'.
	 */
	@Override
	public String translateColorCodes(String rawMessage) {
		StringBuilder translatedMessage = new StringBuilder(rawMessage.length());
		int length = rawMessage.length();
		for (int i = 0; i < length; i++) {
			// The check i + 7 < length guarantees that characters i+1 through i+7 exist, which
			// both isHexColorCode and the substring rely on; a shorter or non-hex tail is copied
			// as is.
			if (rawMessage.charAt(i) == '&' && i + 7 < length && rawMessage.charAt(i + 1) == '#' && isHexColorCode(rawMessage, i + 2)) {
				translatedMessage.append(ChatColor.of(rawMessage.substring(i + 1, i + 8)));
				i += 7;
			} else {
				translatedMessage.append(rawMessage.charAt(i));
			}
		}
		return ChatColor.translateAlternateColorCodes('&', translatedMessage.toString());
	}

	/**
	 * Checks exactly six characters from start and does no bounds check of its own, so the caller
	 * must ensure they exist.
	 */
	private static boolean isHexColorCode(String str, int start) {
		for (int i = start; i < start + 6; i++) {
			if (!isHexChar(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isHexChar(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	@Override
	public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
		// The block action parameter is 1 for open and 0 for closed, sent with action id 1.
		byte dataByte = open ? (byte) 1 : (byte) 0;

		for (Player player : players) {
			// The sound is played per player and only to that player, chosen by the current block
			// type at the location.
			if (!silent)
				playCorrectChestSound(player, location, open);

			// Create the packet
			BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
			// The NMS block is rebuilt from the world block's current type for each player, so the
			// packet targets whatever container is actually there.
			net.minecraft.server.v1_16_R2.Block nmsBlock = ((CraftBlockData) Bukkit.createBlockData(location.getBlock().getType())).getState().getBlock();
			PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position, nmsBlock, 1, dataByte);
			
			//Send packet to player
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(blockActionPacket);
		}
	}

	@Override
	public void setBlockFace(Block block, BlockFace direction) {
		BlockData blockData = block.getBlockData();

		// Set the block direction
		if (blockData instanceof Directional) {
			((Directional) blockData).setFacing(direction);
			block.setBlockData(blockData);
		} else if (blockData instanceof Orientable) {
			((Orientable) blockData).setAxis(convertBlockFaceToAxis(direction));
			block.setBlockData(blockData);
		} else if (blockData instanceof Rotatable) {
			((Rotatable) blockData).setRotation(direction.getOppositeFace());
			block.setBlockData(blockData);
		}
	}

	@Override
	public void setBlockTexture(Block block, String base64) {
		// The type is set first so that a skull tile entity exists at the position when it is
		// fetched and cast below.
		block.setType(Material.PLAYER_HEAD);

		TileEntitySkull skullTile = (TileEntitySkull) (Object) ((CraftWorld) block.getWorld()).getHandle()
		.getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));
				
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));
		skullTile.setGameProfile(profile);
		// The forced state update pushes the changed skull to clients after the profile has been
		// set on the tile entity.
		block.getState().update(true);
	}

	@Override
	public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
		// The array must hold exactly 41 items; any other length fails the check before the
		// inventory is touched.
		Validate.isTrue(items.length == 41, "Expected 41 array size, founded " + items.length);
		
		ItemStack[] storageContents = new ItemStack[36];
		ItemStack[] armorContents = new ItemStack[4];
		ItemStack[] extraContents = new ItemStack[1];

		// Slots 0 to 35 are main storage, 36 to 39 are armor, and 40 is the single extra
		// (off-hand) slot.
		for (int i = 0; i < 36; i++) {
			storageContents[i] = items[i];
		}
		for (int i = 0; i < 4; i++) {
			armorContents[i] = items[36 + i];
		}
		extraContents[0] = items[40];
		
		inventory.setStorageContents(storageContents);;
		inventory.setArmorContents(armorContents);
		inventory.setExtraContents(extraContents);
	}
	
	@Override
	public BlockFace getBlockFace(Block block) {
		// Only Directional and Rotatable data are read; Orientable blocks and blocks without a
		// direction all report NORTH.
		BlockData blockData = block.getBlockData();

		// Get the block direction
		if (blockData instanceof Directional) {
			return ((Directional) blockData).getFacing();
		} else if (blockData instanceof Rotatable) {
			return ((Rotatable) blockData).getRotation().getOppositeFace();
		}
		return BlockFace.NORTH;
	}
	
	@Override
	public ItemStack createTexturedSkullFromUrl(String url) {
		ItemStack item = new ItemStack(Material.PLAYER_HEAD);
		return createTexturedSkullFromUrl(item, url);
	}
	
	@Override
	public ItemStack createTexturedSkullFromBase64(String base64) {
		ItemStack item = new ItemStack(Material.PLAYER_HEAD);
		return createTexturedSkullFromBase64(item, base64);
	}

	@Override
	public ItemStack createTexturedSkullFromUrl(ItemStack skull, String url) {
		// A null or empty URL returns the given item unchanged.
		if (url == null || url.isEmpty())
			return skull;

		// Wraps the URL in a textures document and base64-encodes it, so a URL U becomes the
		// encoding of {textures:{SKIN:{url:"U"}}}, then reuses the base64 path.
		byte[] encodedData = Base64.getEncoder()
				.encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
		String base64 = new String(encodedData);

		return createTexturedSkullFromBase64(skull, base64);
	}

	@Override
	public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
		// A value that fails the project's Base64 check is logged and the item is returned
		// unchanged.
		if (!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
			Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: " + base64);
			return skull;
		}

		// The Bukkit SkullMeta API has no setter that takes a GameProfile, so the meta's "profile"
		// field is written through reflection.
		SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));

		Field profileField = null;

		try {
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
		// getItemMeta hands out a copy, so the edited meta must be written back for the texture to
		// reach the item.
		skull.setItemMeta(skullMeta);
		return skull;
	}

	@Override
	public BlockSounds getBlockSounds(Block block) {
		throw new NotImplementedException();
	}
    
    /**
     * Picks the open or close sound for chests, ender chests and every shulker box colour, at
     * volume and pitch 1; any other block type plays nothing.
     */
    private static void playCorrectChestSound(Player player, Location location, boolean open) {
		Block block = location.getBlock();
		switch (block.getType()) {
			case CHEST:
				if (open)
					player.playSound(location, Sound.BLOCK_CHEST_OPEN, 1, 1);
				else
					player.playSound(location, Sound.BLOCK_CHEST_CLOSE, 1, 1);
				break;
			case ENDER_CHEST:
				if (open)
					player.playSound(location, Sound.BLOCK_ENDER_CHEST_OPEN, 1, 1);
				else
					player.playSound(location, Sound.BLOCK_ENDER_CHEST_CLOSE, 1, 1);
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
				if (open)
					player.playSound(location, Sound.BLOCK_SHULKER_BOX_OPEN, 1, 1);
				else
					player.playSound(location, Sound.BLOCK_SHULKER_BOX_CLOSE, 1, 1);
				break;
			default:
				break;
		}
	}

	/**
	 * Turns a face into the axis it lies along, so NORTH and SOUTH both give Z. Faces that are not
	 * cardinal or vertical, such as NORTH_EAST, fall back to X.
	 */
	private static Axis convertBlockFaceToAxis(BlockFace face) {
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
