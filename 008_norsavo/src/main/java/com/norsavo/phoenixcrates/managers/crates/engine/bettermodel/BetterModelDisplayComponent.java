/*
 * Shows a crate as a BetterModel static display. Without a viewer it serves a placed crate for
 * every nearby player; with a viewer it is a private preview for that one player. create() waits
 * for the hook and its models, sets a barrier block in world mode, and shows a temporary name-tag
 * armor stand while no model can be shown. It then spawns the model, and in world mode starts its
 * idle loop. In world mode tick() spawns and removes the model as players come and go, while
 * show() and hide() track hidden players so tick() leaves them alone. Phase animations play held,
 * and their end times feed isPlayingAnimation().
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

@Getter
public class BetterModelDisplayComponent extends EngineDisplayComponent {
    /**
     * This declares a second map that hides the base class field of the same name, so code that
     * refers to it through this class reaches a separate map.
     */
    public static final Map<UUID, Crate> LOOKUP_MAP = new ConcurrentHashMap<>();

    private final String modelId;
    private final String idleAnimation;
    private final String closeAnimation;
    private final double scale;

    /**
     * Phase to animation name. A missing value or "none" means that phase plays nothing.
     */
    protected final Map<PhaseType, String> phaseAnimations = new HashMap<>();
    /**
     * End time in epoch milliseconds for each phase whose held animation started; destroy() clears
     * it.
     */
    protected final Map<PhaseType, Long> phaseAnimationEnds = new HashMap<>();
    /**
     * Names of the animations started held, so stopHeldAnimations() can stop them all at once.
     */
    protected final Set<String> heldAnimations = new HashSet<>();

    /**
     * Players the model has been spawned for in world mode; tick() drops the players who are no
     * longer nearby.
     */
    protected final Set<UUID> spawnedViewers = new HashSet<>();
    /**
     * Players hidden by hide(). tick() won't respawn them, and drops them once they leave the
     * nearby set.
     */
    protected final Set<UUID> hiddenViewers = new HashSet<>();

    /**
     * Marker armor stand whose name shows a status message while no model is displayed.
     */
    protected FakeArmorStandEntity tempHologram;

    protected BetterModelDisplay activeModel;

    // Preview only stuff
    private final Player viewer;
    @Setter protected boolean playIdleAnimation = true;
    @Setter protected boolean playCloseAnimation = true;

    /**
     * A null viewer builds the world display for a placed crate. A non-null viewer builds a
     * preview that only that player sees, and the block is never changed.
     */
    public BetterModelDisplayComponent(Crate crate, BetterModelEngineData data, Player viewer) {
        super(crate);
        this.modelId = data.getModelId();
        this.idleAnimation = data.getIdleAnimation();
        this.closeAnimation = data.getCloseAnimation();
        this.scale = data.getScale();
        this.phaseAnimations.put(PhaseType.PRE_OPENING, data.getFirstPhaseAnimation());
        this.phaseAnimations.put(PhaseType.OPENING, data.getSecondPhaseAnimation());
        this.phaseAnimations.put(PhaseType.DISPLAYING, data.getThirdPhaseAnimation());

        this.viewer = viewer;
    }

    @Override
    public void create(boolean setBlock) {
        BetterModelProvider hook;
        try {
            // getHook throws while the hook isn't registered. If BetterModel is reported as
            // available, create is scheduled again after a delay of 1; otherwise nothing is
            // created.
            hook = PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(BetterModelProvider.class);
        } catch (IllegalStateException ex) {
            if (PhoenixCrates.getLegacyInstance().isBetterModelAvailable()) {
                Crates.getScheduler().runSync(this.crate.getLocation(), () -> create(setBlock), 1);
            }
            return;
        }
        if (this.viewer == null) {
            // Sets the barrier when asked to, or when the block is anything else. Passing false
            // sets it without applying physics.
            if (setBlock || !this.crate.getBlock().getType().equals(Material.BARRIER)) {
                this.crate.getBlock().setType(Material.BARRIER, false);
            }
            // "empty" means no model is configured, so world mode only shows the setup message and
            // stops.
            if (this.modelId.equalsIgnoreCase("empty")) {
                initWaitingHologram("§cSetup the model!");
                return;
            }
            // Models aren't loaded yet, so the status message is shown, but control still falls
            // through and registers the wait below.
            if (!hook.areModelsLoaded()) {
                initWaitingHologram("§cNo models found");
            }
        } else if (this.modelId.equalsIgnoreCase("empty") || !hook.areModelsLoaded()) {
            return;
        }

        // The callback runs once models are available and is executed through the scheduler at the
        // crate's location.
        hook.whenModelsAvailable(() -> Crates.getScheduler().execute(this.crate.getLocation(), () -> {
            // Removes the status hologram before the real model takes its place.
            if (this.tempHologram != null) {
                Services.getWatcherService().stopWatching(this.tempHologram);
                this.tempHologram = null;
            }
            Location loc = this.crate.getLocation().clone();
            // Centres the model on the block at floor height; a crate at x=10, z=-4 puts it at
            // 10.5, -3.5.
            loc.setX(loc.getBlockX() + 0.5);
            loc.setY(loc.getBlockY());
            loc.setZ(loc.getBlockZ() + 0.5);
            loc.setYaw((float) this.crate.getFacingDirection().getDirection());

            this.activeModel = hook.createStaticDisplay(this.modelId, loc);
            // A null display means the blueprint wasn't found. World mode shows the error; preview
            // mode shows nothing, since initWaitingHologram does nothing there.
            if (this.activeModel == null) {
                initWaitingHologram("§cInvalid blueprint \"" + this.modelId + "\"");
                return;
            }
            this.activeModel.scale((float) this.scale);
            if (this.viewer != null) {
                // Preview spawns the model for the viewer alone after a delay of 2 and stops the
                // idle animation on it.
                Crates.getScheduler().runSync(this.viewer, () -> {
                    this.activeModel.spawn(this.viewer);
                    this.activeModel.stopAnimation(this.idleAnimation);
                }, 2);
            } else {
                this.crate.getHologram().moveTo(this.crate.getHologramLocation());
                // The preview item is reloaded only if it was already loaded.
                if (this.crate.getPreviewItem().isLoaded()) this.crate.getPreviewItem().load();
                // Spawning for nearby players is left to tick().
                this.activeModel.playLoopAnimation(this.idleAnimation);
            }
        }));
    }

    /**
     * Creates the armor stand once, centred 0.2 above the block floor; later calls only change its
     * name. It does nothing in preview mode.
     */
    private void initWaitingHologram(String name) {
        if (this.viewer == null) {
            if (this.tempHologram == null) {
                Location loc = this.crate.getLocation().clone();
                loc.setX(loc.getBlockX() + 0.5);
                loc.setY(loc.getBlockY() + 0.2);
                loc.setZ(loc.getBlockZ() + 0.5);

                this.tempHologram = (FakeArmorStandEntity) Utilities.getNMSFactory().createFakeEntity(
                        this.crate.getPlugin().getOriginal(),
                        FakeEntityType.ARMOR_STAND,
                        loc
                );
                this.tempHologram.setMarker(true);
                this.tempHologram.setInvisible(true);
                this.tempHologram.setSmall(true);
                // Registered with the watcher service; create() and destroy() stop watching it
                // when it is discarded.
                Services.getWatcherService().startWatching(this.tempHologram, true);
            }
            this.tempHologram.setCustomNameVisible(true);
            this.tempHologram.setCustomName(name);
        }
    }

    @Override
    public void destroy(boolean setBlock) {
        // Only world mode touches the block, and only when asked to.
        if (this.viewer == null && setBlock) {
            this.crate.getBlock().setType(Material.AIR, false);
        }
        if (this.tempHologram != null) {
            Services.getWatcherService().stopWatching(this.tempHologram);
            this.tempHologram = null;
        }
        if (this.activeModel != null) {
            // A preview removes the model from its viewer before closing it.
            if (this.viewer != null) this.activeModel.remove(this.viewer);
            this.activeModel.close();
            this.activeModel = null;
        }
        // Tracking state is cleared so a later create() starts fresh.
        this.spawnedViewers.clear();
        this.hiddenViewers.clear();
        this.phaseAnimationEnds.clear();
        this.heldAnimations.clear();
    }

    @Override
    public void update() {
        // Preview mode refreshes by despawning and respawning for the viewer; world mode does
        // nothing here.
        if (this.viewer != null && this.activeModel != null) {
            this.activeModel.remove(this.viewer);
            this.activeModel.spawn(this.viewer);
        }
    }

    @Override
    public void tick() {
        // Runs only in world mode with a live model.
        if (this.activeModel == null || this.viewer != null) {
            return;
        }
        Set<UUID> nearby = new HashSet<>();
        for (Player player : this.crate.getNearbyPlayers()) {
            // Offline players are left out of nearby, so any spawn recorded for them is removed
            // below.
            if (!player.isOnline()) {
                continue;
            }
            UUID uuid = player.getUniqueId();
            nearby.add(uuid);
            // Hidden players and players who already have the model are skipped, so each player
            // gets one spawn.
            if (hiddenViewers.contains(uuid) || this.spawnedViewers.contains(uuid)) {
                continue;
            }
            this.activeModel.spawn(player);
            this.spawnedViewers.add(uuid);
        }
        // Forgets hidden players once they leave range, so a player who returns sees the model
        // again.
        this.hiddenViewers.retainAll(nearby);
        Iterator<UUID> iterator = this.spawnedViewers.iterator();
        while (iterator.hasNext()) {
            UUID uuid = iterator.next();
            if (nearby.contains(uuid)) {
                continue;
            }
            // Bukkit.getPlayer returns null for an offline player; the entry is removed either
            // way.
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) {
                this.activeModel.remove(player);
            }
            iterator.remove();
        }
    }

    @Override
    public void show(List<Player> players) {
        if (this.activeModel == null || this.viewer != null) {
            return;
        }
        for (Player player : players) {
            this.hiddenViewers.remove(player.getUniqueId());
            // add returns true for a player with no spawn yet, who needs a full spawn; anyone
            // already spawned only needs show.
            if (this.spawnedViewers.add(player.getUniqueId())) {
                this.activeModel.spawn(player);
                continue;
            }
            this.activeModel.show(player);
        }
    }

    @Override
    public void hide(List<Player> players) {
        if (this.activeModel == null || this.viewer != null) {
            return;
        }
        for (Player player : players) {
            // Stays in spawnedViewers, and hiddenViewers keeps tick() from spawning the model
            // again.
            this.hiddenViewers.add(player.getUniqueId());
            this.activeModel.hide(player);
        }
    }

    @Override
    public void playAnimation(PhaseType phase) {
        if (this.activeModel == null) {
            return;
        }
        String animation = this.phaseAnimations.get(phase);
        if (animation == null || animation.equalsIgnoreCase("none")) {
            return;
        }
        // Nothing is recorded unless the display reports that the animation started.
        if (!this.activeModel.playAnimationHeld(animation)) {
            return;
        }
        this.heldAnimations.add(animation);
        // The length is multiplied by 1000 to get milliseconds; a length of 2.5 gives an end time
        // 2500 ms from now.
        this.phaseAnimationEnds.put(phase, System.currentTimeMillis() + (long) (this.activeModel.animationLength(animation) * 1000F));
    }

    @Override
    public boolean isPlayingAnimation(PhaseType phase) {
        // Null when the phase never played or destroy() cleared the map.
        Long end = this.phaseAnimationEnds.get(phase);
        return end != null && System.currentTimeMillis() < end;
    }

    public void stopHeldAnimations() {
        if (this.activeModel != null) {
            // The names are cleared even when no model exists.
            for (String animation : this.heldAnimations) {
                this.activeModel.stopAnimation(animation);
            }
        }
        this.heldAnimations.clear();
    }

    @Override
    public double getDisplayHeight() {
        // 1.1 is used until a model exists.
        if (this.activeModel == null) return 1.1;
        return this.activeModel.height();
    }

    public void playCloseAnimation(Runnable whenFinish) {
        // With nothing to play, the callback runs at once, so the caller always gets it.
        if (this.activeModel == null || this.closeAnimation == null || this.closeAnimation.equalsIgnoreCase("none")) {
            whenFinish.run();
            return;
        }
        // The close animation plays once with the callback, then the held phase animations are
        // stopped.
        this.activeModel.playAnimationOnce(this.closeAnimation, whenFinish);
        stopHeldAnimations();
    }
}
