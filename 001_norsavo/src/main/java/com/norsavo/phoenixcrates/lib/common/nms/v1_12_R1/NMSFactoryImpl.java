/*
 * Implements the server-internals factory for one specific server version. After init stores the
 * plugin and derives a pipeline handler name, it creates player and boss bar wrappers and wraps
 * internal entities in fake-entity classes. It also sends raw packets (block break, block change,
 * skull textures, tab list, titles, chest actions) straight to each player's connection. Pipeline
 * edits go through one helper that queues them on the player's network event loop, so they run
 * after the calling method returns. Skull textures, on placed blocks and on items, are carried as
 * a game profile whose "textures" property holds the base64 string, with the profile id derived
 * from that string. init must run before injection or the single-argument modifyEntity, since
 * those read the stored plugin and handler name.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1;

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
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeBatEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_12_R1.wrappers.PlayerWrapperImpl;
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
import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.ChatComponentText;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.EntityArmorStand;
import net.minecraft.server.v1_12_R1.EntityBat;
import net.minecraft.server.v1_12_R1.EntityInsentient;
import net.minecraft.server.v1_12_R1.EntityItem;
import net.minecraft.server.v1_12_R1.EntityLiving;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.NetworkManager;
import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketPlayOutBlockAction;
import net.minecraft.server.v1_12_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_12_R1.PacketPlayOutBlockChange;
import net.minecraft.server.v1_12_R1.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.v1_12_R1.PacketPlayOutTitle;
import net.minecraft.server.v1_12_R1.PlayerConnection;
import net.minecraft.server.v1_12_R1.TileEntitySkull;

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
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftChatMessage;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftMagicNumbers;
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
     * Null until init; read when building inbound handlers and by the single-argument
     * modifyEntity.
     */
    private ServerPlugin plugin;
    /**
     * Key under which this factory's handler sits in each player's Netty pipeline; inject and
     * uninject both look it up by this name, so it must stay the same between them.
     */
    private String handlerName;

    @Override
    public void init(ServerPlugin plugin) {
        this.plugin = plugin;
        // Lowercases the plugin name and turns spaces into underscores before adding the suffix,
        // e.g. "My Plugin" becomes "my_plugin_listener".
        this.handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
    }

    // Wrapper methods

    @Override
    public PlayerWrapper wrapPlayer(Player player) {
        return new PlayerWrapperImpl(this, player);
    }

    @Override
    public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
        // Wrapper enums are converted to Bukkit enums by constant name, so each wrapper constant
        // needs a same-named BarColor or BarStyle constant or valueOf throws
        // IllegalArgumentException. The bar is created with no flags.
        return new BossBarWrapperImpl(this, Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name()), new BarFlag[0]));
    }

    // File management

    @Override
    public void forceDeleteFile(File file) {
        // FORCE also deletes directories with their contents, and deleteQuietly reports failure by
        // returning false rather than throwing, so a failed delete goes unnoticed here.
        FileDeleteStrategy.FORCE.deleteQuietly(file);
    }

    // Inbound handler injection

    @Override
    public void injectFakeEntityPacketListener(Player player) {
        modifyPipeline(player, pipeline -> {
            // An existing handler of the same name is removed first, so injecting twice replaces
            // it; Netty's addBefore would otherwise throw IllegalArgumentException on the
            // duplicate name.
            ChannelHandler currentListener = pipeline.get(handlerName);
            if (currentListener != null)
                pipeline.remove(handlerName);
            try {
                // Placed just ahead of the server's "packet_handler" so it sees inbound packets
                // before the server handles them. If that handler is absent, Netty throws
                // NoSuchElementException and the fallback puts the handler at the head of the
                // pipeline.
                pipeline.addBefore("packet_handler", handlerName, new InboundPacketHandler(plugin, player));
            }
            catch (NoSuchElementException e) {
                pipeline.addFirst(handlerName, new InboundPacketHandler(plugin, player));
            }
        });
    }

    @Override
    public void uninjectFakeEntityPacketListener(Player player) {
        modifyPipeline(player, pipeline -> {
            // Removes only when present, so uninjecting a player who was never injected does
            // nothing.
            ChannelHandler currentListener = pipeline.get(handlerName);
            if (currentListener != null)
                pipeline.remove(handlerName);
        });
    }

    private void modifyPipeline(Player player, Consumer<ChannelPipeline> pipelineModifierTask) {
        // Reaches the Netty channel through the internal player handle; here a() on the connection
        // yields the network manager that owns the channel.
        PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;
        NetworkManager networkManager = playerConnection.a();
        Channel channel = networkManager.channel;
        // The edit is queued on the channel's event loop, so it runs on that player's I/O thread
        // after this method returns. The online check is made at that later time, so a player who
        // quit in between is skipped.
        channel.eventLoop().execute(() -> {
            if (!player.isOnline())
                return;

            // Exceptions are printed instead of thrown because they happen on the event loop,
            // where the caller cannot catch them.
            try {
                pipelineModifierTask.accept(channel.pipeline());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // Fake entities

    @Override
    public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
        Entity nmsEntity;
        CraftWorld craftWorld = (CraftWorld) location.getWorld();
        // Dropped items are built directly at the location's coordinates; every other type goes
        // through the world's createEntity using the Bukkit entity class from type.toBukkit().
        if (type.equals(FakeEntityType.DROPPED_ITEM)) {
            nmsEntity = new EntityItem(craftWorld.getHandle(), location.getX(), location.getY(), location.getZ());
        }
        else {
            nmsEntity = craftWorld.createEntity(location, type.toBukkit().getEntityClass());
        }

        // Checks run from the most specific class to the broadest: a bat is also an
        // EntityInsentient and an EntityLiving, so moving its check lower would give it the
        // equipable wrapper instead.
        if (nmsEntity instanceof EntityArmorStand)
            return new FakeArmorStandEntityImpl(plugin, (EntityArmorStand) nmsEntity);
        if (nmsEntity instanceof EntityItem)
            return new FakeItemEntityImpl(plugin, (EntityItem) nmsEntity);
        if (nmsEntity instanceof EntityBat)
            return new FakeBatEntityImpl(plugin, (EntityBat) nmsEntity);
        if (nmsEntity instanceof EntityInsentient)
            return new FakeEquipableEntityImpl(plugin, type, (EntityInsentient) nmsEntity);
        if (nmsEntity instanceof EntityLiving)
            return new FakeLivingEntityImpl(plugin, type, (EntityLiving) nmsEntity);

        // Anything matching none of the checks above gets the generic wrapper.
        return new FakeEntityImpl(plugin, type, nmsEntity);
    }

    @Override
    public FakeEntity modifyEntity(JavaPlugin plugin, org.bukkit.entity.Entity entity) {
        // Wraps an existing real entity as the generic FakeEntityImpl with type NOTSET, whatever
        // its actual class, so the armor stand, item and living wrappers are not used here.
        return new FakeEntityImpl(plugin, FakeEntityType.NOTSET, ((CraftEntity)entity).getHandle());
    }

    @Override
    public FakeEntity modifyEntity(org.bukkit.entity.Entity entity) {
        // Same as the overload above, but takes the JavaPlugin from the plugin stored by init.
        return new FakeEntityImpl(plugin.getOriginal(), FakeEntityType.NOTSET, ((CraftEntity)entity).getHandle());
    }

    // Bukkit living entity modifications

    @Override
    public void disableBukkitLivingEntityAI(LivingEntity bukkitEntity) {
        bukkitEntity.setAI(false);
    }

    @Override
    public void disableBukkitLivingEntitySound(LivingEntity bukkitEntity) {
        bukkitEntity.setSilent(true);
    }

    // Block break animation

    @Override
    public void sendBlockBreakAnimationPacket(Collection<Player> players, Block block, int state) {
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // The position's hash serves as the animation id, so every call for the same block uses
        // the same id.
        PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);

        for (Player player : players)
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    // Block update packet

    @Override
    public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data, BlockFace face) {
        // The constructor reads the block currently at the position; the next line overwrites it
        // with the requested material and legacy data, so players see a block that is not actually
        // placed. One packet instance goes to every player.
        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(((CraftWorld) location.getWorld()).getHandle(), new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
        packet.block = CraftMagicNumbers.getBlock(newMaterial).fromLegacyData((int) data);

        for (Player player : players)
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    @Override
    public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64, BlockFace face) {
        // BlockPosition floors the double coordinates to the containing block.
        BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());

        // The profile id is a name-based UUID of the base64 bytes, so the same texture string
        // always yields the same id; the name is left null.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));

        // The skull tile entity is built without being placed in any world; it exists only to
        // produce the update packet carrying the profile and rotation.
        TileEntitySkull skull = new TileEntitySkull();
        skull.setRotation(getSkullBlockFace(face));
        skull.setSkullType(3);
        skull.setPosition(pos);
        skull.setGameProfile(profile);

        // Sent before the tile update so that each client already has a skull block at the
        // position when the tile data for it arrives.
        sendBlockUpdatePacket(players, location, Material.SKULL, (byte) 1, null);

        for (Player player : players)
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(skull.getUpdatePacket());
    }

    /**
     * Maps the sixteen compass directions, clockwise from north, to rotation steps 0 to 15; e.g.
     * EAST is a quarter turn, giving 4. UP, DOWN, SELF and other non-compass faces throw
     * IllegalArgumentException, and a null face throws NullPointerException at the switch.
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
            default: throw new IllegalArgumentException("Invalid BlockFace rotation: " + rotation);
        }
    }

    // Tablist packet

    @Override
    public void sendTablistPacket(Collection<Player> players, String header, String footer) {
        // The strings are spliced literally into the JSON text, so they must not contain
        // characters that need JSON escaping, such as a double quote or backslash.
        IChatBaseComponent playerListHeader = IChatBaseComponent.ChatSerializer.a("{\"text\":\"" + header +"\"}");
        IChatBaseComponent playerListFooter = IChatBaseComponent.ChatSerializer.a("{\"text\":\"" + footer +"\"}");

        // The packet has no setters for header and footer, so its fields "a" and "b" are set by
        // reflection. A failure is only printed, and the packet is still sent with whatever those
        // fields hold.
        PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter();
        try {
            Field field = packet.getClass().getDeclaredField("a");
            field.setAccessible(true);
            // A null component falls back to empty text.
            field.set(packet, playerListHeader == null ? new ChatComponentText("") : playerListHeader);
            field = packet.getClass().getDeclaredField("b");
            field.setAccessible(true);
            field.set(packet, playerListFooter == null ? new ChatComponentText("") : playerListFooter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Player player : players)
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
    }

    // Title packet

    @Override
    public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        PacketPlayOutTitle packetTimes = new PacketPlayOutTitle(fadeIn, stay, fadeOut);
        // fromString returns an array of components; only the first is used, so text after a line
        // break is not shown.
        PacketPlayOutTitle packetTitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.TITLE, CraftChatMessage.fromString(title)[0]);
        PacketPlayOutTitle packetSubtitle = new PacketPlayOutTitle(PacketPlayOutTitle.EnumTitleAction.SUBTITLE, CraftChatMessage.fromString(subtitle)[0]);

        // Each player gets the title, then the subtitle, then the timing packet, all shared across
        // players.
        for (Player player : players) {
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTitle);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetSubtitle);
            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packetTimes);
        }
    }

    @Override
    public void sendActionBarPacket(Collection<Player> players, String message) {
        // Legacy colour codes in the message are turned into components before sending to each
        // player's action bar.
        for (Player player : players)
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

    // Color translation

    @Override
    public String translateColorCodes(String rawMessage) {
        // Only an '&' followed by a valid colour or format character is converted, e.g. "&aHi"
        // becomes "§aHi"; any other '&' stays as typed.
        return ChatColor.translateAlternateColorCodes('&', rawMessage);
    }

    // Chest animation packet

    @Override
    public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
        // 1 opens the lid and 0 closes it.
        byte dataByte = open ? (byte) 1 : (byte) 0;
        for (Player player : players) {
            // The sound is played to this player only, once per player in the loop.
            if (!silent)
                playCorrectChestSound(player, location, open);

            BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
            // The block is read from the world at send time, so the packet animates whatever block
            // is really there.
            net.minecraft.server.v1_12_R1.Block nmsBlock = CraftMagicNumbers.getBlock(location.getBlock().getType());
            PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position, nmsBlock, 1, dataByte);

            ((CraftPlayer) player).getHandle().playerConnection.sendPacket(blockActionPacket);
        }
    }

    // Set the facing direction of the block

    @Override
    public void setBlockFace(Block block, BlockFace face) {
        BlockState state = block.getState();
        MaterialData data = state.getData();

        // For skulls the legacy facing is set to SELF and the direction goes into the tile state's
        // rotation instead; update() without force writes back only if the block type has not
        // changed since the snapshot.
        if (data instanceof Skull) {
            ((Skull) data).setFacingDirection(BlockFace.SELF);
            if (state instanceof org.bukkit.block.Skull) {
                ((org.bukkit.block.Skull) state).setRotation(face);
            }
            state.setData(data);
            state.update();
        }
        else if (data instanceof Directional) {
            ((Directional) data).setFacingDirection(face);
            state.setData(data);
            state.update();
        }
    }

    // Textured block

    @Override
    public void setBlockTexture(Block block, String base64) {
        // Setting the type creates the skull block and its tile entity, which is then fetched and
        // cast; this relies on the block at that position holding a TileEntitySkull right after
        // setType.
        block.setType(Material.SKULL);

        TileEntitySkull skullTile = (TileEntitySkull) ((CraftWorld) block.getWorld()).getHandle().getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));

        // Same id derivation as sendTexturedBlockUpdatePacket, so one texture string gives one
        // profile id across blocks and items.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));

        skullTile.setGameProfile(profile);

        block.getState().update(true);
    }

    // Set player inventory content
    @Override
    public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
        // 41 slots split as 36 storage, then 4 armor, then 1 extra; e.g. items[36] to items[39]
        // become the armor and items[40] the extra slot. Any other length is rejected before
        // anything is set.
        Validate.isTrue(items.length == 41, "Expected 41 array size, founded " + items.length);

        ItemStack[] storageContents = new ItemStack[36];
        ItemStack[] armorContents = new ItemStack[4];
        ItemStack[] extraContents = new ItemStack[1];

        for (int i = 0; i < 36; i++)
            storageContents[i] = items[i];

        for (int i = 0; i < 4; i++)
            armorContents[i] = items[i + 36];

        extraContents[0] = items[40];

        inventory.setStorageContents(storageContents);
        inventory.setArmorContents(armorContents);
        inventory.setExtraContents(extraContents);
    }

    // Block properties

    @Override
    public BlockFace getBlockFace(Block block) {
        BlockState state = block.getState();
        MaterialData data = state.getData();

        if (data instanceof org.bukkit.block.Skull) {
            return ((org.bukkit.block.Skull) data).getRotation();
        }
        if (data instanceof Directional) {
            return ((Directional) data).getFacing();
        }
        // Blocks whose data carries no direction report NORTH.
        return BlockFace.NORTH;
    }

    // Heads

    @Override
    public ItemStack createTexturedSkullFromUrl(String url) {
        // Both convenience overloads build a one-item skull stack and delegate; if the texture is
        // rejected they return that stack untextured.
        ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
        ItemStack newHead = createTexturedSkullFromUrl(item, url);

        return newHead;
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(String base64) {
        ItemStack item = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
        ItemStack newHead = createTexturedSkullFromBase64(item, base64);

        return newHead;
    }

    @Override
    public ItemStack createTexturedSkullFromUrl(ItemStack skull, String url) {
        // A null or empty URL returns the given stack unchanged.
        if (url == null || url.isEmpty())
            return skull;

        // Wraps the URL in texture JSON before encoding, e.g. url U becomes
        // {textures:{SKIN:{url:"U"}}}; the bytes use the platform default charset.
        byte[] encodedData = java.util.Base64.getEncoder().encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
        return createTexturedSkullFromBase64(skull, new String(encodedData));
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
        // An invalid string is logged and the stack returned unchanged, with no exception.
        if (!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
            Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: " + base64);
            return skull;
        }

        // The cast requires the stack to be a skull item whose meta is a SkullMeta.
        SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));
        Field profileField = null;

        try {
            // The meta's private "profile" field is written by reflection; lookup and write errors
            // are printed rather than thrown.
            profileField = skullMeta.getClass().getDeclaredField("profile");
        }
        catch (NoSuchFieldException | SecurityException ex) {
            ex.printStackTrace();
        }

        profileField.setAccessible(true);
        try {
            profileField.set(skullMeta, profile);
        }
        catch (IllegalArgumentException | IllegalAccessException ex) {
            ex.printStackTrace();
        }

        // getItemMeta returns a copy, so the changed meta must be set back for the texture to
        // reach the stack; the same stack instance is returned.
        skull.setItemMeta(skullMeta);
        return skull;
    }

    // Others

    @Override
    public BlockSounds getBlockSounds(Block block) {
        throw new NotImplementedException();
    }

    /**
     * Picks the open or close sound from the real block type at the location; chests, ender chests
     * and the listed shulker box colours play at volume and pitch 1, and any other type plays
     * nothing.
     */
    private static void playCorrectChestSound(Player player, Location location, boolean open) {
        Block block = location.getBlock();
        switch (block.getType()) {
            case CHEST:
            case ENDER_CHEST: {
                if (open)
                    player.playSound(location, Sound.BLOCK_CHEST_OPEN, 1F, 1F);
                else
                    player.playSound(location, Sound.BLOCK_CHEST_CLOSE, 1F, 1F);
                break;
            }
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
            case BLACK_SHULKER_BOX: {
                if (open)
                    player.playSound(location, Sound.BLOCK_SHULKER_BOX_OPEN, 1F, 1F);
                else
                    player.playSound(location, Sound.BLOCK_SHULKER_BOX_CLOSE, 1F, 1F);
                break;
            }
            default:
                break;
        }
    }
}
