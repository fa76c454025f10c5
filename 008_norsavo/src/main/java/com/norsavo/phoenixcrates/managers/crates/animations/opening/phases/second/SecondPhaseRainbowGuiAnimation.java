/*
 * Runs a 27-slot chest animation. The middle row cycles through the available rewards while the
 * top and bottom rows scroll rainbow panes. The middle row then locks pair by pair from the
 * outside in, and the winner is finally revealed in the centre. globalTick drives all timing:
 * pairs lock at ticks 28, 38, 48 and 58, the centre's cycling slows from tick 58, and the winner
 * appears at tick 76. The view is then held for 45 more ticks. The RainbowContainer draws by
 * calling back into render, which reads the shared lock arrays, frameCounter and settle state, and
 * its close handler ends the phase or reopens the view.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class SecondPhaseRainbowGuiAnimation extends PhaseRunnerImpl {
    /**
     * Centre of the middle row (slots 9 to 17). LOCK_PAIRS are mirrored around it, so it is the
     * only middle-row slot never locked.
     */
    private static final int WINNER_SLOT = 13;
    private static final int CHAOS_TICKS = 18;
    private static final int PAIR_CYCLE_TICKS = 10;
    private static final int WINNER_SLOW_TICKS = 18;
    /**
     * The last pair locks at tick 58, which leaves 18 ticks of slowing centre cycling before the
     * reveal.
     */
    private static final int WINNER_REVEAL_TICK = CHAOS_TICKS + PAIR_CYCLE_TICKS * 4 + WINNER_SLOW_TICKS; // 76
    private static final int RESULT_HOLD_TICKS = 45;
    private static final int LOCK_FLASH_TICKS = 5;

    /**
     * Pair index p locks at tick 18 + (p + 1) * 10. That runs from the outer pair {9, 17} at tick
     * 28 to {12, 14} at tick 58.
     */
    private static final int[][] LOCK_PAIRS = {{9, 17}, {10, 16}, {11, 15}, {12, 14}};

    private RainbowContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();
    private List<? extends BaseReward> availableRewards;
    private BaseReward winningReward;
    /**
     * Only indexes 9 to 17 are filled, and render reads offsets only for those slots.
     */
    private int[] slotOffsets;
    /**
     * Ticks left in a slot's lock flash. Set to 5 when the slot locks and counted down once per
     * tick.
     */
    private final int[] lockFlashRemaining = new int[27];
    private final Map<Integer, BaseReward> lockedRewards = new HashMap<>();
    private final boolean[] locked = new boolean[27];
    /**
     * Ticks since load, advanced once per tick. It drives every schedule in this class.
     */
    private int globalTick;
    /**
     * Advances once per getFrameInterval ticks and moves every cycling slot to its next reward.
     * frameGate counts the ticks toward each advance.
     */
    private int frameCounter;
    private int frameGate;
    private boolean winnerRevealed;
    private int settleTicks;
    private boolean allowReopenOnClose;

    public SecondPhaseRainbowGuiAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        availableRewards = crate.getAvailableRewards(player);
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) {
            winningReward = MathUtil.random(availableRewards);
        }

        // Per-slot random starting offset for the cycling slots
        int rewardCount = availableRewards.size();
        slotOffsets = new int[27];
        for (int s = 9; s <= 17; s++) {
            // Offsets lie in 0 to rewardCount - 1, so each cycling slot starts at its own random
            // point in the reward list.
            slotOffsets[s] = ThreadLocalRandom.current().nextInt(rewardCount);
        }

        allowReopenOnClose = true;
        container = new RainbowContainer(handler.getPlugin(), this);
        container.open(player);
        playSound(animationLocation, "BLOCK_ENDER_CHEST_OPEN", 0.4f, 0.8f);
    }

    @Override
    public void tick() {
        // Catches both a load that returned before opening the container and a container cleared
        // by unload.
        if (container == null) {
            nextPhase();
            return;
        }

        globalTick++;

        // Decrement lock flash timers
        for (int s = 9; s <= 17; s++) {
            // Runs before the revealed check, so the timers keep counting down during the settle
            // phase too.
            if (lockFlashRemaining[s] > 0) lockFlashRemaining[s]--;
        }

        // Post-reveal settle phase
        if (winnerRevealed) {
            // Refreshes every second tick for the marker flicker. At 45 settle ticks the phase
            // ends, at globalTick 121.
            settleTicks++;
            if (settleTicks % 2 == 0) {
                container.updateView(player);
            }
            if (settleTicks >= RESULT_HOLD_TICKS) {
                nextPhase();
            }
            return;
        }

        // Frame counter for cycling slots
        frameGate++;
        // The interval is read with the current globalTick, so the frame rate drops in steps once
        // slowing starts.
        if (frameGate >= getFrameInterval()) {
            frameGate = 0;
            frameCounter++;
        }

        // Lock pairs at their scheduled times
        for (int pair = 0; pair < LOCK_PAIRS.length; pair++) {
            int lockTick = CHAOS_TICKS + (pair + 1) * PAIR_CYCLE_TICKS;
            // The exact match means each pair locks once. Both slots get the flash timer and a
            // random reward, which need not be the winning one.
            if (globalTick == lockTick) {
                for (int slot : LOCK_PAIRS[pair]) {
                    locked[slot] = true;
                    lockFlashRemaining[slot] = LOCK_FLASH_TICKS;
                    lockedRewards.put(slot, MathUtil.random(availableRewards));
                }
                // Pitch climbs by 0.22 per pair: 0.55, 0.77, 0.99, 1.21. Pairs 2 and 3 also add a
                // hat at 2.0 and 2.25.
                float pitch = 0.55f + pair * 0.22f;
                playSound(animationLocation, "BLOCK_NOTE_BLOCK_PLING", 0.65f, pitch);
                if (pair >= 2) {
                    playSound(animationLocation, "BLOCK_NOTE_BLOCK_HAT", 0.3f, 1.5f + pair * 0.25f);
                }
            }
        }

        // Build-up ticks before slowdown
        int winnerSlowStart = CHAOS_TICKS + 4 * PAIR_CYCLE_TICKS; // 58
        if (globalTick < winnerSlowStart && globalTick % 3 == 0) {
            playSound(animationLocation, "UI_BUTTON_CLICK", 0.04f, 1.2f);
        }

        // Hat rise sound during winner slowdown (on each frame advance, gradually rising pitch)
        if (globalTick >= winnerSlowStart && globalTick < WINNER_REVEAL_TICK && frameGate == 0) {
            // Pitch grows by 0.05 per tick past 58. For example, tick 64 gives 1.3, and tick 75,
            // the last before the reveal, gives 1.85.
            float pitch = 1.0f + (globalTick - winnerSlowStart) * 0.05f;
            playSound(animationLocation, "BLOCK_NOTE_BLOCK_HAT", 0.35f, Math.min(pitch, 2.0f));
        }

        // Winner reveal
        if (globalTick >= WINNER_REVEAL_TICK) {
            // The return skips the plain update below, because the reveal has already refreshed
            // the view.
            winnerRevealed = true;
            container.updateView(player);
            playWinSound();
            return;
        }

        container.updateView(player);
    }

    private void playWinSound() {
        playSound(animationLocation, "ENTITY_PLAYER_LEVELUP", 0.6f, 1.4f);
        playSound(animationLocation, "BLOCK_NOTE_BLOCK_BELL", 0.7f, 2.0f);
    }

    /**
     * Returns the frame interval in ticks: 1 before tick 58, then 2 for ticks 58 to 62, 4 for 63
     * to 67, 7 for 68 to 71, and 10 from 72 on.
     */
    private int getFrameInterval() {
        int winnerSlowStart = CHAOS_TICKS + 4 * PAIR_CYCLE_TICKS;
        if (globalTick < winnerSlowStart) return 1;
        int slowProgress = globalTick - winnerSlowStart;
        if (slowProgress < 5) return 2;
        if (slowProgress < 10) return 4;
        if (slowProgress < 14) return 7;
        return 10;
    }

    private void render(RenderViewContext context) {
        if (winnerRevealed) {
            // Each slot gets its own clone of the pane.
            ItemStack white = GuiAnimationHelper.buildWhiteGlass(properties);
            for (int col = 0; col < 9; col++) {
                context.setSlot(col, white.clone());
                context.setSlot(col + 18, white.clone());
            }
            // Alternates every 4 settle ticks. The markers sit at slots 4 and 22, directly above
            // and below the winner.
            ItemStack marker = (settleTicks / 4) % 2 == 0
                    ? GuiAnimationHelper.buildMarkerNormal(properties)
                    : GuiAnimationHelper.buildMarkerFlicker(properties);
            context.setSlot(4, marker.clone());
            context.setSlot(22, marker.clone());
        } else {
            // The palette shifts one column every 2 ticks, and the top and bottom rows share the
            // same colour in each column.
            int bgOffset = globalTick / 2;
            for (int col = 0; col < 9; col++) {
                Material color = GuiAnimationHelper.RAINBOW_PALETTE[(bgOffset + col) % GuiAnimationHelper.RAINBOW_PALETTE.length];
                context.setSlot(col, GuiAnimationHelper.buildRainbowPane(color));
                context.setSlot(col + 18, GuiAnimationHelper.buildRainbowPane(color));
            }
        }

        // The pairs cover every middle-row slot except 13, so after the last lock only the centre
        // keeps cycling until the reveal.
        for (int s = 9; s <= 17; s++) {
            if (s == WINNER_SLOT) {
                renderCenterSlot(context);
            } else if (locked[s]) {
                renderLockedSlot(context, s);
            } else {
                renderCyclingReward(context, s);
            }
        }
    }

    private void renderCenterSlot(RenderViewContext context) {
        if (winnerRevealed) {
            renderReward(context, WINNER_SLOT, winningReward);
        } else {
            renderCyclingReward(context, WINNER_SLOT);
        }
    }

    private void renderLockedSlot(RenderViewContext context, int slot) {
        // The flash starts at 5 on the lock tick. The slot shows white (5), lime (4), white (3),
        // lime (2), white (1), then its locked reward once the count reaches 0.
        if (lockFlashRemaining[slot] > 0) {
            ItemStack flash = (lockFlashRemaining[slot] % 2 == 0)
                    ? GuiAnimationHelper.buildRainbowPane(Material.LIME_STAINED_GLASS_PANE)
                    : GuiAnimationHelper.buildWhiteGlass(properties);
            context.setSlot(slot, flash);
        } else {
            BaseReward reward = lockedRewards.get(slot);
            if (reward != null) {
                renderReward(context, slot, reward);
            }
        }
    }

    private void renderCyclingReward(RenderViewContext context, int slot) {
        // The index is frameCounter plus the slot's offset, wrapped by the list size. With 5
        // rewards, frameCounter 7 and offset 3, the slot shows reward 0. The size is never zero,
        // because load returns on an empty list.
        int idx = (frameCounter + slotOffsets[slot]) % availableRewards.size();
        renderReward(context, slot, availableRewards.get(idx));
    }

    private void renderReward(RenderViewContext context, int slot, BaseReward reward) {
        // A fresh item is built on every render. The name and lore come from the per-reward cache,
        // and the lore is passed as a copy of the cached list.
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
        if (player != null && player.isOnline() && container != null && container.getViewersContext().containsKey(player.getUniqueId())) {
            player.closeInventory();
        }
        // With the container null, any later tick calls nextPhase.
        container = null;
    }

    /**
     * Chest view whose contents come from the outer animation's render on every update.
     */
    private static class RainbowContainer extends AbstractContainer {
        private final SecondPhaseRainbowGuiAnimation animation;

        private RainbowContainer(ServerPlugin plugin, SecondPhaseRainbowGuiAnimation animation) {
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
