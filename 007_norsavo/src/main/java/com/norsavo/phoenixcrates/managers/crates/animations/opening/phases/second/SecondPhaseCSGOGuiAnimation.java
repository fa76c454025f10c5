/*
 * Runs a spinning reel in a 9x3 chest GUI that scrolls rewards across the middle row and stops
 * with the chosen reward between two marker items. load picks the winner, builds a 140-entry reel
 * with the winner at index 82, opens the container and resets the spin state. tick then advances a
 * pointer through the reel, widening the wait between moves as the spin goes on, and redraws the
 * view with click and melody cues. The inner container hands rendering back to render, which reads
 * the shared pointer, stopped and settleTicks fields, and reopens itself when closed until unload
 * clears allowReopenOnClose. Once stopped, the result is held for 50 ticks before nextPhase.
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
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.inventory.ItemStack;

/**
 * CS:GO-inspired GUI phase with randomized winner slot and deceleration easing.
 */
public class SecondPhaseCSGOGuiAnimation extends PhaseRunnerImpl {
    /**
     * Middle-row slots of the 9x3 view; the reel window shows reel[pointer + i] in TRACK_SLOTS[i].
     */
    private static final int[] TRACK_SLOTS = new int[] {10,11,12,13,14,15,16};
    /**
     * Ticks the settled result stays on screen before the phase advances.
     */
    private static final int RESULT_HOLD_TICKS = 50;
    /**
     * Pitch sequences for the three progress stages of the melody; melodyStep wraps through the
     * chosen one.
     */
    private static final float[] CASINO_MELODY_INTRO = new float[] {0.84f, 0.95f, 1.06f, 0.95f, 0.90f, 0.95f, 1.06f, 0.95f};
    private static final float[] CASINO_MELODY_MID = new float[] {0.90f, 1.00f, 1.12f, 1.00f, 0.95f, 1.06f, 1.12f, 1.00f};
    private static final float[] CASINO_MELODY_BUILD = new float[] {0.95f, 1.06f, 1.19f, 1.06f, 1.00f, 1.12f, 1.26f, 1.12f};

    private CSGOGuiContainer container;

    private final RewardDisplayCache displayCache = new RewardDisplayCache();
    /**
     * With no available rewards, load skips straight to the next phase and the reel is never
     * built.
     */
    private List<? extends BaseReward> availableRewards;
    private final List<BaseReward> reel = new ArrayList<>();
    private BaseReward winningReward;
    /**
     * Index into TRACK_SLOTS where the winner will stop, so the landing column varies between
     * spins.
     */
    private int targetTrackIndex;
    /**
     * Reel index shown in the first track slot; it only moves forward, one entry per move.
     */
    private int pointer;
    private int stopPointer;
    private int tickGate;
    private int settleTicks;
    private int randomTailSlowSteps;
    private int melodyTickGate;
    private int melodyStep;
    private int moveInterval;
    /**
     * Moves made so far; it rises with pointer from 0, so movedSteps / stopPointer is spin
     * progress.
     */
    private int movedSteps;
    private boolean stopped;
    /**
     * Cleared by unload before it closes the inventory, so that close is not undone by a reopen.
     */
    private boolean allowReopenOnClose;

    public SecondPhaseCSGOGuiAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        this.availableRewards = crate.getAvailableRewards(player);
        if (this.availableRewards == null || this.availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        // The handler's generated reward wins if there is one; otherwise a random available reward
        // is drawn so the spin still has a target.
        winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) {
            winningReward = MathUtil.random(availableRewards);
        }
        targetTrackIndex = ThreadLocalRandom.current().nextInt(TRACK_SLOTS.length);
        buildReel();
        pointer = 0;
        tickGate = 0;
        moveInterval = 1;
        movedSteps = 0;
        stopped = false;
        allowReopenOnClose = true;
        settleTicks = 0;
        // Between 2 and 5 final moves use the slow tail timing in updateSpeedCurve, so the ending
        // length varies.
        randomTailSlowSteps = ThreadLocalRandom.current().nextInt(2,6);
        melodyTickGate = 0;
        melodyStep = 0;

        container = new CSGOGuiContainer(handler.getPlugin(), this);
        container.open(player);
        playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HAT, 0.30f, 1.6f);
    }

    // Build the roulette reel with the winning reward at a fixed index, stopping so it lands on the target slot.
    private void buildReel() {
        // The winner sits at reel index 82 out of 140 entries, leaving room before and after it to
        // fill the seven-slot window.
        final int winnerReelIndex = 82;
        reel.clear();
        reel.addAll(GuiAnimationHelper.buildDedupedReel(availableRewards, 140, winnerReelIndex, winningReward));
        // Stopping at 82 minus the target index puts reel[82] in that column; for target 3 the
        // pointer stops at 79, the window shows reel[79..85] and slot 13 holds the winner.
        stopPointer = Math.max(0, winnerReelIndex - targetTrackIndex);
    }

    @Override
    public void tick() {
        if (container == null) {
            nextPhase();
            return;
        }

        // While settled, only the marker flicker changes, so the view is redrawn every third tick
        // until 50 ticks pass.
        if (stopped) {
            settleTicks++;
            if (settleTicks % 3 == 0) {
                container.updateView(player);
            }
            if (settleTicks >= RESULT_HOLD_TICKS) {
                nextPhase();
            }
            return;
        }

        tickMelody();
        tickGate++;
        // A move happens only when tickGate reaches moveInterval; at interval 1 that is every
        // tick.
        if (tickGate < moveInterval) {
            return;
        }
        tickGate = 0;
        if (pointer < stopPointer) {
            pointer++;
            movedSteps++;
            // The speed curve is recomputed after each move, so the new interval sets the wait
            // before the next one.
            updateSpeedCurve();
            container.updateView(player);
            playSound(animationLocation, XSound.UI_BUTTON_CLICK, 0.12f, 1.1f);
        }
        // Checked in the same tick as the last move, so the stop, the final redraw and the win
        // chord happen together.
        if (pointer >= stopPointer) {
            stopped = true;
            container.updateView(player);
            playWinSound();
        }
    }

    // Winning chord: high harp notes plus a level-up chime.
    private void playWinSound() {
        // High reward chord: bright harp notes with a distinct win-level chime.
        playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HARP, 0.36f, 1.76f);
        playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HARP, 0.36f, 2.00f);
        playSound(animationLocation, XSound.ENTITY_PLAYER_LEVELUP, 0.45f, 1.60f);
    }

    // Casino-like melody cadence whose beat slows down as the spin progresses.
    private void tickMelody() {
        // Guards the division by stopPointer below.
        if (stopPointer <= 0) {
            return;
        }
        double progress = Math.max(0.0, Math.min(1.0, (double) movedSteps / (double) stopPointer));
        int beatTicks;
        // Beat spacing grows from 2 ticks below 60% progress, to 3 up to 90%, and 4 after that.
        if (progress < 0.60d) {
            beatTicks = 2;
        } else if (progress < 0.90d) {
            beatTicks = 3;
        } else {
            beatTicks = 4;
        }
        melodyTickGate++;
        if (melodyTickGate < beatTicks) {
            return;
        }
        melodyTickGate = 0;
        playProgressMelody();
    }

    // Advance the looping casino melody; the note and volume are chosen by progress stage (intro/mid/build).
    private void playProgressMelody() {
        if (stopPointer <= 0) {
            return;
        }
        double progress = Math.max(0.0, Math.min(1.0, (double) movedSteps / (double) stopPointer));
        final float[] melody;
        final float volume;
        // Stage thresholds here are 45% and 82%, apart from the beat thresholds in tickMelody.
        if (progress < 0.45d) {
            melody = CASINO_MELODY_INTRO;
            volume = 0.14f;
        } else if (progress < 0.82d) {
            melody = CASINO_MELODY_MID;
            volume = 0.16f;
        } else {
            melody = CASINO_MELODY_BUILD;
            volume = 0.18f;
        }

        // The modulo lets melodyStep count up without limit while the note index loops over the
        // eight pitches.
        int noteIndex = melodyStep % melody.length;
        float pitch = melody[noteIndex];
        melodyStep++;
    }

    // Dynamic speed curve: starts fast, slows down near the end, adds tail-end randomization.
    private void updateSpeedCurve() {
        if (stopPointer <= 0) {
            moveInterval = 1;
            return;
        }

        // remainingSteps counts the moves left after the one just made.
        int remainingSteps = stopPointer - pointer;
        if (remainingSteps <= randomTailSlowSteps) {
            // In the tail the interval grows by 3 per step plus 5 for the last two; with a tail of
            // 4, remaining 4, 3, 2, 1 gives 13, 16, 24 and 27 ticks.
            int tailIndex = randomTailSlowSteps - remainingSteps;
            int interval = 13 + (tailIndex * 3);
            if (remainingSteps <= 2) {
                interval += 5;
            }
            moveInterval = interval;
            return;
        }

        // Outside the tail, progress picks a stepped interval from 1 tick up to 14 ticks as it
        // nears the end.
        double progress = (double) movedSteps / (double) stopPointer;
        if (progress < 0.50d) {
            moveInterval = 1;
        } else if (progress < 0.72d) {
            moveInterval = 2;
        } else if (progress < 0.84d) {
            moveInterval = 3;
        } else if (progress < 0.92d) {
            moveInterval = 4;
        } else if (progress < 0.97d) {
            moveInterval = 6;
        } else if (progress < 0.985d) {
            moveInterval = 10;
        } else if (progress < 0.995d) {
            moveInterval = 12;
        } else {
            moveInterval = 14;
        }
    }

    // Redraw every slot: filler, the marker pair around the target column (flickers once settled), and the reel window.
    private void render(RenderViewContext context) {
        context.fillSlots(GuiAnimationHelper.buildFiller(properties));

        // Once stopped, the markers switch look every 2 ticks of settleTicks, showing the flicker
        // item on ticks 0-1, 4-5 and so on.
        boolean flickerOrange = stopped && ((settleTicks / 2) % 2 == 0);
        ItemStack marker = flickerOrange ? GuiAnimationHelper.buildMarkerFlicker(properties) : GuiAnimationHelper.buildMarkerNormal(properties);
        int markerColumn = TRACK_SLOTS[targetTrackIndex];
        // Slots one row above and one below the target column; for column 13 these are 4 and 22.
        for (int slot : new int[] {markerColumn - 9, markerColumn + 9}) {
            context.setSlot(slot, marker.clone());
        }

        if (reel.isEmpty()) {
            return;
        }
        for (int i = 0; i < TRACK_SLOTS.length; i++) {
            // Clamping keeps the window from indexing past either end of the reel.
            int reelIdx = clamp(pointer + i, 0, reel.size() - 1);
            BaseReward reward = reel.get(reelIdx);
            RItemStack rItem = RItemStack.of(reward.getDisplayItem().build());
            // Name and lore come from the cache; the lore is copied into a new list before it is
            // given to the item.
            RewardDisplayCache.Entry cached = displayCache.get(reward, player, availableRewards, properties);
            new VirtualItem()
                    .withSlot(TRACK_SLOTS[i])
                    .withItem(rItem)
                    .withDisplayName(cached.displayName)
                    .withLore(new ArrayList<>(cached.lore))
                    .render(context);
        }
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void unload() {
        // Cleared first so that the onClose fired by closeInventory below neither reopens the view
        // nor skips ahead.
        allowReopenOnClose = false;
        // Closes only if this player still views this container.
        if (player != null && player.isOnline() && container != null && container.getViewersContext().containsKey(player.getUniqueId())) {
            player.closeInventory();
        }
        container = null;
        reel.clear();
    }

    private static class CSGOGuiContainer extends AbstractContainer {
        private final SecondPhaseCSGOGuiAnimation animation;

        private CSGOGuiContainer(ServerPlugin plugin, SecondPhaseCSGOGuiAnimation animation) {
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
            // With skip-on-escape set, closing ends the spin at once with the win chord and moves
            // to the next phase.
            if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
                    animation.allowReopenOnClose = false;
                    animation.playWinSound();
                    animation.nextPhase();
                    return;
                }
                // Reopen to enforce close-blocking behavior.
                plugin.getScheduler().runSync(context.getViewer(), () -> {
                    // Rechecked inside the scheduled task because unload may have cleared the flag
                    // before it runs.
                    if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                        this.open(context.getViewer());
                    }
                });
            }
        }
    }
}
