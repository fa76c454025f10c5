/*
 * Shows a crate as a BetterModel model, either shared with nearby players (viewer null, with a
 * barrier block in the crate's place) or private to one player. create waits for the BetterModel
 * hook and its models, and in shared mode shows a floating armor-stand label while the model is
 * missing or cannot be built. tick keeps per-player spawns in line with the crate's nearby
 * players, and show/hide record players who were hidden on purpose. Phase animations are played
 * held and their end times stored so isPlayingAnimation can poll them. destroy clears all of this
 * tracking state.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.bettermodel;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelDisplay;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelProvider;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class BetterModelDisplayComponent extends EngineDisplayComponent {

    /**
     * Hides the field of the same name in EngineDisplayComponent, so code that names it through
     * this class reaches a separate map.
     */
    public static final Map<UUID, Crate> LOOKUP_MAP = new ConcurrentHashMap<>();

    @Getter private final String modelId;
    @Getter private final String idleAnimation;
    @Getter private final String closeAnimation;
    @Getter private final double scale;
    /**
     * Only the three phases set in the constructor get an entry; other phases look up null and
     * playAnimation ignores them.
     */
    @Getter protected final Map<PhaseType, String> phaseAnimations = new HashMap<>();
    /**
     * Wall-clock end time in milliseconds for each phase's held animation, read by
     * isPlayingAnimation.
     */
    @Getter protected final Map<PhaseType, Long> phaseAnimationEnds = new HashMap<>();
    @Getter protected final Set<String> heldAnimations = new HashSet<>();
    /**
     * Shared mode only: players the model has been spawned for, so tick and show don't spawn it
     * twice.
     */
    @Getter protected final Set<UUID> spawnedViewers = new HashSet<>();
    /**
     * Players hidden through hide; tick won't spawn the model for them while they stay nearby.
     */
    @Getter protected final Set<UUID> hiddenViewers = new HashSet<>();
    /**
     * -1 never equals a real nearby version, so the first tick after create or destroy always does
     * a full pass.
     */
    @Getter private int appliedNearbyVersion = -1;

    @Getter protected FakeArmorStandEntity tempHologram;
    @Getter protected BetterModelDisplay activeModel;
    /**
     * Null means one shared display for everyone nearby; non-null means a private model that only
     * this player sees.
     */
    @Getter private final Player viewer;

    @Setter @Getter
    protected boolean playIdleAnimation = true;

    @Setter @Getter
    protected boolean playCloseAnimation = true;

    public BetterModelDisplayComponent(Crate crate, BetterModelEngineData data, Player viewer) {
        super(crate);
        this.modelId = data.getModelId();
        this.idleAnimation = data.getIdleAnimation();
        this.closeAnimation = data.getCloseAnimation();
        this.scale = data.getScale();
        phaseAnimations.put(PhaseType.PRE_OPENING, data.getFirstPhaseAnimation());
        phaseAnimations.put(PhaseType.OPENING, data.getSecondPhaseAnimation());
        phaseAnimations.put(PhaseType.DISPLAYING, data.getThirdPhaseAnimation());
        this.viewer = viewer;
    }

    @Override
    public void create(boolean updateBlock) {
        BetterModelProvider pluginHook;
        try {
            // The catch shows getHook throws IllegalStateException while the hook is not ready;
            // create then retries a tick later, but only if BetterModel is reported available.
            pluginHook = PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(BetterModelProvider.class);
        } catch (IllegalStateException e) {
            if (PhoenixCrates.getLegacyInstance().isBetterModelAvailable())
                Crates.getScheduler().runSync(crate.getLocation(), () -> create(updateBlock), 1L);
            return;
        }

        if (viewer == null) {
            // Sets the barrier without physics, and skips the write when it is already a barrier
            // unless updateBlock forces it.
            if (updateBlock || !crate.getBlock().getType().equals(Material.BARRIER))
                crate.getBlock().setType(Material.BARRIER, false);
            if (modelId.equalsIgnoreCase("empty")) {
                initWaitingHologram("§cSetup the model!");
                return;
            }
            // The label is shown, but control falls through, so whenModelsAvailable still builds
            // the model once models load.
            if (!pluginHook.areModelsLoaded())
                initWaitingHologram("§cNo models found");
        } else {
            // A private model has no label to fall back on, so it simply stops here.
            if (modelId.equalsIgnoreCase("empty"))
                return;
            if (!pluginHook.areModelsLoaded())
                return;
        }

        pluginHook.whenModelsAvailable(() -> Crates.getScheduler().execute(crate.getLocation(), () -> {
            // The waiting label is dropped before the model is built; if building fails, a new
            // label is made below.
            if (tempHologram != null) {
                Services.getWatcherService().stopWatching(tempHologram);
                tempHologram = null;
            }
            // Centres the model on the block at floor height, e.g. block (10, 64, -3) gives (10.5,
            // 64.0, -2.5), turned to the crate's facing.
            Location loc = crate.getLocation().clone();
            loc.setX(loc.getBlockX() + 0.5);
            loc.setY(loc.getBlockY());
            loc.setZ(loc.getBlockZ() + 0.5);
            loc.setYaw((float) crate.getFacingDirection().getDirection());
            activeModel = pluginHook.createStaticDisplay(modelId, loc);
            // Forces the next tick to spawn the new model for players already nearby.
            appliedNearbyVersion = -1;
            if (activeModel == null) {
                initWaitingHologram("§cInvalid blueprint \"" + modelId + "\"");
                return;
            }
            activeModel.scale((float) scale);
            if (viewer != null) {
                // Spawns the private model two ticks later and stops the idle animation for it.
                Crates.getScheduler().runSync(viewer, () -> {
                    activeModel.spawn(viewer);
                    activeModel.stopAnimation(idleAnimation);
                }, 2L);
            } else {
                // Shared mode moves the crate hologram and restarts the idle loop.
                crate.getHologram().moveTo(crate.getHologramLocation());
                if (crate.getPreviewItem().isLoaded())
                    crate.getPreviewItem().load();
                activeModel.playLoopAnimation(idleAnimation);
            }
        }));
    }

    /**
     * Only used in shared mode; one armor stand is reused and only its name changes between calls,
     * set 0.2 above the block floor.
     */
    private void initWaitingHologram(String name) {
        if (viewer == null) {
            if (tempHologram == null) {
                Location loc = crate.getLocation().clone();
                loc.setX(loc.getBlockX() + 0.5);
                loc.setY(loc.getBlockY() + 0.2);
                loc.setZ(loc.getBlockZ() + 0.5);
                tempHologram = (FakeArmorStandEntity) Utilities.getNMSFactory().
                        createFakeEntity(crate.getPlugin().getOriginal(), FakeEntityType.ARMOR_STAND, loc);
                tempHologram.setMarker(true);
                tempHologram.setInvisible(true);
                tempHologram.setSmall(true);
                Services.getWatcherService().startWatching(tempHologram, true);
            }
            tempHologram.setCustomNameVisible(true);
            tempHologram.setCustomName(name);
        }
    }

    @Override
    public void destroy(boolean removeBlock) {
        // The block is only cleared for the shared display, which is the only mode that placed the
        // barrier.
        if (viewer == null && removeBlock)
            crate.getBlock().setType(Material.AIR, false);
        if (tempHologram != null) {
            Services.getWatcherService().stopWatching(tempHologram);
            tempHologram = null;
        }
        if (activeModel != null) {
            // A private model is removed from its viewer before it is closed.
            if (viewer != null)
                activeModel.remove(viewer);
            activeModel.close();
            activeModel = null;
        }
        appliedNearbyVersion = -1;
        spawnedViewers.clear();
        hiddenViewers.clear();
        phaseAnimationEnds.clear();
        heldAnimations.clear();
    }

    @Override
    public void update() {
        // Resends the private model by removing and spawning it again for the viewer.
        if (viewer != null && activeModel != null) {
            activeModel.remove(viewer);
            activeModel.spawn(viewer);
        }
    }

    @Override
    public void tick() {
        // Spawning per player only applies to the shared model, and the pass runs only when the
        // crate's nearby version has changed.
        if (activeModel == null || viewer != null)
            return;
        int nearbyVersion = crate.getNearbyVersion();
        if (nearbyVersion == appliedNearbyVersion)
            return;
        appliedNearbyVersion = nearbyVersion;

        Set<UUID> nearby = new HashSet<>();
        for (Player player : crate.getNearbyPlayers()) {
            if (!player.isOnline())
                continue;
            UUID id = player.getUniqueId();
            nearby.add(id);
            // Players hidden on purpose or already spawned are skipped, so each player gets at
            // most one spawn.
            if (hiddenViewers.contains(id) || spawnedViewers.contains(id))
                continue;
            activeModel.spawn(player);
            spawnedViewers.add(id);
        }

        // Hidden state is forgotten once a player leaves, so the model spawns again when they come
        // back.
        hiddenViewers.retainAll(nearby);

        Iterator<UUID> spawnedIterator = spawnedViewers.iterator();
        while (spawnedIterator.hasNext()) {
            UUID id = spawnedIterator.next();
            if (nearby.contains(id))
                continue;
            // Players who left lose the model; offline players are dropped from the set without a
            // remove call.
            Player player = Bukkit.getPlayer(id);
            if (player != null)
                activeModel.remove(player);
            spawnedIterator.remove();
        }
    }

    @Override
    public void show(List<Player> players) {
        if (activeModel == null || viewer != null)
            return;
        for (Player player : players) {
            hiddenViewers.remove(player.getUniqueId());
            // add returns true only the first time, so new players get a spawn and known ones are
            // just shown again.
            if (spawnedViewers.add(player.getUniqueId())) {
                activeModel.spawn(player);
            } else {
                activeModel.show(player);
            }
        }
    }

    @Override
    public void hide(List<Player> players) {
        if (activeModel == null || viewer != null)
            return;
        for (Player player : players) {
            // Marking the player hidden keeps tick from spawning the model again while they stay
            // nearby.
            hiddenViewers.add(player.getUniqueId());
            activeModel.hide(player);
        }
    }

    @Override
    public void playAnimation(PhaseType phase) {
        if (activeModel == null)
            return;
        String animationId = phaseAnimations.get(phase);
        if (animationId == null || animationId.equalsIgnoreCase("none"))
            return;
        // If the model refuses the animation, no end time is recorded and the phase reads as not
        // playing.
        if (!activeModel.playAnimationHeld(animationId))
            return;
        heldAnimations.add(animationId);
        // E.g. a 2.5 s animation started at time T ms gives an end of T + 2500.
        phaseAnimationEnds.put(phase, System.currentTimeMillis() + (long) (activeModel.animationLength(animationId) * 1000));
    }

    @Override
    public boolean isPlayingAnimation(PhaseType phase) {
        Long end = phaseAnimationEnds.get(phase);
        // Entries are only cleared by destroy, so a finished phase simply reads false from then
        // on.
        return end != null && System.currentTimeMillis() < end;
    }

    public void stopHeldAnimations() {
        if (activeModel != null)
            for (String animationId : heldAnimations)
                activeModel.stopAnimation(animationId);
        heldAnimations.clear();
    }

    @Override
    public double getDisplayHeight() {
        if (activeModel == null)
            return 1.1;
        return activeModel.height();
    }

    @Override
    public boolean playOnce(String name, Runnable whenFinished) {
        // Unknown or zero-length animations return false and the callback is never handed on.
        if (activeModel == null || name == null || name.equalsIgnoreCase("none") || activeModel.animationLength(name) <= 0F)
            return false;
        activeModel.playAnimationOnce(name, whenFinished);
        return true;
    }

    @Override
    public void playLoop(String name) {
        if (activeModel != null)
            activeModel.playLoopAnimation(name);
    }

    @Override
    public double getAnimationLength(String name) {
        if (activeModel == null || name == null || name.equalsIgnoreCase("none"))
            return -1D;
        float length = activeModel.animationLength(name);
        // Zero or negative lengths map to -1, the same value the base class returns.
        return length <= 0F ? -1D : length;
    }

    public void playCloseAnimation(Runnable whenFinish) {
        // Without a model or a close animation, the callback runs at once so the caller is never
        // left waiting.
        if (activeModel == null || closeAnimation == null || closeAnimation.equalsIgnoreCase("none")) {
            whenFinish.run();
            return;
        }
        activeModel.playAnimationOnce(closeAnimation, whenFinish);
        // Held phase animations are released after the close animation is started.
        stopHeldAnimations();
    }
}
