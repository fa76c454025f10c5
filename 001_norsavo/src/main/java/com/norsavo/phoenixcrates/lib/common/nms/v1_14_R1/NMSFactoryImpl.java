/*
 * Implements the plugin's version-specific server hooks against the 1.14 server internals, mostly
 * by building raw packets and sending them to each listed player's connection, so that blocks,
 * chests, titles, tab lists and entities change only on those clients. `init` must run first,
 * because the stored plugin and handler name are read by the packet-listener methods and by the
 * one-argument `modifyEntity`. Listener injection and removal are queued onto each player's
 * network event loop and run there later. Block-facing helpers, skull texturing and inventory
 * filling act directly on the live world or items instead.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1;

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
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeBatEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_14_R1.wrappers.PlayerWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelPipeline;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.server.v1_14_R1.BlockPosition;
import net.minecraft.server.v1_14_R1.ChatComponentText;
import net.minecraft.server.v1_14_R1.Entity;
import net.minecraft.server.v1_14_R1.EntityArmorStand;
import net.minecraft.server.v1_14_R1.EntityBat;
import net.minecraft.server.v1_14_R1.EntityInsentient;
import net.minecraft.server.v1_14_R1.EntityItem;
import net.minecraft.server.v1_14_R1.EntityLiving;
import net.minecraft.server.v1_14_R1.EntityPlayer;
import net.minecraft.server.v1_14_R1.IBlockData;
import net.minecraft.server.v1_14_R1.IChatBaseComponent;
import net.minecraft.server.v1_14_R1.NetworkManager;
import net.minecraft.server.v1_14_R1.PacketPlayOutBlockAction;
import net.minecraft.server.v1_14_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_14_R1.PacketPlayOutBlockChange;
import net.minecraft.server.v1_14_R1.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_14_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_14_R1.PlayerConnection;
import net.minecraft.server.v1_14_R1.TileEntitySkull;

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
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_14_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_14_R1.util.CraftChatMessage;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class NMSFactoryImpl implements NMSFactory {

    /**
     * Set by init and handed to every InboundPacketHandler, and used for the plugin instance in
     * the one-argument modifyEntity.
     */
    private ServerPlugin plugin;
    /**
     * Netty pipeline name for the injected handler, derived in init; for example a plugin named
     * "My Plugin" gives "my_plugin_listener".
     */
    private String handlerName;

    @Override
    public void init(ServerPlugin plugin) {
        this.plugin = plugin;
        this.handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
    }

    @Override
    public PlayerWrapper wrapPlayer(Player player) {
        return new PlayerWrapperImpl(this, player);
    }

    @Override
    public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
        // Maps the wrapper enums to the Bukkit enums by constant name, so both must share names;
        // valueOf throws IllegalArgumentException on a mismatch. The bar is created with no flags.
        return new BossBarWrapperImpl(this, Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name()), new BarFlag[0]));
    }

    @Override
    public void forceDeleteFile(File file) {
        // The FORCE strategy also removes a directory with its contents; the quiet variant returns
        // a boolean that is dropped here, so a failed delete is not reported to the caller.
        FileDeleteStrategy.FORCE.deleteQuietly(file);
    }

    @Override
    public void injectFakeEntityPacketListener(Player player) {
        // The change runs later on the channel's event loop, so this method returns before the
        // handler is in place.
        this.modifyPipeline(player, pipeline -> {
            ChannelHandler currentListener = pipeline.get(handlerName);

            // Netty rejects a second handler under an existing name, so a stale handler from an
            // earlier injection is removed before the new one is added.
            if (currentListener != null) {
                pipeline.remove(handlerName);
            }

            try {
                // Placing the handler before the server's "packet_handler" lets it see inbound
                // packets first; if that handler is absent Netty throws NoSuchElementException and
                // the handler goes to the head of the pipeline instead.
                pipeline.addBefore("packet_handler", handlerName, new InboundPacketHandler(plugin, player));
            } catch (NoSuchElementException e) {
                pipeline.addFirst(handlerName, new InboundPacketHandler(plugin, player));
            }
        });
    }

    @Override
    public void uninjectFakeEntityPacketListener(Player player) {
        this.modifyPipeline(player, pipeline -> {
            ChannelHandler currentListener = pipeline.get(handlerName);

            if (currentListener != null) {
                pipeline.remove(handlerName);
            }
        });
    }

    /**
     * Runs the given pipeline edit on the player's Netty event loop, the thread that owns the
     * channel. The player's online state is checked only when the task runs, so a player who left
     * in the meantime is skipped. Any exception from the edit is printed and swallowed.
     */
    private void modifyPipeline(Player player, Consumer<ChannelPipeline> pipelineModifierTask) {
        PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;
        NetworkManager networkManager = playerConnection.a();

        Channel channel = networkManager.channel;
        channel.eventLoop().execute(() -> {
            if(!player.isOnline()) {
                return;
            }

            try {
                pipelineModifierTask.accept(channel.pipeline());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
        CraftWorld craftWorld = (CraftWorld) location.getWorld();

        Entity nmsEntity = null;
        // Dropped items are built directly as an EntityItem at the location's coordinates, since
        // their path does not go through the entity-class lookup used for every other type.
        if(type.equals(FakeEntityType.DROPPED_ITEM)) {
            nmsEntity = new EntityItem(craftWorld.getHandle(), location.getX(), location.getY(), location.getZ());
        }else {
            nmsEntity = craftWorld.createEntity(location, type.toBukkit().getEntityClass());
        }

        // Order matters: armor stands and bats are also living or insentient entities, so the
        // specific checks must come before the EntityInsentient and EntityLiving checks. Otherwise
        // they would get the generic wrappers. Anything not living falls through to the plain
        // FakeEntityImpl.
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
    public FakeEntity modifyEntity(JavaPlugin plugin,  org.bukkit.entity.Entity entity) {
        // Wraps an existing world entity rather than creating one; the type is NOTSET because it
        // is not derived from the entity.
        return new FakeEntityImpl(plugin, FakeEntityType.NOTSET, ((CraftEntity)entity).getHandle());
    }

    @Override
    public FakeEntity modifyEntity(org.bukkit.entity.Entity entity) {
        // Same as the two-argument overload but uses the platform plugin stored by init.
        return new FakeEntityImpl(this.plugin.getOriginal(), FakeEntityType.NOTSET, ((CraftEntity)entity).getHandle());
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
        // The block position's hash code serves as the animation id, so repeated calls for the
        // same block reuse one id. Each new state then replaces that block's previous crack stage
        // on the client instead of stacking another animation. A single packet instance is sent to
        // every player.
        PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);

        for(Player player : players) {
            EntityPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
            nmsPlayer.playerConnection.sendPacket(packet);
        }
    }

    @Override
    public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data, BlockFace face) {
        // Facing is applied according to which block-data interface the material supports:
        // Directional takes the face as is, Orientable takes its axis, and Rotatable stores the
        // opposite face. getBlockFace reverses this last case.
        CraftBlockData craftData = (CraftBlockData) Bukkit.createBlockData(newMaterial);
        if (craftData instanceof Directional) ((Directional)craftData).setFacing(face);
        else if (craftData instanceof Orientable) ((Orientable)craftData).setAxis(convertBlockFaceToAxis(face));
        else if (craftData instanceof Rotatable) ((Rotatable)craftData).setRotation(face.getOppositeFace());

        IBlockData state = craftData.getState();

        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(((CraftWorld)location.getWorld()).getHandle(), new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
        // The packet is built from the world's current block at that position, then its block
        // state is overwritten, so clients see the new material without the world changing.
        packet.block = state;

        for(Player player : players) {
            EntityPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
            nmsPlayer.playerConnection.sendPacket(packet);
        }
    }

    @Override
    public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64, BlockFace face) {
        final BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());

        // The profile UUID is a name-based UUID of the texture string's bytes, so the same texture
        // always yields the same UUID. The texture string itself is stored under the "textures"
        // property.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));

        // This skull tile entity is never placed in the world; it only serves to build the tile
        // update packet carrying the profile.
        TileEntitySkull skull = new TileEntitySkull();
        skull.setPosition(pos);
        skull.setGameProfile(profile);

        // The block change to a player head goes out first, so each client has a skull block at
        // the position before the tile update that applies the texture arrives.
        this.sendBlockUpdatePacket(players, location, Material.PLAYER_HEAD, (byte) 0, face);

        for(Player player : players) {
            EntityPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
            nmsPlayer.playerConnection.sendPacket(skull.getUpdatePacket());
        }
    }

    @Override
    public void sendTablistPacket(Collection<Player> players, String header, String footer) {
        Object playerListHeader = CraftChatMessage.fromStringOrNull(header, true);
        Object playerListFooter = CraftChatMessage.fromStringOrNull(footer, true);

        PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();
        // When the converted header or footer is null, an empty text component is sent instead, so
        // the packet never carries a null field.
        packet.header = (IChatBaseComponent) (playerListHeader == null ? new ChatComponentText("") : playerListHeader);
        packet.footer = (IChatBaseComponent) (playerListFooter == null ? new ChatComponentText("") : playerListFooter);

        for(Player player : players) {
            EntityPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
            nmsPlayer.playerConnection.sendPacket(packet);
        }
    }

    @Override
    public void sendTitlePacket(Collection<Player> players , String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Sent per player in this order: timings first, then title, then subtitle. Only the first
        // component of each converted message is used.
        PacketPlayOutTitle packetTimes = new PacketPlayOutTitle(fadeIn, stay, fadeOut);
        PacketPlayOutTitle packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, CraftChatMessage.fromString(title)[0]);
        PacketPlayOutTitle packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, CraftChatMessage.fromString(subtitle)[0]);

        for(Player player : players) {
            EntityPlayer nmsPlayer = ((CraftPlayer)player).getHandle();
            nmsPlayer.playerConnection.sendPacket(packetTimes);
            nmsPlayer.playerConnection.sendPacket(packetTitle);
            nmsPlayer.playerConnection.sendPacket(packetSubtitle);
        }
    }

    @Override
    public void sendActionBarPacket(Collection<Player> players, String message) {
        for(Player player : players) {
            // Uses the Spigot chat API rather than a raw packet; legacy colour codes in the
            // message are turned into components by fromLegacyText.
            player.spigot()
                    .sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
        }
    }

    @Override
    public String translateColorCodes(String rawMessage) {
        // Converts '&' codes into the section-sign codes the client understands; for example
        // "&aHi" becomes green "Hi".
        return ChatColor.translateAlternateColorCodes('&', rawMessage);
    }

    @Override
    public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
        // Becomes the block action parameter: 1 for open, 0 for closed.
        byte dataByte = (byte)(open ? 1 : 0);

        for(Player player : players) {
            // With silent false, each player also hears the matching open or close sound. Block
            // types without a case in playCorrectChestSound play nothing.
            if(!silent) {
                playCorrectChestSound(player, location, open);
            }

            BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
            // The server block is resolved from the location's current material, so the action
            // packet targets whatever block type is really there.
            net.minecraft.server.v1_14_R1.Block nmsBlock = ((CraftBlockData)Bukkit.createBlockData(location.getBlock().getType())).getState().getBlock();

            // Action id 1 with the open or closed byte animates the lid on the receiving client
            // only; the world block is not touched.
            PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position, nmsBlock, 1, dataByte);
            ((CraftPlayer)player).getHandle().playerConnection.sendPacket(blockActionPacket);
        }
    }

    @Override
    public void setBlockFace(Block block, BlockFace face) {
        // Unlike the packet methods, this changes the real block. Data that is not Directional,
        // Orientable or Rotatable is left unchanged.
        BlockData blockData = block.getBlockData();

        if(blockData instanceof Directional) {
            ((Directional) blockData).setFacing(face);
            block.setBlockData(blockData);
        }else if(blockData instanceof Orientable) {
            ((Orientable) blockData).setAxis(convertBlockFaceToAxis(face));
            block.setBlockData(blockData);
        }else if(blockData instanceof Rotatable) {
            ((Rotatable) blockData).setRotation(face.getOppositeFace());
            block.setBlockData(blockData);
        }
    }

    @Override
    public void setBlockTexture(Block block, String base64) {
        // The block must become a player head first, so that the tile entity fetched at its
        // position is a skull and the cast below holds.
        block.setType(Material.PLAYER_HEAD);

        TileEntitySkull skullTile = (TileEntitySkull) ((CraftWorld)block.getWorld()).getHandle().getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));

        skullTile.setGameProfile(profile);

        // Forcing the state update writes the block back so the new profile is sent to clients.
        block.getState().update(true);
    }

    @Override
    public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
        // The array must have 41 slots, checked before any slot is written: indices 0 to 35 are
        // storage, 36 to 39 are armor, and 40 is the single extra slot.
        Validate.isTrue(items.length == 41, "Expected 41 array size, founded " + items.length);

        ItemStack[] storageContents = new ItemStack[36];
        ItemStack[] armorContents = new ItemStack[4];
        ItemStack[] extraContents = new ItemStack[1];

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
        BlockData blockData = block.getBlockData();
        if (blockData instanceof Directional) {
            return ((Directional) blockData).getFacing();
        } else if(blockData instanceof Rotatable) {
            return ((Rotatable) blockData).getRotation().getOppositeFace();
        }

        return BlockFace.NORTH;
    }

    @Override
    public ItemStack createTexturedSkullFromUrl(String url) {
        // Builds a fresh player-head item and delegates to the overload that edits a given item;
        // the same pattern is used for base64 below.
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        return this.createTexturedSkullFromUrl(item, url);
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(String base64) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        return this.createTexturedSkullFromBase64(item, base64);
    }

    @Override
    public ItemStack createTexturedSkullFromUrl(ItemStack skull, String url) {
        // A null or empty URL leaves the item as passed in, without any texture.
        if (url == null || url.isEmpty()) {
            return skull;
        }

        // Wraps the URL in the textures/SKIN/url structure and base64-encodes it, so URL input
        // follows the same path as a ready-made base64 texture.
        byte[] encodedData = java.util.Base64.getEncoder().encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
        return this.createTexturedSkullFromBase64(skull, new String(encodedData));
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
        // If the string fails the base64 check, a warning is logged and the item is returned
        // unchanged.
        if (!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
            Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: " + base64);
            return skull;
        }

        SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();

        // Built like the block profile: name-based UUID from the texture bytes, texture under
        // "textures".
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));

        Field profileField = null;
        try {
            // The profile is written into the private "profile" field of the meta's concrete class
            // by reflection, so this depends on that field name in the server implementation.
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

        // getItemMeta returns a copy, so the edited meta must be set back for the texture to reach
        // the item. The item passed in is modified and returned.
        skull.setItemMeta(skullMeta);
        return skull;
    }

    @Override
    public BlockSounds getBlockSounds(Block block) {
        throw new NotImplementedException();
    }

    /**
     * Picks the open or close sound for chests, ender chests and every shulker box colour, played
     * to this player alone at volume and pitch 1. Other block types get no sound.
     */
    private static void playCorrectChestSound(Player player, Location location, boolean open) {
        Block block = location.getBlock();

        switch (block.getType()) {
            case CHEST:
                if (open) {
                    player.playSound(location, Sound.BLOCK_CHEST_OPEN, 1.0F, 1.0F);
                } else {
                    player.playSound(location, Sound.BLOCK_CHEST_CLOSE, 1.0F, 1.0F);
                }
                break;
            case ENDER_CHEST:
                if (open) {
                    player.playSound(location, Sound.BLOCK_ENDER_CHEST_OPEN, 1.0F, 1.0F);
                } else {
                    player.playSound(location, Sound.BLOCK_ENDER_CHEST_CLOSE, 1.0F, 1.0F);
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
                    player.playSound(location, Sound.BLOCK_SHULKER_BOX_OPEN, 1.0F, 1.0F);
                } else {
                    player.playSound(location, Sound.BLOCK_SHULKER_BOX_CLOSE, 1.0F, 1.0F);
                }
                break;
        }
    }

    /**
     * Maps a face to the axis it lies on, for example EAST to X and UP to Y. Faces outside the six
     * main directions, such as NORTH_EAST, fall back to X.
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
