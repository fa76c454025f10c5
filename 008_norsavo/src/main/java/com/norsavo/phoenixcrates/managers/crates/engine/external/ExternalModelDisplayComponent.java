/*
 * Renders a crate through an external model engine found by name, and shows a small floating text
 * for as long as the model cannot be shown. create() turns the block into a barrier for a shared
 * display and looks up the engine. It then hands spawn() to the scheduler at the crate's location
 * once the engine reports ready. A missing engine or an unknown blueprint sets retrying, and a
 * model that stops being valid is dropped; in both cases tick() calls create(false) again every 40
 * ticks. destroy() sets destroyed, so a spawn still queued does nothing. A non-null viewer makes a
 * per-viewer preview that never changes the block, the crate hologram or the floating text.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.external;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.api.crate.engine.model.CrateModel;
import com.norsavo.phoenixcrates.api.crate.engine.model.CrateModelEngine;
import com.norsavo.phoenixcrates.api.crate.engine.model.CrateModelSpawn;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.services.Services;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.listeners.CratesListener;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runtime component that delegates rendering to a {@link CrateModelEngine}.
 *
 * <p>At creation time the component resolves its engine by name. While the
 * model cannot be shown, a small temporary hologram explains why. A missing
 * engine, an unknown blueprint or a lost model is retried periodically from
 * {@link #tick()}.</p>
 */
@Getter
public class ExternalModelDisplayComponent extends EngineDisplayComponent {
    /**
     * tick() retries on every 40th call that finds a lost model or the retrying flag; at the
     * standard 20 ticks per second that is two seconds.
     */
    private static final int RETRY_INTERVAL_TICKS = 40;
    /**
     * Fallback used by getDisplayHeight when there is no model or the model reports a height of
     * zero or less.
     */
    private static final double DEFAULT_HEIGHT = 1.1;

    private final String engineName;
    private final String modelId;
    private final String idleAnimation;
    private final String closeAnimation;
    private final double scale;
    /**
     * Filled once per PhaseType in the constructor, so later edits to the data object are not seen
     * by this component.
     */
    private final Map<PhaseType, String> phaseAnimations = new EnumMap<>(PhaseType.class);
    /**
     * playAnimation adds a phase here, and the engine's finish callback or a failed start removes
     * it; the set is cleared on destroy and when a lost model is dropped.
     */
    private final Set<PhaseType> playingPhaseAnimations = ConcurrentHashMap.newKeySet();
    /**
     * While a model is active, the crate is stored in LOOKUP_MAP under this key, and clicks pass
     * the key to the listener so it can find the crate.
     */
    private final UUID lookupId = UUID.randomUUID();
    /** Non-null when this component is a per-viewer preview. */
    private final Player viewer;

    private FakeArmorStandEntity tempHologram;
    /**
     * Last text given to tempHologram, so repeated calls with the same message skip setCustomName.
     */
    private String waitingMessage;
    /**
     * Each method copies this field into a local before checking it, so it works on one reference
     * even if destroy clears the field meanwhile.
     */
    private volatile CrateModel activeModel;
    private volatile boolean destroyed;
    /**
     * Set only for a missing engine or an unknown blueprint; a spawn that throws or returns null
     * leaves it false, so tick() does not retry that case.
     */
    private boolean retrying;
    private int retryTicks;

    /**
     * A null viewer means the shared world display; every setting is copied out of data here.
     */
    public ExternalModelDisplayComponent(@NotNull Crate crate, @NotNull ExternalModelEngineData data,
                                         @Nullable Player viewer) {
        super(crate);
        this.engineName = data.getEngineName();
        this.modelId = data.getModelId();
        this.idleAnimation = data.getIdleAnimation();
        this.closeAnimation = data.getCloseAnimation();
        this.scale = data.getScale();
        for (PhaseType phase : PhaseType.values()) {
            phaseAnimations.put(phase, data.getPhaseAnimation(phase));
        }
        this.viewer = viewer;
    }

    /**
     * Resets destroyed and retrying first, which lets tick() use this method as its retry entry
     * point.
     */
    @Override
    public void create(boolean updateBlock) {
        destroyed = false;
        retrying = false;

        // When updateBlock is false, the barrier is still placed if the block is no longer a
        // barrier. The false argument to setType skips physics updates.
        if (viewer == null && (updateBlock || crate.getBlock().getType() != Material.BARRIER)) {
            crate.getBlock().setType(Material.BARRIER, false);
        }

        // "empty" is the default model id in ExternalModelEngineData and counts as unset; retrying
        // stays false, so nothing retries until create is called again.
        if (isNone(modelId) || modelId.equalsIgnoreCase("empty")) {
            showWaiting("§cSetup the model");
            return;
        }

        CrateModelEngine engine = ExternalModelEngines.find(engineName);
        if (engine == null) {
            showWaiting("§cEngine \"" + engineName + "\" is not installed");
            retrying = true;
            return;
        }

        // Nothing sets retrying on this path, so tick() will not come back for this preview.
        if (!engine.isReady() && viewer != null) {
            // A per-viewer component is not spawned while its engine is still loading.
            return;
        }

        // A shared display shows a note while the engine loads but still registers the whenReady
        // callback below.
        if (!engine.isReady()) {
            showWaiting("§cNo models found");
        }

        engine.whenReady(() -> Crates.getScheduler().execute(crate.getLocation(),
                () -> spawn(engine)));
    }

    /**
     * The guard turns repeated ready callbacks, or a spawn queued before destroy, into no-ops.
     */
    private void spawn(@NotNull CrateModelEngine engine) {
        if (destroyed || activeModel != null) {
            return;
        }
        if (!engine.hasModel(modelId)) {
            showWaiting("§cInvalid blueprint \"" + modelId + "\"");
            retrying = true;
            return;
        }

        // Centers the model on the block at floor height, e.g. a crate at (10, 64, -3) gives
        // (10.5, 64.0, -2.5).
        Location location = crate.getLocation().clone();
        location.setX(location.getBlockX() + 0.5);
        location.setY(location.getBlockY());
        location.setZ(location.getBlockZ() + 0.5);
        location.setYaw((float) crate.getFacingDirection().getDirection());

        CrateModel model = null;
        // An exception from the engine is logged and then handled like a null result.
        try {
            model = engine.spawn(new CrateModelSpawn(location, modelId, scale,
                    Crates.getConfiguration().getCratesRenderRadius(),
                    viewer, (player, left) -> onClick(player, left)));
        } catch (RuntimeException e) {
            Crates.getLogger().error("Engine \"" + engineName + "\" could not spawn model \""
                    + modelId + "\" for crate " + crate.getType().getIdentifier(), e);
        }
        if (model == null) {
            showWaiting("§cFailed to load model \"" + modelId + "\"");
            return;
        }

        // The waiting text goes away, then the model is recorded, then the crate is registered so
        // clicks can be resolved.
        removeWaiting();
        activeModel = model;
        LOOKUP_MAP.put(lookupId, crate);

        // Only the shared display moves the crate hologram, reloads an already loaded preview item
        // and starts the idle loop.
        if (viewer == null) {
            crate.getHologram().moveTo(crate.getHologramLocation());
            if (crate.getPreviewItem().isLoaded()) {
                crate.getPreviewItem().load();
            }
            if (!isNone(idleAnimation)) {
                model.playLoop(idleAnimation);
            }
        }
    }

    private void onClick(@NotNull Player player, boolean leftClick) {
        CratesListener listener = Crates.getCratesManager().getCratesListener();
        if (listener != null) {
            listener.onPlayerInteractModel(player, lookupId, leftClick);
        }
    }

    /**
     * Does nothing unless the model has gone invalid or retrying is set. For example, retryTicks
     * at 39 becomes 40, fails the < 40 test and triggers a retry.
     */
    @Override
    public void tick() {
        if (destroyed) {
            return;
        }
        CrateModel model = activeModel;
        boolean missing = model != null && !model.isValid();
        if (!missing && !retrying) {
            return;
        }
        if (++retryTicks < RETRY_INTERVAL_TICKS) {
            return;
        }
        retryTicks = 0;

        // The lost model must be cleared before create(false), or spawn's activeModel != null
        // guard would skip respawning.
        if (missing) {
            LOOKUP_MAP.remove(lookupId);
            activeModel = null;
            playingPhaseAnimations.clear();
        }
        create(false);
    }

    @Override
    public void destroy(boolean updateBlock) {
        destroyed = true;
        retrying = false;

        if (viewer == null && updateBlock) {
            crate.getBlock().setType(Material.AIR, false);
        }

        removeWaiting();
        CrateModel model = activeModel;
        activeModel = null;
        if (model != null) {
            LOOKUP_MAP.remove(lookupId);
            model.remove();
        }
        playingPhaseAnimations.clear();
    }

    /**
     * Only a preview refreshes, by hiding its model from its one viewer and showing it again; a
     * shared display does nothing here.
     */
    @Override
    public void update() {
        CrateModel model = activeModel;
        if (viewer != null && model != null) {
            // Refresh the viewer's local preview.
            model.hide(viewer);
            model.show(viewer);
        }
    }

    @Override
    public void playAnimation(@NotNull PhaseType phaseType) {
        CrateModel model = activeModel;
        if (model == null) {
            return;
        }
        String animationId = phaseAnimations.get(phaseType);
        if (isNone(animationId)) {
            return;
        }
        // The phase is added before playback starts, so a finish callback that runs during
        // playOnce still leaves the set correct.
        playingPhaseAnimations.add(phaseType);
        if (!playOnce(animationId, () -> playingPhaseAnimations.remove(phaseType))) {
            playingPhaseAnimations.remove(phaseType);
        }
    }

    /**
     * Plays an external animation once, stopping all running animations first.
     */
    public boolean playOnce(@Nullable String animationId, @Nullable Runnable onFinish) {
        CrateModel model = activeModel;
        if (model == null || isNone(animationId)) {
            return false;
        }
        model.stopAllAnimations();
        return model.playOnce(animationId, onFinish);
    }

    @Override
    public boolean isPlayingAnimation(@NotNull PhaseType phaseType) {
        return playingPhaseAnimations.contains(phaseType);
    }

    /**
     * Previews return early, because only update() controls what their viewer sees.
     */
    @Override
    public void show(@NotNull List<Player> players) {
        CrateModel model = activeModel;
        if (model == null || viewer != null) {
            return;
        }
        for (Player player : players) {
            model.show(player);
        }
    }

    @Override
    public void hide(@NotNull List<Player> players) {
        CrateModel model = activeModel;
        if (model == null || viewer != null) {
            return;
        }
        for (Player player : players) {
            model.hide(player);
        }
    }

    /**
     * For example, a model reporting height 0 gives 1.1.
     */
    @Override
    public double getDisplayHeight() {
        CrateModel model = activeModel;
        if (model == null) {
            return DEFAULT_HEIGHT;
        }
        double height = model.getHeight();
        return height > 0 ? height : DEFAULT_HEIGHT;
    }

    /**
     * Builds the armor stand only once, 0.2 above the block floor at its center, and hands it to
     * the watcher service. Clearing waitingMessage on creation makes sure the first message is
     * always applied.
     */
    private void showWaiting(@NotNull String message) {
        if (viewer != null) {
            // Per-viewer components show nothing while waiting.
            return;
        }
        if (tempHologram == null) {
            Location location = crate.getLocation().clone();
            location.setX(location.getBlockX() + 0.5);
            location.setY(location.getBlockY() + 0.2);
            location.setZ(location.getBlockZ() + 0.5);
            tempHologram = (FakeArmorStandEntity) Utilities.getNMSFactory().createFakeEntity(
                    crate.getPlugin().getOriginal(), FakeEntityType.ARMOR_STAND, location);
            tempHologram.setMarker(true);
            tempHologram.setInvisible(true);
            tempHologram.setSmall(true);
            tempHologram.setCustomNameVisible(true);
            waitingMessage = null;
            Services.getWatcherService().startWatching(tempHologram, true);
        }
        if (!Objects.equals(waitingMessage, message)) {
            waitingMessage = message;
            tempHologram.setCustomName(message);
        }
    }

    private void removeWaiting() {
        if (tempHologram != null) {
            Services.getWatcherService().stopWatching(tempHologram);
            tempHologram = null;
            waitingMessage = null;
        }
    }

    /**
     * True for null, an empty string or "none" in any case, such as "NONE". The same check also
     * covers model ids.
     */
    private static boolean isNone(@Nullable String animationId) {
        return animationId == null || animationId.isEmpty() || animationId.equalsIgnoreCase("none");
    }
}
