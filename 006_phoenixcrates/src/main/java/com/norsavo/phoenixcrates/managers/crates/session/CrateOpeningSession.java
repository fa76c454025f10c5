/*
 * Owns one player's crate opening, from start to reward delivery. The constructor picks a random
 * or selective rewards generator from the crate type's rewards mode and rejects a context of the
 * wrong kind. load builds the animation handler, hides the shared crate visuals from that player
 * and creates a per-player virtual display. tick forwards to the handler until it reports done;
 * unload then claims rewards, optionally plays a ModelEngine close animation, and restores the
 * shared visuals. The claimed flag makes claim deliver once, and unloading and unloaded stop
 * repeated non-forced unloads, though a forced unload may still run while another is in progress.
 */
package com.norsavo.phoenixcrates.managers.crates.session;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.crate.events.CrateRewardPlayerEvent;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.api.reward.RewardsGenerator;
import com.norsavo.phoenixcrates.api.session.OpeningContext;
import com.norsavo.phoenixcrates.api.session.OpeningSession;
import com.norsavo.phoenixcrates.facades.RewardFacade;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.internal.generator.RewardsRandomGenerator;
import com.norsavo.phoenixcrates.internal.generator.RewardsSelectiveGenerator;
import com.norsavo.phoenixcrates.lib.common.utils.utility.BukkitUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;
import com.norsavo.phoenixcrates.limbo.Operations;
import com.norsavo.phoenixcrates.limbo.hooks.ModelEngineHook;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CrateOpeningSession implements OpeningSession {

    private final Crate crate;
    private final OpeningContext context;
    private final RewardsGenerator rewardsGenerator;
    private OpeningAnimationHandlerImpl animationHandler;
    private EngineDisplayComponent virtualDisplayComponent;
    /**
     * When true, a non-forced unload skips claim; claim itself resets it to false.
     */
    private boolean rerolling;
    /**
     * On the close-animation path this is set only later, inside the animation's completion
     * callback.
     */
    private boolean unloaded;
    @Deprecated
    private final List<BaseReward> rewardsGiven = new ArrayList<>();
    private boolean claimed;
    /**
     * Set at the start of unload so a second non-forced call returns early while the first is
     * still waiting.
     */
    private boolean unloading;

    public CrateOpeningSession(Crate crate, OpeningContext context) {
        this.crate = crate;
        this.context = context;

        // A context of the wrong subtype fails validation before any cast happens, and modes other
        // than RANDOM or SELECTIVE throw, so rewardsGenerator is always assigned once construction
        // succeeds.
        switch (crate.getType().getRewardsMode()) {
            case RANDOM -> {
                Validate.isTrue(context instanceof OpeningContext.RandomOpeningContext, "Wrong data \"" + context.getClass().getSimpleName() + "\" for selective");
                this.rewardsGenerator = new RewardsRandomGenerator(this.crate, (OpeningContext.RandomOpeningContext) context);
            }
            case SELECTIVE -> {
                Validate.isTrue(context instanceof OpeningContext.SelectiveOpeningContext, "Wrong data \"" + context.getClass().getSimpleName() + "\" for selective");
                this.rewardsGenerator = new RewardsSelectiveGenerator(this.crate, (OpeningContext.SelectiveOpeningContext) context);
            }
            default -> throw new NotImplementedException();
        }
    }

    public void load() {
        try {
            // Initialize animation handler
            this.animationHandler = new OpeningAnimationHandlerImpl(this, this.getPlayer());
            this.crate.hideHologram(this.getPlayer());
            // Despawn item if exist
            if (this.crate.getPreviewItem().getItemEntity() != null) {
                // The destroy packets go only to this player, so other players keep seeing the
                // preview item and its holder.
                this.crate.getPreviewItem().getItemEntity().prepareDestroyPacket().sendPacket(this.getPlayer());
            }
            if (this.crate.getPreviewItem().getHolderEntity() != null) {
                this.crate.getPreviewItem().getHolderEntity().prepareDestroyPacket().sendPacket(this.getPlayer());
            }
            // Each session gets its own display component for this player, built by the crate's
            // engine type, which stands in for the shared display while the animation runs.
            this.virtualDisplayComponent = crate.getType().getEngineType().createDisplayComponent(crate, this.getPlayer());
            this.virtualDisplayComponent.create(false);
            // The shared display is hidden one tick later, and only for engines other than
            // VANILLA_BLOCK and VANILLA_MODEL.
            Crates.getScheduler().runSync(() -> {
                if (!this.crate.getType().getEngineType().equals(EngineType.VANILLA_BLOCK)
                        && !this.crate.getType().getEngineType().equals(EngineType.VANILLA_MODEL)) {
                    this.crate.getDisplayComponent().hide(Lists.newArrayList(this.getPlayer()));
                }
            }, 1L);

            this.animationHandler.init();
        } catch (Exception e) {
            Crates.getLogger().error("Error preparing crate opening session", e);
        }
    }

    public void tick() {
        // This null check covers both the time before load and the time after unload clears the
        // handler; the done check runs first, so a finished handler is not ticked again.
        if (this.animationHandler != null) {
            if (this.animationHandler.isDone()) {
                this.unload(false);
            } else {
                this.animationHandler.tick();
            }
        }
    }

    /**
     * A forced call always claims and skips the close animation, and it can proceed even while a
     * non-forced unload waits on its callback; once cleanup has finished, unloaded stops every
     * later call.
     */
    public void unload(boolean force) {
        if (this.unloaded) return;
        if (this.unloading && !force) return;
        this.unloading = true;

        try {
            // Claim rewards before any destruction happens
            if (this.animationHandler != null) {
                this.animationHandler.unload();
                // If the reward phase already called giveRewards, claimed is set and this claim
                // returns at once; after a forced unload mid-animation, claim instead falls back
                // to the generator.
                if (force || !this.rerolling) {
                    // reroll doesn't call claim()
                    this.claim();
                }
                // Clearing the handler keeps tick from forwarding to it or triggering unload
                // again.
                this.animationHandler = null;
            }

            // Forced calls, a disabled plugin and any display that is not a ModelEngine component
            // all skip the close animation and fall through to immediate cleanup.
            if (!force && this.getPlugin().isEnabled() && this.virtualDisplayComponent instanceof ModelEngineDisplayComponent) {
                ModelEngineDisplayComponent displayComponent = (ModelEngineDisplayComponent) this.virtualDisplayComponent;
                String closeAnimation = displayComponent.getCloseAnimation();
                // A null name or "none" in any letter case also falls through to immediate
                // cleanup.
                if (closeAnimation != null && !closeAnimation.equalsIgnoreCase("none")) {
                    // The callback repeats the cleanup below, and the early return leaves unloaded
                    // false until it runs; the callback checks unloaded in case a forced unload
                    // finished first.
                    ModelEngineHook.playAnimationOnce(displayComponent.getActiveModel(), closeAnimation, () -> {
                        if (this.unloaded) return;

                        if (!this.crate.getType().getEngineType().equals(EngineType.VANILLA_BLOCK)
                                && !this.crate.getType().getEngineType().equals(EngineType.VANILLA_MODEL)) {
                            this.crate.getDisplayComponent().show(Lists.newArrayList(this.getPlayer()));
                        }
                        if (!this.getPlugin().isEnabled()) {
                            this.virtualDisplayComponent.destroy(false);
                        } else {
                            Crates.getScheduler().runSync(() -> this.virtualDisplayComponent.destroy(false), 2L);
                        }

                        this.crate.showHologram(this.getPlayer());

                        // Set unloaded to true
                        this.unloaded = true;
                    });
                    return;
                }
            }

            // Mirrors the hide done in load: only non-vanilla engines had their shared display
            // hidden.
            if (!this.crate.getType().getEngineType().equals(EngineType.VANILLA_BLOCK)
                    && !this.crate.getType().getEngineType().equals(EngineType.VANILLA_MODEL)) {
                this.crate.getDisplayComponent().show(Lists.newArrayList(this.getPlayer()));
            }
            // With the plugin disabled, the component is destroyed immediately instead of through
            // the scheduler; otherwise destruction waits two ticks after the shared display is
            // shown again.
            if (!this.getPlugin().isEnabled()) {
                this.virtualDisplayComponent.destroy(false);
            } else {
                Crates.getScheduler().runSync(() -> this.virtualDisplayComponent.destroy(false), 2L);
            }

            this.crate.showHologram(this.getPlayer());

            // Set unloaded to true
            this.unloaded = true;
        } catch (Exception e) {
            // After a failure, unloaded stays false while unloading stays true, so only a forced
            // call can retry.
            Crates.getLogger().error("Error unloading crate opening session", e);
        }
    }

    /**
     * Replaces any earlier list and claims at once; it is ignored after a claim, so the later
     * claim from unload does not deliver rewards twice.
     */
    public void giveRewards(List<? extends BaseReward> items) {
        if (this.claimed) return;
        this.rewardsGiven.clear();
        this.rewardsGiven.addAll(items);
        this.claim();
    }

    public void claim() {
        // claimed is set before any work happens, so even a claim whose delivery task fails is
        // never repeated.
        if (this.claimed) return;
        this.claimed = true;
        this.rerolling = false;

        // Falls back to the generator when nothing was passed in, for example when unload claims
        // before the reward phase ran.
        if (this.rewardsGiven.isEmpty()) {
            this.rewardsGiven.addAll(this.rewardsGenerator.generateRewards());
        }

        // The task reads rewardsGiven when it runs, not when it is scheduled; for each reward it
        // calls the API event, messages the player, broadcasts if flagged, delivers the reward and
        // updates statistics.
        BukkitUtil.runSync(this.crate.getPlugin(), () -> {
            for (BaseReward item : this.rewardsGiven) {
                CrateRewardPlayerEvent apiEvent = new CrateRewardPlayerEvent(this.crate, item, this.getPlayer());
                Bukkit.getPluginManager().callEvent(apiEvent);

                Translations.send(this.getPlayer(), Translations.t("crate.reward-received", "%item%", Operations.safeName(item.getDisplayItem()), "%amount%", item.getDisplayItem().getAmount(), "%crate%", crate.getType().getFormattedDisplayName(this.getPlayer())));
                if (item.isBroadcast()) {
                    // Each configured broadcast line goes to every online player; the crate name
                    // is formatted with a null player rather than the opener.
                    for (String broadcastMessage : this.crate.getType().getBroadcastMessage()) {
                        Translations.send(Bukkit.getOnlinePlayers(), Translations.r(broadcastMessage, "%player%", this.getPlayer().getName(), "%reward%", Operations.safeName(item.getDisplayItem()), "%crate%", crate.getType().getFormattedDisplayName(null)));
                    }
                }

                RewardFacade.giveReward(item, this.getPlayer());

                // Alternative rewards are still delivered but are not counted toward the player's
                // win totals.
                if (!item.isAlternative()) {
                    PlayerData record = this.getPlugin().getPlayersManager().getCachedDataNow(this.getPlayer());
                    record.incrementRewardWinAmount(item.getIdentifier());
                }
            }
        });
    }

    public Player getPlayer() {
        // Read from the context on each call rather than stored in the session.
        return context.getPlayer();
    }

    private PhoenixCrates getPlugin() {
        return crate.getPlugin();
    }

    @Override
    public Crate getCrate() {
        return this.crate;
    }

    @Override
    public OpeningContext getContext() {
        return this.context;
    }

    @Override
    public RewardsGenerator getRewardsGenerator() {
        return this.rewardsGenerator;
    }

    @Override
    public OpeningAnimationHandlerImpl getAnimationHandler() {
        return this.animationHandler;
    }

    public EngineDisplayComponent getVirtualDisplayComponent() {
        return this.virtualDisplayComponent;
    }

    public boolean isRerolling() {
        return this.rerolling;
    }

    public boolean isUnloaded() {
        return this.unloaded;
    }

    @Deprecated
    public List<BaseReward> getRewardsGiven() {
        return this.rewardsGiven;
    }

    public boolean isClaimed() {
        return this.claimed;
    }

    public boolean isUnloading() {
        return this.unloading;
    }
}
