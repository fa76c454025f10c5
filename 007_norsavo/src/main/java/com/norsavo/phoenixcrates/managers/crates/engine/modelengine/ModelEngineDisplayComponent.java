/*
 * Shows a crate as a 3D model from the Model Engine hook, either as one shared world display
 * (viewer is null) or as a private copy spawned for a single player. create resolves the hook and
 * places a barrier block and a text placeholder for the shared display, then builds the model once
 * the hook reports its models are ready. destroy undoes this, and the phase methods play one-shot
 * animations while recording which phases are still running. LOOKUP_MAP ties each spawned model's
 * base id back to its crate for as long as the model exists.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.modelengine;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineDisplay;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineHook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

@Getter
public class ModelEngineDisplayComponent extends EngineDisplayComponent {

    /**
     * Static and shared by every component: create adds an entry once a model is built, and
     * destroy removes it using the saved base id.
     */
    public static final Map<UUID, Crate> LOOKUP_MAP = new ConcurrentHashMap<>();

    private final String modelId;
    private final String idleAnimation;
    private final String closeAnimation;
    private final double scale;

    /**
     * Maps PRE_OPENING, OPENING and DISPLAYING to the first, second and third phase animations;
     * playAnimation skips null and "none" values.
     */
    protected final Map<PhaseType, String> phaseAnimations = new HashMap<>();
    /**
     * Holds a phase from the moment playAnimation starts it until its completion callback runs or
     * destroy clears the set.
     */
    protected final Set<PhaseType> playingPhaseAnimations = ConcurrentHashMap.newKeySet();

    protected FakeArmorStandEntity tempHologram;
    protected ModelEngineDisplay activeModel;
    /**
     * Null selects the shared world display with block and holograms; otherwise the model is
     * spawned only for this player and show, hide and the placeholder text do nothing.
     */
    protected Player viewer;

    @Setter
    protected boolean playIdleAnimation = true;

    public ModelEngineDisplayComponent(Crate crate, ModelEngineEngineData engineData, Player viewer) {
        super(crate);
        this.modelId = engineData.getModelId();
        this.idleAnimation = engineData.getIdleAnimation();
        this.closeAnimation = engineData.getCloseAnimation();
        this.scale = engineData.getScale();

        phaseAnimations.put(PhaseType.PRE_OPENING, engineData.getFirstPhaseAnimation());
        phaseAnimations.put(PhaseType.OPENING, engineData.getSecondPhaseAnimation());
        phaseAnimations.put(PhaseType.DISPLAYING, engineData.getThirdPhaseAnimation());
        this.viewer = viewer;
    }

    @Override
    public void create(boolean forceCreate) {
        ModelEngineHook pluginHook;
        try {
            // Throws IllegalStateException while the hook is not yet registered; it is then
            // retried one tick later for as long as Model Engine reports itself available, and
            // otherwise dropped.
            pluginHook = PhoenixCrates.getLegacyInstance().getHookRegistry().getHook(ModelEngineHook.class);
        } catch (IllegalStateException exception) {
            // Hook not registered yet: retry on the next tick if Model Engine is present
            if (PhoenixCrates.getLegacyInstance().isModelEngineAvailable()) {
                Crates.getScheduler().runSync(crate.getLocation(), () -> create(forceCreate), 1L);
            }
            return;
        }

        if (viewer == null) {
            // The block is only rewritten when forced or not already a barrier; false skips
            // physics updates.
            if (forceCreate || !crate.getBlock().getType().equals(Material.BARRIER))
                crate.getBlock().setType(Material.BARRIER, false);
            // "empty" is the default model id in the engine data, so an unconfigured crate shows
            // only a placeholder. A private copy instead returns silently, and a shared display
            // with unloaded models shows a placeholder but still waits for the models below.
            if (modelId.equalsIgnoreCase("empty")) {
                initWaitingHologram("§cSetup the model");
                return;
            } else if (!pluginHook.areModelsLoaded()) {
                initWaitingHologram("§cNo models found");
            }
        } else if (modelId.equalsIgnoreCase("empty") || !pluginHook.areModelsLoaded()) {
            return;
        }

        // Runs once models are available, on the scheduler for the crate's location, so
        // placeholder cleanup and spawning happen there.
        pluginHook.whenModelsAvailable(() -> Crates.getScheduler().execute(crate.getLocation(), () -> {
            if (tempHologram != null) {
                Services.getWatcherService().stopWatching(tempHologram);
                tempHologram = null;
            }

            Location loc = crate.getLocation().clone();
            // Centres the model on the block's X and Z and puts it on the block floor, e.g. block
            // x 10 becomes 10.5.
            loc.setX(loc.getBlockX() + 0.5);
            loc.setY(loc.getBlockY());
            loc.setZ(loc.getBlockZ() + 0.5);
            loc.setYaw((float) crate.getFacingDirection().getDirection());

            if (!pluginHook.hasBlueprint(modelId)) {
                initWaitingHologram("§cInvalid blueprint \"" + modelId + "\"");
                return;
            }

            this.activeModel = pluginHook.createStaticDisplay(modelId, loc, viewer);
            if (activeModel == null) {
                initWaitingHologram("§cFailed to load model \"" + modelId + "\"");
                return;
            }

            this.activeModel.setRenderRadius(Crates.getConfiguration().getCratesRenderRadius());
            this.activeModel.setScale(scale);
            LOOKUP_MAP.put(activeModel.getBaseUniqueId(), getCrate());

            if (viewer != null) {
                // The private copy is spawned two ticks later and its idle animation is stopped,
                // so it stays still; the shared model instead loops the idle animation.
                Crates.getScheduler().runSync(viewer, () -> {
                    activeModel.forceSpawn(viewer);
                    activeModel.stopAnimation(idleAnimation);
                }, 2L);
            } else {
                crate.getHologram().moveTo(crate.getHologramLocation());
                activeModel.playLoopAnimation(idleAnimation);
            }
        }));
    }

    /**
     * Only the shared display gets a placeholder; it is built once, 0.2 above the block floor as a
     * small invisible marker, and later calls only change its text.
     */
    private void initWaitingHologram(String name) {
        if (viewer == null) {
            if (tempHologram == null) {
                final Location location = crate.getLocation().clone();
                location.setX(location.getBlockX() + 0.5);
                location.setY(location.getBlockY() + 0.2);
                location.setZ(location.getBlockZ() + 0.5);

                tempHologram = (FakeArmorStandEntity) Utilities.getNMSFactory().createFakeEntity(crate.getPlugin().getOriginal(), FakeEntityType.ARMOR_STAND, location);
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
    public void destroy(boolean forceRemove) {
        // Only a forced removal of the shared display clears the block; private copies never touch
        // it.
        if (viewer == null && forceRemove)
            crate.getBlock().setType(Material.AIR, false);

        if (tempHologram != null) {
            Services.getWatcherService().stopWatching(tempHologram);
            tempHologram = null;
        }

        if (activeModel != null) {
            // Read before destroy and before the field is nulled, so the LOOKUP_MAP entry can
            // still be removed.
            final UUID baseUniqueId = activeModel.getBaseUniqueId();
            if (viewer != null) activeModel.removeViewer(viewer);
            activeModel.destroy();
            LOOKUP_MAP.remove(baseUniqueId);
            activeModel = null;
        }
        // Clearing the set makes isPlayingAnimation false for every phase even if completion
        // callbacks never run.
        playingPhaseAnimations.clear();
    }

    @Override
    public void update() {
        // Re-sends the private copy by removing the viewer and spawning it again.
        if (viewer != null && activeModel != null) {
            activeModel.removeViewer(viewer);
            activeModel.forceSpawn(viewer);
        }
    }

    @Override
    public void playAnimation(PhaseType phase) {
        if (activeModel == null) {
            return;
        }

        final String animationId = phaseAnimations.get(phase);
        if (animationId == null || animationId.equalsIgnoreCase("none")) return;
        // Marked before the animation starts, so the phase counts as playing until the callback
        // removes it.
        playingPhaseAnimations.add(phase);
        activeModel.playAnimationOnce(animationId, crate.getLocation(), () -> playingPhaseAnimations.remove(phase));
    }

    @Override
    public boolean isPlayingAnimation(PhaseType phase) {
        return playingPhaseAnimations.contains(phase);
    }

    @Override
    public void show(List<Player> players) {
        if (activeModel != null && viewer == null) {
            for (Player player : players) {
                activeModel.showToPlayer(player);
            }
        }
    }

    @Override
    public void hide(List<Player> players) {
        if (activeModel != null && viewer == null) {
            for (Player player : players) {
                activeModel.hideFromPlayer(player);
            }
        }
    }

    @Override
    public double getDisplayHeight() {
        if (activeModel != null && activeModel.hasMainHitbox()) {
            // Scales the model's eye height, e.g. 1.5 at scale 2 gives 3.0; without a model or
            // main hitbox a fixed 1.1 is returned.
            return activeModel.getEyeHeight() * scale;
        }
        return 1.1D;
    }
}
