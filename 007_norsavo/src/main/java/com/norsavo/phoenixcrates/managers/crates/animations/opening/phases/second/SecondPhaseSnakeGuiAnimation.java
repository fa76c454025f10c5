/*
 * Runs a crate opening phase as a 9x3 chest view in which two trails crawl from opposite corners
 * toward the centre slot while that slot flicks through the available rewards, then stops on the
 * winning one. load picks the winner and opens the container. Each tick call moves a state machine
 * from scanning, through a short pause, to the reveal and then a hold. Every updateView re-renders
 * through SnakeContainer.onRender into render, which reads the shared position, phase and counter
 * fields. unload turns reopening off before closing the view so the close hook does not bring it
 * back.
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
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.GuiAnimationHelper;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.RewardDisplayCache;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class SecondPhaseSnakeGuiAnimation extends PhaseRunnerImpl {

    /**
     * Centre of the 9x3 grid (middle row, fifth column), where the cycling reward and then the
     * winner are drawn.
     */
    private static final int WINNER_SLOT = 13;
    /**
     * First trail: along the bottom row left to right, then back along the middle row from the
     * right edge to the slot right of the centre.
     */
    private static final int[] SNAKE1_PATH = {18, 19, 20, 21, 22, 23, 24, 25, 26, 17, 16, 15, 14};
    /**
     * Second trail: along the top row right to left, then along the middle row from the left edge
     * to the slot left of the centre. Both paths hold 13 slots, so the trails finish on the same
     * step.
     */
    private static final int[] SNAKE2_PATH = {8, 7, 6, 5, 4, 3, 2, 1, 0, 9, 10, 11, 12};

    /**
     * Trails advance one slot every second tick, so covering 13 slots takes 26 ticks.
     */
    private static final int TICKS_PER_STEP = 2;
    private static final int PAUSE_TICKS = 6;
    private static final int RESULT_HOLD_TICKS = 45;

    /**
     * SCANNING moves the trails, PAUSE holds the full board, and REVEAL lasts one tick and
     * switches on winnerRevealed.
     */
    private enum Phase { SCANNING, PAUSE, REVEAL }

    private SnakeContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();

    private List<? extends BaseReward> availableRewards;
    private BaseReward winningReward;

    /**
     * Index of each trail head in its path; -1 means no step has happened yet.
     */
    private int snake1Pos;
    private int snake2Pos;
    private boolean snake1Done, snake2Done;

    private Phase phase;
    /**
     * Counts scanning and pause ticks; it paces the steps, the step sound pitch and which reward
     * the centre shows.
     */
    private int frameCounter;
    private int pauseTickCount;

    private boolean winnerRevealed;
    private int settleTicks;
    private boolean allowReopenOnClose;

    public SecondPhaseSnakeGuiAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        this.availableRewards = crate.getAvailableRewards(player);
        // With no rewards there is nothing to show, so the phase is skipped and container stays
        // null, which tick also treats as a reason to move on.
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        // Prefers the first reward the handler generates and falls back to a random available
        // reward only when that yields none.
        this.winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (this.winningReward == null) {
            this.winningReward = MathUtil.random(availableRewards);
        }

        // Positions start at -1 so the first step lands on path index 0.
        this.snake1Pos = -1;
        this.snake2Pos = -1;
        this.snake1Done = false;
        this.snake2Done = false;
        this.phase = Phase.SCANNING;
        this.frameCounter = 0;
        this.pauseTickCount = 0;
        this.winnerRevealed = false;
        this.settleTicks = 0;
        this.allowReopenOnClose = true;

        this.container = new SnakeContainer(handler.getPlugin(), this);
        this.container.open(player);
        playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HAT, 0.3f, 0.7f);
    }

    @Override
    public void tick() {
        // container is null after an early return in load or after unload.
        if (container == null) {
            nextPhase();
            return;
        }

        // Hold stage: redraws every second tick so the marker flicker shows, and leaves after 45
        // ticks.
        if (winnerRevealed) {
            settleTicks++;
            if (settleTicks % 2 == 0) {
                container.updateView(player);
            }
            if (settleTicks >= RESULT_HOLD_TICKS) nextPhase();
            return;
        }

        // Runs once: marks the winner revealed, draws it and plays the win sound; later ticks take
        // the hold branch.
        if (phase == Phase.REVEAL) {
            winnerRevealed = true;
            container.updateView(player);
            playWinSound();
            return;
        }

        // Incremented before the step check, so the first step happens on the second tick
        // (frameCounter 2).
        frameCounter++;

        if (phase == Phase.PAUSE) {
            pauseTickCount++;
            container.updateView(player);
            // After 6 pause ticks the next tick performs the reveal; the centre keeps cycling
            // meanwhile because frameCounter still rises.
            if (pauseTickCount >= PAUSE_TICKS) phase = Phase.REVEAL;
            return;
        }

        boolean advanceStep = (frameCounter % TICKS_PER_STEP) == 0;
        if (advanceStep) {
            if (!snake1Done) {
                snake1Pos++;
                // Done once the head reaches path index 12; at one step per two ticks that is
                // frameCounter 26.
                if (snake1Pos >= SNAKE1_PATH.length - 1) snake1Done = true;
            }
            if (!snake2Done) {
                snake2Pos++;
                if (snake2Pos >= SNAKE2_PATH.length - 1) snake2Done = true;
            }
            // Pitch rises 0.04 per step: frameCounter 10 gives step 5 and pitch 0.9, and
            // frameCounter 26 gives 1.22.
            int step = frameCounter / 2;
            float pitch = 0.7f + (step * 0.04f);
            playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HAT, 0.22f, Math.min(pitch, 2.0f));
        }

        container.updateView(player);

        // Leaving SCANNING also stops render from drawing the yellow heads.
        if (snake1Done && snake2Done) {
            phase = Phase.PAUSE;
            playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_PLING, 0.55f, 1.5f);
            playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_PLING, 0.35f, 1.75f);
        }
    }

    private void playWinSound() {
        playSound(animationLocation, XSound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.4f);
        playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_BELL, 0.7f, 2.0f);
    }

    private void render(RenderViewContext c) {
        c.fillSlots(GuiAnimationHelper.buildWhiteGlass(properties));
        ItemStack blackGlass = GuiAnimationHelper.buildBlackGlass(properties);
        ItemStack yellowGlass = GuiAnimationHelper.buildYellowGlass(properties);

        // While moving, the trail stops one short of the head so the head can be yellow; once done
        // it covers the last slot too. At position -1 the end is -2 and nothing is drawn.
        int trail1End = snake1Done ? snake1Pos : snake1Pos - 1;
        for (int i = 0; i <= trail1End; i++) {
            int slot = SNAKE1_PATH[i];
            if (slot == WINNER_SLOT) continue;
            c.setSlot(slot, blackGlass.clone());
        }

        int trail2End = snake2Done ? snake2Pos : snake2Pos - 1;
        for (int i = 0; i <= trail2End; i++) {
            int slot = SNAKE2_PATH[i];
            if (slot == WINNER_SLOT) continue;
            c.setSlot(slot, blackGlass.clone());
        }

        if (phase == Phase.SCANNING && !snake1Done && snake1Pos >= 0) {
            int headSlot = SNAKE1_PATH[snake1Pos];
            if (headSlot != WINNER_SLOT) c.setSlot(headSlot, yellowGlass.clone());
        }
        if (phase == Phase.SCANNING && !snake2Done && snake2Pos >= 0) {
            int headSlot = SNAKE2_PATH[snake2Pos];
            if (headSlot != WINNER_SLOT) c.setSlot(headSlot, yellowGlass.clone());
        }

        // Before the reveal the centre shows reward frameCounter mod count, so with 5 rewards
        // frameCounter 7 shows index 2, and the item changes every tick.
        BaseReward displayed = winnerRevealed ? winningReward : availableRewards.get(frameCounter % availableRewards.size());
        renderReward(c, WINNER_SLOT, displayed);

        if (winnerRevealed) {
            // settleTicks / 4 % 2 swaps the marker style every 4 ticks (0–3 normal, 4–7 flicker).
            // Slots 4 and 22 sit directly above and below the centre, over trail cells.
            ItemStack marker = (settleTicks / 4 % 2 == 0) ? GuiAnimationHelper.buildMarkerNormal(properties) : GuiAnimationHelper.buildMarkerFlicker(properties);
            c.setSlot(4, marker.clone());
            c.setSlot(22, marker.clone());
        }
    }

    private void renderReward(RenderViewContext c, int slot, BaseReward reward) {
        // The icon comes from the reward's display item, while the name and lore come from
        // displayCache; VirtualItem gets a fresh copy of the lore rather than the cached list.
        RItemStack rItem = RItemStack.of(reward.getDisplayItem().build());
        RewardDisplayCache.Entry cached = displayCache.get(reward, player, availableRewards, properties);
        new VirtualItem().withSlot(slot).withItem(rItem).withDisplayName(cached.displayName).withLore(new ArrayList<>(cached.lore)).render(c);
    }

    @Override
    public void unload() {
        // Cleared first so the onClose fired by closeInventory does not schedule a reopen.
        allowReopenOnClose = false;
        if (player != null && player.isOnline() && container != null) {
            // Closes only when the player is registered as a viewer of this container.
            if (container.getViewersContext().containsKey(player.getUniqueId())) {
                player.closeInventory();
            }
        }
        this.container = null;
    }

    /**
     * Chest view that forwards each render to the owning animation and reacts to the player
     * closing it.
     */
    private static class SnakeContainer extends AbstractContainer {

        private final SecondPhaseSnakeGuiAnimation animation;

        private SnakeContainer(ServerPlugin plugin, SecondPhaseSnakeGuiAnimation animation) {
            super(plugin);
            this.animation = animation;
        }

        @Override public void onInitialize(ContainerView v) {}

        @Override
        public void onOpen(OpenViewContext c) {
            c.setContainerTitle(Translations.r(GuiAnimationHelper.getTitle(animation.properties)));
            c.setContainerType(ContainerType.CONTAINER_9X3);
        }

        @Override
        public void onRender(RenderViewContext c) {
            animation.render(c);
        }

        @Override
        public void onClose(CloseViewContext c) {
            if (animation.allowReopenOnClose && c.getViewer().isOnline()) {
                // When the crate type allows skipping with escape, closing ends the animation at
                // once: reopening is disabled, the win sound plays and the phase advances.
                if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
                    animation.allowReopenOnClose = false;
                    animation.playWinSound();
                    animation.nextPhase();
                    return;
                }
                // Otherwise the view is reopened on a later sync task, and the checks repeat
                // inside it because unload or a logout may happen first.
                plugin.getScheduler().runSync(c.getViewer(), () -> {
                    if (animation.allowReopenOnClose && c.getViewer().isOnline()) {
                        this.open(c.getViewer());
                    }
                });
            }
        }
    }
}
