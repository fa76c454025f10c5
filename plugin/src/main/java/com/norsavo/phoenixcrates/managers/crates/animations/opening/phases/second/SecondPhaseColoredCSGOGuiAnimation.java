/*
 * Runs a GUI step of a crate opening as a horizontal reel. load builds an 80-entry reel with the
 * won reward at index 60 and opens a ColoredCSGOContainer whose render callback reads this
 * object's fields. Each tick may advance the pointer, with waits that grow as it nears
 * stopPointer. Once the pointer arrives, the phase holds the result for RESULT_HOLD_TICKS and
 * calls nextPhase. The phase and its container share allowReopenOnClose: while it is true, a close
 * either skips ahead or reopens the GUI, and unload clears it before closing the view itself.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Iterables;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.reward.BaseReward;
import com.norsavo.phoenixcrates.facades.RewardFacade;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

/**
 * Phase: a CSGO-style roulette in a 9x3 GUI whose middle row scrolls rewards past the centre. The
 * panes above and below each reward take the colour of its rarity, read from its chance: lime
 * common, light blue uncommon, purple rare, magenta epic, orange legendary. The reel slows down
 * and stops with the won reward in the centre, between the markers.
 */
public class SecondPhaseColoredCSGOGuiAnimation extends PhaseRunnerImpl {

    /**
     * Middle row of the 9x3 grid. slot - 9 and slot + 9 give the coloured panes above and below
     * each entry, in slots 1 to 7 and 19 to 25.
     */
    private static final int[] TRACK_SLOTS = {10, 11, 12, 13, 14, 15, 16};
    /**
     * These sit above and below centre slot 13. They are drawn after the colour panes, so they
     * replace the panes at 4 and 22.
     */
    private static final int[] MARKER_SLOTS = {4, 22};
    private static final int REEL_SIZE = 80;
    /**
     * With 7 track slots, stopPointer is 60 - 3 = 57. The final window shows reel entries 57 to
     * 63, and its fourth slot, 13, holds entry 60, the winner.
     */
    private static final int WINNER_INDEX = 60;
    private static final int RESULT_HOLD_TICKS = 50;

    private ColoredCSGOContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();
    /**
     * Rarity pane per reward, filled lazily by color so that each reward's chance is calculated
     * once per phase.
     */
    private final Map<BaseReward, Material> colors = new HashMap<>();

    private List<? extends BaseReward> availableRewards;
    private final List<BaseReward> reel = new ArrayList<>();
    /**
     * Reel index shown in the leftmost track slot. render shows entries pointer to pointer + 6.
     */
    private int pointer;
    private int stopPointer;
    private int gate;
    private boolean stopped;
    private int settleTicks;
    private boolean allowReopenOnClose;

    public SecondPhaseColoredCSGOGuiAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        availableRewards = crate.getAvailableRewards(player);
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }
        BaseReward winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) winningReward = MathUtil.random(availableRewards);

        // The reel comes whole from GuiAnimationHelper. The stop arithmetic below relies on the
        // winner sitting at WINNER_INDEX in it.
        reel.addAll(GuiAnimationHelper.buildDedupedReel(availableRewards, REEL_SIZE, WINNER_INDEX, winningReward));
        // The window starts at the pointer; stopping half a window before the winner centres it.
        stopPointer = WINNER_INDEX - TRACK_SLOTS.length / 2;

        allowReopenOnClose = true;
        container = new ColoredCSGOContainer(handler.getPlugin(), this);
        container.open(player);
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_HAT", 0.3f, 1.6f);
    }

    /**
     * The rarity colour of a reward, from its chance among the rewards on show.
     */
    private Material color(BaseReward reward) {
        // Thresholds are checked from the top and the first match wins. For example, a chance of 5
        // fails 20 and 8, passes 3 and gives purple; anything below 1 is orange.
        return colors.computeIfAbsent(reward, r -> {
            double chance = RewardFacade.calculateChance(r, availableRewards, player);
            if (chance >= 20) return Material.LIME_STAINED_GLASS_PANE;
            if (chance >= 8) return Material.LIGHT_BLUE_STAINED_GLASS_PANE;
            if (chance >= 3) return Material.PURPLE_STAINED_GLASS_PANE;
            if (chance >= 1) return Material.MAGENTA_STAINED_GLASS_PANE;
            return Material.ORANGE_STAINED_GLASS_PANE;
        });
    }

    @Override
    public void tick() {
        if (container == null) {
            nextPhase();
            return;
        }
        if (stopped) {
            settleTicks++;
            // During the hold, redrawing every third tick is enough to animate the flicker, since
            // the reel no longer moves.
            if (settleTicks % 3 == 0) container.updateView(player);
            if (settleTicks >= RESULT_HOLD_TICKS) nextPhase();
            return;
        }
        // One move a tick at first; the wait grows over the last part of the reel.
        double progress = pointer / (double) stopPointer;
        // With stopPointer at 57, pointers 0 to 34 move every tick, 35 to 45 every 2 ticks, 46 to
        // 51 every 4, 52 to 55 every 7, and 56 after 11. The reel therefore stops after 35 + 22 +
        // 24 + 28 + 11 = 120 ticks.
        int interval = progress < 0.6 ? 1 : progress < 0.8 ? 2 : progress < 0.9 ? 4 : progress < 0.97 ? 7 : 11;
        // gate counts up before the check, so an interval of n lets one move through every n
        // ticks.
        if (++gate < interval) return;
        gate = 0;
        pointer++;
        // Pitch uses the progress from before this move, so it rises from 1.1 toward 1.6.
        playSound(animationLocation, "UI_BUTTON_CLICK", 0.12f, 1.1f + 0.5f * (float) progress);
        // The stopping move plays the win sounds on top of its click.
        if (pointer >= stopPointer) {
            stopped = true;
            playWinSound();
        }
        container.updateView(player);
    }

    private void playWinSound() {
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_BELL", 0.45f, 1.6f);
        playSound(animationLocation, "ENTITY_PLAYER_LEVELUP", 0.5f, 1.5f);
    }

    private void render(RenderViewContext context) {
        for (int slot = 0; slot < 27; slot++)
            context.setSlot(slot, GuiAnimationHelper.buildFiller(properties));
        for (int i = 0; i < TRACK_SLOTS.length; i++) {
            // The index is clamped to the last entry, so a reel shorter than pointer + 7 repeats
            // its last reward instead of reading past the end.
            BaseReward reward = reel.get(Math.min(pointer + i, reel.size() - 1));
            int slot = TRACK_SLOTS[i];
            context.setSlot(slot, displayCache.get(reward, player, availableRewards, properties).item);
            context.setSlot(slot - 9, GuiAnimationHelper.buildRainbowPane(color(reward)));
            context.setSlot(slot + 9, GuiAnimationHelper.buildRainbowPane(color(reward)));
        }
        // Markers only flicker during the hold; while the reel spins they show the normal marker.
        boolean flicker = stopped && (settleTicks / 2) % 2 == 0;
        for (int slot : MARKER_SLOTS)
            context.setSlot(slot, flicker ? GuiAnimationHelper.buildMarkerFlicker(properties) : GuiAnimationHelper.buildMarkerNormal(properties));
    }

    @Override
    public void unload() {
        // Cleared first, so the close below neither reopens the GUI nor skips.
        allowReopenOnClose = false;
        // Closes only while the player is listed as a viewer of this container.
        if (player != null && player.isOnline() && container != null && container.getViewersContext().containsKey(player.getUniqueId())) {
            player.closeInventory();
        }
        // A null container makes any further tick call nextPhase.
        container = null;
    }

    private static class ColoredCSGOContainer extends AbstractContainer {

        private final SecondPhaseColoredCSGOGuiAnimation animation;

        private ColoredCSGOContainer(ServerPlugin plugin, SecondPhaseColoredCSGOGuiAnimation animation) {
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
                    // the flag, or the player may have left, meanwhile.
                    if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                        open(context.getViewer());
                    }
                });
            }
        }
    }
}
