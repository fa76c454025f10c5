package com.norsavo.phoenixcrates.lib.common.nms.interfaces;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeBlockDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeInteractionEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeItemEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeMannequinEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakePlayerEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.teams.PacketTeams;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.BossBarWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.PlayerWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarColorWrapper;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.wrappers.enums.BarStyleWrapper;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Version-specific server access. Abstract methods must be provided per version. Several defaults
 * throw NotImplementedException or do nothing, so callers cannot assume every feature exists on
 * every version.
 */
public interface NMSFactory {

    /**
     * Returns the server-version specific packet team manipulator.
     *
     * <p>This defaults to an unsupported implementation.</p>
     */
    default PacketTeams getPacketTeams() {
        // Returns an unsupported placeholder instead of null, so callers can use the result
        // without a null check.
        return PacketTeams.unsupported();
    }

    /**
     * Test hook for frog entities; does nothing by default.
     */
    default void test_frog(Entity frog) {}

    /**
     * Initializes the NMS factory for the supplied server plugin.
     */
    void init(ServerPlugin plugin);

    /**
     * Wraps a Bukkit player into a version-specific {@link PlayerWrapper}.
     */
    PlayerWrapper wrapPlayer(Player player);

    /**
     * Creates a boss bar wrapper for the supplied title, color and style.
     */
    BossBarWrapper createBossBar(String title, BarColorWrapper color, BarStyleWrapper style);

    /**
     * Forcefully deletes a file.
     */
    void forceDeleteFile(File file);

    /**
     * Installs a network listener for fake entity interactions.
     */
    void injectFakeEntityPacketListener(Player player);

    /**
     * Removes a previously installed fake entity interaction listener.
     */
    void uninjectFakeEntityPacketListener(Player player);

    /**
     * Creates a fake entity of the requested type.
     */
    FakeEntity createFakeEntity(JavaPlugin plugin, FakeEntityType type, Location location);

    /**
     * Wraps an existing entity as a fake entity implementation when supported by the target version.
     */
    default FakeEntity modifyEntity(Entity entity) {
        // Default for versions without support. Callers must expect NotImplementedException unless
        // the implementation overrides this.
        throw new NotImplementedException("Still not implemented on this version");
    }

    /**
     * Wraps an existing entity as a fake entity for the supplied plugin context when supported.
     */
    default FakeEntity modifyEntity(JavaPlugin plugin, Entity entity) {
        // Same contract as the single-argument modifyEntity: it throws unless overridden.
        throw new NotImplementedException("Not implemented on this version");
    }

    /**
     * Spawns a fake entity of the requested type when version-specific fake entity creation is supported.
     */
    default FakeEntity spawnEntity(JavaPlugin plugin, FakeEntityType type, Location location) {
        // Separate from createFakeEntity, which every implementation must provide. This one throws
        // unless overridden.
        throw new NotImplementedException("Still not implemented on this version");
    }

    /**
     * Disables AI for a living entity.
     */
    void disableBukkitLivingEntityAI(LivingEntity entity);

    /**
     * Disables built-in sounds for a living entity.
     */
    void disableBukkitLivingEntitySound(LivingEntity entity);

    /**
     * Sends a tab-list packet to the supplied players.
     */
    void sendTablistPacket(Collection<Player> players, String header, String footer);

    /**
     * Sends a title packet to the supplied players.
     */
    void sendTitlePacket(Collection<Player> players, String title, String subtitle, int fadeIn, int stay, int fadeOut);

    /**
     * Sends an action bar packet to the supplied players.
     */
    void sendActionBarPacket(Collection<Player> players, String message);

    /**
     * Translates Bukkit color codes using the server-version specific implementation.
     */
    String translateColorCodes(String message);

    /**
     * Sends a block breaking animation packet to the supplied players.
     */
    void sendBlockBreakAnimationPacket(Collection<Player> players, Block block, int stage);

    /**
     * Sends a block update packet to the supplied players.
     */
    void sendBlockUpdatePacket(Collection<Player> players, Location location, Material newMaterial, byte data, BlockFace facing);

    /**
     * Sends a textured block update packet to the supplied players.
     */
    void sendTexturedBlockUpdatePacket(Collection<Player> players, Location location, String textureValue, BlockFace facing);

    /**
     * Changes a chest's open state for the supplied players, optionally silently.
     */
    void changeChestState(Collection<Player> players, Location location, boolean open, boolean silent);

    /**
     * Sets the facing of a block.
     */
    void setBlockFace(Block block, BlockFace blockFace);

    /**
     * Applies a texture value to a block.
     */
    void setBlockTexture(Block block, String textureBase64);

    /**
     * Sets the contents of a player inventory.
     */
    void setInventoryContents(PlayerInventory inventory, ItemStack[] contents);

    /**
     * Returns the facing of a block.
     */
    BlockFace getBlockFace(Block block);

    /**
     * Creates a player skull item from a texture URL.
     */
    ItemStack createTexturedSkullFromUrl(String textureUrl);

    /**
     * Configures an existing skull item with a texture URL.
     */
    ItemStack createTexturedSkullFromUrl(ItemStack skull, String textureUrl);

    /**
     * Creates a player skull item from a Base64 texture payload.
     */
    ItemStack createTexturedSkullFromBase64(String textureBase64);

    /**
     * Configures an existing skull item with a Base64 texture payload.
     */
    ItemStack createTexturedSkullFromBase64(ItemStack skull, String textureBase64);

    /**
     * Returns the sounds associated with a block.
     */
    BlockSounds getBlockSounds(Block block);

    default FakeArmorStandEntity createFakeArmorStand(ServerPlugin plugin, Location location) {
        // The cast relies on createFakeEntity returning the subtype matching
        // FakeEntityType.ARMOR_STAND. Any other result throws ClassCastException. The same holds
        // for the other typed create methods below.
        return (FakeArmorStandEntity) createFakeEntity(plugin.getOriginal(), FakeEntityType.ARMOR_STAND, location);
    }

    /**
     * ServerPlugin overloads only unwrap to the JavaPlugin via getOriginal and delegate.
     */
    default FakeEntity createFakeEntity(ServerPlugin plugin, FakeEntityType type, Location location) {
        return createFakeEntity(plugin.getOriginal(), type, location);
    }

    default FakeArmorStandEntity createFakeArmorStand(JavaPlugin plugin, Location location) {
        return (FakeArmorStandEntity) createFakeEntity(plugin, FakeEntityType.ARMOR_STAND, location);
    }

    default FakeItemEntity createFakeItem(JavaPlugin plugin, Location location) {
        return (FakeItemEntity) createFakeEntity(plugin, FakeEntityType.DROPPED_ITEM, location);
    }

    default FakeBlockDisplayEntity createFakeBlockDisplay(JavaPlugin plugin, Location location) {
        return (FakeBlockDisplayEntity) createFakeEntity(plugin, FakeEntityType.BLOCK_DISPLAY, location);
    }

    /**
     * Creates a fake block display for the supplied plugin wrapper.
     */
    default FakeBlockDisplayEntity createFakeBlockDisplay(ServerPlugin plugin, Location location) {
        return createFakeBlockDisplay(plugin.getOriginal(), location);
    }

    default FakeItemDisplayEntity createFakeItemDisplay(JavaPlugin plugin, Location location) {
        return (FakeItemDisplayEntity) createFakeEntity(plugin, FakeEntityType.ITEM_DISPLAY, location);
    }

    /**
     * Creates a fake item display for the supplied plugin wrapper.
     */
    default FakeItemDisplayEntity createFakeItemDisplay(ServerPlugin plugin, Location location) {
        return createFakeItemDisplay(plugin.getOriginal(), location);
    }

    default FakeTextDisplayEntity createFakeTextDisplay(JavaPlugin plugin, Location location) {
        return (FakeTextDisplayEntity) createFakeEntity(plugin, FakeEntityType.TEXT_DISPLAY, location);
    }

    /**
     * Creates a fake text display for the supplied plugin wrapper.
     */
    default FakeTextDisplayEntity createFakeTextDisplay(ServerPlugin plugin, Location location) {
        return createFakeTextDisplay(plugin.getOriginal(), location);
    }

    default FakeInteractionEntity createFakeInteraction(JavaPlugin plugin, Location location) {
        return (FakeInteractionEntity) createFakeEntity(plugin, FakeEntityType.INTERACTION, location);
    }

    /**
     * Creates a fake interaction hitbox for the supplied plugin wrapper.
     */
    default FakeInteractionEntity createFakeInteraction(ServerPlugin plugin, Location location) {
        return createFakeInteraction(plugin.getOriginal(), location);
    }

    default boolean isSupported(FakeEntityType type) {
        // MANNEQUIN is always reported unsupported here, whatever type.isSupported() says. An
        // implementation has to override this to enable mannequins.
        return type != FakeEntityType.MANNEQUIN && type.isSupported();
    }

    /**
     * Creates a fake mannequin when the current version supports Minecraft 1.21.9+ mannequins.
     */
    default FakeMannequinEntity createFakeMannequin(JavaPlugin plugin, Location location) {
        // Checked before the cast below, so an unsupported version gets an
        // UnsupportedOperationException instead of whatever createFakeEntity does with this type.
        if (!isSupported(FakeEntityType.MANNEQUIN)) {
            throw new UnsupportedOperationException("Mannequins need Minecraft 1.21.9 or newer");
        }
        return (FakeMannequinEntity) createFakeEntity(plugin, FakeEntityType.MANNEQUIN, location);
    }

    default FakeMannequinEntity createFakeMannequin(ServerPlugin plugin, Location location) {
        return createFakeMannequin(plugin.getOriginal(), location);
    }

    default FakePlayerEntity createFakePlayer(JavaPlugin plugin, Location location, String visibleName,
                                              UUID profileUuid, String skinTextureValue, String skinSignature) {
        // Throws by default, even though FakeEntityType may list a player type. Implementations
        // must override this to support fake players.
        throw new NotImplementedException("Still not implemented on this version");
    }

    /**
     * Translates color codes for each provided string.
     */
    default String[] translateColorCodes(String[] strings) {
        // Works on a copy, so the caller's array is left unchanged. Each element goes through the
        // single-string translateColorCodes. A null array throws here.
        String[] copy = Arrays.copyOf(strings, strings.length);
        for (int i = 0; i < copy.length; i++) {
            copy[i] = translateColorCodes(copy[i]);
        }
        return copy;
    }

    /**
     * Translates color codes for each provided string.
     */
    default List<String> translateColorCodes(List<String> strings) {
        // Routes through the array variant and returns a new mutable ArrayList. The input list is
        // never modified.
        return Lists.newArrayList(translateColorCodes(strings.toArray(new String[0])));
    }

    /**
     * Sends a block breaking animation packet to a single player.
     */
    default void sendBlockBreakAnimationPacket(Player player, Block block, int stage) {
        // Wraps the player in a fixed-size single-element list for the collection overload.
        sendBlockBreakAnimationPacket(Arrays.asList(player), block, stage);
    }

    /**
     * Sends a block update packet to a single player.
     */
    default void sendBlockUpdatePacket(Player player, Block block, Material newMaterial, byte data, BlockFace facing) {
        // Only the block's location is used. The packet describes newMaterial, data and facing,
        // not the block's current state.
        sendBlockUpdatePacket(Arrays.asList(player), block.getLocation(), newMaterial, data, facing);
    }

    /**
     * Sends a textured block update packet to a single player.
     */
    default void sendTexturedBlockUpdatePacket(Player player, Block block, String textureValue, BlockFace facing) {
        // As with sendBlockUpdatePacket, only the block's location is used. The texture and facing
        // come from the arguments.
        sendTexturedBlockUpdatePacket(Arrays.asList(player), block.getLocation(), textureValue, facing);
    }

    /**
     * Opens or closes a chest for all players in its world.
     */
    default void changeChestState(Location location, boolean open, boolean silent) {
        // Sends to every player in the location's world, so the location must have a world.
        changeChestState(location.getWorld().getPlayers(), location, open, silent);
    }

    /**
     * Opens or closes a chest without silencing it.
     */
    default void changeChestState(Location location, boolean open) {
        // Non-silent by default, so the chest state change is not muted.
        changeChestState(location, open, false);
    }

    /**
     * Opens or closes a chest for the supplied players without silencing it.
     */
    default void changeChestState(Collection<Player> players, Location location, boolean open) {
        changeChestState(players, location, open, false);
    }

    /**
     * Opens or closes a chest for a single player without silencing it.
     */
    default void changeChestState(Player player, Location location, boolean open) {
        changeChestState(Arrays.asList(player), location, open, false);
    }

    /**
     * Converts a texture URL into a Base64-encoded texture payload.
     */
    default String convertTextureUrlToBase64(String texture) {
        // Wraps the URL in {"textures":{"SKIN":{"url":"<texture>"}}} and Base64-encodes it. The
        // URL is inserted as given. Both getBytes() and new String() use the platform default
        // charset. For example, texture "abc" is encoded from {"textures":{"SKIN":{"url":"abc"}}}.
        return new String(Base64.getEncoder().encode(String.format("{\"textures\":{\"SKIN\":{\"url\":\"%s\"}}}",
            texture).getBytes()));
    }

    /**
     * Sends particle packets to the specified players; does nothing by default.
     */
    default void spawnParticle(Object particle, Location location,
                               float offsetX, float offsetY, float offsetZ, float speed, int particleCount, Object data,
                               Collection<? extends Player> players) {

    }
}
