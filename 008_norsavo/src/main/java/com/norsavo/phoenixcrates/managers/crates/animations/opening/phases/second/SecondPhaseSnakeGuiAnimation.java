/*
 * Runs a crate-opening GUI phase in which two trails of glass extend along configured slot paths
 * while the winning slot cycles through the available rewards, then pauses and reveals the chosen
 * reward with flickering markers. load() reads the layout, picks the winner, resets all counters
 * and opens a SnakeContainer. Each tick() advances this state and calls updateView, and the
 * container's onRender hands drawing back to render(). The phase and its nested container share
 * fields: the container reads layout and allowReopenOnClose, and unload() clears that flag before
 * closing the inventory.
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
import com.norsavo.phoenixcrates.managers.crates.animations.GuiAnimationFiles;
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.GuiAnimationHelper;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.RewardDisplayCache;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.List;

import org.bukkit.inventory.ItemStack;

public class SecondPhaseSnakeGuiAnimation extends PhaseRunnerImpl {

    /**
     * Loaded in load(); also read by SnakeContainer.onOpen for the title and row count, so it must
     * be set before the container opens.
     */
    private SnakeGuiAnimationConfiguration layout;

    /**
     * States run in order SCANNING, PAUSE, REVEAL; after REVEAL the winnerRevealed flag takes over
     * tick handling.
     */
    private enum Phase { SCANNING, PAUSE, REVEAL }

    private final RewardDisplayCache displayCache = new RewardDisplayCache();
    private SnakeContainer container;
    private List<? extends BaseReward> availableRewards;
    private BaseReward winningReward;

    /**
     * Index of each head within its path; -1 means it has not moved yet.
     */
    private int snake1Pos;
    private int snake2Pos;
    private boolean snake1Done;
    private boolean snake2Done;
    private Phase phase;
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
        layout = GuiAnimationFiles.layout(
                super.phase.getId(),
                SnakeGuiAnimationConfiguration.class);

        // With no rewards the phase ends here and no container is opened.
        this.availableRewards = crate.getAvailableRewards(player);
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        // The winner is the first generated reward, or a random available one if generation yields
        // nothing.
        this.winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) {
            this.winningReward = MathUtil.random(availableRewards);
        }

        this.snake1Pos = -1;
        this.snake2Pos = -1;
        // An empty path counts as finished at once; if both are empty, the first tick switches
        // straight to PAUSE.
        this.snake1Done = layout.getFirstPath().isEmpty();
        this.snake2Done = layout.getSecondPath().isEmpty();
        this.phase = Phase.SCANNING;
        this.frameCounter = 0;
        this.pauseTickCount = 0;
        this.winnerRevealed = false;
        this.settleTicks = 0;
        this.allowReopenOnClose = true;

        this.container = new SnakeContainer(handler.getPlugin(), this);
        this.container.open(player);

        playSounds(layout.getStartSounds());
    }

    @Override
    public void tick() {
        // A null container means load() ended early or unload() already ran.
        if (container == null) {
            nextPhase();
            return;
        }

        // Holds the result for resultHoldTicks, redrawing every second tick; with 40 hold ticks it
        // redraws at 2, 4 … 40 and ends the phase at 40.
        if (winnerRevealed) {
            settleTicks++;
            // updateView(player) re-renders the slots and marker slots (via render());
            // the marker flicker follows settleTicks.
            if ((settleTicks % 2) == 0) {
                container.updateView(player);
            }

            if (settleTicks >= layout.getResultHoldTicks()) {
                nextPhase();
            }
            return;
        }

        // REVEAL lasts one tick: it sets winnerRevealed so every later tick takes the settle
        // branch above.
        if (phase == Phase.REVEAL) {
            winnerRevealed = true;
            container.updateView(player);
            playWinSound();
            return;
        }

        // Counts only SCANNING and PAUSE ticks, so the cycling reward keeps changing during the
        // pause.
        frameCounter++;

        if (phase == Phase.PAUSE) {
            pauseTickCount++;
            container.updateView(player);
            // With pauseTicks of 10, REVEAL is set on the tenth pause tick and shown on the next
            // tick.
            if (pauseTickCount >= layout.getPauseTicks()) {
                phase = Phase.REVEAL;
            }
            return;
        }

        // At each step, extend the trail
        boolean advanceStep = (frameCounter % layout.getTicksPerStep() == 0);
        // With ticksPerStep 3, steps fall on frames 3, 6, 9; a 4-slot path moves its head to 0, 1,
        // 2, 3 and is done on the fourth step.
        if (advanceStep) {
            if (!snake1Done) {
                snake1Pos++;
                if (snake1Pos >= layout.getFirstPath().size() - 1) snake1Done = true;
            }
            if (!snake2Done) {
                snake2Pos++;
                if (snake2Pos >= layout.getSecondPath().size() - 1) snake2Done = true;
            }
            // Step 1 plays sound list 0; playStep clamps indexes past the end to the last list.
            int step = frameCounter / layout.getTicksPerStep();
            playStep(layout.getStepSoundSteps(), step - 1);
        }

        container.updateView(player);

        // When both snakes finish extending, pause then reveal
        if (snake1Done && snake2Done) {
            phase = Phase.PAUSE;
            playSounds(layout.getMeetSounds());
        }
    }

    private void playStep(List<List<String>> steps, int index) {
        if (steps.isEmpty()) return;
        // The index is clamped to 0 … size-1, so a negative index plays the first list.
        playSounds(steps.get(Math.max(0, Math.min(index, steps.size() - 1))));
    }

    private void playWinSound() {
        playSounds(layout.getWinSounds());
    }

    /**
     * Later setSlot calls overwrite earlier ones: white fill first, then trails, heads, the reward
     * and finally the markers.
     */
    private void render(RenderViewContext context) {
        context.fillSlots(GuiAnimationHelper.buildWhiteGlass(properties));

        ItemStack blackGlass = GuiAnimationHelper.buildBlackGlass(properties);
        ItemStack yellowGlass = GuiAnimationHelper.buildYellowGlass(properties);

        List<Integer> firstPath = layout.getFirstPath();
        List<Integer> secondPath = layout.getSecondPath();
        int winnerSlot = layout.getWinningSlot();

        // Render snake 1 trail (dark/black) up to current position
        int trail1End = snake1Done ? snake1Pos : snake1Pos - 1;
        for (int i = 0; i <= trail1End; i++) {
            int slot = firstPath.get(i);
            // The winning slot is never covered, so the reward stays visible.
            if (slot != winnerSlot) context.setSlot(slot, blackGlass.clone());
        }

        // Render snake 2 trail (dark/black) up to current position
        int trail2End = snake2Done ? snake2Pos : snake2Pos - 1;
        for (int i = 0; i <= trail2End; i++) {
            int slot = secondPath.get(i);
            if (slot != winnerSlot) context.setSlot(slot, blackGlass.clone());
        }

        // Render head glass (yellow) - only while scanning
        if (phase == Phase.SCANNING && !snake1Done && snake1Pos >= 0) {
            int headSlot = firstPath.get(snake1Pos);
            if (headSlot != winnerSlot) context.setSlot(headSlot, yellowGlass.clone());
        }
        if (phase == Phase.SCANNING && !snake2Done && snake2Pos >= 0) {
            int headSlot = secondPath.get(snake2Pos);
            if (headSlot != winnerSlot) context.setSlot(headSlot, yellowGlass.clone());
        }

        // Before the reveal, the shown reward cycles by frame; with 5 rewards and frameCounter 7
        // it shows index 2.
        BaseReward displayed = winnerRevealed
                ? winningReward
                : availableRewards.get(frameCounter % availableRewards.size());
        renderReward(context, winnerSlot, displayed);

        if (winnerRevealed) {
            // Markers flicker on the settle timer.
            ItemStack marker = (settleTicks / 4) % 2 == 0
                    ? GuiAnimationHelper.buildMarkerNormal(properties)
                    : GuiAnimationHelper.buildMarkerFlicker(properties);
            for (int slot : layout.getMarkerSlots()) {
                context.setSlot(slot, marker.clone());
            }
        }
    }

    private void renderReward(RenderViewContext context, int slot, BaseReward reward) {
        context.setSlot(slot, displayCache.get(reward, player, availableRewards, properties).item);
    }

    @Override
    public void unload() {
        // Cleared before closeInventory so that onClose does not reopen the view.
        allowReopenOnClose = false;
        if (player != null && player.isOnline() && container != null && container.getViewersContext().containsKey(player.getUniqueId())) {
            player.closeInventory();
        }
        // A null container makes any later tick() call nextPhase() at once.
        container = null;
    }

    /**
     * Container whose drawing is done by the owning phase; while the animation runs, it reopens
     * when the viewer closes it.
     */
    private static class SnakeContainer extends AbstractContainer {
        private final SecondPhaseSnakeGuiAnimation animation;

        private SnakeContainer(ServerPlugin plugin, SecondPhaseSnakeGuiAnimation animation) {
            super(plugin);
            this.animation = animation;
        }

        @Override
        public void onInitialize(ContainerView view) {
        }

        @Override
        public void onOpen(OpenViewContext context) {
            context.setContainerTitle(Translations.r(GuiAnimationHelper.getTitle(animation.properties)));
            // The inventory size comes from the layout's row count.
            context.setContainerType(ContainerType.fromRows(animation.layout.getRows()));
        }

        @Override
        public void onRender(RenderViewContext context) {
            animation.render(context);
        }

        @Override
        public void onClose(CloseViewContext context) {
            // No reopen after unload, after a skip, or for a viewer who went offline.
            if (!animation.allowReopenOnClose || !context.getViewer().isOnline()) {
                return;
            }

            // Escape-skip turns off reopening, plays the win sound and ends the phase early.
            if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
                animation.allowReopenOnClose = false;
                animation.playWinSound();
                animation.nextPhase();
                return;
            }

            // The reopen is scheduled, so the flag and online state are checked again inside the
            // task; unload may have run in between.
            plugin.getScheduler().runSync(context.getViewer(), () -> {
                if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                    open(context.getViewer());
                }
            });
        }
    }
}
