/*
 * Runs a GUI step of a crate opening on a layout from RingCarouselGuiAnimationConfiguration. The
 * ring slots show rewards that shift one position per step, while one marker moves along a
 * separate path. load picks how many steps the spin lasts and a winning ring position, then places
 * the won reward in items where that position will show it on the final step. tick advances step,
 * with growing waits during the slow-down, then holds the result and calls nextPhase. Sounds come
 * from the layout as text entries. allowReopenOnClose is shared with the container, so closes skip
 * ahead or reopen the GUI until unload clears it.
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
 * Phase: rewards spin round a ring of slots while a marker runs the other way along a border path
 * (both laid out by {@link RingCarouselGuiAnimationConfiguration}). The ring slows down for a few
 * last steps and stops with the won reward on a winning slot, the marker beside it.
 */
public class SecondPhaseRingCarouselGuiAnimation extends PhaseRunnerImpl {

    private RingCarouselContainer container;
    private final RewardDisplayCache displayCache = new RewardDisplayCache();
    /**
     * Sanitized in load before any value is read. render and the container's onOpen read it as
     * well.
     */
    private final RingCarouselGuiAnimationConfiguration layout = new RingCarouselGuiAnimationConfiguration();

    private List<? extends BaseReward> availableRewards;
    /** The rewards round the ring; at step t, ring position p shows items[(p + t) % size]. */
    private final List<BaseReward> items = new ArrayList<>();
    /**
     * Steps until the spin stops: the layout's spin steps plus a random slow-down count.
     */
    private int totalSteps;
    /**
     * Index on the marker path where the marker stands once step equals totalSteps.
     */
    private int finalMarker;

    /**
     * Steps taken so far. Each step shifts the reward shown at every ring position by one item.
     */
    private int step;
    private int gate;
    private boolean stopped;
    private int settleTicks;
    private boolean allowReopenOnClose;

    public SecondPhaseRingCarouselGuiAnimation(OpeningAnimationHandlerImpl openingHandler, AnimationPhaseImpl phase, AnimationProperties properties) {
        super(openingHandler, phase, properties);
    }

    @Override
    public void load() {
        availableRewards = crate.getAvailableRewards(player);
        if (availableRewards == null || availableRewards.isEmpty()) {
            nextPhase();
            return;
        }
        // Runs before any size or index below is read from the layout.
        layout.sanitize();
        BaseReward winningReward = Iterables.getFirst(handler.generateRewards(), null);
        if (winningReward == null) winningReward = MathUtil.random(availableRewards);

        int size = layout.getRingSlots().size();
        // nextInt excludes its upper bound, so the + 1 makes the slow-down count range over min to
        // max inclusive.
        totalSteps = layout.getSpinSteps()
                + ThreadLocalRandom.current().nextInt(layout.getSlowDownStepsMin(), layout.getSlowDownStepsMax() + 1);
        int target = layout.getWinningRingIndexes().get(ThreadLocalRandom.current().nextInt(layout.getWinningRingIndexes().size()));
        // For example, with 12 ring slots, target 3 and totalSteps 40, winnerIndex is (3 + 40) mod
        // 12 = 7. On step 40, position 3 then shows items[(3 + 40) mod 12], which is that same
        // entry.
        int winnerIndex = Math.floorMod(target + totalSteps, size);
        // items holds one entry per ring position. Only the winnerIndex entry is fixed; the rest
        // are random and may repeat the winner.
        for (int i = 0; i < size; i++)
            items.add(i == winnerIndex ? winningReward : MathUtil.random(availableRewards));
        // The marker's final path index is looked up by ring position, so it ends on the path slot
        // the layout pairs with the chosen target.
        finalMarker = layout.getMarkerIndexForRing().get(target);

        allowReopenOnClose = true;
        container = new RingCarouselContainer(handler.getPlugin(), this);
        container.open(player);
        playSounds(layout.getStartSounds());
    }

    @Override
    public void tick() {
        if (container == null) {
            nextPhase();
            return;
        }
        if (stopped) {
            settleTicks++;
            if (settleTicks % 3 == 0) container.updateView(player);
            // The hold length comes from the layout, unlike the fixed holds of the other GUI
            // phases.
            if (settleTicks >= layout.getResultHoldTicks()) nextPhase();
            return;
        }
        // One step a tick while spinning; each slow-down step waits a little longer than the last.
        int slowStep = step - layout.getSpinSteps();
        // Spin steps wait 1 tick each, and slow-down step k (counting from 0) waits 3 + 3k ticks.
        // Three slow-down steps thus take 3 + 6 + 9 = 18 ticks.
        if (++gate < (slowStep < 0 ? 1 : 3 + 3 * slowStep)) return;
        gate = 0;
        step++;
        // The last step plays the win sounds instead of the tick sounds.
        if (step >= totalSteps) {
            stopped = true;
            playSounds(layout.getWinSounds());
        } else {
            playSounds(layout.getTickSounds());
        }
        container.updateView(player);
    }

    /**
     * Plays "SOUND;volume;pitch" entries; volume and pitch default to 1.
     */
    private void playSounds(List<String> sounds) {
        for (String entry : sounds) {
            // Spaces are stripped before splitting, so "UI_BUTTON_CLICK; 0.5" gives volume 0.5 and
            // pitch 1.
            String[] parts = entry.replace(" ", "").split(";");
            try {
                playSound(animationLocation, parts[0], parts.length > 1 ? Float.parseFloat(parts[1]) : 1f,
                        parts.length > 2 ? Float.parseFloat(parts[2]) : 1f);
            } catch (NumberFormatException invalid) {
                playSound(animationLocation, parts[0], 1f, 1f);
            }
        }
    }

    private void render(RenderViewContext context) {
        // Layers are drawn in order: black, interior grey, corners, ring, then marker. A slot
        // listed in two layers shows the later one.
        for (int slot = 0; slot < layout.getRows() * 9; slot++)
            context.setSlot(slot, GuiAnimationHelper.buildBlackGlass(properties));
        for (int slot : layout.getInteriorSlots())
            context.setSlot(slot, GuiAnimationHelper.buildGrayGlass(properties));
        boolean flicker = stopped && (settleTicks / 2) % 2 == 0;
        for (int slot : layout.getCornerSlots())
            context.setSlot(slot, flicker ? GuiAnimationHelper.buildMarkerFlicker(properties) : GuiAnimationHelper.buildWhiteGlass(properties));

        List<Integer> ring = layout.getRingSlots();
        for (int position = 0; position < ring.size(); position++) {
            // floorMod keeps the index in range for any step. As step grows, each item moves to
            // the next lower ring position.
            BaseReward reward = items.get(Math.floorMod(position + step, items.size()));
            context.setSlot(ring.get(position), displayCache.get(reward, player, availableRewards, properties).item);
        }

        List<Integer> path = layout.getMarkerPathSlots();
        if (!path.isEmpty()) {
            // the marker runs the other way and arrives beside the winning slot on the last step
            int marker = Math.floorMod(finalMarker + (totalSteps - step), path.size());
            context.setSlot(path.get(marker), flicker ? GuiAnimationHelper.buildMarkerFlicker(properties) : GuiAnimationHelper.buildMarkerNormal(properties));
        }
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

    private static class RingCarouselContainer extends AbstractContainer {

        private final SecondPhaseRingCarouselGuiAnimation animation;

        private RingCarouselContainer(ServerPlugin plugin, SecondPhaseRingCarouselGuiAnimation animation) {
            super(plugin);
            this.animation = animation;
        }

        @Override
        public void onInitialize(ContainerView view) {
        }

        @Override
        public void onOpen(OpenViewContext context) {
            context.setContainerTitle(Translations.r(GuiAnimationHelper.getTitle(animation.properties)));
            // Rows are clamped to 1 to 6 to name the container type. For example, 4 rows give
            // CONTAINER_9X4, and 8 rows give CONTAINER_9X6.
            context.setContainerType(ContainerType.valueOf("CONTAINER_9X" + MathUtil.clamp(animation.layout.getRows(), 1, 6)));
        }

        @Override
        public void onRender(RenderViewContext context) {
            animation.render(context);
        }

        @Override
        public void onClose(CloseViewContext context) {
            // Closing either skips to the result (skip on Esc) or reopens the GUI next tick.
            if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                // Skipping plays the layout's win sounds. The flag is cleared before nextPhase, so
                // a later close neither skips again nor reopens.
                if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
                    animation.allowReopenOnClose = false;
                    animation.playSounds(animation.layout.getWinSounds());
                    animation.nextPhase();
                    return;
                }
                plugin.getScheduler().runSync(context.getViewer(), () -> {
                    // Checked again when the task runs, because unload or a skip may have cleared
                    // the flag, or the player may have left, in between.
                    if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
                        open(context.getViewer());
                    }
                });
            }
        }
    }
}
