/*
 * Runs one player's crate opening from setup to reward handout. The constructor picks a reward
 * generator from the crate's rewards mode and works out the reroll budget. load() builds the
 * animation handler and a per-player virtual display, and tick() drives the animation until it
 * either runs a pending replay callback or unloads. Rewards flow through giveRewards() or claim(),
 * optionally through reroll() and the reroll menu, and end in claim(), which hands them out on the
 * player's scheduler and updates win counts and cooldowns. unload() claims as a fallback, then
 * restores the real display and holograms, possibly after a close animation.
 */
package com.norsavo.phoenixcrates.managers.crates.session;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.events.CratePreRerollEvent;
import com.norsavo.phoenixcrates.api.crate.events.CrateRerollEvent;
import com.norsavo.phoenixcrates.api.crate.events.CrateRewardPlayerEvent;
import com.norsavo.phoenixcrates.api.key.Key;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.RewardsGenerator;
import com.norsavo.phoenixcrates.api.sdk.utilities.Validate;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.api.session.OpeningSession;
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
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelDisplayComponent;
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
import java.util.function.BiConsumer;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

@Getter
public class CrateOpeningSession implements OpeningSession, TaskSubscriber {

    private final Crate crate;
    private final OpeningContext context;

    /**
     * Reroll budget for the whole opening, already multiplied by the required keys; it stays 0
     * unless the crate is in RANDOM mode with rerolling enabled.
     */
    private @Getter int rerollsLeft;
    /**
     * The player's stored reroll count for this crate type; it is part of rerollsLeft and is spent
     * last, see reroll().
     */
    private @Getter int extraRerolls;
    private final RewardsGenerator rewardsGenerator;
    private @Getter OpeningAnimationHandlerImpl animationHandler;
    private @Getter EngineDisplayComponent virtualDisplayComponent;
    /**
     * Maps each index in rewardsGiven to the key that paid for it; indexes the keys cannot cover
     * get no entry.
     */
    private final Map<Integer, Key> rewardKeyMap = new HashMap<>();
    /**
     * Identifiers seen during this session, gathered only when skip-same-reward is on and handed
     * to the random generator as exclusions; cleared by claim().
     */
    private final Set<String> wonRewardIdentifiers = new HashSet<>();
    /**
     * Set by replayAnimation(); tick() runs it once instead of unloading when the replayed
     * animation ends.
     */
    private @Getter Runnable pendingAnimationCallback;
    /**
     * While true, giveRewards() ignores calls so a replay cannot hand out rewards a second time.
     */
    @Getter private boolean replaying;
    /**
     * True while the reroll menu is open or after a reroll; it stops a non-forced unload() from
     * claiming for the player.
     */
    private @Getter boolean rerolling;
    private @Getter boolean unloaded;
    @Getter
    @Setter
    private boolean worldChangeAllowed;
    // Rewards given
    @Getter
    @Deprecated
    private final List<BaseReward> rewardsGiven = new ArrayList<>();
    /**
     * Guard that lets claim() run only once per session, and makes giveRewards() and reroll()
     * no-ops afterwards.
     */
    private @Getter boolean claimed;
    /**
     * Set on the first unload() call, so a non-forced repeat returns while a close animation is
     * still playing.
     */
    private @Getter boolean unloading;

    /**
     * Only RANDOM mode sets rerollsLeft. Worked example: 1 free roll, permitted groups granting 2
     * and 3 rerolls (the max, 3, is taken, not the sum), 2 stored extra rerolls and 2 required
     * keys give (1 + 3 + 2) * 2 = 12.
     */
    public CrateOpeningSession(Crate crate, OpeningContext context) {
        this.crate = crate;
        this.context = context;

        // Setup RewardsGenerator
        switch (crate.getType().getRewardsMode()) {
            case RANDOM -> {
                Validate.isTrue(context instanceof OpeningContext.RandomOpeningContext, "Wrong data \"" + context.getClass().getSimpleName() + "\" for selective");
                rewardsGenerator = new RewardsRandomGenerator(this.crate, (OpeningContext.RandomOpeningContext) context);
                Player player = context.getPlayer();
                CrateRerolling rerolling = this.crate.getType().getRerolling();
                if (rerolling.isEnabled()) {
                    PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
                    extraRerolls = playerData.getCrateRerolls(this.crate.getType().getIdentifier());
                    rerollsLeft = (rerolling.getFreeRolls() + rerolling.getGroups().stream()
                            .filter(customReward -> player.hasPermission(customReward.getPermission()))
                            .mapToInt(RerollGroup::getRerolls)
                            .max()
                            .orElse(0) + extraRerolls) * context.getRequiredKeys();
                }
            }
            // The mass-selective context is checked first so it gets its own generator;
            // rerollsLeft and extraRerolls keep their default 0 in this mode.
            case SELECTIVE -> {
                if (context instanceof OpeningContext.MassSelectiveOpeningContext) {
                    // Setup MassSelectiveOpening
                    rewardsGenerator = new RewardsMassSelectiveGenerator(this.crate, (OpeningContext.MassSelectiveOpeningContext) context);
                } else {
                    Validate.isTrue(context instanceof OpeningContext.SelectiveOpeningContext, "Wrong data \"" + context.getClass().getSimpleName() + "\" for selective");
                    rewardsGenerator = new RewardsSelectiveGenerator(this.crate, (OpeningContext.SelectiveOpeningContext) context);
                }
            }
            // Any other mode throws, so a constructed session always has a generator.
            default -> throw new NotImplementedException();
        }
    }

    /**
     * The handler is built first because its audience decides who gets the hologram hidden.
     * Exceptions are logged and not rethrown, so a failed load can leave the handler or display
     * unset; tick() does nothing while the handler is null.
     */
    public void load() {
        try {
            animationHandler = new OpeningAnimationHandlerImpl(this, getPlayer());

            // Hide the hologram from the audience
            for (Player player : animationHandler.getAudience())
                crate.hideHologram(player);

            // Remove preview item entities, if any
            if (crate.getPreviewItem().getItemEntity() != null) {
                // The destroy packets go only to the opener, while the hologram is hidden for the
                // whole audience.
                crate.getPreviewItem().getItemEntity().prepareDestroyPacket().sendPacket(getPlayer());
            }
            if (crate.getPreviewItem().getHolderEntity() != null) {
                crate.getPreviewItem().getHolderEntity().prepareDestroyPacket().sendPacket(getPlayer());
            }
            // A per-player copy of the crate display that the animation works on; finalizeUnload()
            // destroys it.
            virtualDisplayComponent = crate.getType().getEngineType().createDisplayComponent(crate, getPlayer());
            virtualDisplayComponent.create(false);

            // Hiding the real display is delayed by one tick at the crate's location; vanilla
            // block and model engines are skipped, matching the same check in finalizeUnload().
            Crates.getScheduler().runSync(crate.getLocation(), () -> {
                // Hide the real display component from the player
                if (!crate.getType().getEngineType().equals(EngineType.VANILLA_BLOCK) && !crate.getType().getEngineType().equals(EngineType.VANILLA_MODEL)) {
                    crate.getDisplayComponent().hide(Lists.newArrayList(getPlayer()));
                }
            }, 1L);

            // Started last, after the audience, hologram and virtual display are in place.
            animationHandler.init();
        } catch (Exception e) {
            Crates.getLogger().error("Error preparing crate opening session", e);
        }
    }

    @Override
    public Location getLocation() {
        return this.crate.getLocation();
    }

    /**
     * Also true once the player goes offline; replayAnimation() resets unloaded, so a finished
     * session can become unfinished again.
     */
    @Override
    public boolean isFinished() {
        return this.unloaded || !getPlayer().isOnline();
    }

    /**
     * When the animation is done, a pending callback wins over unloading. The field and replaying
     * are cleared before the callback runs, so the callback may schedule another replay, and the
     * next done tick then unloads.
     */
    @Override
    public void tick() {
        if (this.animationHandler != null) {
            if (this.animationHandler.isDone()) {
                if (this.pendingAnimationCallback != null) {
                    Runnable callback = this.pendingAnimationCallback;
                    this.pendingAnimationCallback = null;
                    this.replaying = false;
                    callback.run();
                } else {
                    unload(false);
                }
            } else {
                this.animationHandler.tick();
            }
        }
    }

    /**
     * Resets the unload flags so the session can load and unload again. claimed is not reset, and
     * replaying blocks giveRewards(), so a replay hands out nothing new. load() runs before the
     * session is re-registered with the crate and the crates manager.
     */
    public void replayAnimation(Runnable onComplete) {
        this.pendingAnimationCallback = onComplete;
        this.replaying = true;
        this.unloaded = false;
        this.unloading = false;

        load();

        UUID playerId = context.getPlayerId();
        this.crate.getCurrentSessions().put(playerId, this);
        getPlugin().getCratesManager().registerOpeningSession(this);
    }

    /**
     * Returns at once when already unloaded. A non-forced repeat is also ignored while unloading,
     * but force goes through, skipping any close animation. Without force, claim() is skipped
     * while rerolling, so an open reroll menu keeps the rewards pending. Finalizing happens now
     * when forced, when the plugin is disabled or when no close animation started; otherwise the
     * animation's finish callback finalizes, and the handler stays set.
     */
    public void unload(boolean force) {
        if (this.unloaded || (this.unloading && !force))
            return;
        this.unloading = true;
        try {
            if (this.animationHandler != null) {
                this.animationHandler.unload();

                if (force || !this.rerolling) {
                    claim(); // May have been already claimed. This is a fallback
                }
            }

            // playCloseAnimation() runs only when the first two tests are false, so forced or
            // disabled-plugin unloads never start an animation.
            if (force || !getPlugin().isEnabled() || !playCloseAnimation()) {
                finalizeUnload();
                this.animationHandler = null;
            }
        } catch (Exception e) {
            Crates.getLogger().error("Error unloading crate opening session", e);
        }
    }

    /**
     * Returns true only when a ModelEngine or BetterModel virtual display has an active model and
     * a close animation was started. Every other engine, or a null active model, returns false, so
     * unload() finalizes immediately.
     */
    private boolean playCloseAnimation() {
        if (this.virtualDisplayComponent instanceof ModelEngineDisplayComponent) {
            ModelEngineDisplayComponent displayComponent = (ModelEngineDisplayComponent) this.virtualDisplayComponent;
            ModelEngineDisplay activeModel = displayComponent.getActiveModel();
            return tryPlayCloseAnimation(displayComponent.getCloseAnimation(),
                    activeModel == null ? null : (animationId, whenFinish) ->
                            activeModel.playAnimationOnce(animationId, this.crate.getLocation(), whenFinish));
        }

        if (this.virtualDisplayComponent instanceof BetterModelDisplayComponent) {
            BetterModelDisplayComponent displayComponent = (BetterModelDisplayComponent) this.virtualDisplayComponent;
            BetterModelDisplay activeModel = displayComponent.getActiveModel();
            return tryPlayCloseAnimation(displayComponent.getCloseAnimation(),
                    activeModel == null ? null : activeModel::playAnimationOnce);
        }

        return false;
    }

    /**
     * A null player, a null name or "none" in any letter case means no animation. The finish
     * callback skips finalizing if the session was unloaded meanwhile, for example by a forced
     * unload, so the display is not destroyed and the holograms not shown twice.
     */
    private boolean tryPlayCloseAnimation(String closeAnimation, BiConsumer<String, Runnable> player) {
        if (player == null || closeAnimation == null || closeAnimation.equalsIgnoreCase("none")) {
            return false;
        }

        player.accept(closeAnimation, () -> {
            if (this.unloaded) {
                return;
            }
            finalizeUnload();
        });
        return true;
    }

    /**
     * Reads the handler's audience, so unload() nulls the handler only after this runs.
     */
    private void finalizeUnload() {
        if (!crate.getType().getEngineType().equals(EngineType.VANILLA_BLOCK) && !crate.getType().getEngineType().equals(EngineType.VANILLA_MODEL))
            crate.getDisplayComponent().show(Lists.newArrayList(getPlayer()));

        // Remove virtual display component
        if (!getPlugin().isEnabled())
            this.virtualDisplayComponent.destroy(false);
        else
            Crates.getScheduler().runSync(crate.getLocation(), () -> this.virtualDisplayComponent.destroy(false), 2L);

        for (Player player : this.animationHandler.getAudience())
            crate.showHologram(player); // Show the hologram again
        // Set last; tick() through isFinished() and any pending close-animation callback rely on
        // it.
        this.unloaded = true;
    }

    /**
     * Adds the identifiers of the current rewardsGiven; the set collapses duplicates and keeps
     * growing across rerolls until claim() clears it.
     */
    private void trackWonRewards() {
        for (BaseReward reward : rewardsGiven)
            wonRewardIdentifiers.add(reward.getIdentifier());
    }

    /**
     * Path for rewards chosen elsewhere; it replaces rewardsGiven and rebuilds the key map before
     * deciding whether to offer a reroll.
     */
    public void giveRewards(List<? extends BaseReward> rewards) {
        if (this.claimed || this.replaying) return; // Already claimed or replaying animation
        this.rewardsGiven.clear();
        this.rewardsGiven.addAll(rewards);
        this.rewardKeyMap.clear();
        if (this.crate.getType().getRerolling().isSkipSameReward()) {
            trackWonRewards();
        }
        // Build keyMap before the reroll check
        List<Key> keysUsed = new ArrayList<>();
        // Each key covers amount * maxWinRewards rewards, in the map's iteration order, until
        // every reward has a key. Example: keys {A:2, B:1}, maxWinRewards 1 and 3 rewards give [A,
        // A, B], so 0→A, 1→A, 2→B; with maxWinRewards 2, A alone fills [A, A, A].
        for (Map.Entry<? extends Key, Integer> entry : this.context.getKeysAmount().entrySet()) {
            Key key = entry.getKey();
            int amount = entry.getValue();
            for (int i = 0; i < amount * this.crate.getType().getMaxWinRewards(); i++) {
                // This break leaves only the inner loop; later keys then break at once on their
                // first pass.
                if (keysUsed.size() >= rewards.size()) break;
                keysUsed.add(key);
            }
        }
        for (int i = 0; i < rewards.size() && i < keysUsed.size(); i++) {
            this.rewardKeyMap.put(i, keysUsed.get(i));
        }
        // A cancelled pre-reroll event claims at once. A handled event returns with nothing
        // claimed, leaving the listener to finish, with unload() as the claim fallback.
        if (this.crate.getType().getRerolling().isEnabled()) {
            CratePreRerollEvent preRerollEvent = new CratePreRerollEvent(this);
            Bukkit.getPluginManager().callEvent(preRerollEvent);
            if (preRerollEvent.isCancelled()) {
                claim();
                return;
            }

            if (preRerollEvent.isHandled()) {
                return;
            }

            // Only open the rerolling menu for single opening. Otherwise, claim automatically
            if (this.rewardsGiven.size() > 1 || this.rerollsLeft <= 0) {
                claim();
            } else {
                openRerollMenu();
            }
            return;
        }
        claim();
    }

    /**
     * claimed is set first so a re-entrant call returns, and rerolling is cleared. An empty
     * rewardsGiven means no rewards were passed in, so they are generated here, with already-won
     * identifiers excluded when skip-same-reward applies. The key map is built the same way as in
     * giveRewards().
     */
    public void claim() {
        if (this.claimed) return; // Already claimed
        this.claimed = true;
        this.rerolling = false;
        if (this.rewardsGiven.isEmpty()) {
            if (this.rewardsGenerator instanceof RewardsRandomGenerator &&
                    this.crate.getType().getRerolling().isSkipSameReward()) {
                ((RewardsRandomGenerator) this.rewardsGenerator)
                        .setExcludedIdentifiers(this.wonRewardIdentifiers);
            }
            // Rewards actually not given, as not manually given. Give them randomly
            List<? extends BaseReward> rewards = this.rewardsGenerator.generateRewards();
            this.rewardsGiven.clear();
            this.rewardsGiven.addAll(rewards);
            this.rewardKeyMap.clear();
            if (this.crate.getType().getRerolling().isSkipSameReward()) {
                trackWonRewards();
            }
            // Build keyMap: map rewards to their corresponding keys
            List<Key> keysUsed = new ArrayList<>();
            for (Map.Entry<? extends Key, Integer> entry : this.context.getKeysAmount().entrySet()) {
                Key key = entry.getKey();
                int amount = entry.getValue();
                for (int i = 0; i < amount * this.crate.getType().getMaxWinRewards(); i++) {
                    if (keysUsed.size() >= rewards.size()) break;
                    keysUsed.add(key);
                }
            }
            for (int i = 0; i < rewards.size() && i < keysUsed.size(); i++)
                this.rewardKeyMap.put(i, keysUsed.get(i));
        }
        // Exclusions only matter until the final rewards are fixed, so they are dropped here.
        this.wonRewardIdentifiers.clear();

        // Actually give the rewards
        Crates.getScheduler().execute(getPlayer(), () -> {
            PlayerData record = getPlugin().getPlayersManager().getCachedDataNow(getPlayer());
            for (BaseReward item : this.rewardsGiven) {
                CrateRewardPlayerEvent apiEvent = new CrateRewardPlayerEvent(this.crate, item, getPlayer());
                Bukkit.getPluginManager().callEvent(apiEvent);
                // Listeners may swap the reward through the event; a null replacement fails here.
                BaseReward reward = Objects.requireNonNull(apiEvent.getReward(), "Reward cannot be null");
                // Falls back to 1 when the reward has no display item.
                int displayAmount = reward.getDisplayItem() == null ? 1 : reward.getDisplayItem().getAmount();

                if (reward.isAllowWinMessage()) {
                    String[] rewardMessage = Translations.t("crate.reward-received", "%item%", Operations.safeName(reward.getDisplayItem()),
                            "%amount%", displayAmount, "%crate%", this.crate.getType().getFormattedDisplayName(getPlayer()));

                    RewardMessageType rewardMessageType;
                    if (reward instanceof WrappedReward) {
                        rewardMessageType = ((WrappedReward) reward).getRewardMessageType();
                    } else if (reward instanceof CustomReward) {
                        rewardMessageType = ((CustomReward) reward).getRewardMessageType();
                    } else {
                        rewardMessageType = RewardMessageType.CHAT;
                    }
                    // The action bar shows only the first line of the translated message; chat
                    // gets every line.
                    if (rewardMessageType == RewardMessageType.ACTION_BAR) {
                        Utilities.getNMSFactory().sendActionBarPacket(Collections.singletonList(getPlayer()), rewardMessage[0]);
                    } else {
                        Translations.send(getPlayer(), rewardMessage);
                    }
                }
                if (reward.isBroadcast()) {
                    // The LITE edition uses the global broadcast lines, other editions the crate
                    // type's own. The crate name is formatted with a null player, so every
                    // receiver sees the same name.
                    List<String> broadcastMessages = Crates.getPlugin().getEdition() == Edition.LITE ? Crates.getConfiguration().getBroadcastMessage() : this.crate.getType().getBroadcastMessage();
                    for (String broadcastMessage : broadcastMessages) {
                        Translations.send(Bukkit.getOnlinePlayers(),
                                Translations.r(broadcastMessage,
                                        "%player%",
                                        getPlayer().getName(),
                                        "%reward%",
                                        Operations.safeName(reward.getDisplayItem()),
                                        "%crate%",
                                        this.crate.getType().getFormattedDisplayName(
                                                null
                                        )
                                ));
                    }
                }
                // Targets come from the registry under the share action and IP limit keys; with no
                // answer every online player gets the reward. The opener receives it only if
                // included in the targets.
                if (reward.isSharePlayersOnline()) {
                    Player[] targets = InformationRegistry.getValue(ScopedValue.of(
                            Addons.ACTION_SHARE_PLAYERS_ONLINE,
                            this.crate.getType(),
                            Bukkit.getOnlinePlayers()
                    ), Addons.IP_LIMIT, Player[].class);
                    if (targets == null) {
                        // Fallback: give reward to all online players if no targets were provided
                        targets = Bukkit.getOnlinePlayers().toArray(new Player[0]);
                    }
                    for (Player maybePickupPlayer : targets) {
                        RewardFacade.giveReward(this.crate, reward, maybePickupPlayer);
                    }
                } else {
                    RewardFacade.giveReward(this.crate, reward, getPlayer());
                }
                // Alternative rewards are still handed out but add nothing to win counts, limits
                // or cooldowns.
                if (reward.isAlternative()) continue; // Don't count alternative rewards
                // Counted before the limit check, so this win counts. Example: win limit 3,
                // cooldown above 0 and 2 earlier wins make the count 3, which hits the limit and
                // stamps the cooldown; a win limit of 0 or less stamps it on every win.
                record.incrementRewardWinAmount(reward.getIdentifier());
                // Check for local win cooldown
                CustomReward registeredReward = this.crate.getType().getRewardByIdentifier(reward.getIdentifier());
                if (registeredReward != null) {
                    // Now check for win limit cooldown
                    if (registeredReward.getWinLimitCooldown() > 0) {
                        boolean limitHit = registeredReward.getWinLimits() <= 0 ||
                                record.getRewardWinAmount(reward.getIdentifier()) >= registeredReward.getWinLimits();
                        if (limitHit) {
                            record.setRewardCooldown(reward.getIdentifier(), System.currentTimeMillis());
                        }
                    }

                    // For global limits, increment winAmounts regardless of cooldown state
                    if (registeredReward.getGlobalWinLimit() >= 0) {
                        GlobalRewardStatsTracker gsm = Crates.getGlobalRewardStatsTracker();
                        String crateId = this.crate.getType().getIdentifier();
                        String rewardId = reward.getIdentifier();
                        gsm.incrementWinAmount(crateId, rewardId);
                        // Only mark cooldown if cooldown is enabled
                        if (registeredReward.getGlobalWinLimitCooldown() > 0 &&
                                gsm.getWinAmount(crateId, rewardId) >= registeredReward.getGlobalWinLimit()) {
                            gsm.markRewardWon(crateId, rewardId);
                        }
                    } else if (registeredReward.getGlobalWinLimitCooldown() > 0) {
                        // Unlimited winAmounts but cooldown: always mark
                        Crates.getGlobalRewardStatsTracker().markRewardWon(
                                this.crate.getType().getIdentifier(), reward.getIdentifier());
                    }
                }
            }
        });
    }

    /**
     * Always read from the context, so it reflects the context's current player object.
     */
    public Player getPlayer() {
        return this.context.getPlayer();
    }

    /**
     * Throws when the budget is empty. Stored extra rerolls are spent last. Example: 3 free and
     * group rerolls plus 2 extra, 1 key, gives 5; the first 3 rerolls leave storage alone, and at
     * 2 and then 1 left the stored count drops by one. Only RANDOM mode gives a positive budget,
     * so the cast is reached only with the random generator.
     */
    public void reroll(int currentRerollIndex, Key key) {
        if (this.claimed) return; // Already claimed
        this.rerolling = true;
        if (this.rerollsLeft <= 0) {
            throw new IllegalStateException("No rerolls left");
        }

        if (this.rerollsLeft <= this.extraRerolls) {
            // Decrement the reroll count by 1
            PlayerData data = this.crate.getPlugin().getPlayersManager().getCachedDataNow(getPlayer());
            data.setCrateRerolls(this.crate.getType().getIdentifier(), data.getCrateRerolls(this.crate.getType().getIdentifier()) - 1);
        }

        this.rerollsLeft--;
        RewardsRandomGenerator randomGenerator = (RewardsRandomGenerator) this.rewardsGenerator;

        // Exclude already-won rewards if skip-same-reward is enabled
        boolean skipSameReward = this.crate.getType().getRerolling().isSkipSameReward();
        if (skipSameReward) {
            randomGenerator.setExcludedIdentifiers(this.wonRewardIdentifiers);
        }

        // Replaces one reward, drawn for the given key, and maps that index to the key. This
        // branch never claims, even when the budget reaches 0.
        if (currentRerollIndex >= 0) {
            Validate.isTrue(currentRerollIndex < this.rewardsGiven.size(), "Current reroll index out of range");
            BaseReward newReward = randomGenerator.generateReward(key);
            this.rewardsGiven.set(currentRerollIndex, newReward);
            this.rewardKeyMap.put(currentRerollIndex, key);

            // Track the new reward
            if (skipSameReward) {
                trackWonRewards();
            }

            // Dispatch reroll event
            Bukkit.getPluginManager().callEvent(new CrateRerollEvent(this.crate, newReward, getPlayer()));
        } else {
            // Redraws every reward and rebuilds the key map the same way as giveRewards().
            this.rewardsGiven.clear();
            this.rewardKeyMap.clear();

            List<? extends BaseReward> newRewards = randomGenerator.generateRewards();
            this.rewardsGiven.addAll(newRewards);

            // Track the new rewards
            if (skipSameReward) {
                trackWonRewards();
            }

            // Rebuild KeyMap for the re-rolled rewards
            List<Key> keysUsed = new ArrayList<>();
            for (Map.Entry<? extends Key, Integer> entry : this.context.getKeysAmount().entrySet()) {
                Key k = entry.getKey();
                int amount = entry.getValue();
                for (int i = 0; i < amount * this.crate.getType().getMaxWinRewards(); i++) {
                    if (keysUsed.size() >= newRewards.size()) break;
                    keysUsed.add(k);
                }
            }
            for (int i = 0; i < newRewards.size() && i < keysUsed.size(); i++)
                this.rewardKeyMap.put(i, keysUsed.get(i));

            // Dispatch reroll events
            for (BaseReward newReward : newRewards) {
                Bukkit.getPluginManager().callEvent(new CrateRerollEvent(this.crate, newReward, getPlayer()));
            }

            // The last full reroll claims automatically, since no choice is left.
            if (this.rerollsLeft == 0) {
                claim();
            }
        }
    }

    /**
     * Full reroll of every reward, with no key given.
     */
    public void reroll() {
        reroll(-1, null);
    }

    /**
     * Both preconditions throw. A missing menu, or one of the wrong type, logs a warning and
     * claims, so the session is not left waiting for a menu that never opens.
     */
    public void openRerollMenu() {
        if (!getCrate().getType().getRerolling().isEnabled()) {
            throw new IllegalStateException("Rerolling not enabled");
        }
        if (this.rewardsGiven.isEmpty()) {
            throw new IllegalStateException("Rewards not given");
        }

        ContainerConfiguration configuration = MenuFactory.getInstance().getConfigurationOrNull(this.crate.getType().getRerollsMenuName());
        if (configuration == null || !(configuration instanceof CrateRerollMenu.CrateRerollMenuConfiguration)) {
            Crates.getLogger().warn("Reroll menu '" + this.crate.getType().getRerollsMenuName() + "' not found or invalid, skipping reroll for crate '" + this.crate.getType().getIdentifier() + "'");
            claim();
            return;
        }

        // Set before opening so a non-forced unload() will not claim while the player decides.
        this.rerolling = true;
        new CrateRerollMenu(getPlugin(), (CrateRerollMenu.CrateRerollMenuConfiguration) configuration, this).open(getPlayer());
    }

    /**
     * True for a random opening of more than one crate, or for any mass-selective context.
     */
    public boolean isMassOpening() {
        return  (this.context instanceof OpeningContext.RandomOpeningContext && ((OpeningContext.RandomOpeningContext) this.context).getOpeningQuantity() > 1) ||
                this.context instanceof OpeningContext.MassSelectiveOpeningContext;
    }

    private PhoenixCrates getPlugin() {
        return this.crate.getPlugin();
    }
}
