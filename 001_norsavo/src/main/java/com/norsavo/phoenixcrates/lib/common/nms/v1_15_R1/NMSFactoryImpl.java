/*
 * Adapts the NMSFactory contract to v1_15_R1 server internals: it wraps players and boss bars,
 * builds fake entities from server entity classes, and sends block, skull, title, tablist and
 * chest packets straight to each given player's connection. init must run first, because it stores
 * the plugin and derives the netty handler name that injection and removal share, and the
 * no-plugin modifyEntity overload reads the stored plugin. Pipeline edits are queued onto each
 * player's channel event loop through modifyPipeline. Block facing and skull textures each have a
 * packet-only path, seen just by the listed players, and a path that changes the real block.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1;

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
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeBatEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_15_R1.wrappers.PlayerWrapperImpl;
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
import net.minecraft.server.v1_15_R1.BlockPosition;
import net.minecraft.server.v1_15_R1.ChatComponentText;
import net.minecraft.server.v1_15_R1.Entity;
import net.minecraft.server.v1_15_R1.EntityArmorStand;
import net.minecraft.server.v1_15_R1.EntityBat;
import net.minecraft.server.v1_15_R1.EntityInsentient;
import net.minecraft.server.v1_15_R1.EntityItem;
import net.minecraft.server.v1_15_R1.EntityLiving;
import net.minecraft.server.v1_15_R1.IBlockData;
import net.minecraft.server.v1_15_R1.IChatBaseComponent;
import net.minecraft.server.v1_15_R1.NetworkManager;
import net.minecraft.server.v1_15_R1.Packet;
import net.minecraft.server.v1_15_R1.PacketPlayOutBlockAction;
import net.minecraft.server.v1_15_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_15_R1.PacketPlayOutBlockChange;
import net.minecraft.server.v1_15_R1.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_15_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_15_R1.PlayerConnection;
import net.minecraft.server.v1_15_R1.TileEntitySkull;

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
import org.bukkit.craftbukkit.libs.org.apache.commons.io.FileDeleteStrategy;
import org.bukkit.craftbukkit.v1_15_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_15_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_15_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_15_R1.util.CraftChatMessage;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("all")
public class NMSFactoryImpl implements NMSFactory {

	/**
	 * Set by init; until then the no-plugin modifyEntity and the packet handlers built during
	 * injection would receive null.
	 */
	private ServerPlugin plugin;
	/**
	 * Pipeline name shared by inject and uninject, so removal finds the handler that injection
	 * added.
	 */
	private String handlerName;
	
	@Override
	public void init(ServerPlugin plugin) {
		// Example: a plugin named "My Plugin" gives the handler name "my_plugin_listener", with
		// spaces turned into underscores after lowercasing.
		this.plugin = plugin;
		this.handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
	}
	
	@Override
	public PlayerWrapper wrapPlayer(Player player) {
		return new PlayerWrapperImpl(this, player);
	}
	
	@Override
	public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
		// The wrapper enums are mapped by constant name, so each BarColorWrapper and
		// BarStyleWrapper constant must share its name with a Bukkit BarColor or BarStyle, or
		// valueOf throws IllegalArgumentException. The bar starts with no flags.
		return new BossBarWrapperImpl(this, Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name()), new BarFlag[] {}));
	}
	
	@Override
	public void forceDeleteFile(File file) {
		// The FORCE strategy also deletes non-empty directories, and deleteQuietly reports failure
		// by returning false instead of throwing, so a failed delete goes unnoticed here.
		FileDeleteStrategy.FORCE.deleteQuietly(file);
	}
	
	@Override
	public void injectFakeEntityPacketListener(Player player) {
		modifyPipeline(player, pipeline -> {
			// Any handler already under this name is removed first, because netty refuses to add a
			// second handler with a name already in the pipeline. This makes repeated injection
			// for the same player replace the old handler instead of failing.
			ChannelHandler currentListener = pipeline.get(handlerName);
			if(currentListener != null)
				pipeline.remove(handlerName);
			try {
				// The handler sits before "packet_handler" so it sees inbound packets before the
				// server's own handler. If that handler is absent, netty throws
				// NoSuchElementException and the handler goes to the front of the pipeline
				// instead.
				pipeline.addBefore("packet_handler", handlerName, new InboundPacketHandler(plugin, player));
			} catch(NoSuchElementException e) {
				pipeline.addFirst(handlerName, new InboundPacketHandler(plugin, player));
			}
		});
	}

	@Override
	public void uninjectFakeEntityPacketListener(Player player) {
		modifyPipeline(player, pipeline -> {
			// A player who was never injected has no handler under this name, so removal is
			// skipped instead of failing.
			ChannelHandler currentListener = pipeline.get(handlerName);
			if(currentListener != null)
				pipeline.remove(handlerName);
		});
	}
	
	@SuppressWarnings("unchecked")
	private void modifyPipeline(Player player, java.util.function.Consumer<ChannelPipeline> pipelineModifierTask) {
		PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;
		NetworkManager networkManager = playerConnection.a();
		Channel channel = networkManager.channel;
		
		// The change runs later on the channel's own event loop thread, not on the caller's
		// thread, so callers must not expect the pipeline to be changed once this method returns.
		channel.eventLoop().execute(() -> {
			// By the time the task runs the player may have disconnected; the edit is then
			// dropped.
			if(!player.isOnline()) {
				return;
			}
			
			try
			{
				pipelineModifierTask.accept(channel.pipeline());
			}
			catch(Exception e)
			{
				// Failures are only printed, never rethrown, so inject and uninject cannot tell
				// the caller that the edit failed.
				e.printStackTrace();
			}
		});
	}
	
	@Override
	public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
		CraftWorld craftWorld = (CraftWorld) location.getWorld();
		net.minecraft.server.v1_15_R1.Entity nmsEntity = null;
		
		// Dropped items are built directly from the location's coordinates; every other type is
		// created through CraftWorld from the Bukkit entity class that the type maps to.
		if(type.equals(FakeEntityType.DROPPED_ITEM)) {
			nmsEntity = new EntityItem(craftWorld.getHandle(), location.getX(), location.getY(), location.getZ());
		} else {
			nmsEntity = craftWorld.createEntity(location, type.toBukkit().getEntityClass());
		}
		
		// The checks go from most specific to least specific: armor stands and bats are also
		// living entities, and bats are also insentient, so moving the EntityLiving check up would
		// wrap them in the generic living implementation. Anything that matches no check gets the
		// plain FakeEntityImpl.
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
		
		return new FakeEntityImpl(plugin, type, nmsEntity);
	}

	@Override
	public FakeEntity modifyEntity(JavaPlugin plugin, org.bukkit.entity.Entity entity) {
		// Wraps an existing world entity, not a new one, so its type is recorded as NOTSET and
		// only the generic implementation is used, whatever the entity really is.
		return new FakeEntityImpl(plugin, FakeEntityType.NOTSET, (Entity) ((CraftEntity) entity).getHandle());
	}
	
	@Override
	public FakeEntity modifyEntity(org.bukkit.entity.Entity entity) {
		// Same as the overload above, but uses the plugin stored by init.
		return new FakeEntityImpl(this.plugin.getOriginal(), FakeEntityType.NOTSET, (Entity) ((CraftEntity) entity).getHandle());
	}
	
	@Override
	public void disableBukkitLivingEntityAI(LivingEntity bukkitEntity){
		bukkitEntity.setAI(false);
	}
	
	@Override
	public void disableBukkitLivingEntitySound(LivingEntity bukkitEntity) {
		bukkitEntity.setSilent(true);
	}
	
	@Override
	public void sendBlockBreakAnimationPacket(Collection<Player> players, Block block, int state) {
		BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
		// The id passed to the packet comes from the block position's hash, so repeated calls for
		// the same block reuse one id and update a single crack animation instead of stacking new
		// ones.
		PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);
		for(Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data, BlockFace face) {
		// Only the client view changes; the world block stays as it is. The data byte is not read
		// here: orientation comes from the face alone, in the same Directional, Orientable,
		// Rotatable order as setBlockFace.
		CraftBlockData craftData = (CraftBlockData) Bukkit.createBlockData(newMaterial);
		if(craftData instanceof Directional) {
			((Directional) craftData).setFacing(face);
		} else if(craftData instanceof Orientable) {
			((Orientable) craftData).setAxis(convertBlockFaceToAxis(face));
		} else if(craftData instanceof Rotatable) {
			((Rotatable) craftData).setRotation(face.getOppositeFace());
		}
		
		IBlockData state = craftData.getState();
	    PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(((CraftWorld) location.getWorld()).getHandle(), 
	    		new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
	    // The packet is built from the world at that position, and then its block state is
	    // overwritten, so players see the new material instead of the real block.
	    packet.block = state;
		for(Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}
	
	@Override
	public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64, BlockFace face) {
		BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());
		// The UUID is name-based on the texture string, so the same base64 always gives the same
		// profile id.
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));
		// The skull tile entity is never placed in the world; it exists only to produce the tile
		// update packet for this position.
		TileEntitySkull skull = new TileEntitySkull();
		skull.setPosition(pos);
        skull.setGameProfile(profile);
        
        // The head block change is sent before the tile data, so the client already has a head at
        // the position when the texture update arrives. The data byte 0 passed along is not read
        // by sendBlockUpdatePacket.
        sendBlockUpdatePacket(players, location, Material.PLAYER_HEAD, (byte) 0, face);
		for(Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(skull.getUpdatePacket());
		}
	}
	
	@Override
	public void sendTablistPacket(Collection<Player> players, String header, String footer) {
		Object playerListHeader = CraftChatMessage.fromStringOrNull(header, true);
		Object playerListFooter = CraftChatMessage.fromStringOrNull(footer, true);
		PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();

		// When the header or footer converts to null, an empty text component is sent instead, so
		// the packet never carries a null field.
		packet.header = (IChatBaseComponent) (playerListHeader == null ? new ChatComponentText("") : playerListHeader);
		packet.footer = (IChatBaseComponent) (playerListFooter == null ? new ChatComponentText("") : playerListFooter);
		for(Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
		}
	}
	
	@Override
	public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		PacketPlayOutTitle packetTimes = new PacketPlayOutTitle(fadeIn, stay, fadeOut);
		// fromString can yield several components; only the first is sent, for both title and
		// subtitle.
		PacketPlayOutTitle packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, (IChatBaseComponent) CraftChatMessage.fromString(title)[0]);
		PacketPlayOutTitle packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, (IChatBaseComponent) CraftChatMessage.fromString(subtitle)[0]);
		// Each player gets the timing packet first, then the title, then the subtitle.
		for(Player player : players) {
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTimes);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTitle);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetSubtitle);
		}
	}
	
	@Override
	public void sendActionBarPacket(Collection<Player> players, String message) {
		for(Player player : players) {
			// Uses the Spigot chat API instead of a raw packet; legacy color codes in the message
			// become formatted components.
			player.spigot().sendMessage(net.md_5.bungee.api.ChatMessageType.ACTION_BAR, net.md_5.bungee.api.chat.TextComponent.fromLegacyText(message));
		}
	}
	
	@Override
	public String translateColorCodes(String rawMessage) {
		// Example: "&aHello" becomes "Hello" with the section-sign green code in front; text with
		// no valid code after '&' is left as is.
		return ChatColor.translateAlternateColorCodes('&', rawMessage);
	}
	
	@Override
	public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
		// The block action is sent with type 1 and a parameter of 1 for open or 0 for closed.
		byte dataByte = open ? (byte) 1 : (byte) 0;
		for(Player player : players) {
			if(!silent) {
				// The sound plays before the packet is sent, and only when not silent. Only
				// chests, ender chests and shulker boxes have a sound here.
				playCorrectChestSound(player, location, open);
			}
			BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
			// The block in the packet comes from the real block type at the location, so the
			// action matches whatever container is actually there.
			net.minecraft.server.v1_15_R1.Block nmsBlock = ((CraftBlockData) Bukkit.createBlockData(location.getBlock().getType())).getState().getBlock();
			PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position , nmsBlock, 1, dataByte);
			((CraftPlayer) player).getHandle().playerConnection.sendPacket(blockActionPacket);
		}
	}
	
	@Override
	public void setBlockFace(Block block, BlockFace face) {
		BlockData blockData = block.getBlockData();
		if(blockData instanceof Directional) {
			((Directional) blockData).setFacing(face);
			// Each branch writes the data back, because changes to BlockData only take effect
			// through setBlockData. Blocks that are not Directional, Orientable or Rotatable are
			// left unchanged.
			block.setBlockData(blockData);
		} else if(blockData instanceof Orientable) {
			((Orientable) blockData).setAxis(convertBlockFaceToAxis(face));
			block.setBlockData(blockData);
		} else if(blockData instanceof Rotatable) {
			((Rotatable) blockData).setRotation(face.getOppositeFace());
			block.setBlockData(blockData);
		}
	}
	
	@Override
	public void setBlockTexture(Block block, String base64) {
		// Setting the type first creates the skull tile entity that the next lookup casts.
		block.setType(Material.PLAYER_HEAD);
		TileEntitySkull skullTile = (TileEntitySkull) ((CraftWorld) block.getWorld()).getHandle().getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));
		skullTile.setGameProfile(profile);
		// The forced update applies the changed tile to the world.
		block.getState().update(true);
	}

	@Override
	public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
		// Example: index 38 goes to armorContents[2] and index 40 to the off-hand slot; any other
		// length fails the check before the inventory is touched.
		Validate.isTrue(items.length == 41, "Expected 41 array size, founded " + items.length);
		
		// Layout: 36 storage slots, then 4 armor slots, then the off-hand slot
		ItemStack[] storageContents = new ItemStack[36];
		ItemStack[] armorContents = new ItemStack[4];
		ItemStack[] extraContents = new ItemStack[1];
		for(int i =  0; i < 36; ++i) {
			storageContents[i] = items[i];
		}
		
		for(int i =  0; i < 4; ++i) {
			armorContents[i] = items[i + 36];
		}
		
		extraContents[0] = items[40];
		
		inventory.setStorageContents(storageContents);
		inventory.setArmorContents(armorContents);
		inventory.setExtraContents(extraContents);
	}
	
	@Override
	public BlockFace getBlockFace(Block block) {
		BlockData blockData = block.getBlockData();
		if(blockData instanceof Directional) {
			return ((Directional) blockData).getFacing();
		} else if(blockData instanceof Rotatable) {
			// Orientable blocks have no branch here and fall through to NORTH, like blocks with no
			// orientation at all.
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
		if(url == null || url.isEmpty()) {
			return skull;
		}
		
		// Example: the url "u" is wrapped as {textures:{SKIN:{url:"u"}}} and then base64-encoded,
		// and that string is used as the skull texture value. A null or empty url returns the
		// skull unchanged.
		byte[] encodedData = Base64.getEncoder().encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
		
		return createTexturedSkullFromBase64(skull, new String(encodedData));
	}
	
	@Override
	public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
		// If the base64 is invalid, a warning is logged and the item is returned untouched.
		if(!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
			Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: " + base64);
			return skull;
		}
		
		SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
		GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
		profile.getProperties().put("textures", new Property("textures", base64));
        Field profileField = null;
        try {
            // The profile is written by reflection into the "profile" field declared on the meta's
            // runtime class.
            profileField = skullMeta.getClass().getDeclaredField("profile");
        } catch(NoSuchFieldException ex) {
            ex.printStackTrace();
        } catch(SecurityException ex) {
            ex.printStackTrace();
        }
        profileField.setAccessible(true);
        try {
            profileField.set(skullMeta, profile);
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch(IllegalAccessException ex) {
            ex.printStackTrace();
        }

        // getItemMeta returns a copy, so the changed meta only reaches the item once it is set
        // back here.
        skull.setItemMeta(skullMeta);
        return skull;
	}

	@Override
	public BlockSounds getBlockSounds(Block block) {
		throw new NotImplementedException();
	}
	
	private static void playCorrectChestSound(Player player, Location location, boolean open) {
	    Block block = location.getBlock();
	    // Any other block type plays no sound.
	    switch(block.getType()) {
	    case CHEST:
	        if(open) {
	        	player.playSound(location, Sound.BLOCK_CHEST_OPEN, 1.0F, 1.0F);
	        } else {
	        	player.playSound(location, Sound.BLOCK_CHEST_CLOSE, 1.0F, 1.0F);
	        }
	        break;
	    case ENDER_CHEST:
	        if(open) {
	        	player.playSound(location, Sound.BLOCK_ENDER_CHEST_OPEN, 1.0F, 1.0F);
	        }
	        else {
	        	player.playSound(location, Sound.BLOCK_ENDER_CHEST_CLOSE, 1.0F, 1.0F);
	        }
	        break;
	    case BLACK_SHULKER_BOX:
    	case BLUE_SHULKER_BOX:
	    case BROWN_SHULKER_BOX:
	    case CYAN_SHULKER_BOX:
	    case GRAY_SHULKER_BOX:
	    case GREEN_SHULKER_BOX:
	    case LIGHT_BLUE_SHULKER_BOX:
	    case LIGHT_GRAY_SHULKER_BOX:
	    case LIME_SHULKER_BOX:
	    case MAGENTA_SHULKER_BOX:
	    case ORANGE_SHULKER_BOX:
	    case PINK_SHULKER_BOX:
	    case PURPLE_SHULKER_BOX:
	    case RED_SHULKER_BOX:
	    case YELLOW_SHULKER_BOX:
	    case WHITE_SHULKER_BOX:
	    case SHULKER_BOX:
	        if(open) {
	        	player.playSound(location, Sound.BLOCK_SHULKER_BOX_OPEN, 1.0F, 1.0F);
	        } else {
	        	player.playSound(location, Sound.BLOCK_SHULKER_BOX_CLOSE, 1.0F, 1.0F);
	        }
	        break;
	    default:
	        break;
	    }
	}
	
	private static Axis convertBlockFaceToAxis(BlockFace face) {
		// Example: NORTH and SOUTH give Z, EAST and WEST give X, UP and DOWN give Y. Any other
		// face, such as NORTH_EAST, falls back to X.
		switch(face) {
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
