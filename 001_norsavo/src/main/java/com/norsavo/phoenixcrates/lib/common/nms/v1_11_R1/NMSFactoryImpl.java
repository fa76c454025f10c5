/*
 * Implements the factory against this server build's internal classes, mostly by building raw
 * packets and writing them straight to each player's connection so that only those clients see
 * block changes, break cracks, chest lids, titles, tab-list text and textured skulls while the
 * world itself stays as it is. Fake entities are made from internal entity objects and wrapped
 * according to their class, and a named inbound handler can be put into or taken out of each
 * player's network pipeline. init stores the plugin and derives the handler name, so it has to run
 * before the pipeline methods or the one-argument modifyEntity. Skull textures are carried by a
 * game profile whose "textures" property holds the base64 value.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1;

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
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeBatEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_11_R1.wrappers.PlayerWrapperImpl;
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
import net.minecraft.server.v1_11_R1.BlockPosition;
import net.minecraft.server.v1_11_R1.ChatComponentText;
import net.minecraft.server.v1_11_R1.Entity;
import net.minecraft.server.v1_11_R1.EntityArmorStand;
import net.minecraft.server.v1_11_R1.EntityBat;
import net.minecraft.server.v1_11_R1.EntityInsentient;
import net.minecraft.server.v1_11_R1.EntityItem;
import net.minecraft.server.v1_11_R1.EntityLiving;
import net.minecraft.server.v1_11_R1.IChatBaseComponent;
import net.minecraft.server.v1_11_R1.NetworkManager;
import net.minecraft.server.v1_11_R1.Packet;
import net.minecraft.server.v1_11_R1.PacketPlayOutBlockAction;
import net.minecraft.server.v1_11_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_11_R1.PacketPlayOutBlockChange;
import net.minecraft.server.v1_11_R1.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_11_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_11_R1.PlayerConnection;
import net.minecraft.server.v1_11_R1.TileEntitySkull;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.craftbukkit.v1_11_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_11_R1.util.CraftChatMessage;
import org.bukkit.craftbukkit.v1_11_R1.util.CraftMagicNumbers;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.material.Directional;
import org.bukkit.material.MaterialData;
import org.bukkit.material.Skull;
import org.bukkit.plugin.java.JavaPlugin;

public class NMSFactoryImpl implements NMSFactory {
    /**
     * Set only by init. It is handed to every inbound handler and supplies the default plugin for
     * modifyEntity.
     */
    private ServerPlugin plugin;
    /**
     * Name under which the inbound handler sits in each pipeline. Removing and re-adding the
     * handler both go by this name.
     */
    private String handlerName;

    @Override
    public void init(ServerPlugin plugin) {
        this.plugin = plugin;
        // Lower-cases the plugin name and turns spaces into underscores. For example, "Phoenix
        // Crates" becomes "phoenix_crates_listener".
        this.handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
    }

    @Override
    public PlayerWrapper wrapPlayer(Player player) {
        return new PlayerWrapperImpl(this, player);
    }

    @Override
    public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
        // The wrapper enums are mapped to Bukkit's by constant name, so every wrapper constant
        // needs a Bukkit constant of the same name, or valueOf throws IllegalArgumentException. No
        // bar flags are set.
        return new BossBarWrapperImpl(this, Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name()), new BarFlag[0]));
    }



    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void forceDeleteFile(File file) {
        // FORCE deletes directories recursively, and deleteQuietly returns false instead of
        // throwing when the delete fails. The result is ignored on purpose, as the annotation
        // shows.
        FileDeleteStrategy.FORCE.deleteQuietly(file);
    }

    @Override
    public void injectFakeEntityPacketListener(Player player) {
        // The change runs later on the channel's event loop, so the handler may not be in place
        // yet when this method returns.
        modifyPipeline(player, pipeline -> {
            ChannelHandler currentListener = pipeline.get(this.handlerName);
            // Netty refuses a second handler with the same name. Any earlier instance, for example
            // from an earlier join, is therefore dropped first, which keeps exactly one handler
            // per player.
            if (currentListener != null) {
                pipeline.remove(this.handlerName);
            }

            try {
                // Puts the handler just ahead of the server's "packet_handler", so it sees inbound
                // packets before the server does. If that handler is absent, Netty throws
                // NoSuchElementException and the handler goes to the head of the pipeline instead.
                pipeline.addBefore("packet_handler", this.handlerName, new InboundPacketHandler(this.plugin, player));
            } catch (NoSuchElementException e) {
                pipeline.addFirst(this.handlerName, new InboundPacketHandler(this.plugin, player));
            }
        });
    }

    @Override
    public void uninjectFakeEntityPacketListener(Player player) {
        modifyPipeline(player, pipeline -> {
            // Does nothing if no handler by this name is present, so calling it twice, or without
            // an earlier inject, is harmless.
            ChannelHandler currentListener = pipeline.get(this.handlerName);
            if (currentListener != null) {
                pipeline.remove(this.handlerName);
            }
        });
    }

    /**
     * Finds the player's Netty channel through the internal connection and network manager. It
     * then runs the task on that channel's own event loop, so the edit never competes with packet
     * processing on another thread.
     */
    private void modifyPipeline(Player player, Consumer<ChannelPipeline> pipelineModifierTask) {
        PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;
        NetworkManager networkManager = playerConnection.a();
        Channel channel = networkManager.channel;

        channel.eventLoop().execute(() -> {
            // Checked when the task runs, not when it was queued, so a player who left in the
            // meantime is skipped.
            if (!player.isOnline()) {
                return;
            }
            try {
                pipelineModifierTask.accept(channel.pipeline());
            } catch (Exception e) {
                // Errors are printed and swallowed. Callers get no signal that the pipeline edit
                // failed.
                e.printStackTrace();
            }
        });
    }


    @Override
    public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
        // The entity is only constructed and never added to the world. The wrapper decides what
        // clients get to see.
        CraftWorld craftWorld = (CraftWorld) location.getWorld();
        Entity nmsEntity = null;
        if (type.equals(FakeEntityType.DROPPED_ITEM)) {
            // Dropped items are built directly at the location's coordinates. Every other type is
            // created from its Bukkit entity class.
            nmsEntity = new EntityItem(craftWorld.getHandle(), location.getX(), location.getY(), location.getZ());
        } else {
            nmsEntity = craftWorld.createEntity(location, type.toBukkit().getEntityClass());
        }

        // The checks go from most specific to most general, because armor stands are also living
        // entities and bats are also insentient ones. Moving the insentient or living check higher
        // would hand those entities to a more generic wrapper.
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
        // Wraps an existing world entity with type NOTSET, so it always gets the plain wrapper,
        // whatever the entity really is.
        return new FakeEntityImpl(plugin, FakeEntityType.NOTSET, ((CraftEntity) entity).getHandle());
    }

    @Override
    public FakeEntity modifyEntity(org.bukkit.entity.Entity entity) {
        // Same as the overload above, but it uses the plugin given to init, which must therefore
        // already have run.
        return new FakeEntityImpl(plugin.getOriginal(), FakeEntityType.NOTSET, ((CraftEntity) entity).getHandle());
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
        // The position's hash is used as the animation id. Calls for the same block always reuse
        // one id, while different blocks usually get different ids.
        PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);
        for(Player player : players) {
            ((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
        }
    }

    @Override
    public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data, BlockFace face) {
        // The packet is filled from the block that really stands at the position. The block field
        // is then overwritten, so clients see the requested material and legacy data while the
        // world stays as it is.
        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(((CraftWorld) location.getWorld()).getHandle(), new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
        packet.block = CraftMagicNumbers.getBlock(newMaterial).fromLegacyData(data);
        for(Player player : players) {
            ((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
        }
    }

    @Override
    public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64, BlockFace face) {
        // The tile entity built below is never put into the world. It only serves as the source of
        // an update packet carrying the profile.
        BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());

        // The profile UUID is name-based, made from the texture string's bytes, so the same
        // texture always gives the same UUID. The profile name is left null.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));
        TileEntitySkull skull = new TileEntitySkull();

        skull.setRotation(getSkullBlockFace(face));
        skull.setSkullType(3);
        skull.setPosition(pos);
        skull.setGameProfile(profile);
        // The block change goes out before the tile updates. This way each client already has a
        // skull block at the position when the profile data arrives.
        sendBlockUpdatePacket(players, location, Material.SKULL, (byte)1, null);
        for(Player player : players) {
            ((CraftPlayer)player).getHandle().playerConnection.sendPacket(skull.getUpdatePacket());
        }
    }

    /**
     * Turns a BlockFace into one of the sixteen skull rotation steps, counting clockwise from
     * NORTH = 0. For example, EAST gives 4 and SOUTH_WEST gives 10. Any other face, such as UP,
     * throws IllegalArgumentException.
     */
    private byte getSkullBlockFace(BlockFace rotation) {
        switch (rotation) {
            case NORTH: return 0;
            case NORTH_NORTH_EAST: return 1;
            case NORTH_EAST: return 2;
            case EAST_NORTH_EAST: return 3;
            case EAST: return 4;
            case EAST_SOUTH_EAST: return 5;
            case SOUTH_EAST: return 6;
            case SOUTH_SOUTH_EAST: return 7;
            case SOUTH: return 8;
            case SOUTH_SOUTH_WEST: return 9;
            case SOUTH_WEST: return 10;
            case WEST_SOUTH_WEST: return 11;
            case WEST: return 12;
            case WEST_NORTH_WEST: return 13;
            case NORTH_WEST: return 14;
            case NORTH_NORTH_WEST: return 15;
            default:
                throw new IllegalArgumentException("Invalid BlockFace rotation: " + rotation);
        }
    }

    @Override
    public void sendTablistPacket(Collection<Player> players, String header, String footer) {
        // Each string goes into a JSON text component as it is and is parsed by the server's chat
        // serializer.
        IChatBaseComponent playerListHeader = IChatBaseComponent.ChatSerializer.a("{\"text\":\"" + header + "\"}");
        IChatBaseComponent playerListFooter = IChatBaseComponent.ChatSerializer.a("{\"text\":\"" + footer + "\"}");
        // The packet is created empty, so its header and footer fields are filled in by
        // reflection. A null parse result is replaced by an empty text component.
        PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();

        try {
            Field field = packet.getClass().getDeclaredField("a");
            field.setAccessible(true);
            field.set(packet, playerListHeader == null ? new ChatComponentText("") : playerListHeader);

            field = packet.getClass().getDeclaredField("b");
            field.setAccessible(true);
            field.set(packet, playerListFooter == null ? new ChatComponentText("") : playerListFooter);
        } catch(Exception e) {
            // If the reflection fails, the error is printed and the packet is still sent, with
            // whatever its fields hold.
            e.printStackTrace();
        }

        for(Player player : players) {
            ((CraftPlayer)player).getHandle().playerConnection.sendPacket(packet);
        }
    }

    @Override
    public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        PacketPlayOutTitle packetTimes = new PacketPlayOutTitle(fadeIn, stay, fadeOut);
        // fromString returns an array of components, and only the first one is used for the title
        // and for the subtitle.
        PacketPlayOutTitle packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, CraftChatMessage.fromString(title)[0]);
        PacketPlayOutTitle packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, CraftChatMessage.fromString(subtitle)[0]);

        // Each player gets the title, then the subtitle, then the timing packet.
        for(Player player : players) {
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTitle);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetSubtitle);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTimes);
        }
    }

    @Override
    public void sendActionBarPacket(Collection<Player> players, String message) {
        for(Player player : players) {
            // The message is split into components by its legacy formatting codes and shown above
            // the hotbar.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
        }
    }

    @Override
    public String translateColorCodes(String rawMessage) {
        // An '&' followed by a valid code character becomes the section sign, so "&aHello" turns
        // into "§aHello". An '&' not followed by a code stays as it is.
        return ChatColor.translateAlternateColorCodes('&', rawMessage);
    }

    @Override
    public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
        // The open or closed flag is sent as the value of block action 1: 1 means open and 0 means
        // closed.
        byte dataByte = open ? (byte)1 : (byte)0;

        for(Player player : players) {
            if(!silent) {
                // The sound goes only to the player receiving the packet, and only for the
                // container types handled in playCorrectChestSound.
                playCorrectChestSound(player, location, open);
            }
            BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
            // The block is looked up from the real block at the location, so the action is sent
            // for whatever block currently stands there.
            net.minecraft.server.v1_11_R1.Block nmsBlock = CraftMagicNumbers.getBlock(location.getBlock().getType());
            PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position, nmsBlock, 1, dataByte);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(blockActionPacket);
        }
    }

    @Override
    public void setBlockFace(org.bukkit.block.Block block, BlockFace face) {
        BlockState state = block.getState();
        MaterialData data = state.getData();
        // A skull's facing is set to SELF, and its direction is carried by the rotation of the
        // tile state. Other Directional blocks get the face directly. Any other block is left
        // unchanged.
        if (data instanceof Skull) {
            ((Skull) data).setFacingDirection(BlockFace.SELF);
            if (state instanceof org.bukkit.block.Skull) {
                ((org.bukkit.block.Skull) state).setRotation(face);
            }
            state.setData(data);
            // update() without force writes the state back only if the block type has not changed
            // since getState.
            state.update();
        } else if (data instanceof Directional) {
            ((Directional) data).setFacingDirection(face);
            state.setData(data);
            state.update();
        }
    }

    @Override
    public void setBlockTexture(Block block, String base64) {
        // The type is set first so that a skull tile entity exists at the position for the cast
        // and lookup below.
        block.setType(Material.SKULL);

        TileEntitySkull skullTile = (TileEntitySkull) ((CraftWorld)block.getWorld()).getHandle().getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));
        skullTile.setGameProfile(profile);

        // Writes the block state back with force, so the block at the position is set to this
        // state even if its type has changed in the meantime.
        block.getState().update(true);
    }

    @Override
    public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
        // The expected layout has 41 slots: indices 0 to 35 are storage, 36 to 39 are armor and 40
        // is the extra slot. For example, items[38] ends up as armorContents[2].
        Validate.isTrue(items.length == 41, "Expected 41 array size, founded "+items.length);
        ItemStack[] storageContents = new ItemStack[36];
        ItemStack[] armorContents = new ItemStack[4];
        ItemStack[] extraContents = new ItemStack[1];
        for(int i = 0; i < 36; i++) {
            storageContents[i] = items[i];
        }
        for(int i = 0; i < 4; i++) {
            armorContents[i] = items[36+i];
        }
        extraContents[0] = items[40];
        inventory.setStorageContents(storageContents);
        inventory.setArmorContents(armorContents);
        inventory.setExtraContents(extraContents);
    }


    @Override
    public BlockFace getBlockFace(Block block) {
        BlockState state = block.getState();
        MaterialData data = state.getData();
        if (state instanceof org.bukkit.block.Skull) {
            return ((org.bukkit.block.Skull) state).getRotation();
        } else if (data instanceof Directional) {
            return ((Directional) data).getFacing();
        }
        // Blocks that are neither skulls nor directional report NORTH.
        return BlockFace.NORTH;
    }

    @Override
    public ItemStack createTexturedSkullFromUrl(String url) {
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
        // A null or empty URL returns the given item unchanged.
        if(url == null || url.isEmpty()) {
            return skull;
        }
        // Wraps the URL in a skin-texture JSON object and base64-encodes it. For example, "x"
        // becomes the encoding of {textures:{SKIN:{url:"x"}}}. The result then goes through the
        // base64 overload.
        byte[] encodedData = Base64.getEncoder().encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
        return createTexturedSkullFromBase64(skull, new String(encodedData));
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
        // An invalid value is logged as a warning and the item is returned without a texture.
        if (!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
            Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: "+base64);
            return skull;
        }

        SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));
        Field profileField = null;
        try {
            // The skull meta has no public setter for a profile, so the profile is written into
            // its private "profile" field by reflection.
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
        // The meta is applied back to the same item, which is changed in place and also returned.
        skull.setItemMeta(skullMeta);
        return skull;
    }

    @Override
    public BlockSounds getBlockSounds(Block block) {
        throw new NotImplementedException();
    }

    /**
     * Plays the open or close sound for chests, ender chests and the sixteen colored shulker
     * boxes, all at volume 1 and pitch 1. Any other block type plays no sound.
     */
    private static void playCorrectChestSound(Player player, Location location, boolean open) {
        Block block = location.getBlock();
        switch (block.getType()) {
            case ENDER_CHEST:
            case CHEST:
                if(open) {
                    player.playSound(location, Sound.BLOCK_CHEST_OPEN, 1f, 1f);
                } else {
                    player.playSound(location, Sound.BLOCK_CHEST_CLOSE, 1f, 1f);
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
            case CYAN_SHULKER_BOX:
            case PURPLE_SHULKER_BOX:
            case BLUE_SHULKER_BOX:
            case BROWN_SHULKER_BOX:
            case GREEN_SHULKER_BOX:
            case RED_SHULKER_BOX:
            case BLACK_SHULKER_BOX:
                if(open) {
                    player.playSound(location, Sound.BLOCK_SHULKER_BOX_OPEN, 1f, 1f);
                } else {
                    player.playSound(location, Sound.BLOCK_SHULKER_BOX_CLOSE, 1f, 1f);
                }
                break;
        }
    }
}
