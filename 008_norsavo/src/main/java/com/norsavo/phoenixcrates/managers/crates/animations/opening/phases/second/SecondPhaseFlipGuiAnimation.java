/*
 * Runs a timed 27-slot chest animation. It first shows a random reward in each slot, one slot at a
 * time, then hides every slot except the winner's, then holds the result on screen. load picks the
 * winner and its slot and opens the FlipContainer. Each call to tick waits out actionInterval and
 * then moves the Phase on, from REVEALING to VANISHING to FINISHED. The container draws by calling
 * back into render, which reads the shared revealedRewards and visibleSlots maps. Its close
 * handler either ends the phase or reopens the view.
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
import com.norsavo.phoenixcrates.managers.crates.animations.OpeningAnimationHandlerImpl;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.GuiAnimationHelper;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.utility.RewardDisplayCache;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.registries.animation.PhaseRunnerImpl;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.inventory.ItemStack;

public class SecondPhaseFlipGuiAnimation extends PhaseRunnerImpl {
    /**
     * Matches the 9x3 container type set in onOpen, so slot indexes 0 to 26 cover the whole view.
     */
    private static final int TOTAL_SLOTS = 27;
    /**
     * Ticks the finished view stays open before nextPhase. With one update every 3 ticks, that
     * gives 18 refreshes of the flickering marker.
     */
    private static final int RESULT_HOLD_TICKS = 55;

    private FlipContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();
    private List<? extends BaseReward> availableRewards;
    private BaseReward winningReward;
    private int winnerSlot;
    private List<Integer> revealOrder;
    private List<Integer> vanishOrder;
    /**
     * Holds the reward drawn for each revealed slot. Entries are never removed, so a vanished slot
     * keeps its reward and only visibleSlots hides it.
     */
    private Map<Integer, BaseReward> revealedRewards;
    /**
     * Set to true when a slot is revealed and back to false when it vanishes. render draws only
     * the true entries.
     */
    private Map<Integer, Boolean> visibleSlots;
    private int currentRevealIndex;
    private int currentVanishIndex;
    /**
     * Counts ticks since the last action. An action runs once it reaches actionInterval, so
     * interval 1 acts every tick and interval 4 acts every fourth tick.
     */
    private int tickGate;
    private int actionInterval;
    private int settleTicks;
    private Phase phase;
    /**
     * Cleared by unload and by the skip path in onClose, so that a later close does not schedule a
     * reopen.
     */
    private boolean allowReopenOnClose;

    public SecondPhaseFlipGuiAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        // With no rewards there is nothing to show, so the phase is skipped before any container
        // opens. tick then also sees a null container.
        availableRewards = crate.getAvailableRewards(player);
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        // The first generated reward is shown as the winner. A random available reward is used
        // only when generation yields nothing.
        winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) {
            winningReward = MathUtil.random(availableRewards);
        }

        winnerSlot = ThreadLocalRandom.current().nextInt(TOTAL_SLOTS);

        // Reveal phase order: all non-winner slots shuffled, winner's revealed last
        revealOrder = new ArrayList<>();
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            if (i != winnerSlot) revealOrder.add(i);
        }
        Collections.shuffle(revealOrder);
        // Appending the winner after the shuffle makes it the 27th and last slot revealed.
        revealOrder.add(winnerSlot);

        revealedRewards = new HashMap<>();
        visibleSlots = new HashMap<>();
        currentRevealIndex = 0;
        currentVanishIndex = 0;
        tickGate = 0;
        actionInterval = 1;
        settleTicks = 0;
        phase = Phase.REVEALING;
        allowReopenOnClose = true;

        container = new FlipContainer(handler.getPlugin(), this);
        container.open(player);
        playSound(animationLocation, "UI_BUTTON_CLICK", 0.4f, 0.8f);
    }

    @Override
    public void tick() {
        // Catches both a load that returned before opening the container and a container cleared
        // by unload.
        if (container == null) {
            nextPhase();
            return;
        }

        if (phase == Phase.FINISHED) {
            settleTicks++;
            // Refreshing every third tick lets render pick up the marker flicker, which is driven
            // by settleTicks.
            if (settleTicks % 3 == 0) {
                container.updateView(player);
            }
            if (settleTicks >= RESULT_HOLD_TICKS) {
                nextPhase();
            }
            return;
        }

        tickGate++;
        if (tickGate < actionInterval) {
            return;
        }
        // The gate restarts at zero after each action, so the next action waits a full
        // actionInterval.
        tickGate = 0;

        if (phase == Phase.REVEALING) {
            tickReveal();
        } else if (phase == Phase.VANISHING) {
            tickVanish();
        }
    }

    private void tickReveal() {
        // The call that comes after the 27th reveal only switches to vanishing. It spends one
        // action without updating the view.
        if (currentRevealIndex >= revealOrder.size()) {
            startVanishPhase();
            return;
        }

        int slot = revealOrder.get(currentRevealIndex);
        // Non-winner slots draw independently, so the same reward can appear in several slots,
        // including the winner's.
        BaseReward reward = slot == winnerSlot
                ? winningReward
                : MathUtil.random(availableRewards);

        revealedRewards.put(slot, reward);
        visibleSlots.put(slot, true);
        currentRevealIndex++;

        // Runs after the index has moved on, so the interval depends on how many slots are still
        // unrevealed.
        updateRevealInterval();
        container.updateView(player);
        playSound(animationLocation, "UI_BUTTON_CLICK", 0.15f, 1.1f);
    }

    private void startVanishPhase() {
        phase = Phase.VANISHING;
        currentVanishIndex = 0;
        actionInterval = 1;

        vanishOrder = new ArrayList<>();
        // The winner slot is left out, so its reward is the only one still visible when vanishing
        // ends.
        for (int i = 0; i < TOTAL_SLOTS; i++) {
            if (i != winnerSlot) vanishOrder.add(i);
        }
        Collections.shuffle(vanishOrder);
    }

    private void playWinSound() {
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_HARP", 0.5f, 1.76f);
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_HARP", 0.5f, 2.0f);
        playSound(animationLocation, "ENTITY_PLAYER_LEVELUP", 0.5f, 1.4f);

    }

    private void tickVanish() {
        // Reached one action after the last slot vanishes. That action waits 15 ticks, because the
        // last vanish left 0 remaining.
        if (currentVanishIndex >= vanishOrder.size()) {
            phase = Phase.FINISHED;
            container.updateView(player);
            playWinSound();
            return;
        }

        int slot = vanishOrder.get(currentVanishIndex);
        visibleSlots.put(slot, false);
        currentVanishIndex++;

        updateVanishInterval();
        container.updateView(player);

        int remaining = vanishOrder.size() - currentVanishIndex;
        if (remaining <= 3) {
            // Pitch rises near the end: 3 remaining gives 0.9, 2 gives 1.05, 1 gives 1.2 and 0
            // gives 1.35.
            float pitch = 0.9f + (3 - remaining) * 0.15f;
            playSound(animationLocation, "BLOCK_NOTE_BLOCK_BASS", 0.35f, pitch);
        } else {
            playSound(animationLocation, "UI_BUTTON_CLICK", 0.1f, 0.7f);
        }
    }

    /**
     * Sets the wait after each reveal. It is 1 tick for the first 8 reveals (more than 18 left), 2
     * ticks while 11 to 18 are left, and 1 tick for the last 11.
     */
    private void updateRevealInterval() {
        int remaining = revealOrder.size() - currentRevealIndex;
        if (remaining > 18) {
            actionInterval = 1;
        } else if (remaining > 10) {
            actionInterval = 2;
        } else {
            actionInterval = 1;
        }
    }

    /**
     * Slows vanishing as fewer slots remain. The wait is 1 tick above 10 left, 2 ticks for 7 to
     * 10, 4 for 4 to 6, 9 for 2 or 3, and 15 for 1 or none.
     */
    private void updateVanishInterval() {
        int remaining = vanishOrder.size() - currentVanishIndex;
        if (remaining > 10) {
            actionInterval = 1;
        } else if (remaining > 6) {
            actionInterval = 2;
        } else if (remaining > 3) {
            actionInterval = 4;
        } else if (remaining > 1) {
            actionInterval = 9;
        } else {
            actionInterval = 15;
        }
    }

    private void render(RenderViewContext context) {
        if (phase == Phase.FINISHED) {
            // Alternates every 4 settle ticks: 0 to 3 show the normal marker, 4 to 7 the flicker
            // marker, and so on.
            ItemStack highlight = (settleTicks / 4) % 2 == 0
                    ? GuiAnimationHelper.buildMarkerNormal(properties)
                    : GuiAnimationHelper.buildMarkerFlicker(properties);
            // Every slot is filled with the marker first, then the winner's slot is drawn over it.
            context.fillSlots(highlight);
            renderReward(context, winnerSlot, winningReward);
            return;
        }

        context.fillSlots(GuiAnimationHelper.buildMaterial(properties, "filler", "LIGHT_GRAY_STAINED_GLASS_PANE"));

        // Slots set to false are skipped, which lets vanished slots fall back to the filler.
        for (Map.Entry<Integer, Boolean> entry : visibleSlots.entrySet()) {
            if (entry.getValue()) {
                BaseReward reward = revealedRewards.get(entry.getKey());
                if (reward != null) {
                    renderReward(context, entry.getKey(), reward);
                }
            }
        }
    }

    private void renderReward(RenderViewContext context, int slot, BaseReward reward) {
        // A fresh item is built from the display item on every render. The name and lore come from
        // the per-reward cache, and the lore is passed as a copy of the cached list.
        RItemStack rItem = RItemStack.of(reward.getDisplayItem().build());
        RewardDisplayCache.Entry cached = displayCache.get(reward, player, availableRewards, properties);
        new VirtualItem()
                .withSlot(slot)
                .withItem(rItem)
                .withDisplayName(cached.displayName)
                .withLore(new ArrayList<>(cached.lore))
                .render(context);
    }

    @Override
    public void unload() {
        // Cleared before closing, so that onClose, if this close reaches it, returns without
        // reopening or calling nextPhase.
        allowReopenOnClose = false;
        // Closes only while the player is online and still listed as a viewer of this container.
        if (player != null && player.isOnline() && container != null && container.getViewersContext().containsKey(player.getUniqueId())) {
            player.closeInventory();
        }
        // With the container null, any later tick calls nextPhase.
        container = null;
    }

    /**
     * Steps only forward, from REVEALING to VANISHING to FINISHED. FINISHED replaces the gated
     * actions with the settle countdown.
     */
    private enum Phase {
        REVEALING,
        VANISHING,
        FINISHED
    }

    /**
     * Chest view whose contents come from the outer animation's render on every update.
     */
    private static class FlipContainer extends AbstractContainer {
        private final SecondPhaseFlipGuiAnimation animation;

        private FlipContainer(ServerPlugin plugin, SecondPhaseFlipGuiAnimation animation) {
            super(plugin);
            this.animation = animation;
        }

        @Override
        public void onInitialize(ContainerView view) {}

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
            // Does nothing once reopening is disabled or the viewer has left.
            if (!animation.allowReopenOnClose || !context.getViewer().isOnline()) return;

            // With skip-on-esc, closing ends the phase instead of reopening the view
            if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
                // Clearing the flag first stops any later close from reopening the view.
                animation.allowReopenOnClose = false;
                animation.playWinSound();
                animation.nextPhase();
                return;
            }

            // Schedules the reopen for this viewer and checks the flag and online state again when
            // it runs, because unload or a skip can happen in between.
            plugin.getScheduler().runSync(context.getViewer(), () -> {
                if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                    open(context.getViewer());
                }
            });
        }
    }
}
