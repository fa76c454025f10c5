/*
 * Runs a GUI step of a crate opening. load picks the won reward, gives 24 of the 27 slots a random
 * reward in shuffled order, and opens a BlackoutContainer whose render callback draws from this
 * object's fields. Every LIGHT_INTERVAL_TICKS ticks, tick lights one more slot. Once every slot in
 * the order is lit, tick counts the hold time and then calls nextPhase. The phase and its
 * container share allowReopenOnClose: while it is true, closing the inventory either skips ahead
 * or reopens the GUI. unload clears it before closing the view itself.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.AbstractContainer;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.ContainerType;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.CloseViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.OpenViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.GuiAnimationHelper;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.RewardDisplayCache;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Phase: a dark 9x3 GUI whose slots light up one by one in random order, each showing a reward.
 * The centre slot lights last with the won reward; then every other slot goes dark again and the
 * markers above and below the winner flicker.
 */
public class SecondPhaseBlackoutGuiAnimation extends PhaseRunnerImpl {

    /**
     * Centre of the 9x3 grid (row 1, column 4). The markers at 4 and 22 sit straight above and
     * below it.
     */
    private static final int WINNER_SLOT = 13;
    private static final int[] MARKER_SLOTS = {4, 22};
    private static final int SLOT_COUNT = 27;
    private static final int LIGHT_INTERVAL_TICKS = 2;
    private static final int RESULT_HOLD_TICKS = 50;

    private BlackoutContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();

    /**
     * Set once in load and passed to every display cache lookup, so it must be filled before the
     * container opens and renders.
     */
    private List<? extends BaseReward> availableRewards;
    private BaseReward winningReward;
    /** Lighting order of the slots; the winner slot is last. */
    private final List<Integer> order = new ArrayList<>();
    /**
     * Reward drawn in each slot, indexed by slot number. Marker slots stay null, since render only
     * reads slots listed in order.
     */
    private final BaseReward[] shown = new BaseReward[SLOT_COUNT];

    /**
     * Number of entries of order shown so far. Reaching order.size(), which is 25, ends the
     * lighting.
     */
    private int lit;
    /**
     * Ticks counted since the last slot lit. It is reset to 0 each time one lights.
     */
    private int gate;
    private boolean finished;
    /**
     * Ticks since the result view began. It drives both the marker flicker and the end of the
     * hold.
     */
    private int settleTicks;
    private boolean allowReopenOnClose;

    public SecondPhaseBlackoutGuiAnimation(OpeningAnimationHandlerImpl openingHandler, AnimationPhaseImpl phase, AnimationProperties properties) {
        super(openingHandler, phase, properties);
    }

    @Override
    public void load() {
        availableRewards = crate.getAvailableRewards(player);
        // With nothing to show, the phase ends at once. The container stays null, so any later
        // tick also goes straight to nextPhase.
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }
        // The first generated reward is the one shown as won. A random available reward is used
        // only when generation yields none.
        winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) winningReward = MathUtil.random(availableRewards);

        // Skipping the winner slot and the two marker slots leaves 24 slots. Each gets an
        // independent random pick, so repeats, including of the winner, are possible.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            if (slot == WINNER_SLOT || isMarkerSlot(slot)) continue;
            order.add(slot);
            shown[slot] = MathUtil.random(availableRewards);
        }
        // Shuffling before the winner slot is appended keeps that slot last in the order, at index
        // 24.
        Collections.shuffle(order);
        order.add(WINNER_SLOT);
        shown[WINNER_SLOT] = winningReward;

        // Must be true before the container opens, because onClose does nothing while it is false.
        allowReopenOnClose = true;
        container = new BlackoutContainer(handler.getPlugin(), this);
        container.open(player);
        playSound(animationLocation, "BLOCK_ENDER_CHEST_OPEN", 0.4f, 0.8f);
    }

    @Override
    public void tick() {
        if (container == null) {
            nextPhase();
            return;
        }
        if (finished) {
            settleTicks++;
            if (settleTicks % 3 == 0) container.updateView(player);
            if (settleTicks >= RESULT_HOLD_TICKS) nextPhase();
            return;
        }
        // The increment comes before the check. With an interval of 2, gate goes 1 (wait), then 2
        // (light and reset), so lighting all 25 entries takes 50 ticks.
        if (++gate < LIGHT_INTERVAL_TICKS) return;
        gate = 0;
        lit++;
        // The 25th step does not draw the winner among the lit slots. Instead, finished switches
        // render to the result view, so the winner appears just as every other slot goes dark.
        if (lit >= order.size()) {
            finished = true;
            playWinSound();
        } else {
            // Pitch climbs with each light, from 0.84 at the first to 1.76 at the 24th.
            playSound(animationLocation, "BLOCK_NOTE_BLOCK_HAT", 0.2f, 0.8f + lit * 0.04f);
        }
        container.updateView(player);
    }

    private void playWinSound() {
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_HARP", 0.4f, 1.8f);
        playSound(animationLocation, "ENTITY_PLAYER_LEVELUP", 0.5f, 1.5f);
    }

    /**
     * Rebuilds the whole grid on every call. It lays black glass everywhere, then draws either the
     * result view or the first lit entries of order.
     */
    private void render(RenderViewContext context) {
        for (int slot = 0; slot < SLOT_COUNT; slot++)
            context.setSlot(slot, GuiAnimationHelper.buildBlackGlass(properties));
        if (finished) {
            context.setSlot(WINNER_SLOT, displayCache.get(winningReward, player, availableRewards, properties).item);
            // Flicker flips every 2 settle ticks, but the view is redrawn only every 3. Redraws at
            // settle ticks 3, 6, 9 and 12 read 1, 3, 4 and 6, showing normal, normal, flicker,
            // flicker.
            boolean flicker = (settleTicks / 2) % 2 == 0;
            for (int slot : MARKER_SLOTS)
                context.setSlot(slot, flicker ? GuiAnimationHelper.buildMarkerFlicker(properties) : GuiAnimationHelper.buildMarkerNormal(properties));
            return;
        }
        for (int i = 0; i < lit && i < order.size(); i++) {
            int slot = order.get(i);
            context.setSlot(slot, displayCache.get(shown[slot], player, availableRewards, properties).item);
        }
    }

    private boolean isMarkerSlot(int slot) {
        for (int marker : MARKER_SLOTS) {
            if (marker == slot) return true;
        }
        return false;
    }

    @Override
    public void unload() {
        // Cleared first, so the close below reaches onClose with both reopen and skip turned off.
        allowReopenOnClose = false;
        // Closes only while the player is listed as a viewer of this container, so another
        // inventory they have open is not closed.
        if (player != null && player.isOnline() && container != null && container.getViewersContext().containsKey(player.getUniqueId())) {
            player.closeInventory();
        }
        // A null container makes any further tick call nextPhase.
        container = null;
    }

    private static class BlackoutContainer extends AbstractContainer {

        private final SecondPhaseBlackoutGuiAnimation animation;

        private BlackoutContainer(ServerPlugin plugin, SecondPhaseBlackoutGuiAnimation animation) {
            super(plugin);
            this.animation = animation;
        }

        @Override
        public void onInitialize(ContainerView view) {
        }

        @Override
        public void onOpen(OpenViewContext context) {
            context.setContainerTitle(Translations.r(GuiAnimationHelper.getTitle(animation.properties)));
            context.setContainerType(ContainerType.CONTAINER_9X3);
        }

        @Override
        public void onRender(RenderViewContext context) {
            animation.render(context);
        }

        @Override
        public void onClose(CloseViewContext context) {
            // Closing either skips to the result (skip on Esc) or reopens the GUI next tick.
            if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                // The flag is cleared before nextPhase, so a later close of this view neither
                // skips again nor schedules a reopen.
                if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
                    animation.allowReopenOnClose = false;
                    animation.playWinSound();
                    animation.nextPhase();
                    return;
                }
                plugin.getScheduler().runSync(context.getViewer(), () -> {
                    // Checked again when the task runs, because unload or a skip may have cleared
                    // the flag, or the player may have left, in the meantime.
                    if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                        open(context.getViewer());
                    }
                });
            }
        }
    }
}
