/*
 * Runs a crate-opening phase inside a 3-row chest GUI. load picks the winner (the first reward
 * from handler.generateRewards, or else a random available one), seeds the per-slot colors and a
 * random start index, and then opens the container. Each tick advances counters, while the center
 * slot cycles through the available rewards at an interval that grows over time. After
 * WINNER_REVEAL_TICK, the next frame advance reveals the winner, which is held for
 * RESULT_HOLD_TICKS before nextPhase. The inner container draws through render, which reads this
 * shared tick state, and it reacts to a close while allowReopenOnClose is set.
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

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.inventory.ItemStack;

/**
 * <p>
 * Phase: GUI shuffle with reward selection, colored traveling background, marker panes, win effects.
 */
public class SecondPhaseFlashCycleGuiAnimation extends PhaseRunnerImpl {

    /**
     * This is the center of the 27-slot grid (row 1, column 4 counting from zero: 9 * 1 + 4 = 13).
     * It shows the cycling rewards and then the winner.
     */
    private static final int WINNER_SLOT = 13;
    /**
     * These slots sit directly above and below the winner slot (13 - 9 and 13 + 9). They are drawn
     * as marker panes instead of rainbow panes.
     */
    private static final int[] MARKER_SLOTS = {4, 22};

    private static final int SLOT_COUNT = 27;

    private static final int CHAOS_TICKS = 15;
    private static final int SLOW_TICKS = 55;
    /**
     * Tick 70 is only the earliest tick at which the reveal can happen. The reveal waits for the
     * next frame advance, so it can land up to one frame interval later.
     */
    private static final int WINNER_REVEAL_TICK = CHAOS_TICKS + SLOW_TICKS;
    private static final int RESULT_HOLD_TICKS = 60;

    /**
     * render derives the color step from globalTick, so this value only decides on which ticks
     * tick triggers a redraw for the color shift.
     */
    private static final int COLOR_INTERVAL_TICKS = 4;

    private FlashCycleContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();

    private List<? extends BaseReward> availableRewards;
    private BaseReward winningReward;

    /**
     * Each slot gets a random start index into the palette, so neighbouring panes usually show
     * different colors.
     */
    private int[] colorOffsets;
    /**
     * This holds a single random start index into availableRewards, added to centerFrame when the
     * cycling reward is chosen.
     */
    private int[] centerOffset;

    private int globalTick;
    private int centerFrame;
    /**
     * Counts the ticks since the last center frame advance. A frame advances once this reaches
     * getFrameInterval.
     */
    private int centerFrameGate;
    private int colorTick;

    private boolean winnerRevealed;
    /**
     * Counts the ticks since the reveal. It drives the redraw cadence, the marker flicker, the
     * chime and the hold before nextPhase.
     */
    private int settleTicks;

    /**
     * The container reads and clears this flag as well. While it is true, closing the GUI either
     * reopens it or skips ahead.
     */
    private boolean allowReopenOnClose;

    public SecondPhaseFlashCycleGuiAnimation(OpeningAnimationHandlerImpl openingHandler, AnimationPhaseImpl phase, AnimationProperties properties) {
        super(openingHandler, phase, properties);
    }

    @Override
    public void load() {
        availableRewards = crate.getAvailableRewards(player);
        // With no rewards, the phase is skipped before any state is set up or any GUI is created,
        // and the container field is left unset.
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        // The first generated reward is the winner. The random fallback only applies when the
        // handler generates nothing.
        winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) {
            winningReward = MathUtil.random(availableRewards);
        }

        colorOffsets = new int[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            colorOffsets[i] = ThreadLocalRandom.current().nextInt(GuiAnimationHelper.RAINBOW_PALETTE.length);
        }

        centerOffset = new int[]{ThreadLocalRandom.current().nextInt(availableRewards.size())};
        globalTick = 0;
        centerFrame = 0;
        centerFrameGate = 0;
        colorTick = 0;
        winnerRevealed = false;
        settleTicks = 0;
        allowReopenOnClose = true;

        // The container is created only after every array and counter is set, because render reads
        // them whenever the view is drawn.
        container = new FlashCycleContainer(handler.getPlugin(), this);
        container.open(player);

        playSound(animationLocation, "BLOCK_ENDER_CHEST_OPEN", 0.4f, 1.2f);
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_BELL", 0.3f, 1.8f);
    }

    @Override
    public void tick() {
        // If load skipped ahead or unload already ran, there is no GUI to drive, so the phase just
        // moves on.
        if (container == null) {
            nextPhase();
            return;
        }

        globalTick++;

        colorTick++;
        // colorTick counts up to 4 and wraps, so colorsShifted is true on ticks 4, 8, 12 and so
        // on, in step with globalTick / 4 in render.
        boolean colorsShifted = colorTick >= COLOR_INTERVAL_TICKS;
        if (colorsShifted) {
            colorTick = 0;
        }

        // After the reveal, the cycling stops. The view redraws on color shifts and on every third
        // settle tick, a chime plays on color-shift ticks where settleTicks is a multiple of 8,
        // and the phase ends after 60 settle ticks.
        if (winnerRevealed) {
            settleTicks++;

            if (colorsShifted || settleTicks % 3 == 0) {
                container.updateView(player);
            }

            if (colorsShifted && settleTicks % 8 == 0) {
                playSound(animationLocation, "BLOCK_NOTE_BLOCK_CHIME", 0.25f, 1.4f + ThreadLocalRandom.current().nextFloat() * 0.4f);
            }

            if (settleTicks >= RESULT_HOLD_TICKS) {
                nextPhase();
            }
            return;
        }

        boolean frameAdvanced = false;
        centerFrameGate++;

        if (centerFrameGate >= getFrameInterval()) {
            centerFrameGate = 0;
            centerFrame++;
            frameAdvanced = true;
        }

        // The reveal happens only on a frame advance, so the winner replaces the cycling reward at
        // a frame boundary. This path skips the click sound.
        if (frameAdvanced && globalTick >= WINNER_REVEAL_TICK) {
            winnerRevealed = true;
            container.updateView(player);
            playWinSound();
            return;
        }

        if (frameAdvanced) {
            // The pitch rises with time. For example, tick 10 gives 1.2 and tick 70 gives 1.8.
            playSound(animationLocation, "UI_BUTTON_CLICK", 0.1f, 1.1f + 0.01f * globalTick);
        }

        if (frameAdvanced || colorsShifted) {
            container.updateView(player);
        }
    }

    /**
     * The interval is 1 tick for the first 15 ticks, then steps through 2, 3, 5, 7, 9 and 12 as
     * slowProgress grows, and is 20 from tick 59 (slowProgress 44) on. For example, tick 20 gives
     * slowProgress 5 and an interval of 3. It is re-read on every tick, so a longer interval also
     * applies to a gate that is already counting.
     */
    private int getFrameInterval() {
        if (globalTick < CHAOS_TICKS) return 1;
        int slowProgress = globalTick - CHAOS_TICKS;
        if (slowProgress < 4) return 2;
        if (slowProgress < 8) return 3;
        if (slowProgress < 14) return 5;
        if (slowProgress < 22) return 7;
        if (slowProgress < 32) return 9;
        if (slowProgress < 44) return 12;
        return 20;
    }

    private void playWinSound() {
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_HARP", 0.4f, 1.8f);
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_BELL", 0.45f, 1.6f);
        playSound(animationLocation, "ENTITY_PLAYER_LEVELUP", 0.5f, 1.5f);
    }

    private void render(RenderViewContext context) {
        // For example, globalTick 9 gives color step 2, so a slot with offset 5 uses palette entry
        // (2 + 5) modulo the palette length.
        int colorStep = globalTick / COLOR_INTERVAL_TICKS;

        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // The winner and marker slots are skipped here because they are filled further below.
            if (slot == WINNER_SLOT || isMarkerSlot(slot)) continue;

            int colorIndex = (colorStep + colorOffsets[slot]) % GuiAnimationHelper.RAINBOW_PALETTE.length;
            context.setSlot(slot, GuiAnimationHelper.buildRainbowPane(GuiAnimationHelper.RAINBOW_PALETTE[colorIndex]));
        }

        if (winnerRevealed) {
            renderReward(context, WINNER_SLOT, winningReward);
        } else {
            // For example, centerFrame 7 with offset 3 and 5 rewards shows index (7 + 3) % 5 = 0.
            int idx = (centerFrame + centerOffset[0]) % availableRewards.size();
            renderReward(context, WINNER_SLOT, availableRewards.get(idx));
        }

        // The flicker alternates every 2 settle ticks: settleTicks 0-1 flicker, 2-3 are normal,
        // and so on. Before the reveal, the markers stay normal.
        boolean flicker = winnerRevealed && (settleTicks / 2) % 2 == 0;
        ItemStack marker = flicker
            ? GuiAnimationHelper.buildMarkerFlicker(properties)
            : GuiAnimationHelper.buildMarkerNormal(properties);
        for (int slot : MARKER_SLOTS) {
            // Each marker slot gets its own copy, so the two slots never share one ItemStack
            // instance.
            context.setSlot(slot, marker.clone());
        }
    }

    private boolean isMarkerSlot(int slot) {
        for (int marker : MARKER_SLOTS) {
            if (marker == slot) return true;
        }
        return false;
    }

    private void renderReward(RenderViewContext context, int slot, BaseReward reward) {
        // The display item comes from displayCache, which is given the player, the full reward
        // list and the properties.
        context.setSlot(slot, displayCache.get(reward, player, availableRewards, properties).item);
    }

    @Override
    public void unload() {
        // The flag is cleared before closing, so the resulting onClose neither reopens the GUI nor
        // advances the phase.
        allowReopenOnClose = false;
        // The inventory is closed only if the player is online and is still registered as a viewer
        // of this container.
        if (player != null && player.isOnline() && container != null && container.getViewersContext().containsKey(player.getUniqueId())) {
            player.closeInventory();
        }
        container = null;
    }

    /**
     * <p>
     * GUI container (3 rows, no buttons).
     */
    private static class FlashCycleContainer extends AbstractContainer {

        private final SecondPhaseFlashCycleGuiAnimation animation;

        private FlashCycleContainer(ServerPlugin plugin, SecondPhaseFlashCycleGuiAnimation animation) {
            super(plugin);
            this.animation = animation;
        }

        @Override
        public void onInitialize(ContainerView view) {
        }

        @Override
        public void onOpen(OpenViewContext context) {
            // The title is taken from the animation properties, and the type is fixed to a 9x3
            // chest.
            context.setContainerTitle(Translations.r(GuiAnimationHelper.getTitle(animation.properties)));
            context.setContainerType(ContainerType.CONTAINER_9X3);
        }

        @Override
        public void onRender(RenderViewContext context) {
            animation.render(context);
        }

        @Override
        public void onClose(CloseViewContext context) {
            // When the crate type skips on escape, the flag is cleared, the win sound plays and
            // the phase advances. Otherwise, the GUI is reopened in a scheduled sync task. That
            // task rechecks the flag and the online status, because unload may run before it does.
            if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
                    animation.allowReopenOnClose = false;
                    animation.playWinSound();
                    animation.nextPhase();
                    return;
                }
                plugin.getScheduler().runSync(context.getViewer(), () -> {
                    if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                        open(context.getViewer());
                    }
                });
            }
        }
    }
}
