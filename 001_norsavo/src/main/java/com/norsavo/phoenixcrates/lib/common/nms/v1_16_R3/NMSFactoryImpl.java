/*
 * Turns the plugin's version-neutral NMS requests into internal server objects, packets and Bukkit
 * calls for this one server internals package. Most visual effects (block changes, break cracks,
 * chest lid motion, titles, tab header and footer) are sent as packets to a given collection of
 * players and leave the real world untouched, while setBlockFace, setBlockTexture and
 * setInventoryContents change actual server state. init must run first: it stores the plugin and
 * derives the handler name that injectFakeEntityPacketListener and
 * uninjectFakeEntityPacketListener both use through modifyPipeline. Skull textures, for items and
 * blocks alike, are a GameProfile carrying a "textures" property whose UUID is derived from the
 * base64 bytes, so equal textures always get equal UUIDs.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3;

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
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeBatEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_16_R3.wrappers.PlayerWrapperImpl;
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
import net.minecraft.server.v1_16_R3.BlockPosition;
import net.minecraft.server.v1_16_R3.ChatComponentText;
import net.minecraft.server.v1_16_R3.Entity;
import net.minecraft.server.v1_16_R3.EntityArmorStand;
import net.minecraft.server.v1_16_R3.EntityBat;
import net.minecraft.server.v1_16_R3.EntityInsentient;
import net.minecraft.server.v1_16_R3.EntityItem;
import net.minecraft.server.v1_16_R3.EntityLiving;
import net.minecraft.server.v1_16_R3.IBlockData;
import net.minecraft.server.v1_16_R3.IChatBaseComponent;
import net.minecraft.server.v1_16_R3.NetworkManager;
import net.minecraft.server.v1_16_R3.Packet;
import net.minecraft.server.v1_16_R3.PacketPlayOutBlockAction;
import net.minecraft.server.v1_16_R3.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_16_R3.PacketPlayOutBlockChange;
import net.minecraft.server.v1_16_R3.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_16_R3.PacketPlayOutTitle;
import net.minecraft.server.v1_16_R3.PlayerConnection;
import net.minecraft.server.v1_16_R3.SoundEffectType;
import net.minecraft.server.v1_16_R3.TileEntitySkull;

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
import org.bukkit.craftbukkit.v1_16_R3.CraftSound;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.util.CraftChatMessage;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class NMSFactoryImpl implements NMSFactory {
    /**
     * Null until init runs; needed by the inbound handler and by modifyEntity(Entity), which calls
     * getOriginal on it.
     */
    private ServerPlugin plugin;
    /**
     * Netty pipeline name of this plugin's inbound handler, shared by inject and uninject so each
     * finds what the other added.
     */
    private String handlerName;

    @Override
    public void init(ServerPlugin plugin) {
        this.plugin = plugin;
        // Lower-cases the name and replaces only spaces, so a plugin named "My Crates" gives
        // "my_crates_listener".
        this.handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
    }

    @Override
    public PlayerWrapper wrapPlayer(Player player) {
        return new PlayerWrapperImpl(this, player);
    }

    @Override
    public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
        // The wrapper enums are mapped by constant name, so each wrapper constant must match a
        // Bukkit BarColor or BarStyle name or valueOf throws IllegalArgumentException.
        return new BossBarWrapperImpl(this,
                Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name())));
    }

    @Override
    public void forceDeleteFile(File file) {
        // The FORCE strategy also deletes a directory with its contents, and deleteQuietly reports
        // failure by returning false instead of throwing; that result is dropped here.
        org.bukkit.craftbukkit.libs.org.apache.commons.io.FileDeleteStrategy.FORCE.deleteQuietly(file);
    }

    @Override
    public void injectFakeEntityPacketListener(Player player) {
        modifyPipeline(player, (pipeline) -> {
            // Any earlier copy is removed first because netty rejects a second handler with the
            // same name, so injecting twice replaces the handler instead of failing.
            ChannelHandler currentListener = pipeline.get(handlerName);
            if (currentListener != null)
                pipeline.remove(handlerName);

            try {
                // Sitting before "packet_handler" lets this handler see inbound packets before the
                // server's own handler; if that name is absent netty throws NoSuchElementException
                // and the handler goes to the head of the pipeline instead.
                pipeline.addBefore("packet_handler", handlerName, new InboundPacketHandler(plugin, player));
            } catch (NoSuchElementException exception) {
                pipeline.addFirst(handlerName, new InboundPacketHandler(plugin, player));
            }
        });
    }

    @Override
    public void uninjectFakeEntityPacketListener(Player player) {
        modifyPipeline(player, (pipeline) -> {
            // Removal is skipped when the handler is absent, so uninjecting a player who was never
            // injected does nothing.
            ChannelHandler currentListener = pipeline.get(handlerName);
            if (currentListener != null)
                pipeline.remove(handlerName);
        });
    }

    private void modifyPipeline(Player player, Consumer<ChannelPipeline> pipelineModifierTask) {
        // Player#getHandle gets the EntityPlayer (EntityHuman)
        PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;
        // The netty channel comes from the player's connection; the casts require a CraftPlayer.
        NetworkManager networkManager = playerConnection.a();
        Channel channel = networkManager.channel;

        // The change is queued on the channel's own event loop and this method returns before it
        // runs; the online check happens at run time, so a player who left in the meantime is
        // skipped.
        channel.eventLoop().execute(() -> {
            if (!player.isOnline())
                return;

            try {
                pipelineModifierTask.accept(channel.pipeline());
            } catch (Exception exception) {
                // Failures inside the task are printed only, never passed back to the caller.
                exception.printStackTrace();
            }
        });
    }

    @Override
    public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
        CraftWorld craftWorld = (CraftWorld) location.getWorld();
        // Dropped items are built straight from the world handle and the location coordinates;
        // every other type goes through createEntity with the Bukkit entity class that the type
        // maps to.
        Entity nmsEntity = null;

        if (type.equals(FakeEntityType.DROPPED_ITEM))
            nmsEntity = new EntityItem(craftWorld.getHandle(), location.getX(), location.getY(), location.getZ());
        else {
            nmsEntity = craftWorld.createEntity(location, type.toBukkit().getEntityClass());
        }

        // Order matters because the checks run from the narrowest class to the widest: a bat is
        // also an EntityInsentient and an armor stand an EntityLiving, so either would get a more
        // general wrapper if the later checks came first.
        if (nmsEntity instanceof EntityArmorStand)
            return new FakeArmorStandEntityImpl(plugin, (EntityArmorStand) nmsEntity);
        else if (nmsEntity instanceof EntityItem)
            return new FakeItemEntityImpl(plugin, (EntityItem) nmsEntity);
        else if (nmsEntity instanceof EntityBat)
            return new FakeBatEntityImpl(plugin, (EntityBat) nmsEntity);
        else if (nmsEntity instanceof EntityInsentient)
            return new FakeEquipableEntityImpl(plugin, type, (EntityInsentient) nmsEntity);
        else if (nmsEntity instanceof EntityLiving)
            return new FakeLivingEntityImpl(plugin, type, (EntityLiving) nmsEntity);

        // Reached only when the entity matches none of the checks above.
        return new FakeEntityImpl(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntity modifyEntity(JavaPlugin plugin, org.bukkit.entity.Entity entity) {
        // Wraps the existing entity's internal handle with the NOTSET type, because the real type
        // is not known here.
        return new FakeEntityImpl(plugin, FakeEntityType.NOTSET, ((CraftEntity) entity).getHandle());
    }

    @Override
    public FakeEntity modifyEntity(org.bukkit.entity.Entity entity) {
        // Same as the overload above, but takes the plugin set by init, so init must have run.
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
        // The position hash serves as the animation id, so repeated calls for one block reuse the
        // same id and update a single crack. state is passed through unchanged.
        PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);
        for (Player player : players)
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data,
            BlockFace face) {
        // Fresh default data for the material. It is turned by whichever interface it has:
        // Directional faces face, Orientable takes the axis of face, and Rotatable is set to the
        // opposite face, which getBlockFace reverses.
        CraftBlockData craftData = (CraftBlockData) Bukkit.createBlockData(newMaterial);
        if (craftData instanceof Directional)
            ((Directional) craftData).setFacing(face);
        else if (craftData instanceof Orientable)
            ((Orientable) craftData).setAxis(convertBlockFaceToAxis(face));
        else if (craftData instanceof Rotatable)
            ((Rotatable) craftData).setRotation(face.getOppositeFace());

        net.minecraft.server.v1_16_R3.IBlockData state = craftData.getState();
        // One packet object is built and sent to every player in the collection.
        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(
                new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()), state);
        for (Player player : players)
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64,
            BlockFace face) {
        BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());
        // A name-based UUID of the texture bytes; the same string always gives the same UUID.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));
        // This skull tile entity is never put in a world; it only carries the position and profile
        // needed to build an update packet.
        TileEntitySkull skull = new TileEntitySkull();
        skull.setPosition(pos);
        skull.setGameProfile(profile);

        // The head block is sent before the tile update, so the client has a player head at that
        // spot when the texture data arrives.
        sendBlockUpdatePacket(players, location, Material.PLAYER_HEAD, (byte) 0, face);
        for (Player player : players)
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(skull.getUpdatePacket());
    }

    @Override
    public void sendTablistPacket(Collection<Player> players, String header, String footer) {
        Object playerListHeader = CraftChatMessage.fromStringOrNull(header, true);
        Object playerListFooter = CraftChatMessage.fromStringOrNull(footer, true);

        PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();
        // Either parse result may be null; an empty text component then stands in, so both packet
        // fields always hold a component.
        packet.header = (IChatBaseComponent) ((playerListHeader == null) ? new ChatComponentText("") : playerListHeader);
        packet.footer = (IChatBaseComponent) ((playerListFooter == null) ? new ChatComponentText("") : playerListFooter);
        for (Player player : players)
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay,
            int fadeOut) {
        // Per player the timing packet goes first, then title, then subtitle. The three timing
        // values are passed to the packet unchanged.
        PacketPlayOutTitle packetTimes = new PacketPlayOutTitle(fadeIn, stay, fadeOut);

        PacketPlayOutTitle packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE,
                CraftChatMessage.fromString(title)[0]);
        PacketPlayOutTitle packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE,
                CraftChatMessage.fromString(subtitle)[0]);

        for (Player player : players) {
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTimes);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTitle);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetSubtitle);
        }
    }

    @Override
    public void sendActionBarPacket(Collection<Player> players, String message) {
        for (Player player : players)
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    @Override
    public String translateColorCodes(String rawMessage) {
        // Example: "&#FF8800Hi &a!" matches at i = 0, appends ChatColor.of("#FF8800"), and moves
        // on to "Hi"; "&a" is left for the legacy pass on the last line.
        StringBuilder translatedMessage = new StringBuilder(rawMessage.length());
        int length = rawMessage.length();

        for (int i = 0; i < length; i++) {
            // i + 7 < length keeps the indices read, i + 1 through i + 7, inside the string before
            // isHexColorCode reads i + 2 through i + 7.
            if (rawMessage.charAt(i) == '&' && i + 7 < length && rawMessage.charAt(i + 1) == '#'
                    && isHexColorCode(rawMessage, i + 2)) {
                translatedMessage.append(net.md_5.bungee.api.ChatColor.of(rawMessage.substring(i + 1, i + 8)));
                // With the loop's own i++, all eight characters of "&#RRGGBB" are consumed.
                i += 7; // Skip the processed characters
            } else
                translatedMessage.append(rawMessage.charAt(i));
        }

        // Plain & codes are converted after the hex pass; hex colors are already in § form by
        // then, so this pass leaves them alone.
        return ChatColor.translateAlternateColorCodes('&', translatedMessage.toString());
    }

    private static boolean isHexColorCode(String str, int start) {
        // The caller ensures start + 5 is a valid index; the check stops at the first non-hex
        // character.
        for (int i = start; i < start + 6; i++)
            if (!isHexChar(str.charAt(i)))
                return false;

        return true;
    }

    private static boolean isHexChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    @Override
    public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
        // 1 when open and 0 when closed; sent as the block action's value with action id 1.
        byte dataByte = open ? (byte) 1 : (byte) 0;
        for (Player player : players) {
            // Sound is played before the packet and only to the same player.
            if (!silent)
                playCorrectChestSound(player, location, open);

            BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(),
                    location.getBlockZ());
            // The block is taken from the real world block at the location, so the action matches
            // whatever block actually stands there. The position and the packet are rebuilt for
            // each player.
            net.minecraft.server.v1_16_R3.Block b = ((CraftBlockData) Bukkit
                    .createBlockData(location.getBlock().getType())).getState().getBlock();
            PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position, b, 1, dataByte);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(blockActionPacket);
        }
    }

    @Override
    public void setBlockFace(Block block, BlockFace face) {
        BlockData blockData = block.getBlockData();
        // The data is applied only when it is written back with setBlockData; blocks with none of
        // the three interfaces stay unchanged.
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

    @Override
    public void setBlockTexture(Block block, String base64) {
        // The type is set first so that a skull tile entity exists at the position before the cast
        // below.
        block.setType(Material.PLAYER_HEAD);
        TileEntitySkull skullTile = (TileEntitySkull) ((CraftWorld) block.getWorld()).getHandle()
                .getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));
        skullTile.setGameProfile(profile);
        // A forced update pushes the changed tile to the world.
        block.getState().update(true);
    }

    @Override
    public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
        // Layout: indices 0–35 are storage, 36–39 armor, 40 the single extra slot; any other
        // length is rejected before anything is written.
        Validate.isTrue(items.length == 41, "Expected 41 array size, founded " + items.length);

        ItemStack[] storageContents = new ItemStack[36];
        ItemStack[] armorContents = new ItemStack[4];
        ItemStack[] extraContents = new ItemStack[1];

        for (int i = 0; i < 36; i++)
            storageContents[i] = items[i];

        for (int i = 0; i < 4; i++)
            armorContents[i] = items[36 + i];

        extraContents[0] = items[40];

        inventory.setStorageContents(storageContents);
        inventory.setArmorContents(armorContents);
        inventory.setExtraContents(extraContents);
    }

    @Override
    public BlockFace getBlockFace(Block block) {
        // Directional blocks report their facing; rotatable ones report the opposite of their
        // rotation, giving back the face passed to setBlockFace. Orientable and every other block
        // report NORTH.
        BlockData blockData = block.getBlockData();
        if (blockData instanceof Directional)
            return ((Directional) blockData).getFacing();
        else if (blockData instanceof Rotatable)
            return ((Rotatable) blockData).getRotation().getOppositeFace();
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
        // A null or empty url leaves the item untouched.
        if (url == null || url.isEmpty())
            return skull;

        // Wraps the url in a textures JSON text and base64-encodes it, turning a url request into
        // the base64 path below; getBytes and new String use the platform default charset.
        final byte[] encodedData = Base64.getEncoder()
                .encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
        return createTexturedSkullFromBase64(skull, new String(encodedData));
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
        // An invalid string is logged as a warning and the item comes back unchanged.
        if (!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
            Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: " + base64);
            return skull;
        }

        SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
        // The same UUID derivation as the block methods, so one texture string gives one UUID
        // everywhere.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));
        Field profileField = null;

        try {
            // Reflection on the runtime meta class, which must declare a field named "profile" of
            // a type that accepts a GameProfile.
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
        // getItemMeta returns a copy, so the change shows on the item only after setItemMeta.
        skull.setItemMeta(skullMeta);
        return skull;
    }

    @Override
    public BlockSounds getBlockSounds(Block block) {
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Reads the world's internal block state at the position, then its sound group.
        IBlockData blockData = ((CraftWorld) block.getWorld()).getHandle().getType(position);
        SoundEffectType type = blockData.getStepSound();
        BlockSoundsImpl sounds = new BlockSoundsImpl();

        // Each internal sound effect is mapped to its Bukkit Sound; volume and pitch are copied as
        // they are.
        sounds.setBreakSound(CraftSound.getBukkit(type.breakSound));
        sounds.setHitSound(CraftSound.getBukkit(type.hitSound));
        sounds.setStepSound(CraftSound.getBukkit(type.getStepSound()));
        sounds.setPlaceSound(CraftSound.getBukkit(type.getPlaceSound()));
        sounds.setFallSound(CraftSound.getBukkit(type.getFallSound()));
        sounds.setVolume(type.getVolume());
        sounds.setPitch(type.getPitch());

        return sounds;
    }

    private static void playCorrectChestSound(Player player, Location location, boolean open) {
        Block block = location.getBlock();
        // Only chests, ender chests and the seventeen shulker box types play a sound, always at
        // volume 1 and pitch 1; any other type is silent.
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
     * NORTH or SOUTH gives Z, EAST or WEST gives X, UP or DOWN gives Y; any other face, such as
     * NORTH_EAST or SELF, falls back to X.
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
