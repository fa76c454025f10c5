/*
 * Runs a chest-GUI opening phase on a 9x3 view. The top and bottom rows scroll a rainbow of panes
 * while the middle row cycles through the player's available rewards. Outer middle slots then lock
 * in mirrored pairs, and finally the centre settles on the winning reward. load picks the winner
 * and per-slot offsets and opens the container; each tick advances counters, fires lock events and
 * sounds, and asks the container to re-render, which calls back into render. The container and
 * this runner share allowReopenOnClose, which keeps the view open until unload clears it.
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
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.lib.xseries.XSound;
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

import org.bukkit.inventory.ItemStack;

public class SecondPhaseRainbowGuiAnimation extends PhaseRunnerImpl {

    /**
     * Centre of the middle row, slots 9 to 17; after the reveal, slots 4 and 22 above and below it
     * hold the markers.
     */
    private static final int WINNER_SLOT = 13;

    // Tick schedule
    private static final int CHAOS_TICKS = 18;
    private static final int PAIR_CYCLE_TICKS = 10;
    private static final int WINNER_SLOW_TICKS = 18;
    /**
     * 18 + 4 * 10 + 18 = 76 is the tick at which the centre stops and shows the winner.
     */
    private static final int WINNER_REVEAL_TICK = CHAOS_TICKS + 4 * PAIR_CYCLE_TICKS + WINNER_SLOW_TICKS;
    private static final int RESULT_HOLD_TICKS = 45;
    private static final int LOCK_FLASH_TICKS = 5;

    /**
     * Each pair mirrors around slot 13 and they lock from the outside in; pair p locks at tick 18
     * + (p + 1) * 10, so at ticks 28, 38, 48 and 58.
     */
    private static final int[][] LOCK_PAIRS = {{9, 17}, {10, 16}, {11, 15}, {12, 14}};

    private RainbowContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();

    private List<? extends BaseReward> availableRewards;
    private BaseReward winningReward;
    /**
     * Per-slot start index into availableRewards, so neighbouring slots show different rewards
     * while cycling; only indices 9 to 17 are filled.
     */
    private int[] slotOffsets;

    /**
     * Counts down the lime and white blink a slot shows just after it locks; indexed by inventory
     * slot.
     */
    private final int[] lockFlashRemaining = new int[27];

    private final Map<Integer, BaseReward> lockedRewards = new HashMap<>();
    private final boolean[] locked = new boolean[27];
    private int globalTick;
    private int frameCounter;
    /**
     * Ticks since the last frame step; frameCounter advances only when this reaches
     * getFrameInterval(), which is how the cycling slows down.
     */
    private int frameGate;
    private boolean winnerRevealed;
    private int settleTicks;
    /**
     * Read by RainbowContainer.onClose to decide whether closing the view reopens it or skips
     * ahead.
     */
    private boolean allowReopenOnClose;

    public SecondPhaseRainbowGuiAnimation(OpeningAnimationHandlerImpl handler,
                                          AnimationPhaseImpl animation,
                                          AnimationProperties properties) {
        super(handler, animation, properties);
    }

    @Override
    public void load() {
        // With no rewards the phase is skipped; container stays null, so any later tick also just
        // moves on.
        availableRewards = crate.getAvailableRewards(player);
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }

        // Prefers the reward the handler generated so the revealed item matches it; a random
        // available reward is used only when none was generated.
        winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) winningReward = MathUtil.random(availableRewards);

        int rewardCount = availableRewards.size();
        slotOffsets = new int[27];
        for (int s = 9; s <= 17; s++) {
            slotOffsets[s] = ThreadLocalRandom.current().nextInt(rewardCount);
        }

        // Set before opening so that a close during the phase reopens the view.
        allowReopenOnClose = true;
        container = new RainbowContainer(handler.getPlugin(), this);
        container.open(player);

        playSound(animationLocation, XSound.BLOCK_ENDER_CHEST_OPEN, 0.4f, 0.8f);
    }

    @Override
    public void tick() {
        if (container == null) {
            nextPhase();
            return;
        }

        globalTick++;

        // Countdowns drop before new locks are set below, so a slot locked this tick renders all
        // five flash values (5, 4, 3, 2, 1) before showing its reward.
        for (int s = 9; s <= 17; s++) {
            if (lockFlashRemaining[s] > 0) lockFlashRemaining[s]--;
        }

        // After the reveal only the hold timer runs: the view refreshes every second tick for the
        // marker flicker, and the phase ends after 45 ticks.
        if (winnerRevealed) {
            settleTicks++;
            if (settleTicks % 2 == 0) container.updateView(player);
            if (settleTicks >= RESULT_HOLD_TICKS) nextPhase();
            return;
        }

        // Example: at tick 65 the interval is 4, so frameCounter moves once every four ticks
        // instead of every tick.
        frameGate++;
        if (frameGate >= getFrameInterval()) {
            frameGate = 0;
            frameCounter++;
        }

        for (int pair = 0; pair < LOCK_PAIRS.length; pair++) {
            int lockTick = CHAOS_TICKS + (pair + 1) * PAIR_CYCLE_TICKS;
            if (globalTick == lockTick) {
                for (int slot : LOCK_PAIRS[pair]) {
                    locked[slot] = true;
                    lockFlashRemaining[slot] = LOCK_FLASH_TICKS;
                    // The locked reward is drawn at random from all available rewards, independent
                    // of the winner.
                    lockedRewards.put(slot, MathUtil.random(availableRewards));
                }
                float pitch = 0.55f + pair * 0.22f;
                playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_PLING, 0.65f, pitch);
                if (pair >= 2) {
                    playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HAT, 0.30f, 1.5f + pair * 0.25f);
                }
            }
        }

        // Tick 58 is when the last pair locks and the centre begins slowing; before it, a quiet
        // click plays every third tick.
        int winnerSlowStart = CHAOS_TICKS + 4 * PAIR_CYCLE_TICKS;
        if (globalTick < winnerSlowStart && globalTick % 3 == 0) {
            playSound(animationLocation, XSound.UI_BUTTON_CLICK, 0.04f, 1.2f);
        }

        // frameGate is 0 only on ticks where the centre just stepped, so the hat sound marks each
        // visible step; its pitch climbs 0.05 per tick from 1.0, capped at 2.0.
        if (globalTick >= winnerSlowStart && globalTick < WINNER_REVEAL_TICK && frameGate == 0) {
            float pitch = 1.0f + (globalTick - winnerSlowStart) * 0.05f;
            playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_HAT, 0.35f, Math.min(pitch, 2.0f));
        }

        // The reveal tick renders the winner at once and returns, so the plain updateView below
        // does not run as well.
        if (globalTick >= WINNER_REVEAL_TICK) {
            winnerRevealed = true;
            container.updateView(player);
            playWinSound();
            return;
        }

        container.updateView(player);
    }

    private void playWinSound() {
        playSound(animationLocation, XSound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.4f);
        playSound(animationLocation, XSound.BLOCK_NOTE_BLOCK_BELL, 0.7f, 2.0f);
    }

    /**
     * Up to tick 57 every tick steps; from tick 58 the interval grows to 2, 4, 7 and then 10. For
     * example, tick 70 is 12 ticks in and gives 7.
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
            ItemStack white = GuiAnimationHelper.buildWhiteGlass(properties);
            for (int col = 0; col < 9; col++) {
                context.setSlot(col, white.clone());
                context.setSlot(col + 18, white.clone());
            }
            // Alternates the marker every 4 settle ticks: ticks 0 to 3 are normal, 4 to 7 flicker,
            // and so on.
            ItemStack marker = (settleTicks / 4) % 2 == 0
                    ? GuiAnimationHelper.buildMarkerNormal(properties)
                    : GuiAnimationHelper.buildMarkerFlicker(properties);
            context.setSlot(WINNER_SLOT - 9, marker.clone());
            context.setSlot(WINNER_SLOT + 9, marker.clone());
        } else {
            // Shifts the palette by one colour every two ticks; the top and bottom rows use the
            // same colour per column, so they scroll together.
            int bgOffset = globalTick / 2;
            for (int col = 0; col < 9; col++) {
                XMaterial color = GuiAnimationHelper.RAINBOW_PALETTE[
                        (bgOffset + col) % GuiAnimationHelper.RAINBOW_PALETTE.length];
                context.setSlot(col, GuiAnimationHelper.buildRainbowPane(color));
                context.setSlot(col + 18, GuiAnimationHelper.buildRainbowPane(color));
            }
        }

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
        // Odd counts show white glass and even counts lime, so the blink runs white, lime, white,
        // lime, white before the reward appears at 0.
        if (lockFlashRemaining[slot] > 0) {
            ItemStack flash = (lockFlashRemaining[slot] % 2 == 0)
                    ? GuiAnimationHelper.buildRainbowPane(XMaterial.LIME_STAINED_GLASS_PANE)
                    : GuiAnimationHelper.buildWhiteGlass(properties);
            context.setSlot(slot, flash);
        } else {
            BaseReward reward = lockedRewards.get(slot);
            if (reward != null) renderReward(context, slot, reward);
        }
    }

    private void renderCyclingReward(RenderViewContext context, int slot) {
        // Example: with 5 rewards, offset 3 and frameCounter 4, the slot shows reward (4 + 3) % 5
        // = 2.
        int idx = (frameCounter + slotOffsets[slot]) % availableRewards.size();
        renderReward(context, slot, availableRewards.get(idx));
    }

    private void renderReward(RenderViewContext context, int slot, BaseReward reward) {
        RItemStack rItem = RItemStack.of(reward.getDisplayItem().build());
        // Name and lore come from the cache per reward and player; the lore goes to the item as a
        // new list rather than the cached one.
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
        // Cleared first so that the onClose triggered by closeInventory below neither reopens the
        // view nor skips.
        allowReopenOnClose = false;

        // Closes only while this container still lists the player as a viewer, so an inventory
        // opened meanwhile is left alone.
        if (player != null && player.isOnline()
                && container != null
                && container.getViewersContext().containsKey(player.getUniqueId())) {
            player.closeInventory();
        }
        container = null;
    }

    private static class RainbowContainer extends AbstractContainer {

        private final SecondPhaseRainbowGuiAnimation animation;

        private RainbowContainer(ServerPlugin plugin, SecondPhaseRainbowGuiAnimation animation) {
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
            // Does nothing once the phase is unloading or the viewer has left.
            if (!animation.allowReopenOnClose || !context.getViewer().isOnline()) return;

            // With skip-on-Esc enabled, closing jumps straight to the next phase with the win
            // sound and without the reveal.
            if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
                animation.allowReopenOnClose = false;
                animation.playWinSound();
                animation.nextPhase();
                return;
            }

            // Reopening is deferred to the scheduler, and the flag is checked again inside because
            // unload may have run in between.
            plugin.getScheduler().runSync(context.getViewer(), () -> {
                if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                    open(context.getViewer());
                }
            });
        }
    }
}
