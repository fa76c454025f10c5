package com.norsavo.phoenixcrates.listeners;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CratePreOpenEvent;
import com.norsavo.phoenixcrates.api.crate.events.CratePreviewOpenEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event.MegBaseEntityInteractEvent;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.cooldown.Cooldowns;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Represents the listener for all events relates to crates.
 */
public class CratesListener implements Listener {

    /**
     * Stores the Crates Manager instance.
     */
    private final CratesManager manager;

    /**
     * Loads the given Crates Manager instance.
     *
     * @param manager Crates Manager instance.
     */
    public CratesListener(CratesManager manager) {
        this.manager = manager;
    }

    /* Crate handlers */

    /**
     * Event triggered when a world is loaded.
     *
     * @param event Event information.
     */
    @EventHandler
    protected void onWorldLoadEvent(WorldLoadEvent event) {
        // Rebuilds crates for the newly loaded world from the saved locations, grouped by type
        // identifier. Locations already in the crate map are skipped, so a world that loads again
        // does not get duplicate crates.
        for (Map.Entry<String, List<CrateLocation>> entry : manager.getLocationsConfiguration().getLocations().entrySet()) {
            CrateType type = manager.getTypeByIdentifier(entry.getKey());

            // Verifies if its a existing crate type.
            if (type == null) {
                Crates.getLogger().warn("There was an attempt to add crates with an invalid type: \"" + entry.getKey() + "\"!");
                continue;
            }

            // Saved locations of disabled types stay in the configuration, but no crate is built
            // for them here.
            if (!type.isEnabled()) {
                continue;
            }

            // The try covers the whole loop for one type. An exception on one location skips the
            // rest of that type's locations, while other types still load.
            try {
                for (CrateLocation serializedLocation : entry.getValue()) {
                    // Bukkit.getWorld returns null for a world that is not loaded. Such locations
                    // wait for their own world's load event.
                    World world = Bukkit.getWorld(serializedLocation.getWorld());

                    // Only locations on the loaded world that are not yet registered will be retrieved.
                    if (world != null && world.equals(event.getWorld()) && !manager.getCrates().containsKey(serializedLocation)) {
                        Location location = new Location(world, serializedLocation.getX(), serializedLocation.getY(), serializedLocation.getZ());
                        Crate crate = new Crate(manager, type, location, serializedLocation.getFace());

                        // The crate is put into the map only after load returns, so a crate that
                        // throws while loading is never registered.
                        crate.load(false);
                        manager.getCrates().put(serializedLocation, crate);
                    }
                }
            } catch (Exception ex) {
                Crates.getLogger().error("Error loading crate", ex);
            }
        }
    }

    /**
     * Event triggered when a world is unloaded, then it's able to unload
     * its related crates.
     *
     * @param event Event information.
     */
    @EventHandler
    protected void onWorldUnloadEvent(WorldUnloadEvent event) {
        // Iterates over a copy because matching entries are removed from the same map inside the
        // loop.
        for (Crate crate : new ArrayList<>(manager.getCrates().values())) {
            if (crate.getWorld().equals(event.getWorld())) {
                crate.unload(false);
                // The key is rebuilt from the crate's location. It has to equal the CrateLocation
                // used when the crate was put, or the entry stays in the map.
                manager.getCrates().remove(CrateLocation.from(crate.getLocation()));
            }
        }
    }

    @Deprecated
    private boolean shouldUseSubCardinalDirections(CrateType type) {
        // Vanilla crates using chest materials are limited to cardinal directions.
        if (type.getEngineType().getName().equalsIgnoreCase("VANILLA")) {
            // Returns false only for the vanilla engine with a chest block material. Every other
            // type may also face diagonal directions.
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, type.getBlockType().getMaterial());
        }

        return true;
    }

    /**
     * Cooldowns are kept per player and per key, so "spamming" and "removal" below run
     * independently.
     */
    private @Deprecated final Cooldowns previewOpenCooldown = new Cooldowns();

    /**
     * Event triggered just before the crate preview menu opens in the player's
     * screen. Can be used to cancel the preview open, or change the preview menu
     * itself.
     *
     * @param event Event information (can be casted to a specific event).
     */
    @EventHandler
    protected void onCratePreviewOpenEvent(CratePreviewOpenEvent event) {
        Player player = event.getPlayer();

        // Cancels the preview when the player opens previews more than once within 0.1 second.
        if (!previewOpenCooldown.checkAndUseCooldown(player, "spamming", 0.1D)) {
            // Only this event is cancelled. The admin hint below is still checked on the same
            // call.
            event.setCancelled(true);
        }

        // If the player has permission to remove crates, then shows in a given time
        // how to do it.
        if (player.hasPermission("phoenixcrates.admin") && previewOpenCooldown.checkAndUseCooldown(player, "removal", 3D)) {
            // Shows at most once every 3 seconds per admin, even when the preview was cancelled
            // above.
            Utilities.getNMSFactory().sendActionBarPacket(Arrays.asList(player), "§7(Shift + Left-click this crate to remove it)");
        }
    }

    /**
     * When a player places a block, then it trigger this event to handle the creation
     * of a crate to the placed block.
     *
     * @param event Event information.
     */
    @EventHandler
    protected void onPlayerPlaceCrate(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        ItemStack hand = event.getItemInHand();

        // An empty hand carries no tag, so nothing is read from it.
        if (hand.getType() == Material.AIR) return;

        // Extracts the crate information from the item and verifies if its valid.
        String identifierString = ItemBuilder.of(hand).getNbtTagString("phoenixcrates:placeable-crate");

        // Items without the placeable-crate tag are ordinary blocks and place normally.
        if (identifierString == null) return;

        CrateType type = manager.getTypeByIdentifier(identifierString);

        // Verifies if its a existing crate type, then cancels the event if not.
        if (type == null) {
            Translations.send(player, Translations.t("crate-type-dont-exist", "%identifier%", identifierString));
            event.setCancelled(true);
            return;
        }

        if (!type.isEnabled()) {
            Translations.send(player, Translations.t("crate.disabled", "%identifier%", identifierString));
            event.setCancelled(true);
            return;
        }

        // Verifies if player has permission to place crates, then cancels the event if not.
        if (!player.hasPermission("phoenixcrates.admin")) {
            Translations.send(player, Translations.t("no-permission", "%permission%", "phoenixcrates.admin"));
            event.setCancelled(true);
            return;
        }

        // Gets the converted block face from the player's yaw location.
        BlockFace blockFace = FaceUtil.yawToFace(player.getLocation().getYaw(), shouldUseSubCardinalDirections(type));

        // The crate placement is handled in the next tick.
        Crates.getScheduler().runSync(event.getBlock(), () -> {
            // Runs one tick later on the block's region. The type, face and block were captured at
            // placement, so the checks above are not repeated inside the task.
            try {
                Crate crate = new Crate(manager, type, block.getLocation(), FacingDirection.fromBukkit(blockFace));

                manager.createCrate(crate, true);
                Translations.send(player, Translations.t("crate.successfully-placed"));
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }, 1L);

        // Always cancelled once the crate is scheduled, so the item's own block is never placed.
        // The crate appears at the same block on the next tick.
        event.setCancelled(true);
    }

    /**
     * When a block is broken, then often, the program needs to check if the block
     * has a crate assigned, and if so, then destroys it.
     *
     * @param event Event information.
     */
    @EventHandler
    protected void onPlayerBreakCrate(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();

        // Verifies if its a crate, then returns if it's not.
        Crate target = manager.getCrateByBlock(block);

        // Blocks without a crate break as usual.
        if (target == null) return;

        // Cancels block break events on crates unless the crate is destroyed below.
        event.setCancelled(true);

        // Verifies if player has permission to destroy this crate.
        if (!player.hasPermission("phoenixcrates.admin")) {
            // Only warns when the crate has no preview menu.
            if (!target.getType().isPreviewMenuEnabled()) {
                // When a preview menu is enabled, the missing-permission message is left out.
                Translations.send(player, Translations.t("no-permission", "%permission%", "phoenixcrates.admin"));
            }
            return;
        }

        // Verifies if player is crouched when breaking the crate.
        if (!player.isSneaking()) {
            Translations.send(player, Translations.t("crate.need-crouched"));
            return;
        }

        // Any exception from destroyCrate leaves the event cancelled, so the block stays.
        try {
            // Destroys the given crate.
            manager.destroyCrate(target);
            Translations.send(player, Translations.t("crate.successfully-removed"));
            // The break goes ahead only after the crate was destroyed without error.
            event.setCancelled(false);
        }
        catch (Exception e) { // Shows the error message to the target saying what happened.
            Translations.error(player, e);
        }
    }

    /**
     * The only thing the program can detect about any form of crate that needs block
     * is the player's interaction with such crate, mainly when they interact with it.
     * This event handles that interaction to verify if it should execute the reward
     * logic related to the given crate.
     *
     * @param event Event information.
     */
    @EventHandler
    protected void onPlayerInteractBlock(LegacyPlayerInteractEvent event) {
        // Air clicks and physical actions are ignored.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.LEFT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        // A null item becomes AIR so KeyFacade.extractKey always receives an item.
        ItemStack item = event.getItem() == null ? new ItemStack(Material.AIR) : event.getItem();

        // Cancels block interactions made while holding a crate key.
        String crateKey = KeyFacade.extractKey(item);
        // A held key cancels the interaction on every block, crate or not.
        if (crateKey != null) event.setCancelled(true);

        // Verifies if the player has interacted with a crate, then returns if not.
        Crate crate = manager.getCrateByBlock(block);

        // Non-crate blocks keep whatever cancel state was set above.
        if (crate == null) return;

        // Cancels the given event so it can do it's own stuff with the crate.
        event.setCancelled(true);

        // Ignores off-hand interactions.
        if (event.getHand().name().equalsIgnoreCase("OFF_HAND")) {
            // The event is already cancelled, so an off-hand click on a crate does nothing.
            return;
        }

        // Checks for the player's interaction type.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // On right-click, verifies if the player has space at their inventory.
            if (!InventoryUtil.hasAvaliableSlot(player)) {
                // A full inventory is rejected before the pre-open event, so API listeners never
                // see these attempts.
                Translations.send(player, Translations.t("editor.errors.inventory-full"));
                return;
            }

            // Triggers the Crate Pre-Open event.
            CratePreOpenEvent apiEvent = new CratePreOpenEvent(crate, player);

            // Any listener may cancel the opening here.
            Bukkit.getPluginManager().callEvent(apiEvent);

            if (apiEvent.isCancelled()) {
                return;
            }

            // Tries to open a crate with the given key and show an error message if
            // it happens to have errors.
            try {
                CrateFacade.openCrate(crate, player);
            } catch (CrateOpeningException e) {
                // If the error allows it, then it applies a little knock back to the player.
                if (e.isKnockbackActive() && Crates.getConfiguration().getCratesKnockback() > 0.0D) {
                    Location crateLocation = crate.getLocation().getBlock().getLocation().add(0.5D, 0.5D, 0.5D); // Centre of the crate block.

                    // Pushes the player away from the block centre. The direction is normalized, Y
                    // is forced to 0.1, and the result is scaled by the configured strength.
                    // Example: player due east, strength 2.0 gives (1, 0, 0), then (1, 0.1, 0),
                    // then (2, 0.2, 0).
                    player.setVelocity(player.getLocation().subtract(crateLocation).toVector().normalize().setY(0.1D).multiply(Crates.getConfiguration().getCratesKnockback()));
                }

                // The error message is sent whether or not knockback was applied.
                Translations.send(player, e.getMessage());
            }
        }
        else if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // Lets sneaking players break the crate; admins skip the preview menu.
            if (player.isSneaking()) {
                // Uncancelled so sneaking players can break the block. Admins stop here and
                // removal is left to onPlayerBreakCrate. Sneaking non-admins still get the
                // preview, and their break is cancelled there.
                event.setCancelled(false);

                if (player.hasPermission("phoenixcrates.admin")) return;
            }

            // On left-click, shows the crate's preview menu.
            if (crate.getType().isPreviewMenuEnabled()) {
                // This return also skips the creative head re-show below.
                if (crate.getType().getRegisteredRewards().isEmpty()) {
                    Translations.send(player, Translations.t("crate.no-rewards"));
                    return;
                }

                try {
                    CrateFacade.openPreviewMenu(crate, player);
                } catch (CratePreviewException | CrateOpeningException e) {
                    Translations.send(player, e.getMessage());
                }
            }

            // Re-shows head crates to creative players, whose client may stop rendering
            // the block they started to destroy.
            if (player.getGameMode().equals(GameMode.CREATIVE) && crate.getType().getBlockMaterial().equals(XMaterial.PLAYER_HEAD) && crate.getDisplayComponent() instanceof VanillaBlockDisplayComponent) {
                Crates.getScheduler().runSync(() -> crate.getDisplayComponent().show(Arrays.asList(player)), 2L);
            }
        }
    }

    /**
     * The only thing the program can detect about any form of crate that needs model
     * is the player's interaction with such crate, mainly when they interact with it.
     * This event handles that interaction to verify if it should execute the reward
     * logic related to the given crate.
     *
     * @param event Event information.
     */
    @EventHandler
    protected void onPlayerInteractModel(MegBaseEntityInteractEvent event) {
        // Off-hand events are dropped before any lookup.
        if (event.getSlot().name().equalsIgnoreCase("OFF_HAND")) return;
        // INTERACT is ignored. ATTACK goes to removal or preview, and every other action opens the
        // crate.
        if (event.getAction() == MegBaseEntityInteractEvent.Action.INTERACT) return;

        Player player = event.getPlayer();

        // Verifies if the player has interacted with a crate, then returns if not.
        Crate crate = ModelEngineDisplayComponent.LOOKUP_MAP.get(event.getBaseEntity().getUniqueId());

        // Entities missing from LOOKUP_MAP are not crates and are left alone.
        if (crate == null) return;

        // Checks for the player's interaction type.
        if (event.getAction() != MegBaseEntityInteractEvent.Action.ATTACK) {
            // On click, verifies if the player has space at their inventory.
            if (!InventoryUtil.hasAvaliableSlot(player)) {
                Translations.send(player, Translations.t("editor.errors.inventory-full"));
                return;
            }

            // Triggers the Crate Pre-Open event.
            CratePreOpenEvent apiEvent = new CratePreOpenEvent(crate, player);

            // Same opening flow as for block crates, but this handler never cancels the
            // interaction event.
            Bukkit.getPluginManager().callEvent(apiEvent);

            if (apiEvent.isCancelled()) {
                return;
            }

            // Tries to open a crate with the given key and show an error message if
            // it happens to have errors.
            try {
                CrateFacade.openCrate(crate, player);
            } catch (CrateOpeningException e) {
                // If the error allows it, then it applies a little knock back to the player.
                if (e.isKnockbackActive() && Crates.getConfiguration().getCratesKnockback() > 0.0D) {
                    // Knockback is measured from the centre of the block at the crate location,
                    // not from the model.
                    Location crateLocation = crate.getLocation().getBlock().getLocation().add(0.5D, 0.5D, 0.5D); // Centre of the crate block.

                    player.setVelocity(player.getLocation().subtract(crateLocation).toVector().normalize().setY(0.1D).multiply(Crates.getConfiguration().getCratesKnockback()));
                }

                Translations.send(player, e.getMessage());
            }
        }
        else {
            // Removes the crate if player has permission and can destroy it.
            if (player.isSneaking() && player.hasPermission("phoenixcrates.admin")) {
                // Model crates have no block to break, so sneaking admins remove them here on
                // attack. The return keeps the preview from opening afterwards.
                try {
                    // Destroys the given crate.
                    manager.destroyCrate(crate);
                    Translations.send(player, Translations.t("crate.successfully-removed"));
                }
                catch (Exception e) { // Shows the error message to the target saying what happened.
                    Translations.error(player, e);
                }
                return;
            }

            // On attack, shows the crate's preview menu.
            if (!crate.getType().isPreviewMenuEnabled()) return;

            if (crate.getType().getRegisteredRewards().isEmpty()) {
                Translations.send(player, Translations.t("crate.no-rewards"));
                return;
            }

            try {
                CrateFacade.openPreviewMenu(crate, player);
            } catch (CratePreviewException | CrateOpeningException e) {
                Translations.send(player, e.getMessage());
            }
        }
    }

    @EventHandler
    protected void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();

        // Force unloads all opening sessions when the player disconnects so the opening
        // sessions are not active anymore to keep playing.
        List<CrateOpeningSession> sessions = manager.getPlayerOpeningSessions(player);

        // Every session is force-unloaded with true, without checking isUnloaded first as
        // onPlayerTeleport does.
        sessions.forEach(session -> session.unload(true));
    }

    /**
     * As every opening session is 'world-specific', it will unload all sessions
     * of the player when they change worlds.
     *
     * @param event Event information.
     */
    @EventHandler
    protected void onPlayerTeleport(PlayerTeleportEvent event) {
        // Prevents NullPointerExceptions.
        if (event.getFrom().getWorld() == null || event.getTo().getWorld() == null) return;

        // Teleports within one world keep their sessions.
        if (event.getFrom().getWorld().equals(event.getTo().getWorld())) return;

        Player player = event.getPlayer();

        // Verifies if they have any opening session, then cancels all sessions
        // that are still loaded.
        List<CrateOpeningSession> sessions = Crate.OPENING_SESSIONS.get(player.getUniqueId());

        // Reads the shared session map directly. The entry is null when the player never had a
        // session.
        if (sessions == null) return;

        for (CrateOpeningSession session : sessions) {
            // Sessions that are already unloaded are skipped, so unload is not repeated.
            if (session.isUnloaded()) continue;

            // Force unloads the current opening session.
            session.unload(true);
        }
    }

    @EventHandler
    public void onAnvilRename(InventoryClickEvent event) {
        if (event.getInventory().getType() != InventoryType.ANVIL) return;

        AnvilInventory anvilInventory = (AnvilInventory) event.getInventory();
        // Slot 0 is the anvil's first input. A key there cancels every click in that anvil, so
        // keys cannot be renamed or combined.
        ItemStack item = anvilInventory.getItem(0);

        if (item != null && item.getType() != Material.AIR) {
            String crateKey = KeyFacade.extractKey(item);
            if (crateKey != null) event.setCancelled(true);
        }
    }

    @EventHandler
    public void onCraftPrepare(PrepareItemCraftEvent event) {
        CraftingInventory craftingInventory = event.getInventory();

        // The matrix holds null for empty slots. A single key anywhere in the grid clears the
        // result, so no recipe can consume a key.
        for (ItemStack item : craftingInventory.getMatrix()) {
            if (item != null && item.getType() != Material.AIR) {
                String crateKey = KeyFacade.extractKey(item);
                if (crateKey != null) {
                    event.getInventory().setResult(null);
                    return;
                }
            }
        }
    }

}
