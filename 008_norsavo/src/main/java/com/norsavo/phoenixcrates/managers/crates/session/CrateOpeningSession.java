/*
 * Runs one player's crate opening from setup to reward delivery. The constructor picks a reward
 * generator from the crate's rewards mode and, for random crates, counts the rerolls the player
 * may use. load() builds the animation handler and a per-player display, tick() advances the
 * animation and unloads the session when it is done, and unload() claims the rewards before it may
 * play a close animation. giveRewards() and claim() fix the reward batch and the key paying for
 * each reward, wait for any reward holds, save the player data and then deliver on the opener's
 * thread. Rewards that throw while being given lead refund() to give back keys and cost.
 */
package com.norsavo.phoenixcrates.managers.crates.session;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.events.CratePreRerollEvent;
import com.norsavo.phoenixcrates.api.crate.events.CrateRerollEvent;
import com.norsavo.phoenixcrates.api.crate.events.CrateRewardPlayerEvent;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.Reward;
import com.norsavo.phoenixcrates.api.reward.RewardsGenerator;
import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.api.session.OpeningSession;
import com.norsavo.phoenixcrates.facades.EventActionsFacade;
import com.norsavo.phoenixcrates.facades.ItemDeliveryFacade;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.Addons;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.generator.RewardsMassSelectiveGenerator;
import com.norsavo.phoenixcrates.internal.generator.RewardsRandomGenerator;
import com.norsavo.phoenixcrates.internal.generator.RewardsSelectiveGenerator;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.configuration.ContainerConfiguration;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.cost.CostEngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.rerolling.CrateRerolling;
import com.norsavo.phoenixcrates.managers.crates.rerolling.RerollGroup;
import com.norsavo.phoenixcrates.managers.crates.rewards.GlobalRewardStatsTracker;
import com.norsavo.phoenixcrates.managers.players.PlayerData;
import com.norsavo.phoenixcrates.managers.reward.CustomReward;
import com.norsavo.phoenixcrates.managers.reward.RewardMessageType;
import com.norsavo.phoenixcrates.managers.reward.WrappedReward;
import com.norsavo.phoenixcrates.managers.tasks.TaskSubscriber;
import com.norsavo.phoenixcrates.menus.MenuFactory;
import com.norsavo.phoenixcrates.menus.crates.CrateRerollMenu;
import com.norsavo.phoenixcrates.registries.InformationRegistry;
import com.norsavo.phoenixcrates.registries.ScopedValue;
import com.norsavo.phoenixcrates.sdk.hooks.bettermodel.BetterModelDisplay;
import com.norsavo.phoenixcrates.sdk.hooks.modelengine.ModelEngineDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Holds one opener's state across animation, reroll and delivery; the flags rerolling, claimed,
 * replaying, unloading and unloaded decide whether unload(), giveRewards(), claim() and reroll()
 * still act or return early.
 */
public class CrateOpeningSession implements OpeningSession, TaskSubscriber {

    @Getter
    private final Crate crate;

    @Getter
    private final OpeningContext context;

    /**
     * Rerolls still available in this session. It is set only for random crates with rerolling
     * enabled, is zero otherwise, and each reroll() call lowers it by one.
     */
    @Getter
    private int rerollsLeft;

    /**
     * Purchased rerolls the player had stored for this crate when the session was created;
     * reroll() treats the lowest extraRerolls values of rerollsLeft as purchased ones and takes
     * one from the stored count for each.
     */
    @Getter
    private int extraRerolls;

    /**
     * Chosen once in the constructor; reroll() casts it to RewardsRandomGenerator, so rerolling
     * works only with the random generator.
     */
    @Getter
    private final RewardsGenerator rewardsGenerator;

    /**
     * Created by load() and set to null by unload() after finalizeUnload(); tick() does nothing
     * with the animation while it is null.
     */
    @Getter
    private OpeningAnimationHandlerImpl animationHandler;

    /**
     * Per-opener display built in load() from the crate's engine type; its class decides which
     * close animation playCloseAnimation() can run.
     */
    @Getter
    private EngineDisplayComponent virtualDisplayComponent;

    /**
     * Rebuilt in giveRewards(), claim() and reroll(); refund() reads the key of the first reward
     * in a failed charge from here.
     */
    @Getter
    private final Map<Integer, Key> rewardKeyMap = new HashMap<>(); // Maps reward index to the key used for it

    /**
     * Handed to the random generator as its excluded identifiers, and emptied by claim() once the
     * batch is final.
     */
    @Getter
    private final Set<String> wonRewardIdentifiers = new HashSet<>(); // Track all rewards won so far during this opening session (for the skip-same-reward option)

    /**
     * Set by replayAnimation(); when the replayed animation is done, tick() runs it instead of
     * unloading the session.
     */
    @Getter
    private Runnable pendingAnimationCallback;
    // Whether we're replaying the opening animation
    @Getter
    private boolean replaying;
    // True while the rewards may still be rerolled; unload() then leaves claim() to the
    // reroll flow unless it is forced.
    @Getter
    private boolean rerolling;
    /**
     * Set as the last step of finalizeUnload(); it makes isFinished() true and turns later
     * unload() calls and close-animation callbacks into no-ops.
     */
    @Getter
    private boolean unloaded;
    @Getter
    @Setter
    private boolean worldChangeAllowed;
    @Getter
    @Deprecated
    private final List<BaseReward> rewardsGiven = new ArrayList<>();
    @Getter
    private boolean claimed;
    // True when this session is a test opening: the rewards are only announced, not delivered.
    @Getter
    @Setter
    private boolean testRun;
    // Cost actually paid by the opener, remembered so it can be given back if a reward
    // cannot be given
    private double paidCost;
    /**
     * Null until setPaidCost() runs; refund() gives money back only when an engine is set and the
     * amount to return is positive.
     */
    private CostEngineType paidCostEngine;
    private String paidCostCurrency;
    // Approvals the open event listeners asked the rewards to wait for; all must complete true
    private List<CompletableFuture<Boolean>> rewardHolds = Collections.emptyList();
    @Getter
    private boolean unloading;
    // On Folia, how often (in ticks) to check whether the opener left the crate world
    private static final int WORLD_CHECK_INTERVAL_TICKS = 5;
    /**
     * Counts tick() calls on Folia. The value is compared before it is incremented, so checks
     * start on the calls where it was 0, 5, 10 and so on.
     */
    private int worldCheckTicks;
    /**
     * Volatile because a task on the player's thread clears it while tick() reads it; while it is
     * true no new check is scheduled, so at most one check is pending.
     */
    private volatile boolean worldCheckPending;

    /**
     * Checks that the context type matches the crate's rewards mode and builds the matching
     * generator; any other rewards mode throws NotImplementedException.
     */
    public CrateOpeningSession(Crate crate, OpeningContext context) {
        this.crate = crate;
        this.context = context;

        switch (crate.getType().getRewardsMode()) {
            case RANDOM -> {
                Validate.isTrue(context instanceof OpeningContext.RandomOpeningContext, "Wrong data \"" + context.getClass().getSimpleName() + "\" for selective");
                rewardsGenerator = new RewardsRandomGenerator(this.crate, (OpeningContext.RandomOpeningContext) context);
                extraRerolls = 0;
                rerollsLeft = 0;

                Player player = context.getPlayer();

                CrateRerolling rerollConfig = this.crate.getType().getRerolling();
                if (rerollConfig.isEnabled()) {
                    // Reads the purchased rerolls stored for this crate from the player's cached
                    // data.
                    PlayerData data = Crates.getPlayersManager().getCachedDataNow(player);
                    this.extraRerolls = data.getCrateRerolls(this.crate.getType().getIdentifier());
                    // Base rerolls are the free rolls plus the largest reroll count among the
                    // groups whose permission the player holds; groups do not add up. Example: 1
                    // free roll and granted groups of 2 and 5 give 1 + 5 = 6.
                    int base = rerollConfig.getFreeRolls()
                            + rerollConfig
                            .getGroups()
                            .stream()
                            .filter(e -> player.hasPermission(e.getPermission()))
                            .mapToInt(RerollGroup::getRerolls)
                            .max()
                            .orElse(0);

                    // Scaled by the keys the opening needs: a base of 6, 2 purchased rerolls and 3
                    // required keys give (6 + 2) * 3 = 24 rerolls.
                    this.rerollsLeft = (base + this.extraRerolls) * context.getRequiredKeys();
                }
            }
            case SELECTIVE -> {
                // A mass selective context is checked first; any other context must then be a
                // plain selective one or validation fails.
                if (context instanceof OpeningContext.MassSelectiveOpeningContext) {
                    rewardsGenerator = new RewardsMassSelectiveGenerator(this.crate, (OpeningContext.MassSelectiveOpeningContext) context);
                } else {
                    Validate.isTrue(context instanceof OpeningContext.SelectiveOpeningContext, "Wrong data \"" + context.getClass().getSimpleName() + "\" for selective");
                    rewardsGenerator = new RewardsSelectiveGenerator(this.crate, (OpeningContext.SelectiveOpeningContext) context);
                }
            }
            default -> throw new NotImplementedException();
        }
    }

    /**
     * Prepares the animation handler and displays on the calling thread, then finishes on the
     * crate's region. If preparation throws, the error is logged and no region task is scheduled.
     */
    public void load() {
        try {
            this.animationHandler = new OpeningAnimationHandlerImpl(this, getPlayer());
            // Hides the crate hologram from everyone in the animation audience; finalizeUnload()
            // shows it again to the same audience.
            for (Player player : this.animationHandler.getAudience()) {
                crate.hideHologram(player);
            }

            // Removes the preview item and its holder for the opener only, by sending them destroy
            // packets.
            if (crate.getPreviewItem().getItemEntity() != null) {
                crate.getPreviewItem().getItemEntity().prepareDestroyPacket().sendPacket(getPlayer());
            }
            if (crate.getPreviewItem().getHolderEntity() != null) {
                crate.getPreviewItem().getHolderEntity().prepareDestroyPacket().sendPacket(getPlayer());
            }

            this.virtualDisplayComponent = crate.getType().getEngineType().createDisplayComponent(crate, this.getPlayer());
        } catch (Exception e) {
            Crates.getLogger().error("Error preparing crate opening session", e);
            return;
        }

        // This runs later on the crate region, so unload() may have started in the meantime; the
        // unloading check keeps a session that is being closed from building its display.
        crate.runOnCrateRegion(() -> {
            // about to be unloaded
            if (unloading) return;

            try {
                this.virtualDisplayComponent.create(false);

                // Hide the crate's own display from the opener after a short delay
                Crates.getScheduler().runSync(this.crate.getLocation(), () -> {
                    // Checked again because three ticks pass before this runs. Vanilla block and
                    // vanilla model engines are never hidden, which matches the show() condition
                    // in finalizeUnload().
                    if (unloading || unloaded) return;
                    if (!crate.getType().getEngineType().equals(EngineType.VANILLA_BLOCK) &&
                            !crate.getType().getEngineType().equals(EngineType.VANILLA_MODEL))
                        this.crate.getDisplayComponent().hide(Lists.newArrayList(this.getPlayer()));
                }, 3L);

                this.animationHandler.init();
            } catch (Exception e) {
                // Errors while creating the display or starting the animation are only logged; the
                // session stays registered with whatever was already built.
                Crates.getLogger().error("Error preparing crate opening session", e);
            }
        });
    }

    @Override
    public Location getLocation() {
        return crate.getLocation();
    }

    @Override
    public boolean isFinished() {
        // Also true as soon as the opener goes offline, even if unload() never ran.
        return this.unloaded || !this.getPlayer().isOnline();
    }

    @Override
    public void tick() {
        // On Folia, check whether the opener left the crate world
        if (Crates.getScheduler().isFolia()) {
            this.checkOpenerLeftCrateWorld();
        }
        if (animationHandler != null) {
            if (animationHandler.isDone()) {
                if (pendingAnimationCallback != null) {
                    // Run the pending callback of a replayed animation
                    Runnable callback = pendingAnimationCallback;
                    pendingAnimationCallback = null;
                    this.replaying = false;
                    callback.run();
                } else {
                    // A non-forced unload: rewards are claimed unless a reroll is in progress, and
                    // a close animation may still play.
                    unload(false);
                }
            } else {
                animationHandler.tick();
            }
        }
    }

    /**
     * The check is asynchronous. The player's world is read on the player's thread, and only when
     * it differs from the crate's world is an unload queued on the crate region.
     */
    private void checkOpenerLeftCrateWorld() {
        if (unloaded || worldChangeAllowed || worldCheckPending) {
            return;
        }
        if (this.worldCheckTicks++ % WORLD_CHECK_INTERVAL_TICKS != 0) {
            return;
        }

        // The player's world is read on the player's thread, the session is unloaded on the crate region
        Player player = this.getPlayer();
        // Captured here, so the task on the player's thread compares against the crate world as
        // read at the time of the check.
        World crateWorld = crate.getWorld();
        this.worldCheckPending = true;
        Crates.getScheduler().execute(player, () -> {
            boolean leftCrateWorld = !crateWorld.equals(player.getWorld());
            // Cleared before the result is used, so the next interval can schedule a new check
            // even if this one unloads nothing.
            this.worldCheckPending = false;
            if (!leftCrateWorld) {
                return;
            }

            crate.runOnCrateRegion(() -> {
                // Checked again on the crate region, because the session may have unloaded, or
                // been allowed to change world, after the check was queued.
                if (!this.unloaded && !this.worldChangeAllowed) {
                    this.crate.unloadSession(this, true);
                }
            });
        });
    }

    /**
     * Resets the unload flags and loads again so the animation plays once more; tick() then calls
     * onComplete instead of unloading. While replaying is true, giveRewards() ignores its calls.
     */
    public void replayAnimation(Runnable onComplete) {
        this.pendingAnimationCallback = onComplete;
        this.replaying = true;
        unloaded = false;
        unloading = false;
        load();

        // register the session again, in case it was removed from the crate's sessions when it was unloaded
        UUID playerId = context.getPlayerId();
        // Registers the session with the crate and the manager again, since an earlier unload may
        // have removed it.
        crate.getCurrentSessions().put(playerId, this);
        getPlugin().getCratesManager().registerOpeningSession(this);
    }

    /**
     * A second non-forced call during an unload returns at once, but a forced call goes on even
     * mid-unload, for example while a close animation plays. Once finalizeUnload() has run, every
     * call returns.
     */
    public void unload(boolean force) {
        if (unloaded || (unloading && !force)) return;
        unloading = true;
        try {
            if (this.animationHandler != null) {
                // Always stop the animation handler so its scheduled tasks are cancelled
                this.animationHandler.unload();

                // while rerolling, the reroll flow claims the rewards,
                // unless it's force unloading
                if (force || !this.rerolling) {
                    // claim() acts only once, because it returns when claimed is already set.
                    this.claim();
                }
            }
            // Returns early when a close animation has started; its callback then runs
            // finalizeUnload(). Forced unloads, and unloads while the plugin is disabled, finalize
            // at once.
            if (!force && getPlugin().isEnabled() && playCloseAnimation()) return;

            finalizeUnload();
            // Set to null only after finalizeUnload(), which still reads the handler's audience.
            this.animationHandler = null;
        } catch (Exception e) {
            Crates.getLogger().error("Error unloading crate opening session", e);
        }
    }

    /**
     * Returns true only when a close animation was actually started on one of the three model
     * display components. Any other component, or one without an active model, returns false so
     * unload() finalizes at once.
     */
    private boolean playCloseAnimation() {
        if (this.virtualDisplayComponent instanceof ModelEngineDisplayComponent) {
            ModelEngineDisplayComponent displayComponent = (ModelEngineDisplayComponent) this.virtualDisplayComponent;
            ModelEngineDisplay activeModel = displayComponent.getActiveModel();
            return tryPlayCloseAnimation(displayComponent.getCloseAnimation(),
                    activeModel == null ? null : (animation, callback) -> activeModel.playAnimationOnce(animation, crate.getLocation(), callback));
        } else if (this.virtualDisplayComponent instanceof BetterModelDisplayComponent) {
            BetterModelDisplayComponent displayComponent = (BetterModelDisplayComponent) this.virtualDisplayComponent;
            BetterModelDisplay activeModel = displayComponent.getActiveModel();
            return tryPlayCloseAnimation(displayComponent.getCloseAnimation(),
                    activeModel == null ? null : (animation, callback) -> {
                        activeModel.playAnimationOnce(animation, callback);
                        displayComponent.stopHeldAnimations();
                    });
        } else if (this.virtualDisplayComponent instanceof ExternalModelDisplayComponent) {
            ExternalModelDisplayComponent displayComponent = (ExternalModelDisplayComponent) this.virtualDisplayComponent;
            return tryPlayCloseAnimation(displayComponent.getCloseAnimation(),
                    displayComponent.getActiveModel() == null
                            ? null
                            : (animation, callback) -> {
                                // If the external component refuses to play the animation, the
                                // callback runs at once so the unload still completes.
                                if (!displayComponent.playOnce(animation, callback)) {
                                    callback.run();
                                }
                            });
        }
        return false;
    }

    private boolean tryPlayCloseAnimation(String closeAnimation, BiConsumer<String, Runnable> playOnce) {
        // No player, no animation name, or the name "none" in any letter case means there is no
        // close animation to play.
        if (playOnce == null || closeAnimation == null || closeAnimation.equalsIgnoreCase("none")) {
            return false;
        }
        playOnce.accept(closeAnimation, () -> {
            // The session may already have finished, for example through a forced unload while the
            // animation played, so finalization is not repeated.
            if (unloaded) return;
            finalizeUnload();
        });
        return true;
    }

    /**
     * Undoes load(): shows the crate display to the opener again, removes the virtual display,
     * shows holograms to the audience, runs the close actions or the test message, then marks the
     * session unloaded.
     */
    private void finalizeUnload() {
        if (!this.crate.getType().getEngineType().equals(EngineType.VANILLA_BLOCK) &&
                !this.crate.getType().getEngineType().equals(EngineType.VANILLA_MODEL))
            this.crate.getDisplayComponent().show(Lists.newArrayList(this.getPlayer()));

        // While the plugin is disabled no task can be scheduled, so the display is removed at
        // once; otherwise it is removed two ticks later.
        if (!getPlugin().isEnabled()) virtualDisplayComponent.destroy(false);
        else Crates.getScheduler().runSync(crate.getLocation(), () -> virtualDisplayComponent.destroy(false), 2);

        // Needs animationHandler to be set; unload() sets it to null only after this method
        // returns.
        for (Player player : this.getAnimationHandler().getAudience()) {
            crate.showHologram(player);
        }

        // Test openings send a finish message instead of running the crate's CLOSE event actions.
        if (testRun) {
            Translations.send(getPlayer(), Translations.t("test-open.finished", "%crate%", this.crate.getType().getFormattedDisplayName(this.getPlayer())));
        } else {
            EventActionsFacade.run(this.crate, this.getPlayer(), EventActionsFacade.CrateEvent.CLOSE);
        }
        this.unloaded = true;
    }

    /**
     * Reports a test opening's generated rewards to its opener, on the opener's thread.
     */
    private void announceTestResult() {
        Player player = Bukkit.getPlayer(context.getPlayerId());
        // the opener is offline, there is nobody to inform
        if (player == null || !player.isOnline()) {
            return;
        }
        // Lists each reward of the batch with its display item's amount, or 1 when it has no
        // display item.
        Crates.getScheduler().execute(player, () -> {
            Translations.send(player, Translations.t("test-open.result-header", "%crate%", this.crate.getType().getFormattedDisplayName(player)));
            for (BaseReward reward : this.rewardsGiven) {
                int amount = reward.getDisplayItem() == null ? 1 : reward.getDisplayItem().getAmount();
                Translations.send(player, Translations.t("test-open.result-entry", "%reward%", Operations.safeName(reward.getDisplayItem()), "%amount%", amount));
            }
        });
    }

    /**
     * Records every reward of the current batch as won, for the skip-same-reward option.
     */
    private void trackWonRewards() {
        // Only adds identifiers; those from earlier batches stay until claim() clears the set.
        for (BaseReward reward : this.rewardsGiven) {
            this.wonRewardIdentifiers.add(reward.getIdentifier());
        }
    }

    /**
     * Remembers the cost the opener paid, so it can be given back if a reward cannot be given.
     */
    public void setPaidCost(double amount, CostEngineType engine, String currency) {
        // Each call overwrites the cost recorded by an earlier call.
        this.paidCost = amount;
        this.paidCostEngine = engine;
        this.paidCostCurrency = currency;
    }

    /**
     * The rewards of this opening are delivered only once every hold has completed with true; a
     * hold that completes with false or fails denies them.
     */
    public void setRewardHolds(List<CompletableFuture<Boolean>> holds) {
        // The list is copied, so later changes to the caller's list do not affect the holds; null
        // means there are no holds.
        this.rewardHolds = holds == null ? Collections.emptyList() : new ArrayList<>(holds);
    }

    /**
     * Called with the rewards the opening shows. It stores the batch and maps keys to it, then
     * claims, hands the reroll flow to a listener, or opens the reroll menu. It is ignored once
     * claimed or while a replay runs.
     */
    public void giveRewards(List<? extends BaseReward> rewards) {
        if (claimed || replaying) return;

        if (testRun) {
            // a test opening only announces the rewards to the opener
            this.rewardsGiven.clear();
            this.rewardsGiven.addAll(rewards);
            this.claim();
            return;
        }

        this.rewardsGiven.clear();
        this.rewardsGiven.addAll(rewards);

        // Clear and rebuild reward key map
        this.rewardKeyMap.clear();
        // The batch is recorded as won before any reroll, so rerolls can leave these rewards out.
        if (this.crate.getType().getRerolling().isSkipSameReward()) {
            trackWonRewards();
        }
        // Keys are assigned in the map's iteration order, each covering amount * maxWinRewards
        // rewards, until every reward has one. Example: keys A x2 and B x1 with maxWinRewards 2
        // and 5 rewards give A, A, A, A, B.
        List<Key> keys = new ArrayList<>();
        for (Map.Entry<? extends Key, Integer> entry : this.context.getKeysAmount().entrySet()) {
            Key key = entry.getKey();
            int amount = entry.getValue();
            // Each key gives maxWinRewards rewards
            for (int i = 0; i < amount * this.crate.getType().getMaxWinRewards() && keys.size() < rewards.size(); i++) {
                keys.add(key);
            }
        }
        // Rewards beyond the number of available keys get no entry in the map.
        for (int i = 0; i < rewards.size() && i < keys.size(); i++) {
            this.rewardKeyMap.put(i, keys.get(i));
        }

        if (this.crate.getType().getRerolling().isEnabled()) {
            // A listener may cancel the event to claim at once, or mark it handled to take over
            // rerolling; the session then stays in the rerolling state until claim() or a reroll
            // that claims is called.
            CratePreRerollEvent event = new CratePreRerollEvent(this);
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                claim();
                return;
            }
            if (event.isHandled()) {
                this.rerolling = true;
                return;
            }
            // The built-in reroll menu is offered only for a batch of one reward with rerolls
            // left.
            if (rewardsGiven.size() > 1 || rerollsLeft <= 0) {
                claim();
            } else {
                this.openRerollMenu();
            }
        } else {
            claim();
        }
    }

    /**
     * Fixes the batch exactly once. It generates rewards if none were given and clears the
     * excluded set, then announces the rewards for a test run or delivers them once any reward
     * holds approve.
     */
    public void claim() {
        if (claimed) return;

        claimed = true;
        rerolling = false;

        // Only generate rewards if none are set; otherwise keep the rewards that were shown
        if (this.rewardsGiven.isEmpty()) {
            // With skip-same-reward, rewards already won in this session are left out of the
            // generated batch.
            if (this.rewardsGenerator instanceof RewardsRandomGenerator && this.crate.getType().getRerolling().isSkipSameReward()) {
                ((RewardsRandomGenerator) this.rewardsGenerator).setExcludedIdentifiers(wonRewardIdentifiers);
            }
            List<? extends BaseReward> rewards = this.rewardsGenerator.generateRewards();
            this.rewardsGiven.clear();
            this.rewardsGiven.addAll(rewards);

            // Clear and rebuild reward key map
            this.rewardKeyMap.clear();
            if (this.crate.getType().getRerolling().isSkipSameReward()) {
                trackWonRewards();
            }
            // The same key mapping as in giveRewards(), applied to the newly generated batch.
            List<Key> keys = new ArrayList<>();
            for (Map.Entry<? extends Key, Integer> entry : this.context.getKeysAmount().entrySet()) {
                Key key = entry.getKey();
                int amount = entry.getValue();
                // Each key gives maxWinRewards rewards
                for (int i = 0; i < amount * this.crate.getType().getMaxWinRewards() && keys.size() < rewards.size(); i++) {
                    keys.add(key);
                }
            }
            for (int i = 0; i < rewards.size() && i < keys.size(); i++) {
                this.rewardKeyMap.put(i, keys.get(i));
            }
        }
        // Cleared after the batch is fixed, whether or not generation used it.
        wonRewardIdentifiers.clear(); // clear excluded identifiers for next opening session

        if (testRun) {
            announceTestResult();
            return;
        }

        // The holds are taken out and replaced with an empty list, so they are awaited only once.
        // Every hold must complete with true; a false result or any failure denies the rewards,
        // which are then only logged, with nothing delivered or refunded.
        if (!rewardHolds.isEmpty()) {
            final List<CompletableFuture<Boolean>> holds = rewardHolds;
            rewardHolds = Collections.emptyList();
            CompletableFuture.allOf(holds.toArray(new CompletableFuture[0])).whenComplete((ignored, error) -> {
                // join() does not block here: when allOf completes without an error, every hold
                // has already completed normally, and with an error the joins are skipped.
                boolean approved = error == null && holds.stream().allMatch(hold -> Boolean.TRUE.equals(hold.join()));
                // The completion may run on any thread, so the result is handled on the opener's
                // thread.
                Crates.getScheduler().execute(getPlayer(), () -> {
                    if (approved) saveThenDeliver();
                    else Crates.getLogger().info("The rewards of crate \"" + this.crate.getType().getIdentifier() + "\" for " + getPlayer().getName() + " were denied by a reward hold.");
                });
            });
            return;
        }
        saveThenDeliver();
    }

    /**
     * Delivery starts once the save of the cached player data completes, whether or not the save
     * failed. With no cached data, or with the plugin disabled, it delivers without saving.
     */
    private void saveThenDeliver() {
        final PlayerData playerData = getPlugin().getPlayersManager().getPlayerIfCached(this.getPlayer(), false);
        if (playerData == null || !getPlugin().isEnabled()) {
            deliverRewards();
            return;
        }

        // save the player's data first, then deliver the rewards
        getPlugin().getPlayersManager().saveNow(playerData).whenComplete((unused, throwable) -> Crates.getScheduler().execute(getPlayer(), this::deliverRewards));
    }

    // Delivers the rewards on the opener's thread
    private void deliverRewards() {
        // Each reward passes through CrateRewardPlayerEvent, whose listeners may replace it,
        // before being given. A reward that throws, including linkage errors, is recorded by index
        // and skipped, so the rest are still given.
        Crates.getScheduler().execute(getPlayer(), () -> {
            PlayerData playerData = getPlugin().getPlayersManager().getCachedDataNow(this.getPlayer());

            List<Integer> failedRewards = new ArrayList<>();
            for (int i = 0; i < rewardsGiven.size(); i++) {
                BaseReward rewardRaw = rewardsGiven.get(i);
                BaseReward reward;
                try {
                    CrateRewardPlayerEvent event = new CrateRewardPlayerEvent(this.crate, rewardRaw, this.getPlayer());
                    Bukkit.getPluginManager().callEvent(event);

                    // A listener that sets the reward to null makes it fail, which leads to a
                    // refund for it.
                    reward = Objects.requireNonNull(event.getReward(), "Reward cannot be null");
                    RewardFacade.giveRewardNow(crate, reward, this.getPlayer());
                } catch (Exception | LinkageError ex) {
                    failedRewards.add(i);
                    Crates.getLogger().error("Could not give reward \"" + rewardRaw.getIdentifier() + "\" of crate \"" + this.crate.getType().getIdentifier() + "\" to " + this.getPlayer().getName() + " (" + this.getPlayer().getUniqueId() + "). What was paid for it is given back.", ex);
                    continue;
                }
                // The amount shown in messages is the display item's stack size, or 1 when there
                // is no display item.
                int amount = reward.getDisplayItem() == null ? 1 : reward.getDisplayItem().getAmount();

                if (reward.isAllowWinMessage()) {
                    String[] message = Translations.t("crate.reward-received",
                            "%item%", Operations.safeName(reward.getDisplayItem()),
                            "%amount%", amount,
                            "%crate%", this.crate.getType().getFormattedDisplayName(this.getPlayer()));

                    // Only wrapped and custom rewards carry their own message type; other rewards
                    // use chat.
                    final RewardMessageType messageType;
                    if (reward instanceof WrappedReward) {
                        messageType = ((WrappedReward) reward).getRewardMessageType();
                    } else if (reward instanceof CustomReward) {
                        messageType = ((CustomReward) reward).getRewardMessageType();
                    } else {
                        messageType = RewardMessageType.CHAT;
                    }
                    // The action bar shows only the first line of the translated message.
                    if (messageType == RewardMessageType.ACTION_BAR) {
                        Utilities.getNMSFactory().sendActionBarPacket(Collections.singletonList(this.getPlayer()), message[0]);
                    } else {
                        Translations.send(this.getPlayer(), message);
                    }
                }

                if (reward.isBroadcast()) {
                    // The Lite edition uses the global broadcast lines instead of the crate's own.
                    List<String> broadcasts = Crates.getPlugin().getEdition() == Edition.LITE
                            ? Crates.getConfiguration().getBroadcastMessage()
                            : this.crate.getType().getBroadcastMessage();

                    for (String message : broadcasts) {
                        Translations.send(Bukkit.getOnlinePlayers(), Translations.r(message,
                                "%player%", this.getPlayer().getName(),
                                "%reward%", Operations.safeName(reward.getDisplayItem()),
                                "%crate%", this.crate.getType().getFormattedDisplayName(null)));
                    }
                }

                if (reward.isSharePlayersOnline()) {
                    // An addon registered under the IP limit key may supply the players to share
                    // with; when it gives null, every online player is used. The opener is
                    // skipped, since they already got this reward.
                    Player[] players = InformationRegistry.getValue(ScopedValue.of(Addons.ACTION_SHARE_PLAYERS_ONLINE, this.crate.getType(), Bukkit.getOnlinePlayers()), Addons.IP_LIMIT, Player[].class);
                    if (players == null) players = Bukkit.getOnlinePlayers().toArray(new Player[0]);

                    for (Player player : players) {
                        if (player.getUniqueId().equals(this.getPlayer().getUniqueId())) continue;
                        RewardFacade.giveReward(this.crate, reward, player);
                    }
                }

                // Alternative rewards count toward no win limit or cooldown.
                if (!reward.isAlternative()) {
                    playerData.incrementRewardWinAmount(reward.getIdentifier());
                    CustomReward lookedUpReward = this.crate.getType().getRewardByIdentifier(reward.getIdentifier());
                    if (lookedUpReward != null) {
                        // With a win-limit cooldown, the cooldown timestamp is set once the
                        // player's wins reach the limit, or on every win when the limit is zero or
                        // less. Example: with a limit of 3, the third win sets the cooldown.
                        if (lookedUpReward.getWinLimitCooldown() > 0) {
                            boolean overLimit = lookedUpReward.getWinLimits() <= 0
                                    || playerData.getRewardWinAmount(reward.getIdentifier()) >= lookedUpReward.getWinLimits();
                            if (overLimit) {
                                playerData.setRewardCooldown(reward.getIdentifier(), System.currentTimeMillis());
                            }
                        }
                        // A global limit of zero or more counts the win globally and, with a
                        // global cooldown, marks the reward won once the count reaches the limit.
                        // A negative limit with a cooldown marks it won on every win.
                        if (lookedUpReward.getGlobalWinLimit() >= 0) {
                            GlobalRewardStatsTracker gsm = Crates.getGlobalRewardStatsTracker();
                            String crateId = this.crate.getType().getIdentifier();
                            String rewardId = reward.getIdentifier();
                            gsm.incrementWinAmount(crateId, rewardId);
                            if (lookedUpReward.getGlobalWinLimitCooldown() > 0
                                    && gsm.getWinAmount(crateId, rewardId) >= lookedUpReward.getGlobalWinLimit()) {
                                gsm.markRewardWon(crateId, rewardId);
                            }
                        } else if (lookedUpReward.getGlobalWinLimitCooldown() > 0) {
                            Crates.getGlobalRewardStatsTracker().markRewardWon(this.crate.getType().getIdentifier(), reward.getIdentifier());
                        }
                    }
                }
            }

            // Give back what was paid for the rewards that could not be given
            if (!failedRewards.isEmpty()) refund(playerData, failedRewards);

            // Run the win actions only if at least one reward was given
            if (failedRewards.size() < rewardsGiven.size()) {
                // The win actions receive the whole batch, failed rewards included.
                EventActionsFacade.runWin(this.crate, this.getPlayer(), new ArrayList<>(rewardsGiven));
            }
        });
    }

    /**
     * Gives back the keys and cost paid for rewards that could not be given. If every reward
     * failed, everything paid is given back; otherwise only the share of the failed openings.
     */
    private void refund(PlayerData playerData, List<Integer> failedRewards) {
        Player player = this.getPlayer();

        // only plugin keys taken with a positive amount can be given back
        Map<com.norsavo.phoenixcrates.managers.keys.Key, Integer> paidKeys = new HashMap<>();
        for (Map.Entry<? extends Key, Integer> entry : this.context.getKeysAmount().entrySet()) {
            // Keys of other Key implementations, and null or non-positive amounts, are left out.
            if (entry.getKey() instanceof com.norsavo.phoenixcrates.managers.keys.Key && entry.getValue() != null && entry.getValue() > 0) {
                paidKeys.put((com.norsavo.phoenixcrates.managers.keys.Key) entry.getKey(), entry.getValue());
            }
        }

        // the whole opening failing gives back everything that was paid, a part gives a part
        int total = this.rewardsGiven.size();
        Map<com.norsavo.phoenixcrates.managers.keys.Key, Integer> toReturn = new HashMap<>();
        double moneyToReturn;
        // Every reward failed, so all paid keys and the full cost are returned.
        if (failedRewards.size() >= total) {
            toReturn.putAll(paidKeys);
            moneyToReturn = this.paidCost;
        } else {
            // a random opening gives maxWinRewards rewards per opening, any other a single reward
            boolean random = this.context instanceof OpeningContext.RandomOpeningContext;
            // A charge is one opening's worth of rewards. Example: a random crate with
            // maxWinRewards 3, 7 rewards and failures at indices 1 and 4 gives failed charges {0,
            // 1}.
            int perCharge = random ? Math.max(1, this.crate.getType().getMaxWinRewards()) : 1;
            Set<Integer> failedCharges = new HashSet<>();
            for (int failedIndex : failedRewards) {
                failedCharges.add(failedIndex / perCharge);
            }
            // Rounds up, so a partial last opening still counts: 7 rewards at 3 per charge give 3
            // charges.
            int charges = Math.max(1, (total + perCharge - 1) / perCharge);

            for (int charge : failedCharges) {
                int firstReward = charge * perCharge;
                // A charge uses the key of its first reward. If that key is unmapped or not a
                // plugin key, the first paid key in map order is used; with no paid keys the
                // charge returns no key.
                Key mappedKey = this.rewardKeyMap.get(firstReward);
                com.norsavo.phoenixcrates.managers.keys.Key key = mappedKey instanceof com.norsavo.phoenixcrates.managers.keys.Key
                        ? (com.norsavo.phoenixcrates.managers.keys.Key) mappedKey : null;
                if (key == null && !paidKeys.isEmpty()) {
                    key = paidKeys.keySet().iterator().next();
                }
                if (key == null) continue;

                int keysPerCharge = 1;
                BaseReward first = this.rewardsGiven.get(firstReward);
                // A selective reward may cost several keys; a random charge returns one key.
                if (!random && first instanceof Reward) {
                    keysPerCharge = Math.max(1, ((Reward) first).getRequiredKeys());
                }

                // never give back more than was charged
                int remaining = paidKeys.getOrDefault(key, 0) - toReturn.getOrDefault(key, 0);
                if (remaining > 0) {
                    toReturn.merge(key, Math.min(keysPerCharge, remaining), Integer::sum);
                }
            }

            // Money is returned in proportion to failed charges: in the example above, a cost of
            // 90 returns 90 * 2 / 3 = 60.
            moneyToReturn = this.paidCost * failedCharges.size() / charges;
        }

        StringBuilder given = new StringBuilder();
        for (Map.Entry<com.norsavo.phoenixcrates.managers.keys.Key, Integer> entry : toReturn.entrySet()) {
            com.norsavo.phoenixcrates.managers.keys.Key key = entry.getKey();
            int amount = entry.getValue();
            if (key.isVirtual()) {
                // Virtual keys are added to the stored balance, summed as a long and capped at
                // Integer.MAX_VALUE; physical keys are delivered as item stacks.
                playerData.setVirtualKeys(key.getIdentifier(), (int) Math.min(Integer.MAX_VALUE, (long) playerData.getVirtualKeys(key.getIdentifier()) + amount));
            } else {
                ItemDeliveryFacade.deliver(playerData, player, KeyFacade.splitIntoStacks(key.createItemStack(), amount), ItemDeliverySource.KEY_GRANT);
            }
            given.append(amount).append("x ").append(key.getIdentifier()).append(' ');
        }
        if (moneyToReturn > 0 && this.paidCostEngine != null) {
            boolean returned;
            try {
                // deposit() returning false, or throwing, means the cost was not returned; this is
                // logged and left out of the summary.
                returned = this.paidCostEngine.deposit(player, moneyToReturn, this.paidCostCurrency);
            } catch (RuntimeException ex) {
                returned = false;
                Crates.getLogger().error("Could not give back " + moneyToReturn + " " + this.paidCostEngine.name() + " to " + player.getName(), ex);
            }
            if (returned) {
                given.append(moneyToReturn).append(' ').append(this.paidCostEngine.name());
            } else {
                Crates.getLogger().warn("Could not give back the cost (" + moneyToReturn + " " + this.paidCostEngine.name() + ") of crate \"" + this.crate.getType().getIdentifier() + "\" to " + player.getName() + ": this cost type cannot be refunded automatically.");
            }
        }

        // the player data changed after claim()'s save, so it is saved again
        getPlugin().getPlayersManager().saveNow(playerData);
        player.saveData();

        // The log lists each returned key and any returned money, separated by spaces.
        Crates.getLogger().warn("Gave back to " + player.getName() + " (" + player.getUniqueId() + ") for " + failedRewards.size() + " reward(s) of crate \"" + this.crate.getType().getIdentifier() + "\" that could not be given: " + given.toString().trim());
        Translations.send(player, Translations.t("crate.reward-failed-refunded", "%crate%", this.crate.getType().getFormattedDisplayName(player)));
    }

    public Player getPlayer() {
        return this.context.getPlayer();
    }

    /**
     * Replaces one reward when idx >= 0, or regenerates the whole batch when idx is negative,
     * using the random generator. It sets the rerolling state first, then throws
     * IllegalStateException if no rerolls are left.
     */
    public void reroll(int idx, Key key) {
        if (claimed) return;
        rerolling = true;
        if (rerollsLeft <= 0) throw new IllegalStateException("No rerolls left");

        // Purchased rerolls are spent last: with 5 rerolls left and 2 purchased, the rerolls made
        // at 2 and at 1 each take one from the stored purchases.
        if (rerollsLeft <= extraRerolls) { // Is using a purchased reroll
            PlayerData data = this.crate.getPlugin().getPlayersManager().getCachedDataNow(this.getPlayer());
            data.setCrateRerolls(this.crate.getType().getIdentifier(), data.getCrateRerolls(this.crate.getType().getIdentifier()) - 1);
        }

        rerollsLeft--;
        RewardsRandomGenerator randomGenerator = (RewardsRandomGenerator) this.rewardsGenerator;
        boolean skipSameReward = this.crate.getType().getRerolling().isSkipSameReward();

        if (skipSameReward) randomGenerator.setExcludedIdentifiers(this.wonRewardIdentifiers);

        // The new reward is drawn with the given key, which also becomes this slot's key in
        // rewardKeyMap.
        if (idx >= 0) {
            Validate.isTrue(idx < rewardsGiven.size(), "Current reroll index out of range");
            BaseReward toReplace = randomGenerator.generateReward(key);
            rewardsGiven.set(idx, toReplace);
            rewardKeyMap.put(idx, key);

            if (skipSameReward) trackWonRewards(); // keep the excluded set in sync with the replaced batch

            Bukkit.getPluginManager().callEvent(new CrateRerollEvent(this.crate, toReplace, this.getPlayer()));
        } else {
            // Regenerating the whole batch rebuilds the key mapping the same way giveRewards()
            // does.
            this.rewardsGiven.clear();
            this.rewardKeyMap.clear();
            List<? extends BaseReward> rewards = randomGenerator.generateRewards();
            this.rewardsGiven.addAll(rewards);
            if (skipSameReward) trackWonRewards();

            List<Key> keys = new ArrayList<>();
            for (Map.Entry<? extends Key, Integer> entry : this.context.getKeysAmount().entrySet()) {
                Key k = entry.getKey();
                int amount = entry.getValue();
                for (int i = 0; i < amount * this.crate.getType().getMaxWinRewards() && keys.size() < rewards.size(); i++) {
                    keys.add(k);
                }
            }
            for (int i = 0; i < rewards.size() && i < keys.size(); i++) {
                this.rewardKeyMap.put(i, keys.get(i));
            }

            // Fires one reroll event for each new reward of the batch.
            for (BaseReward reward : rewards) {
                Bukkit.getPluginManager().callEvent(new CrateRerollEvent(this.crate, reward, this.getPlayer()));
            }
            // Only a whole-batch reroll claims by itself when the last reroll is used; a
            // single-slot reroll leaves claiming to its caller.
            if (this.rerollsLeft == 0) {
                claim();
            }
        }
    }

    public void reroll() {
        // A whole-batch reroll with no key.
        this.reroll(-1, null);
    }

    /**
     * Claims at once when the configured reroll menu is missing or of the wrong type; otherwise
     * the session stays in rerolling while the menu is open.
     */
    public void openRerollMenu() {
        if (!this.getCrate().getType().getRerolling().isEnabled()) throw new IllegalStateException("Rerolling not enabled");
        if (this.rewardsGiven.isEmpty()) throw new IllegalStateException("Rewards not given");

        ContainerConfiguration configuration = MenuFactory.getInstance().getConfigurationOrNull(this.crate.getType().getRerollsMenuName());
        if (configuration == null || !(configuration instanceof CrateRerollMenu.CrateRerollMenuConfiguration)) {
            Crates.getLogger().warn("Reroll menu '" + this.crate.getType().getRerollsMenuName() + "' not found or invalid, skipping reroll for crate '" + this.crate.getType().getIdentifier() + "'");
            claim();
            return;
        }
        rerolling = true;
        new CrateRerollMenu(this.getPlugin(), (CrateRerollMenu.CrateRerollMenuConfiguration) configuration, this).open(this.getPlayer());
    }

    public boolean isMassOpening() {
        // && binds tighter than ||, so this is true for a random context opening more than one at
        // a time, or for any mass selective context.
        return context instanceof OpeningContext.RandomOpeningContext &&
                ((OpeningContext.RandomOpeningContext) context).getOpeningQuantity() > 1 ||
                context instanceof OpeningContext.MassSelectiveOpeningContext;
    }

    private PhoenixCrates getPlugin() {
        return this.crate.getPlugin();
    }
}
