/*
 * Shows each player a private cooldown model for a crate in place of its normal model while their
 * open cooldown runs, and puts the normal model back when it ends. takeOver starts a display right
 * after an opening, and tick periodically runs evaluate, which collects eligible nearby players
 * and applies the steps CooldownDisplayStates returns (enter, end animation, finish, reset, drop).
 * Per-player models live in views, and most changes run inside tasks on the crate's region.
 * Animation callbacks go through once and are paired with a timer in scheduleFallback, so a
 * display still moves on when an animation callback never fires.
 */
package com.norsavo.phoenixcrates.managers.crates.cooldown;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.crate.events.CrateCooldownEndEvent;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateCooldownDisplaySettings;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelEngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;
import com.norsavo.phoenixcrates.managers.crates.session.CrateOpeningSession;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Displays a per player cooldown model for a crate.
 *
 * <p>This replaces each affected player's normal model with the cooldown
 * model. Vanilla model crates use an item model instead.
 *
 * <p>Engine work runs on the crate's region.
 */
public class CrateCooldownDisplay {

    /**
     * A player's currently visible cooldown model.
     */
    private static final class View {

        /**
         * The player who alone sees this view's models.
         */
        private final Player player;

        /**
         * The player's normal model handed over by takeOver. It is held while the start animation
         * plays and is destroyed after the model delay once the cooldown model is shown.
         */
        private EngineDisplayComponent normal;

        /**
         * The per-player cooldown model. It stays null when creation failed or no model could be
         * resolved.
         */
        private EngineDisplayComponent cooldown;

        /**
         * Cooldown expiry in epoch milliseconds. evaluate refreshes it from cached player data and
         * falls back to it when that data is not cached.
         */
        private long expiry;

        /**
         * Set once the end animation starts, so that idle and resume callbacks stop restarting the
         * idle loop over it.
         */
        private boolean ending;

        /**
         * Vanilla only: whether the shared crate model was watched by this player at the last
         * check. refreshVanillaHide compares against it.
         */
        private boolean watched;

        private View(Player player, long expiry) {
            this.player = player;
            this.expiry = expiry;
        }
    }

    private final Crate crate;

    private final CrateCooldownDisplaySettings settings;

    /**
     * True for the vanilla model engine. There the normal model stays with the caller, the shared
     * model is hidden per player, and no animations are played.
     */
    private final boolean vanilla;

    /**
     * Per-player state machine that decides which step each player takes on each evaluation.
     */
    private final CooldownDisplayStates states;

    /**
     * Concurrent because isShowing and playAnimation read it on the caller's thread while region
     * tasks write to it.
     */
    private final Map<UUID, View> views = new ConcurrentHashMap<>();

    /**
     * Epoch milliseconds until which evaluate skips a player. It is filled by forget and pruned at
     * the start of each evaluation.
     */
    private final Map<UUID, Long> suppressedUntil = new HashMap<>();

    /**
     * End animation length used as lead time by the state machine. A value of -1 means not yet
     * known and is resolved from the first spawned cooldown model; 0 means there is no lead time.
     */
    private long endLengthMillis;

    /**
     * Volatile so that scheduled callbacks on other threads see close at once.
     */
    private volatile boolean closed;

    /**
     * Counts tick calls so evaluate runs only on every interval-th tick.
     */
    private int delta;

    private CrateCooldownDisplay(Crate crate, CrateCooldownDisplaySettings settings, boolean vanilla) {
        this.crate = crate;
        this.settings = settings;
        this.vanilla = vanilla;
        this.states = new CooldownDisplayStates(settings.getMaxModels(),
                Crates.getConfiguration().getCooldownDisplayEndGraceTicks());
        // Vanilla displays and settings without an end animation need no lead time, so the value
        // is 0. Otherwise it is -1 until resolveEndLength measures a model.
        this.endLengthMillis = vanilla || !CrateCooldownDisplaySettings.isSet(settings.getEndAnimation()) ? 0L : -1L;
    }

    /**
     * Checks whether the edition, cooldown, engine and settings allow this display.
     */
    public static boolean shouldRun(Edition edition, int cooldownSeconds, boolean vanillaModel, boolean animatedModel,
                                    CrateCooldownDisplaySettings settings) {
        // The Lite edition, no cooldown, missing settings and a model limit of zero or less all
        // disable the display.
        if (edition == Edition.LITE || cooldownSeconds <= 0 || settings == null || settings.getMaxModels() <= 0)
            return false;
        // Vanilla crates need an item to show, and animated engines need a model. Any other engine
        // never runs.
        return vanillaModel ? settings.hasItem() : animatedModel && settings.hasModel();
    }

    /**
     * Checks whether an engine uses animated models.
     */
    public static boolean isAnimatedEngine(EngineType engine) {
        return EngineType.MODEL_ENGINE.equals(engine)
                || EngineType.BETTER_MODEL.equals(engine)
                || engine instanceof ExternalModelEngineType;
    }

    /**
     * Creates the display for a crate, or null when its configuration cannot use
     * it.
     */
    public static CrateCooldownDisplay createFor(Crate crate) {
        CrateType type = crate.getType();
        EngineType engine = type.getEngineType();
        boolean vanilla = EngineType.VANILLA_MODEL.equals(engine);
        // Returns null for crates whose edition, cooldown, engine or settings rule the display
        // out.
        if (!shouldRun(Crates.getPlugin().getEdition(), type.getOpenCooldownSeconds(), vanilla,
                isAnimatedEngine(engine), type.getCooldownDisplay()))
            return null;
        // The display works on a clone of the crate type's settings.
        return new CrateCooldownDisplay(crate, type.getCooldownDisplay().clone(), vanilla);
    }

    /**
     * Checks whether a player currently sees the cooldown model.
     */
    public boolean isShowing(UUID player) {
        return views.containsKey(player);
    }

    /**
     * Evaluates eligible players on the configured interval.
     */
    public void tick() {
        // The counter is incremented before the modulo. With an interval of 5, evaluate runs on
        // the 5th, 10th, 15th call, and so on.
        if (closed || ++delta % Crates.getConfiguration().getCooldownDisplayInterval() != 0)
            return;
        evaluate();
    }

    /**
     * Replaces a player's normal model with the cooldown model after they open
     * the crate.
     *
     * @return true when the normal model was handed to the display, false when
     * the caller keeps it
     */
    public boolean takeOver(Player player, EngineDisplayComponent normalModel) {
        if (closed || player == null || !player.isOnline() || !Crates.getPlugin().isEnabled())
            return false;
        // Only already cached data is used. A player without it keeps the normal model.
        PlayerData data = Crates.getPlayersManager().getPlayerIfCached(player, false);
        if (data == null)
            return false;
        long expiry = data.getCrateCooldownExpiry(crate.getType());
        // A cooldown that has already expired gives nothing to show, so the caller keeps its
        // model.
        if (expiry <= System.currentTimeMillis())
            return false;
        // Vanilla crates never take the normal model, so false is returned even though a display
        // is started by hiding the shared model.
        if (vanilla) {
            crate.runOnCrateRegion(() -> beginVanilla(player, expiry));
            return false;
        }
        // From here the display owns the normal model. beginAfterOpening either uses it or
        // destroys it later.
        crate.runOnCrateRegion(() -> beginAfterOpening(player, normalModel, expiry));
        return true;
    }

    /**
     * Removes a player from the cooldown display.
     */
    public void release(Player player) {
        if (player == null)
            return;
        crate.runOnCrateRegion(() -> {
            // Releasing the state first lets the next evaluation treat the player as new. Only
            // vanilla displays show the shared model again here.
            states.release(player.getUniqueId());
            View view = views.remove(player.getUniqueId());
            if (view == null)
                return;
            destroyModels(view);
            if (vanilla)
                crate.showModel(player);
        });
    }

    /**
     * Removes a player whose display is stale.
     *
     * @param suppressReentry true to wait the configured respawn delay before showing again
     */
    public void forget(Player player, boolean suppressReentry) {
        if (player == null)
            return;
        crate.runOnCrateRegion(() -> {
            UUID id = player.getUniqueId();
            states.release(id);
            // The respawn delay is in ticks and converted at 50 ms per tick. For example, 40 ticks
            // suppress the player for 2000 ms.
            if (suppressReentry)
                suppressedUntil.put(id, System.currentTimeMillis()
                        + Crates.getConfiguration().getCooldownDisplayRespawnDelayTicks() * 50L);
            View view = views.remove(id);
            if (view == null)
                return;
            destroyModels(view);
            // Non-vanilla displays restore the normal model for players still online.
            if (!vanilla && player.isOnline())
                crate.showModel(player);
        });
    }

    /**
     * Plays an animation over the current cooldown model and then returns to the
     * configured idle animation.
     *
     * @return true when the animation was handed to the running cooldown model
     */
    public boolean playAnimation(Player player, String animation) {
        // Read on the caller's thread. The true result only means the animation was queued, not
        // that it played.
        View view = views.get(player.getUniqueId());
        if (view == null || vanilla || !CrateCooldownDisplaySettings.isSet(animation))
            return false;
        crate.runOnCrateRegion(() -> {
            EngineDisplayComponent model = view.cooldown;
            // Checked again on the region, since the view may have been replaced, emptied or begun
            // ending since the request.
            if (views.get(player.getUniqueId()) != view || model == null || view.ending)
                return;
            // Both the animation callback and the fallback timer may call resume. once lets only
            // the first return the model to idle.
            Runnable resume = once(() -> crate.runOnCrateRegion(() -> {
                if (view.cooldown == model && !view.ending)
                    playIdle(model);
            }));
            // If the engine refuses the animation, no fallback is scheduled and the current
            // animation keeps running.
            if (!model.playOnce(animation, resume))
                return;
            scheduleFallback(resume, model.getAnimationLength(animation));
        });
        return true;
    }

    /**
     * Destroys every generated model.
     */
    public void close() {
        // Set first so that queued region tasks and scheduled callbacks that check closed do
        // nothing.
        closed = true;
        states.clear();
        suppressedUntil.clear();
        // Iterates over a copy of the values while destroying models.
        for (View view : new ArrayList<>(views.values()))
            destroyModels(view);
        views.clear();
    }

    private void evaluate() {
        long now = System.currentTimeMillis();
        World world = crate.getLocation().getWorld();
        Map<UUID, Long> eligible = new HashMap<>();
        Set<UUID> protectedPlayers = new HashSet<>();
        Map<UUID, Player> online = new HashMap<>();

        List<Player> candidates;
        // The nearby list is copied while holding its lock, so the loop below runs without the
        // lock.
        synchronized (crate.getNearbyPlayers()) {
            candidates = new ArrayList<>(crate.getNearbyPlayers());
        }
        // Drops suppressions whose time has passed, so those players can be evaluated again.
        suppressedUntil.values().removeIf(value -> value <= now);
        for (Player player : candidates) {
            if (!player.isOnline() || player.getWorld() != world)
                continue;
            UUID id = player.getUniqueId();
            CrateOpeningSession session = crate.getCurrentSessions().get(id);
            // Players in a live opening session are left out of eligibility. They are marked
            // protected so a drop does not show them the normal model over the session.
            if (session != null && !session.isUnloaded()) {
                protectedPlayers.add(id);
                continue;
            }
            if (suppressedUntil.containsKey(id))
                continue;
            boolean tracked = states.isTracked(id);

            PlayerData data = Crates.getPlayersManager().getPlayerIfCached(player, false);
            long expiry;
            // Cached data gives the current expiry. Without it, only a tracked player with a view
            // stays in, using the view's last known expiry.
            if (data != null)
                expiry = data.getCrateCooldownExpiry(crate.getType());
            else if (tracked && views.containsKey(id))
                // Without cached data, a tracked player keeps the expiry of their view
                expiry = views.get(id).expiry;
            else
                continue;

            // Untracked players join only with a running cooldown. Tracked players stay eligible
            // after expiry so the state machine can issue their end steps.
            if (!tracked && expiry <= now)
                continue;
            eligible.put(id, expiry);
            online.put(id, player);
        }
        // With nobody eligible and nobody tracked, there is nothing to step.
        if (eligible.isEmpty() && states.size() == 0)
            return;
        // The grace period is read again on each run so configuration changes apply to running
        // displays.
        states.setEndingGraceTicks(Crates.getConfiguration().getCooldownDisplayEndGraceTicks());
        // An end length that is still unknown (-1) is passed as 0, so no early end animation is
        // scheduled until it is measured.
        for (CooldownDisplayStates.Step step : states.evaluate(now, eligible, Math.max(0L, endLengthMillis))) {
            UUID id = step.getPlayerId();
            switch (step.getAction()) {
                case ENTER -> enter(online.get(id), eligible.get(id));
                case END_ANIMATION -> playEnd(id);
                case FINISH -> finish(id, CrateCooldownEndEvent.Reason.EXPIRED);
                case RESET -> finish(id, CrateCooldownEndEvent.Reason.RESET);
                case DROP -> drop(id, protectedPlayers.contains(id));
            }
        }

        // Keeps each view's expiry in line with fresh cached data. Vanilla views also re-check
        // whether the shared model needs hiding again.
        for (View view : views.values()) {
            Long expiry = eligible.get(view.player.getUniqueId());
            if (expiry != null)
                view.expiry = expiry;
            if (vanilla)
                refreshVanillaHide(view);
        }
    }

    /**
     * Plays the start animation on the normal model, then shows the cooldown
     * model in its place.
     */
    private void beginAfterOpening(Player player, EngineDisplayComponent normalModel, long expiry) {
        // On rejection the player sees the normal model again, and the handed model is destroyed
        // two ticks later instead of leaking.
        UUID id = player.getUniqueId();
        if (closed || !player.isOnline() || views.containsKey(id)
                || !states.begin(id, expiry, System.currentTimeMillis())) {
            crate.showModel(player);
            destroyLater(normalModel);
            return;
        }

        View view = new View(player, expiry);
        view.normal = normalModel;
        views.put(id, view);
        // The start animation callback and its fallback timer can both reveal, and once lets only
        // the first reveal.
        Runnable reveal = once(() -> crate.runOnCrateRegion(() -> onStarted(view)));
        String appear = settings.getStartAnimation();
        // The start animation plays on the normal model. If it is unset or refused, the cooldown
        // model is revealed immediately.
        if (CrateCooldownDisplaySettings.isSet(appear) && normalModel.playOnce(appear, reveal)) {
            scheduleFallback(reveal, normalModel.getAnimationLength(appear));
            return;
        }
        reveal.run();
    }

    /**
     * A view that was replaced, or a start the state machine rejects, is left as it is. The
     * cooldown model then appears with its appear animation, and the normal model is removed after
     * the model delay so the cooldown model is already there.
     */
    private void onStarted(View view) {
        UUID id = view.player.getUniqueId();
        if (closed || views.get(id) != view || !states.started(id))
            return;
        spawnCooldownModel(view, true);
        EngineDisplayComponent oldModel = view.normal;
        view.normal = null;
        if (oldModel != null)
            Crates.getScheduler().runSync(crate.getLocation(),
                    () -> oldModel.destroy(false),
                    Crates.getConfiguration().getCooldownDisplayModelDelay());
    }

    /**
     * The vanilla start skips any start animation. It hides the shared model, spawns the item
     * model and records whether the shared model is currently watched.
     */
    private void beginVanilla(Player player, long expiry) {
        UUID id = player.getUniqueId();
        if (closed || !player.isOnline() || views.containsKey(id)
                || !states.begin(id, expiry, System.currentTimeMillis()))
            return;
        states.started(id);
        View view = new View(player, expiry);
        views.put(id, view);
        crate.hideModel(player);
        spawnCooldownModel(view, false);
        view.watched = isWatchedBySharedModel(player);
    }

    /**
     * Runs for players picked up by evaluate rather than by an opening, so there is no appear
     * animation and the shared model is simply hidden.
     */
    private void enter(Player player, Long expiry) {
        if (player == null || expiry == null)
            return;
        View view = new View(player, expiry);
        views.put(player.getUniqueId(), view);
        crate.hideModel(player);
        spawnCooldownModel(view, false);
        if (vanilla)
            view.watched = isWatchedBySharedModel(player);
    }

    /**
     * Without a view the state is still marked ended, so the state machine does not wait for an
     * animation.
     */
    private void playEnd(UUID id) {
        View view = views.get(id);
        if (view == null) {
            states.ended(id);
            return;
        }

        view.ending = true;
        EngineDisplayComponent model = view.cooldown;
        // The view completes only when the state machine accepts the end and this view is still
        // current. Ending keeps idle callbacks from overriding the animation.
        Runnable finish = once(() -> crate.runOnCrateRegion(() -> {
            if (states.ended(id) && views.get(id) == view)
                complete(view, CrateCooldownEndEvent.Reason.EXPIRED);
        }));
        // No fallback timer is scheduled here. If the engine refuses the animation or there is no
        // model, the view finishes immediately.
        if (model != null && model.playOnce(settings.getEndAnimation(), finish))
            return;
        finish.run();
    }

    /**
     * Removes a view whose cooldown ended, first playing the end animation if it was not played
     * ahead of time.
     */
    private void finish(UUID id, CrateCooldownEndEvent.Reason reason) {
        View view = views.get(id);
        if (view == null)
            return;
        EngineDisplayComponent model = view.cooldown;
        // When the end length was unknown or zero, the state machine could not start the end
        // animation early. An expired view with a configured end animation then plays it now and
        // completes afterwards.
        if (reason == CrateCooldownEndEvent.Reason.EXPIRED
                && !view.ending
                && model != null
                && endLengthMillis <= 0L
                && CrateCooldownDisplaySettings.isSet(settings.getEndAnimation())) {
            view.ending = true;
            Runnable finish = once(() -> crate.runOnCrateRegion(() -> {
                if (views.get(id) == view)
                    complete(view, CrateCooldownEndEvent.Reason.EXPIRED);
            }));
            if (model.playOnce(settings.getEndAnimation(), finish)) {
                scheduleFallback(finish, model.getAnimationLength(settings.getEndAnimation()));
                return;
            }
        }
        complete(view, reason);
    }

    /**
     * remove(key, view) succeeds only while this exact view is mapped, so late callbacks for a
     * replaced view do nothing.
     */
    private void complete(View view, CrateCooldownEndEvent.Reason reason) {
        Player player = view.player;
        if (!views.remove(player.getUniqueId(), view))
            return;
        destroyModels(view);
        if (!player.isOnline())
            return;
        crate.showModel(player);
        // The end event fires only for online players whose view this call removed.
        Bukkit.getPluginManager().callEvent(new CrateCooldownEndEvent(crate, player, reason));
    }

    /**
     * Removes a view without firing an end event.
     */
    private void drop(UUID id, boolean protectedSession) {
        View view = views.remove(id);
        if (view == null)
            return;
        destroyModels(view);
        Player player = view.player;
        // Protected players, offline players and players in another world are not shown the normal
        // model again.
        if (protectedSession || !player.isOnline() || player.getWorld() != crate.getLocation().getWorld())
            return;
        // With a BetterModel shared model, the normal model is not shown again here.
        if (crate.getDisplayComponent() instanceof BetterModelDisplayComponent)
            return;
        crate.showModel(player);
    }

    /**
     * Creation errors are logged and leave view.cooldown null, so the view stays without a model.
     */
    private void spawnCooldownModel(View view, boolean appear) {
        EngineDisplayComponent model;
        try {
            model = createCooldownModel(view.player);
        } catch (RuntimeException e) {
            Crates.getLogger().error("Could not create the cooldown model for crate "
                    + crate.getType().getIdentifier() + " and player " + view.player.getUniqueId(), e);
            return;
        }
        if (model == null)
            return;
        view.cooldown = model;
        model.create(false);
        // Vanilla item models get no animations, so nothing is scheduled after creation.
        if (vanilla)
            return;

        Crates.getScheduler().runSync(crate.getLocation(), () -> {
            // After the model delay the task does nothing if the display closed or the view or
            // model was replaced in between.
            if (closed || views.get(view.player.getUniqueId()) != view || view.cooldown != model)
                return;
            // The first spawned model fixes the end length shared by all views.
            resolveEndLength(model);
            if (appear && CrateCooldownDisplaySettings.isSet(settings.getAppearAnimation())) {
                Runnable idle = once(() -> crate.runOnCrateRegion(() -> {
                    if (view.cooldown == model && !view.ending)
                        playIdle(model);
                }));
                if (model.playOnce(settings.getAppearAnimation(), idle)) {
                    scheduleFallback(idle, model.getAnimationLength(settings.getAppearAnimation()));
                    return;
                }
            }
            playIdle(model);
        }, Crates.getConfiguration().getCooldownDisplayModelDelay());
    }

    private void playIdle(EngineDisplayComponent model) {
        if (CrateCooldownDisplaySettings.isSet(settings.getIdleAnimation()))
            model.playLoop(settings.getIdleAnimation());
    }

    /**
     * Measures the end animation once. For example, 1.25 s becomes 1250 ms, and a length of 0 or
     * less becomes 0 so it is not measured again.
     */
    private void resolveEndLength(EngineDisplayComponent model) {
        if (endLengthMillis >= 0L)
            return;
        double seconds = model.getAnimationLength(settings.getEndAnimation());
        endLengthMillis = seconds > 0 ? (long) (seconds * 1000D) : 0L;
    }

    /**
     * Builds the per-player model from a clone of the crate's engine data. The clone gets the
     * cooldown model id, or for vanilla the configured item, and for animated engines its idle and
     * close animations are set to "none".
     */
    private EngineDisplayComponent createCooldownModel(Player player) {
        EngineData source = crate.getType().getEngineData();
        String modelId = settings.getModel();
        if (source instanceof ModelEngineEngineData data) {
            ModelEngineEngineData copy = data.clone();
            copy.setModelId(modelId);
            copy.setIdleAnimation("none");
            copy.setCloseAnimation("none");
            return new ModelEngineDisplayComponent(crate, copy, player);
        }
        if (source instanceof BetterModelEngineData data) {
            BetterModelEngineData copy = data.clone();
            copy.setModelId(modelId);
            copy.setIdleAnimation("none");
            copy.setCloseAnimation("none");
            return new BetterModelDisplayComponent(crate, copy, player);
        }
        if (source instanceof ExternalModelEngineData data) {
            ExternalModelEngineData copy = data.clone();
            copy.setModelId(modelId);
            copy.setIdleAnimation("none");
            copy.setCloseAnimation("none");

            return new ExternalModelDisplayComponent(crate, copy, player);
        }
        if (source instanceof VanillaModelEngineData data) {
            // Vanilla needs a resolvable item material. Without one, no cooldown model is made.
            Material material = settings.resolveItemMaterial();
            if (material == null)
                return null;
            VanillaModelEngineData copy = data.clone();
            copy.setMaterial(material);
            copy.setCustomModelData(settings.getItemCustomModelData());
            copy.setItemModel(CrateCooldownDisplaySettings.isSet(settings.getItemModel()) ? settings.getItemModel() : null);
            return new VanillaModelDisplayComponent(crate, copy, player);
        }
        // Engine data of any other kind yields no model.
        return null;
    }

    /**
     * Hides the shared vanilla model again when it starts being watched by the player. For
     * example, watched going from false to true calls hideModel.
     */
    private void refreshVanillaHide(View view) {
        boolean watched = isWatchedBySharedModel(view.player);
        if (watched && !view.watched)
            crate.hideModel(view.player);
        view.watched = watched;
    }

    private boolean isWatchedBySharedModel(Player player) {
        EngineDisplayComponent shared = crate.getDisplayComponent();
        return shared instanceof VanillaModelDisplayComponent
                && ((VanillaModelDisplayComponent) shared).isWatchedBy(player);
    }

    /**
     * Clears both fields before destroying, so callbacks that check view.cooldown see null.
     */
    private void destroyModels(View view) {
        EngineDisplayComponent cooldown = view.cooldown;
        EngineDisplayComponent normal = view.normal;
        view.cooldown = null;
        view.normal = null;
        destroyQuietly(cooldown, view);
        destroyQuietly(normal, view);
    }

    /**
     * Destroy errors are logged instead of thrown, so removing one view's model does not stop the
     * rest of a cleanup.
     */
    private void destroyQuietly(EngineDisplayComponent model, View view) {
        if (model == null)
            return;
        try {
            model.destroy(false);
        } catch (RuntimeException e) {
            Crates.getLogger().error("Could not remove the cooldown model of crate "
                    + crate.getType().getIdentifier() + " for player " + view.player.getUniqueId(), e);
        }
    }

    /**
     * Destroys a model two ticks later, or immediately when the plugin is
     * disabled.
     */
    private void destroyLater(EngineDisplayComponent model) {
        if (model == null)
            return;
        if (!Crates.getPlugin().isEnabled()) {
            model.destroy(false);
            return;
        }
        Crates.getScheduler().runSync(crate.getLocation(), () -> model.destroy(false), 2L);
    }

    /**
     * Known lengths are converted at 20 ticks per second with a 20-tick margin, so 2.3 s becomes
     * 46 + 20 = 66 ticks. An unknown length uses the configured fallback ticks.
     */
    private void scheduleFallback(Runnable callback, double animationSeconds) {
        long delay = animationSeconds > 0
                ? (long) Math.ceil(animationSeconds * 20D) + 20L
                : Crates.getConfiguration().getCooldownDisplayFallbackAnimationTicks();
        Crates.getScheduler().runSync(crate.getLocation(), callback, delay);
    }

    /**
     * Creates a completion callback which can run only once.
     */
    private static Runnable once(Runnable runnable) {
        // compareAndSet lets only the first of several callers run the wrapped task.
        AtomicBoolean done = new AtomicBoolean();
        return () -> {
            if (done.compareAndSet(false, true))
                runnable.run();
        };
    }
}
