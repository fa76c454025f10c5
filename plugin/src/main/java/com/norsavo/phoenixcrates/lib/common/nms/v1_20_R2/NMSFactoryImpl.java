/*
 * Version-specific server layer: builds packets from the server's internal classes and sends each
 * one through the player's connection. It also manages a per-player netty inbound handler and
 * wraps newly created server entities in fake-entity types. Further tasks are editing or faking
 * blocks, textured skulls and inventories, translating colour codes, and turning the plugin's
 * particle descriptions into Bukkit particle calls. init must run first, because the plugin and
 * handler name it stores are used by injection. Send methods take a player collection, build each
 * packet once and send that same instance to every player.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.BlockSounds;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.NMSFactory;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.VibrationData;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.DustColorTransitionData;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.NoteColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.texture.BlockTexture;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeArmorStandEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeBlockDisplayEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeEquipableEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeInteractionEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeItemDisplayEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeItemEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeLivingEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.entity.FakeTextDisplayEntityImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.inbound.InboundPacketHandler;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.wrappers.BossBarWrapperImpl;
import com.norsavo.phoenixcrates.lib.common.nms.v1_20_R2.wrappers.PlayerWrapperImpl;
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
import net.minecraft.core.BlockPosition;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.chat.ChatComponentText;
import net.minecraft.network.chat.IChatBaseComponent;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.PacketPlayOutBlockAction;
import net.minecraft.network.protocol.game.PacketPlayOutBlockBreakAnimation;
import net.minecraft.network.protocol.game.PacketPlayOutPlayerListHeaderFooter;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityInsentient;
import net.minecraft.world.entity.EntityLiving;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.decoration.EntityArmorStand;
import net.minecraft.world.entity.item.EntityItem;
import net.minecraft.world.level.block.SoundEffectType;
import net.minecraft.world.level.block.entity.TileEntitySkull;
import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Axis;
import org.bukkit.Color;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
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
import org.bukkit.craftbukkit.v1_20_R1.CraftSound;
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftChatMessage;
import org.bukkit.craftbukkit.v1_20_R1.util.CraftMagicNumbers;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Version code for Minecraft 1.20.1 (CraftBukkit v1_20_R1), on the pattern of v1_17_R1, with the display and
 * interaction entities of 1.19.4 and newer. Packets go out through the player's connection (getHandle().c).
 */
public class NMSFactoryImpl implements NMSFactory {
    /**
     * Set only by init. Injection passes its getOriginal() to every InboundPacketHandler it
     * creates.
     */
    private ServerPlugin plugin;
    /**
     * Pipeline name of the inbound handler. The same name finds an existing handler to replace on
     * inject and removes it on uninject.
     */
    private String handlerName;


    @Override
    public void init(ServerPlugin plugin){
        this.plugin = plugin;
        // Lowercases the plugin name, then turns spaces into underscores. For example, "Phoenix
        // Crates" gives "phoenix_crates_listener".
        this.handlerName = String.format("%s_listener", plugin.getName().toLowerCase().replace(" ", "_"));
    }

    @Override
    public PlayerWrapper wrapPlayer(Player player) {
        return new PlayerWrapperImpl(this, player);
    }

    @Override
    public BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style) {
        // Maps the wrapper enums onto Bukkit's by constant name, so a wrapper constant with no
        // same-named BarColor or BarStyle makes valueOf throw IllegalArgumentException.
        return new BossBarWrapperImpl(this, Bukkit.createBossBar(title, BarColor.valueOf(color.name()), BarStyle.valueOf(style.name())));
    }

    /* Utils */
    @Override
    public void forceDeleteFile(File file) {
        // FORCE also removes a directory with its contents. deleteQuietly's boolean result is
        // dropped, so a failed delete gives the caller no signal.
        FileDeleteStrategy.FORCE.deleteQuietly(file);
    }

    /* INJECTION METHODS */

    @Override
    public void injectFakeEntityPacketListener(Player player) {
        modifyPipeline(player, pipeline -> {
            // Removing any handler of the same name first makes injection repeatable. Without it,
            // a second call would hit netty's duplicate-name check and throw.
            ChannelHandler currentListener = pipeline.get(handlerName);
            if (currentListener != null) {
                pipeline.remove(handlerName);
            }

            try {
                // Placed just before the server's packet_handler so it sees inbound packets ahead
                // of the server's own handling. addBefore throws NoSuchElementException when no
                // handler has that name, and the handler then goes to the front of the pipeline
                // instead.
                pipeline.addBefore("packet_handler", handlerName, new InboundPacketHandler(plugin.getOriginal(), player));
            } catch (NoSuchElementException exception) {
                pipeline.addFirst(handlerName, new InboundPacketHandler(plugin.getOriginal(), player));
            }
        });
    }

    @Override
    public void uninjectFakeEntityPacketListener(Player player) {
        modifyPipeline(player, pipeline -> {
            // Does nothing when the handler is absent, so it can be called for a player who was
            // never injected.
            ChannelHandler currentListener = pipeline.get(handlerName);
            if (currentListener != null) {
                pipeline.remove(handlerName);
            }
        });
    }

    /**
     * Reaches the player's netty channel through the connection objects and queues the pipeline
     * change on that channel's event loop. Inject and uninject both go through here.
     */
    private void modifyPipeline(Player player, Consumer<ChannelPipeline> pipelineModifierTask) {
        PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().c;
        NetworkManager networkManager = playerConnection.a();
        Channel channel = networkManager.k;


        // Runs later on the event loop, not inline, so the change may land after the caller
        // returns. The online check is made when the task runs, which skips players who left in
        // the meantime.
        channel.eventLoop().execute(() -> {
            if (!player.isOnline()) {
                return;
            }

            try {
                // Any exception from the change is printed, not rethrown, so it never escapes into
                // the event loop.
                pipelineModifierTask.accept(channel.pipeline());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    /* ENTITY METHODS */

    /* ENTITY CREATORS */
    @Override
    public FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, org.bukkit.Location location) {
        // Needs the server's own world type. A location without a world fails with
        // NullPointerException on the createEntity call.
        CraftWorld craftWorld = ((CraftWorld) location.getWorld());

        // Every type is created from its Bukkit entity type. Nothing here adds the entity to the world.
        Entity nmsEntity = craftWorld.createEntity(location, type.toBukkit());

        // Check order matters, most specific first: an armor stand is also an EntityLiving.
        if (nmsEntity instanceof EntityArmorStand) {
            // The six type-specific wrappers take no FakeEntityType. Only the three general ones
            // below keep the requested type.
            return new FakeArmorStandEntityImpl(plugin, (EntityArmorStand) nmsEntity);
        }
        if (nmsEntity instanceof EntityItem) {
            return new FakeItemEntityImpl(plugin, (EntityItem) nmsEntity);
        }
        if (nmsEntity instanceof Display.TextDisplay) {
            return new FakeTextDisplayEntityImpl(plugin, (Display.TextDisplay) nmsEntity);
        }
        if (nmsEntity instanceof Display.ItemDisplay) {
            return new FakeItemDisplayEntityImpl(plugin, (Display.ItemDisplay) nmsEntity);
        }
        if (nmsEntity instanceof Display.BlockDisplay) {
            return new FakeBlockDisplayEntityImpl(plugin, (Display.BlockDisplay) nmsEntity);
        }
        if (nmsEntity instanceof Interaction) {
            return new FakeInteractionEntityImpl(plugin, (Interaction) nmsEntity);
        }
        // EntityInsentient extends EntityLiving, so mobs must be matched here first to get the
        // equipable wrapper. Other living entities fall to the plain living one.
        if (nmsEntity instanceof EntityInsentient) {
            return new FakeEquipableEntityImpl(plugin, type, (EntityInsentient) nmsEntity);
        }
        if (nmsEntity instanceof EntityLiving) {
            return new FakeLivingEntityImpl(plugin, type, (EntityLiving) nmsEntity);
        }
        return new FakeEntityImpl(plugin, type, nmsEntity);
    }

    /* ENTITY MODIFIERS */

    @Override
    public void disableBukkitLivingEntityAI(LivingEntity bukkitEntity) {
        bukkitEntity.setAI(false);
    }

    @Override
    public void disableBukkitLivingEntitySound(LivingEntity bukkitEntity) {
        bukkitEntity.setSilent(true);
    }

    /* ACTIONS METHODS */

    @Override
    public void sendBlockBreakAnimationPacket(Collection<Player> players, Block block, int state) {
        BlockPosition pos = new BlockPosition(block.getX(), block.getY(), block.getZ());

        // The position's hashCode serves as the breaker id, giving every block a stable id. A
        // later state for the same block then replaces the earlier crack stage on the client.
        PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(pos.hashCode(), pos, state);

        for (Player player : players) {
            ((CraftPlayer) player).getHandle().c.a(packet);
        }
    }

    @Override
    public void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data, BlockFace face) {
        // Starts from the material's default state and orients it by the first kind that matches.
        // Directional takes the face as given, Orientable takes the face's axis, and Rotatable
        // takes the opposite face. Any other data is sent unoriented.
        BlockData blockData = Bukkit.createBlockData(newMaterial);
        if (blockData instanceof Directional) {
            ((Directional) blockData).setFacing(face);
        } else if (blockData instanceof Orientable) {
            ((Orientable) blockData).setAxis(convertBlockFaceToAxis(face));
        } else if (blockData instanceof Rotatable) {
            ((Rotatable) blockData).setRotation(face.getOppositeFace());
        }

        for (Player player : players) {
            // sendBlockChange is seen only by that client. The world block itself is not changed.
            player.sendBlockChange(location, blockData);
        }
    }

    @Override
    public void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String base64, BlockFace face) {
        BlockPosition pos = new BlockPosition(location.getX(), location.getY(), location.getZ());
        // A name-based UUID from the texture bytes, so the same base64 always yields the same
        // profile id.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);

        profile.getProperties().put("textures", new Property("textures", base64));
        IBlockData state = CraftMagicNumbers.getBlock(Material.PLAYER_HEAD, (byte) 0);
        // Built without placing anything in the world. This skull tile only exists to produce the
        // update packet sent below.
        TileEntitySkull skull = new TileEntitySkull(pos, state);
        skull.setGameProfile(profile);

        // The head block change is sent first, so the client has a skull block at the position
        // when the tile data arrives.
        sendBlockUpdatePacket(players, location, Material.PLAYER_HEAD, (byte) 0, face);

        for (Player player : players) {
            ((CraftPlayer) player).getHandle().c.a(skull.getUpdatePacket());
        }
    }

    @Override
    public void sendTablistPacket(Collection<Player> players, String header, String footer) {
        Object playerListHeader = CraftChatMessage.fromStringOrNull(header, true);
        Object playerListFooter = CraftChatMessage.fromStringOrNull(footer, true);

        // A null conversion is replaced by empty text, so the packet never carries a null header
        // or footer.
        PacketPlayOutPlayerListHeaderFooter packet = new PacketPlayOutPlayerListHeaderFooter(
                (IChatBaseComponent) (playerListHeader == null ? new ChatComponentText("") : playerListHeader),
                (IChatBaseComponent) (playerListFooter == null ? new ChatComponentText("") : playerListFooter)
        );

        for (Player player : players) {
            ((CraftPlayer) player).getHandle().c.a(packet);
        }
    }

    @Override
    public void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Fade-in, stay and fade-out are in ticks.
        ClientboundSetTitlesAnimationPacket packetTimes = new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut);
        // fromString returns one component per line and only the first is used, so a multi-line
        // title or subtitle shows its first line.
        ClientboundSetTitleTextPacket packetTitle = new ClientboundSetTitleTextPacket(CraftChatMessage.fromString(title)[0]);
        ClientboundSetSubtitleTextPacket packetSubtitle = new ClientboundSetSubtitleTextPacket(CraftChatMessage.fromString(subtitle)[0]);

        for (Player player : players) {
            ((CraftPlayer) player).getHandle().c.a(packetTimes);
            ((CraftPlayer) player).getHandle().c.a(packetTitle);
            ((CraftPlayer) player).getHandle().c.a(packetSubtitle);
        }
    }

    @Override
    public void sendActionBarPacket(Collection<Player> players, String message) {
        for (Player player : players) {
            // Legacy § codes become BungeeCord components through the Spigot API.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
        }
    }

    @Override
    public String translateColorCodes(String rawMessage) {
    	StringBuilder translatedMessage = new StringBuilder(rawMessage.length());
        int length = rawMessage.length();
        for (int i = 0; i < length; i++)
        {
            // i + 7 < length ensures the last hex digit at i + 7 exists before it is read. For
            // "&#FF8800Hi&a!", i = 0 matches: the colour for "#FF8800" is appended and i jumps to
            // 7, so the loop resumes at 'H'.
            if (rawMessage.charAt(i) == '&' && i + 7 < length && rawMessage.charAt(i + 1) == '#' && isHexColorCode(rawMessage, i + 2))
            {
            	translatedMessage.append(ChatColor.of(rawMessage.substring(i + 1, i + 8)));
                i += 7;
            }
            else
            {
            	translatedMessage.append(rawMessage.charAt(i));
            }
        }

        // Runs after the hex pass, so the remaining single-character codes such as "&a" become §
        // codes.
        return ChatColor.translateAlternateColorCodes('&', translatedMessage.toString());
    }

    /**
     * The caller's bounds check guarantees the six characters exist. Called on a shorter string,
     * charAt would throw.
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
        // ASCII hex digits only, in either case.
        return ((c >= '0' && c <= '9') ||
                (c >= 'a' && c <= 'f') ||
                (c >= 'A' && c <= 'F'));
    }

    /* BLOCK METHODS */

    @Override
    public void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent) {
        // Sent as the action parameter with action id 1. The client opens the lid when it is above
        // zero and closes it at zero.
        byte dataByte = open ? (byte) 1 : (byte) 0;

        for (Player player : players) {
            if (!silent) {
                // The sound plays only for this player and only for the container kinds that
                // playCorrectChestSound handles.
                playCorrectChestSound(player, location, open);
            }

            BlockPosition position = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());

            // The packet names whatever block type is at the location now, not a fixed chest type.
            net.minecraft.world.level.block.Block nmsBlock = CraftMagicNumbers.getBlock(location.getBlock().getType());
            PacketPlayOutBlockAction blockActionPacket = new PacketPlayOutBlockAction(position, nmsBlock, 1, dataByte);

            ((CraftPlayer) player).getHandle().c.a(blockActionPacket);
        }
    }

    @Override
    public void setBlockFace(Block block, BlockFace face) {
        // Unlike sendBlockUpdatePacket, this changes the real block. setBlockData runs only for
        // the three orientable kinds, so any other block is left untouched.
        BlockData blockData = block.getBlockData();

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
        // Setting the type first creates the skull tile entity that the next line fetches and
        // casts.
        block.setType(Material.PLAYER_HEAD);

        TileEntitySkull skullTile = (TileEntitySkull) ((CraftWorld) block.getWorld()).getHandle().getTileEntity(new BlockPosition(block.getX(), block.getY(), block.getZ()));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);

        profile.getProperties().put("textures", new Property("textures", base64));

        skullTile.setGameProfile(profile);
        // update(true) forces the captured state back onto the block even if its type has changed
        // since.
        block.getState().update(true);
    }

    @Override
    public void setInventoryContents(PlayerInventory inventory, ItemStack[] items) {
        // 41 slots: indexes 0–35 are storage, 36–39 are armour in Bukkit's boots-to-helmet order,
        // and 40 is the extra (off-hand) slot.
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
        }

        if (blockData instanceof Rotatable) {
            return ((Rotatable) blockData).getRotation().getOppositeFace();
        }

        // Blocks with neither interface, Orientable ones included, read as NORTH.
        return BlockFace.NORTH;
    }

    /* ITEM METHODS */

    @Override
    public ItemStack createTexturedSkullFromUrl(String url) {
        // A fresh single player head, passed to the overload below.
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
        // A null or empty URL returns the skull unchanged.
        if (url == null || url.isEmpty()) {
            return skull;
        }

        // The URL is wrapped in a textures string and Base64-encoded. The base64 overload then
        // validates and applies it.
        byte[] encodedData = Base64.getEncoder().encode(String.format("{textures:{SKIN:{url:\"%s\"}}}", url).getBytes());
        return createTexturedSkullFromBase64(skull, new String(encodedData));
    }

    @Override
    public ItemStack createTexturedSkullFromBase64(ItemStack skull, String base64) {
        // Invalid input is logged and the skull is returned unchanged.
        if (!com.norsavo.phoenixcrates.lib.common.utils.objects.Base64.isValid(base64)) {
            Bukkit.getLogger().warning("Textured Skull requested with an invalid base64: " + base64);
            return skull;
        }

        // The cast assumes the item's meta is a SkullMeta, such as that of a player head.
        SkullMeta skullMeta = (SkullMeta) skull.getItemMeta();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(base64.getBytes()), null);
        profile.getProperties().put("textures", new Property("textures", base64));

        Field profileField = null;
        try {
            // getDeclaredField searches only the meta's runtime class, not its superclasses.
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

        // getItemMeta returns a copy, so the profile reaches the item only once the edited meta is
        // set back. The same skull instance is returned.
        skull.setItemMeta(skullMeta);
        return skull;
    }

    /* MISC METHODS */
    @Override
    public BlockSounds getBlockSounds(Block block) {
        BlockPosition position = new BlockPosition(block.getX(), block.getY(), block.getZ());
        // Reads the block's state straight from the world at that position and takes its sound
        // group.
        IBlockData blockData = ((CraftWorld) block.getWorld()).getHandle().getType(position);
        SoundEffectType type = blockData.getStepSound();

        BlockSoundsImpl sounds = new BlockSoundsImpl();
        // Break and hit sounds are read from the group's fields aA and aD. The rest come through
        // getters, and every sound is mapped to Bukkit's Sound.
        sounds.setBreakSound(CraftSound.getBukkit(type.aA));
        sounds.setHitSound(CraftSound.getBukkit(type.aD));
        sounds.setStepSound(CraftSound.getBukkit(type.getStepSound()));
        sounds.setPlaceSound(CraftSound.getBukkit(type.getPlaceSound()));
        sounds.setFallSound(CraftSound.getBukkit(type.getFallSound()));
        sounds.setVolume(type.getVolume());
        sounds.setPitch(type.getPitch());

        return sounds;
    }
    
    /* PARTICLE METHODS */

    /**
     * The particle is a ParticleEffect: its 1.20.5+ Bukkit name is tried first, then its own (older)
     * name; a particle the server does not know is skipped. Colours of particles that take no data
     * travel in the offsets, as the client reads them for those particles.
     */
    @Override
    public void spawnParticle(Object particle, Location location, float offsetX, float offsetY, float offsetZ,
                              float speed, int particleCount, Object data, Collection<? extends Player> players) {
        if (!(particle instanceof ParticleEffect effect)) {
            return;
        }
        Particle bukkitParticle = findParticle(effect.getBukkitName());
        if (bukkitParticle == null) {
            bukkitParticle = findParticle(effect.name());
        }
        if (bukkitParticle == null) {
            return;
        }

        Object bukkitData = null;
        // Data is converted only when its kind fits the particle's own data type. A mismatch
        // leaves bukkitData null, unless one of the offset branches below applies.
        Class<?> dataType = bukkitParticle.getDataType();
        if (data instanceof DustColorTransitionData transition && dataType == Particle.DustTransition.class) {
            // The transition is itself a RegularColor, since toColor accepts it. Its branch must
            // therefore come before the plain colour branches.
            bukkitData = new Particle.DustTransition(toColor(transition), toColor(transition.getFadeColor()), transition.getSize());
        } else if (data instanceof RegularColor color && dataType == Particle.DustOptions.class) {
            // The dust size is fixed at 1.0.
            bukkitData = new Particle.DustOptions(toColor(color), 1.0F);
        } else if (data instanceof BlockTexture texture && dataType == BlockData.class) {
            bukkitData = Bukkit.createBlockData(texture.getMaterial());
        } else if (data instanceof NoteColor note) {
            // A note's colour is its pitch: one of 25, carried by the X offset.
            offsetX = note.getNote() / 24.0F;
            offsetY = 0;
            offsetZ = 0;
            speed = 1;
            particleCount = 0;
        } else if (data instanceof RegularColor color) {
            // Each channel is scaled to 0–1. For example, RGB 255, 128, 0 becomes 1.0, about 0.502
            // and 0.0.
            offsetX = color.getRed() / 255.0F;
            offsetY = color.getGreen() / 255.0F;
            offsetZ = color.getBlue() / 255.0F;
            speed = 1;
            particleCount = 0;
        } else if (data instanceof VibrationData vibration) {
            // The stand-in shows the start of the path; the vibration's travel is client-side.
            location = vibration.getStart();
        }

        for (Player player : players) {
            ((CraftPlayer) player).spawnParticle(bukkitParticle, location, particleCount, offsetX, offsetY, offsetZ, speed, bukkitData);
        }
    }

    /**
     * A linear scan by name instead of valueOf, so an unknown name returns null rather than
     * throwing.
     */
    private static Particle findParticle(String name) {
        for (Particle candidate : Particle.values()) {
            if (candidate.name().equals(name)) {
                return candidate;
            }
        }
        return null;
    }

    private static Color toColor(RegularColor color) {
        // fromRGB throws IllegalArgumentException for any channel outside 0–255.
        return Color.fromRGB(color.getRed(), color.getGreen(), color.getBlue());
    }

    /* HELPER METHODS */

    private static void playCorrectChestSound(Player player, Location location, boolean open) {
        // Only chests, ender chests and the 17 shulker box types play a sound, at volume and pitch
        // 1, and only to the given player. Any other block plays nothing.
        Block block = location.getBlock();

        switch (block.getType()) {
            case CHEST -> {
                if (open) {
                    player.playSound(location, Sound.BLOCK_CHEST_OPEN, 1f, 1f);
                } else {
                    player.playSound(location, Sound.BLOCK_CHEST_CLOSE, 1f, 1f);
                }
            }
            case ENDER_CHEST -> {
                if (open) {
                    player.playSound(location, Sound.BLOCK_ENDER_CHEST_OPEN, 1f, 1f);
                } else {
                    player.playSound(location, Sound.BLOCK_ENDER_CHEST_CLOSE, 1f, 1f);
                }
            }
            case WHITE_SHULKER_BOX, ORANGE_SHULKER_BOX, MAGENTA_SHULKER_BOX, LIGHT_BLUE_SHULKER_BOX, YELLOW_SHULKER_BOX, LIME_SHULKER_BOX, PINK_SHULKER_BOX, GRAY_SHULKER_BOX, LIGHT_GRAY_SHULKER_BOX, CYAN_SHULKER_BOX, PURPLE_SHULKER_BOX, BLUE_SHULKER_BOX, BROWN_SHULKER_BOX, GREEN_SHULKER_BOX, RED_SHULKER_BOX, BLACK_SHULKER_BOX, SHULKER_BOX -> {
                if (open) {
                    player.playSound(location, Sound.BLOCK_SHULKER_BOX_OPEN, 1f, 1f);
                } else {
                    player.playSound(location, Sound.BLOCK_SHULKER_BOX_CLOSE, 1f, 1f);
                }
            }
        }
    }

    private static Axis convertBlockFaceToAxis(BlockFace face) {
        // Maps a face to the axis it lies along. Any other face, such as a diagonal or SELF, falls
        // back to X.
        return switch (face){
            case NORTH, SOUTH -> Axis.Z;
            case EAST, WEST -> Axis.X;
            case UP, DOWN -> Axis.Y;
            default -> Axis.X;
        };
    }
}
