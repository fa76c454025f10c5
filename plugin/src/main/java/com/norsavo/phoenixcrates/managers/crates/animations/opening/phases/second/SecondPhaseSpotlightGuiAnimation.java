/*
 * Runs a GUI step of a crate opening where one column at a time is lit. load fills a nine-reward
 * row and opens a SpotlightContainer whose render callback reads this object's fields. A beam
 * moves one column per move and bounces off the row's ends, waiting longer between moves as the
 * move count grows. After SWEEP_STEPS moves it stops, holds the result for RESULT_HOLD_TICKS and
 * calls nextPhase. load replays the same bounce rule ahead of time, so the won reward is placed in
 * the column where the beam will stop. allowReopenOnClose is shared with the container until
 * unload clears it.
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
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Phase: a 9x3 GUI whose middle row holds nine rewards in the dark. A beam of marker panes sweeps
 * back and forth over the row, lighting the reward under it, slows down and stops on the won
 * reward, which then stays lit while the markers flicker.
 */
public class SecondPhaseSpotlightGuiAnimation extends PhaseRunnerImpl {

    /**
     * First slot of the reward row, which covers slots 9 to 17 of the grid.
     */
    private static final int ROW_START = 9;
    private static final int COLUMNS = 9;
    /** Beam moves before it stops; the stop column gets the won reward. */
    private static final int SWEEP_STEPS = 34;
    private static final int RESULT_HOLD_TICKS = 50;

    private SpotlightContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();

    private List<? extends BaseReward> availableRewards;
    private final List<BaseReward> row = new ArrayList<>();

    private int beamColumn;
    /**
     * +1 moves right and -1 moves left. It flips whenever the next move would leave columns 0 to
     * 8.
     */
    private int direction = 1;
    private int steps;
    private int gate;
    private boolean stopped;
    private int settleTicks;
    private boolean allowReopenOnClose;

    public SecondPhaseSpotlightGuiAnimation(OpeningAnimationHandlerImpl openingHandler, AnimationPhaseImpl phase, AnimationProperties properties) {
        super(openingHandler, phase, properties);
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

        // The beam starts on a random column and bounces between the row's ends; the column it
        // reaches after SWEEP_STEPS moves holds the won reward.
        beamColumn = ThreadLocalRandom.current().nextInt(COLUMNS);
        direction = ThreadLocalRandom.current().nextBoolean() ? 1 : -1;
        int column = beamColumn;
        int dir = direction;
        // Replays tick's bounce exactly. Starting at column 0 and moving right, the beam reaches 8
        // after 8 moves and 0 after 16 and 32, so 34 moves end on column 2.
        for (int i = 0; i < SWEEP_STEPS; i++) {
            if (column + dir < 0 || column + dir >= COLUMNS) dir = -dir;
            column += dir;
        }
        // Only the stop column is fixed to the winner; the other eight are random and may repeat
        // it.
        for (int i = 0; i < COLUMNS; i++)
            row.add(i == column ? winningReward : MathUtil.random(availableRewards));

        allowReopenOnClose = true;
        container = new SpotlightContainer(handler.getPlugin(), this);
        container.open(player);
        playSound(animationLocation, "BLOCK_BEACON_ACTIVATE", 0.4f, 1.6f);
    }

    @Override
    public void tick() {
        if (container == null) {
            nextPhase();
            return;
        }
        if (stopped) {
            settleTicks++;
            // During the hold, a redraw every third tick animates the flicker.
            if (settleTicks % 3 == 0) container.updateView(player);
            if (settleTicks >= RESULT_HOLD_TICKS) nextPhase();
            return;
        }
        // The beam waits longer between moves as it nears its stop: 1 tick at first, up to 8.
        gate++;
        // Integer division keeps the wait at 1 tick for moves 0 to 12 (144 / 150 = 0). It rises to
        // 2 ticks from move 13, 3 from move 18, and 8 at move 33 (1089 / 150 = 7).
        if (gate < 1 + (steps * steps) / 150) return;
        gate = 0;

        // Same bounce rule as load. Any change here must be mirrored there, or the beam stops on a
        // column other than the winner's.
        if (beamColumn + direction < 0 || beamColumn + direction >= COLUMNS) direction = -direction;
        beamColumn += direction;
        steps++;
        // Pitch rises with the move count, from 0.92 at the first move to 1.58 at the last.
        playSound(animationLocation, "UI_BUTTON_CLICK", 0.15f, 0.9f + 0.02f * steps);
        // beamColumn stays on the stop column, so render keeps the winner lit during the hold.
        if (steps >= SWEEP_STEPS) {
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
        // Markers flicker only during the hold; while sweeping they show the normal marker.
        boolean flicker = stopped && (settleTicks / 2) % 2 == 0;
        for (int column = 0; column < COLUMNS; column++) {
            boolean lit = column == beamColumn;
            context.setSlot(column, lit ? marker(flicker) : GuiAnimationHelper.buildBlackGlass(properties));
            context.setSlot(ROW_START + 2 * COLUMNS + column, lit ? marker(flicker) : GuiAnimationHelper.buildBlackGlass(properties));
            // Only the beam column shows its reward; every other row slot shows grey glass, so a
            // reward is seen only while the beam is on it.
            context.setSlot(ROW_START + column, lit
                    ? displayCache.get(row.get(column), player, availableRewards, properties).item
                    : GuiAnimationHelper.buildGrayGlass(properties));
        }
    }

    /**
     * Picks the flickering or normal marker item for both marker slots of the beam column.
     */
    private org.bukkit.inventory.ItemStack marker(boolean flicker) {
        return flicker ? GuiAnimationHelper.buildMarkerFlicker(properties) : GuiAnimationHelper.buildMarkerNormal(properties);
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

    private static class SpotlightContainer extends AbstractContainer {

        private final SecondPhaseSpotlightGuiAnimation animation;

        private SpotlightContainer(ServerPlugin plugin, SecondPhaseSpotlightGuiAnimation animation) {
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
