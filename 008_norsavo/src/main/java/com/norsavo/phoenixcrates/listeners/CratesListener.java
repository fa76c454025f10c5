/*
 * Listens for Bukkit events and links crate blocks and model entities to the crate manager. It
 * rebuilds or drops tracked crates as worlds load and unload, and turns crate-tagged items into
 * registered crates. It also handles breaking and clicking crates to open, preview or remove them,
 * ends opening sessions on quit or world change, and keeps key items out of anvils, crafting,
 * grindstones and furnaces. Block clicks and model clicks both end in handleCrateClick. One
 * Cooldowns store is shared by the preview spam check and the right-click guard.
 */
package com.norsavo.phoenixcrates.listeners;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CrateOpenEvent;
import com.norsavo.phoenixcrates.api.crate.events.CratePlaceEvent;
import com.norsavo.phoenixcrates.api.crate.events.CratePreviewOpenEvent;
import com.norsavo.phoenixcrates.api.crate.exceptions.CrateOpeningException;
import com.norsavo.phoenixcrates.api.crate.exceptions.CratePreviewException;
import com.norsavo.phoenixcrates.configurations.crates.CrateLocation;
import com.norsavo.phoenixcrates.facades.CrateFacade;
import com.norsavo.phoenixcrates.facades.EventActionsFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.events.LegacyPlayerInteractEvent;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.cooldown.Cooldowns;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.FaceUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;
import com.norsavo.phoenixcrates.managers.CratesManager;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.registries.InformationRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.FurnaceBurnEvent;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareGrindstoneEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class CratesListener implements Listener {
    private final CratesManager manager;

    public CratesListener(CratesManager manager) {
        this.manager = manager;
    }

    @Deprecated
    private boolean shouldUseSubCardinalDirections(CrateType type) {
        // Vanilla crates built from a chest material get plain facings; every other vanilla block,
        // and every non-vanilla engine, lets yawToFace return diagonal faces too.
        if (type.getEngineType().getName().equalsIgnoreCase("VANILLA")) {
            return !ArrayUtils.contains(Constants.CHEST_MATERIALS, type.getBlockType().getMaterial());
        }
        return true;
    }

    @EventHandler
    protected void onWorldLoadEvent(WorldLoadEvent event) {
        // Saved locations are grouped by type identifier. Unknown identifiers are warned about
        // unless the manager marks them skipped, and disabled types are passed over.
        for (Map.Entry<String, List<CrateLocation>> entry : manager.getLocationsConfiguration().getLocations().entrySet()) {
            CrateType type = manager.getTypeByIdentifier(entry.getKey());
            if (type == null) {
                if (!manager.isSkippedIdentifier(entry.getKey())) {
                    Crates.getLogger().warn("There was an attempt to add crates with an invalid type: \"" + entry.getKey() + "\"!");
                }
                continue;
            }
            if (!type.isEnabled()) {
                continue;
            }
            // The try covers the whole inner loop, so an exception stops the remaining locations
            // of that type but not the other types.
            try {
                for (CrateLocation serializedLocation : entry.getValue()) {
                    World world = Bukkit.getWorld(serializedLocation.getWorld());
                    // This keeps only locations in the world that just loaded, and skips ones
                    // already tracked so a crate is never built twice.
                    if (world == null || !world.equals(event.getWorld()) || manager.getCrates().containsKey(serializedLocation)) {
                        continue;
                    }
                    Location location = new Location(world, serializedLocation.getX(), serializedLocation.getY(), serializedLocation.getZ());
                    Crate crate = new Crate(manager, type, location, serializedLocation.getFace());
                    crate.load(false);
                    manager.trackCrate(serializedLocation, crate);
                }
            } catch (Exception ex) {
                Crates.getLogger().error("Error loading crate", ex);
            }
        }
    }

    @EventHandler
    protected void onWorldUnloadEvent(WorldUnloadEvent event) {
        // The values are copied because untrackCrate changes the manager's map during the loop.
        for (Crate crate : new ArrayList<>(manager.getCrates().values())) {
            if (!crate.getWorld().equals(event.getWorld())) {
                continue;
            }
            crate.unload(false);
            manager.untrackCrate(crate);
        }
    }

    @Deprecated
    private final Cooldowns previewOpenCooldown = new Cooldowns();

    /**
     * Used for spam prevention and removal warning
     */
    @EventHandler
    protected void onCratePreviewOpenEvent(CratePreviewOpenEvent event) {
        Player player = event.getPlayer();
        // A false result means the "spamming" cooldown is still running, so a second preview
        // within 0.1 is cancelled.
        if (!previewOpenCooldown.checkAndUseCooldown(player, "spamming", 0.1D)) {
            event.setCancelled(true);
        }

        // The hint is shown at most once per 3.0 "removal" cooldown. It is sent even when the
        // preview was just cancelled above.
        if (player.hasPermission("phoenixcrates.admin") && previewOpenCooldown.checkAndUseCooldown(player, "removal", 3.0)) {
            Utilities.getNMSFactory().sendActionBarPacket(Arrays.asList(player),"§7(Shift + Left-click this crate to remove it)");
        }
    }

    @EventHandler(ignoreCancelled = true)
    protected void onPlayerPlaceCrate(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        ItemStack hand = event.getItemInHand();
        if (hand.getType() == Material.AIR) {
            return;
        }
        // The NBT tag value is the crate type identifier; items without the tag are left to
        // vanilla placement.
        String identifierString = ItemBuilder.of(hand).getNbtTagString("phoenixcrates:crate");
        if (identifierString == null) {
            return;
        }
        // Placement is cancelled before any check, so the item's block is never placed even if
        // registration is refused.
        event.setCancelled(true);
        this.registerPlacedCrate(player, block, identifierString, event.getHand());
    }

    /**
     * The checks run in this order: type exists, type enabled, block free. Then CratePlaceEvent is
     * fired so listeners can veto it, and the admin permission is checked last. Each failure sends
     * its own message and stops.
     */
    private void registerPlacedCrate(Player player, Block block, String identifierString, EquipmentSlot hand) {
        CrateType type = manager.getTypeByIdentifier(identifierString);
        if (type == null) {
            Translations.send(player, Translations.t("crate-type-dont-exist", "%identifier%", identifierString));
            return;
        }
        if (!type.isEnabled()) {
            Translations.send(player, Translations.t("crate.disabled", "%identifier%", identifierString));
            return;
        }
        if (manager.getCrateByBlock(block) != null) {
            Translations.send(player, Translations.t("crate.already-placed"));
            return;
        }

        CratePlaceEvent placeEvent = new CratePlaceEvent(type, player, block.getLocation(), hand);
        Bukkit.getPluginManager().callEvent(placeEvent);
        if (placeEvent.isCancelled()) {
            return;
        }

        if (!player.hasPermission("phoenixcrates.admin")) {
            Translations.send(player, Translations.t("no-permission", "%permission%", "phoenixcrates.admin"));
            return;
        }
        float playerYaw = player.getLocation().getYaw();
        boolean useSubCardinalDirections = this.shouldUseSubCardinalDirections(type);
        // The crate faces the way the player was looking; the type decides whether diagonal faces
        // are allowed.
        BlockFace  blockFace = FaceUtil.yawToFace(playerYaw, useSubCardinalDirections);

        FacingDirection facingDirection = FacingDirection.fromBukkit(blockFace);
        // Building is deferred one tick on the scheduler tied to the block. Errors from
        // createCrate go to the player instead of escaping the task.
        Crates.getScheduler().runSync(block, () -> {
            try {
                Crate crate = new Crate(manager, type, block.getLocation(), facingDirection);
                manager.createCrate(crate, true);
                Translations.send(player, Translations.t("crate.successfully-placed"));
            } catch (Exception e) {
                Translations.error(player, e);
            }
        }, 1L);
    }

    @EventHandler
    protected void onPlayerBreakCrate(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Crate target = manager.getCrateByBlock(block);
        if (target == null) {
            return;
        }
        // The break is cancelled by default and re-allowed only after destroyCrate succeeds.
        event.setCancelled(true);
        if (!player.hasPermission("phoenixcrates.admin")) {
            // When a crate has a preview, a non-admin's break gets no message. The no-permission
            // message is sent only when the type has neither a preview menu nor preview actions.
            if (!target.getType().isPreviewMenuEnabled() && !target.getType().hasPreviewActions()) {
                Translations.send(player, Translations.t("no-permission", "%permission%", "phoenixcrates.admin"));
            }
            return;
        }
        if (!player.isSneaking()) {
            Translations.send(player, Translations.t("crate.need-crouched"));
            return;
        }
        try {
            manager.destroyCrate(target);
            Translations.send(player, Translations.t("crate.successfully-removed"));
            // The event is un-cancelled so the block really breaks once the crate is untracked.
            event.setCancelled(false);
        } catch (Exception e) {
            Translations.error(player, e);
        }
    }

    @EventHandler
    protected void onPlayerInteractBlock(LegacyPlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK && event.getAction() != Action.LEFT_CLICK_BLOCK) {
            return;
        }
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        ItemStack item = event.getItem() == null ? new ItemStack(Material.AIR) : event.getItem();

        String crateKey = KeyFacade.extractKey(item);
        if (crateKey != null) {
            // Key items never run their own use action on a block click, whether or not the block
            // is a crate.
            event.setUseItemInHand(Event.Result.DENY);
        }

        Crate crate = manager.getCrateByBlock(block);
        if (crate == null) {
            // Right-clicking a non-crate block with a crate-tagged item that is not a placeable
            // block places the crate on the clicked face. This mirrors the BlockPlaceEvent path.
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                if (!event.isBlockInHand()) {
                    String identifierString = ItemBuilder.of(item).getNbtTagString("phoenixcrates:crate");
                    if (identifierString == null) {
                        return;
                    }
                    event.setCancelled(true);
                    // The event is cancelled for both hands, but only the main hand continues, so
                    // one click is handled once.
                    if (event.getHand().name().equalsIgnoreCase("OFF_HAND")) {
                        return;
                    }
                    Block target = block.getRelative(event.getBlockFace());
                    // The crate is placed only into air; an occupied neighbour makes the click a
                    // no-op.
                    if (target.getType() != Material.AIR) {
                        return;
                    }
                    registerPlacedCrate(player, target, identifierString, event.getHand());
                }
            }
            return;
        }
        event.setCancelled(true);
        if (event.getHand().name().equalsIgnoreCase("OFF_HAND")) {
            return;
        }

        boolean leftClick = event.getAction() == Action.LEFT_CLICK_BLOCK;
        if (!leftClick) {
            // A right-click starts a 0.2 "right-click" cooldown. In adventure mode, a left-click
            // during that cooldown is ignored.
            previewOpenCooldown.addCooldown(player, "right-click", 0.2);
        } else {
            // Prevents instant clicks
            if (player.getGameMode() == GameMode.ADVENTURE && previewOpenCooldown.haveCooldown(player, "right-click")) {
                return;
            }
            // A sneaking left-click is un-cancelled. Admins stop here so the break reaches
            // onPlayerBreakCrate; other players still fall through to the click handling.
            if (player.isSneaking()) {
                event.setCancelled(false);
                if (player.hasPermission("phoenixcrates.admin")) {
                    return;
                }
            }
        }
        this.handleCrateClick(crate, player, leftClick);

        // In creative mode, a left-click on a vanilla player-head crate has the display re-shown
        // to that player two ticks later.
        if (leftClick && player.getGameMode().equals(GameMode.CREATIVE)
                && crate.getType().getBlockMaterial().equals(Material.PLAYER_HEAD)
                && crate.getDisplayComponent() instanceof VanillaBlockDisplayComponent) {
            Crates.getScheduler().runSync(player, () -> crate.getDisplayComponent().show(Arrays.asList(player)), 2L);
        }
    }

    private void handleCrateClick(Crate crate, Player player, boolean leftClick) {
        // The open click is tested first, so if both settings match the same button, opening wins
        // over preview.
        if (crate.getType().getOpenClick().matches(leftClick)) {
            openFromClick(crate, player);
        } else if (crate.getType().getPreviewClick().matches(leftClick)) {
            previewFromClick(crate, player);
        }
    }

    // ========================================
    // Opening actions
    // ========================================

    private void openFromClick(Crate crate, Player player) {
        // A free inventory slot is required unless the CLAIM addon is enabled.
        if (!InformationRegistry.isEnabled(Addons.CLAIM) && !InventoryUtil.hasAvaliableSlot(player)) {
            Translations.send(player, Translations.t("editor.errors.inventory-full"));
            return;
        }

        try {
            openCrateWithMoneyConfirmation(crate, player);
        } catch (CrateOpeningException e) {
            // The player is pushed away from the crate's block centre along the normalized
            // centre-to-player vector, with Y replaced by 0.1, then scaled. Example: centre
            // (0.5,64.5,0.5) and player at (2.5,64,0.5) give (2,-0.5,0), normalized to about
            // (0.97,-0.24,0). With Y set to (0.97,0.1,0) and a knockback of 1.5, the velocity is
            // about (1.46,0.15,0).
            if (e.isKnockbackActive() && Crates.getConfiguration().getCratesKnockback() > 0.0D) {
                Location crateLocation = crate.getLocation().getBlock().getLocation().add(0.5, 0.5, 0.5);
                player.setVelocity(player.getLocation().subtract(crateLocation).toVector().normalize().setY(0.1D)
                        .multiply(Crates.getConfiguration().getCratesKnockback()));
            }
            Translations.send(player, e.getMessage());
            EventActionsFacade.run(crate, player, EventActionsFacade.CrateEvent.DENIED);
        } catch (CratePreviewException e) {
            // A preview exception from the opening path is rethrown unchecked instead of being
            // shown to the player.
            throw new RuntimeException(e);
        }
    }

    @EventHandler
    protected void onCrateOpen(CrateOpenEvent event) {
        // OPEN actions run for every CrateOpenEvent whose crate is a Crate, whatever fired the
        // event.
        if (event.getCrate() instanceof Crate) {
            EventActionsFacade.run((Crate) event.getCrate(), event.getPlayer(), EventActionsFacade.CrateEvent.OPEN);
        }
    }

    private void previewFromClick(Crate crate, Player player) {
        // With no preview menu and no preview actions, the click does nothing. A menu with no
        // registered rewards gets a message instead.
        if (!crate.getType().isPreviewMenuEnabled() && !crate.getType().hasPreviewActions()) {
            return;
        }

        if (crate.getType().isPreviewMenuEnabled() && crate.getType().getRegisteredRewards().isEmpty()) {
            Translations.send(player, Translations.t("crate.no-rewards"));
            return;
        }

        try {
            CrateFacade.openPreviewMenu(crate, player);
        } catch (CratePreviewException | CrateOpeningException e) {
            Translations.send(player, e.getMessage());
        }
    }

    /**
     * This handles clicks on model entities and runs on the player's scheduler. The crate is found
     * by the model's base entity UUID. Right-clicks share the 0.2 "right-click" cooldown; a
     * sneaking admin left-click removes the crate directly, because no block break event exists
     * for a model.
     */
    public void onPlayerInteractModel(Player player, UUID baseEntityUuid, boolean leftClick) {
        Crates.getScheduler().execute(player, () -> {
            Crate crate = ModelEngineDisplayComponent.LOOKUP_MAP.get(baseEntityUuid);
            if (crate == null) return;
            if (!leftClick) {
                if (!previewOpenCooldown.checkAndUseCooldown(player, "right-click", 0.2D)) {
                    return;
                }
            } else if (player.isSneaking() && player.hasPermission("phoenixcrates.admin")) {
                try {
                    manager.destroyCrate(crate);
                    Translations.send(player, Translations.t("crate.successfully-removed"));
                } catch (Exception e) {
                    Translations.error(player, e);
                }
                return;
            }

            this.handleCrateClick(crate, player, leftClick);
        });
    }

    // ==================================================
    // Bukkit Events
    // ==================================================
    // Handles rewards being open and player interaction while it is open

    @EventHandler
    protected void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        List<CrateOpeningSession> sessions = manager.getPlayerOpeningSessions(player);
        // Every opening session of the leaving player is unloaded through its own crate.
        sessions.forEach(session -> session.getCrate().unloadSession(session, true));
    }

    @EventHandler
    protected void onPlayerTeleport(PlayerTeleportEvent event) {
        // Teleports with a missing world, or within the same world, leave the sessions alone.
        if (event.getFrom().getWorld() == null || event.getTo().getWorld() == null) {
            return;
        }
        if (event.getFrom().getWorld().equals(event.getTo().getWorld())) {
            return;
        }
        this.unloadOnWorldChange(event.getPlayer());
    }

    @EventHandler
    protected void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        // This event triggers the unload only on Folia. Elsewhere the teleport handler covers
        // world changes.
        if (Crates.getScheduler().isFolia()) {
            unloadOnWorldChange(event.getPlayer());
        }
    }

    private void unloadOnWorldChange(Player player) {
        // The static session map is read directly and the list is copied, because unloadSession
        // may change it. Sessions already unloaded, or allowed to cross worlds, are kept.
        List<CrateOpeningSession> sessions = Crate.OPENING_SESSIONS.get(player.getUniqueId());
        if (sessions == null) {
            return;
        }
        for (CrateOpeningSession session : Lists.newArrayList(sessions)) {
            if (!session.isUnloaded() && !session.isWorldChangeAllowed()) {
                session.getCrate().unloadSession(session, true);
            }
        }
    }

    @EventHandler
    public void onAnvilPrepare(PrepareAnvilEvent event) {
        // Only the first anvil slot is checked; a key there clears the result so nothing can be
        // taken out.
        ItemStack item = event.getInventory().getItem(0);
        if (item == null) {
            return;
        }
        if (item.getType() == Material.AIR) {
            return;
        }
        if (KeyFacade.extractKey(item) != null) {
            event.setResult(null);
        }
    }

    @EventHandler
    public void onCraftPrepare(PrepareItemCraftEvent event) {
        CraftingInventory craftingInventory = event.getInventory();
        // Any key in the crafting grid clears the result; the loop stops at the first key found.
        for (ItemStack item : craftingInventory.getMatrix()) {
            if (item == null) {
                continue;
            }
            if (item.getType() == Material.AIR) {
                continue;
            }
            String crateKey = KeyFacade.extractKey(item);
            if (crateKey != null) {
                event.getInventory().setResult(null);
                break;
            }
        }
    }

    @EventHandler
    public void onGrindstonePrepare(PrepareGrindstoneEvent event) {
        // Same rule as crafting, applied to every grindstone slot.
        for (ItemStack item : event.getInventory().getContents()) {
            if (item == null) {
                continue;
            }
            if (item.getType() == Material.AIR) {
                continue;
            }
            String crateKey = KeyFacade.extractKey(item);
            if (crateKey != null) {
                event.setResult(null);
                break;
            }
        }
    }

    @EventHandler
    public void onFurnaceBurn(FurnaceBurnEvent event) {
        // Keys are never burned as fuel; the smelt handler below also stops them being smelted.
        if (KeyFacade.extractKey(event.getFuel()) != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onFurnaceSmelt(FurnaceSmeltEvent event) {
        if (KeyFacade.extractKey(event.getSource()) != null) {
            event.setCancelled(true);
        }
    }

    private void openCrateWithMoneyConfirmation(Crate crate, Player player) throws CrateOpeningException, CratePreviewException {
        // Opening is passed as a callback to the money-confirmation step rather than being called
        // directly.
        CrateFacade.openCrateWithMoneyConfirmation(crate, player, () -> CrateFacade.openCrate(crate, player));
    }
}
