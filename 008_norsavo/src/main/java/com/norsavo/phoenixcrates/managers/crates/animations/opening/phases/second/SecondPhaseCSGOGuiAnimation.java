/*
 * Runs a crate-opening phase as a 9x3 inventory reel that scrolls reward icons past a centre
 * marker and stops with the winning reward under it. load picks the winner, builds a 140-entry
 * reel around it and opens CSGOGuiContainer. Each tick either advances the reel on an easing
 * schedule or, once stopped, holds the result before moving on. The container calls back into
 * render for drawing and into the phase's fields when the window is closed. unload clears
 * allowReopenOnClose before closing the inventory, so the close handler does not reopen it.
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
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.inventory.ItemStack;

public class SecondPhaseCSGOGuiAnimation extends PhaseRunnerImpl {
	/**
	 * Seven consecutive slots of the middle row; reel entries pointer..pointer+6 are drawn here,
	 * left to right.
	 */
	private static final int[] TRACK_SLOTS = {10, 11, 12, 13, 14, 15, 16};
	/**
	 * Top and bottom slots of the centre column, framing the middle track slot 13.
	 */
	private static final int[] MARKER_SLOTS = {4, 22};
	/**
	 * Ticks the stopped reel stays on screen before the next phase starts.
	 */
	private static final int RESULT_HOLD_TICKS = 50;

	private static final float[] CASINO_MELODY_INTRO = {0.84f, 0.95f, 1.06f, 0.95f, 0.90f, 0.95f, 1.06f, 0.95f};
	private static final float[] CASINO_MELODY_MID = {0.90f, 1.00f, 1.12f, 1.00f, 0.95f, 1.06f, 1.12f, 1.00f};
	private static final float[] CASINO_MELODY_BUILD = {0.95f, 1.06f, 1.19f, 1.06f, 1.00f, 1.12f, 1.26f, 1.12f};

	private CSGOGuiContainer container;
	private final RewardDisplayCache displayCache = new RewardDisplayCache();
	private List<? extends BaseReward> availableRewards;
	/**
	 * Rewards in scroll order; emptied on unload.
	 */
	private final List<BaseReward> reel = new ArrayList<>();

	private BaseReward winningReward;
	/**
	 * Index of the reel entry shown in the leftmost track slot.
	 */
	private int pointer;
	/**
	 * Pointer value at which the winner sits in the middle track slot.
	 */
	private int stopPointer;

	/**
	 * Counts ticks since the last reel step, compared against moveInterval.
	 */
	private int tickGate;
	private int settleTicks;
	/**
	 * Number of final steps that use the slow tail intervals, chosen per opening.
	 */
	private int randomTailSlowSteps;
	private int melodyTickGate;
	private int melodyStep;
	private int moveInterval;
	private int movedSteps;
	private boolean stopped;
	/**
	 * Set false before any intentional close so CSGOGuiContainer.onClose does not reopen the
	 * window or skip ahead.
	 */
	private boolean allowReopenOnClose;

	public SecondPhaseCSGOGuiAnimation(OpeningAnimationHandlerImpl handler, AnimationPhaseImpl animation, AnimationProperties properties) {
		super(handler, animation, properties);
	}

	@Override
	public void load() {
		// With no rewards to show there is nothing to scroll, so the phase ends at once without
		// opening a window.
		availableRewards = crate.getAvailableRewards(player);
		if (availableRewards == null || availableRewards.isEmpty()) {
			nextPhase();
			return;
		}

		// The generated reward wins when there is one; otherwise a random available reward stands
		// in so the reel still has a stop target.
		winningReward = Iterables.getFirst(handler.generateRewards(), null);
		if (winningReward == null) {
			winningReward = MathUtil.random(availableRewards);
		}

		buildReel();
		pointer = 0;
		tickGate = 0;
		moveInterval = 1;
		movedSteps = 0;
		stopped = false;
		allowReopenOnClose = true;
		settleTicks = 0;
		// nextInt's upper bound is exclusive, so the slow tail covers 2 to 5 steps.
		randomTailSlowSteps = ThreadLocalRandom.current().nextInt(2, 6);
		melodyTickGate = 0;
		melodyStep = 0;

		container = new CSGOGuiContainer(handler.getPlugin(), this);
		container.open(player);

		playSound(animationLocation, "BLOCK_NOTE_BLOCK_HAT", 0.3f, 1.6f);
	}

	private void buildReel() {
		// With 7 track slots, stopPointer is 82 - 3 = 79, putting the winner in the fourth slot
		// (13), between the markers.
		int winnerReelIndex = 82;
		reel.clear();
		reel.addAll(GuiAnimationHelper.buildDedupedReel(availableRewards, 140, winnerReelIndex, winningReward));

		// The max guard keeps stopPointer non-negative if the winner index were smaller than half
		// the track.
		stopPointer = Math.max(0, winnerReelIndex - (TRACK_SLOTS.length / 2));
	}

	@Override
	public void tick() {
		if (container == null) {
			nextPhase();
			return;
		}

		// After stopping, the view is redrawn every third tick so the marker flicker advances, and
		// the phase ends after RESULT_HOLD_TICKS.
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
		if (tickGate < moveInterval) {
			return;
		}
		tickGate = 0;

		// A step happens only while pointer is short of stopPointer; the second check then catches
		// the step that reaches it, so stopping happens on the same tick as the final move.
		if (pointer < stopPointer) {
			pointer++;
			movedSteps++;
			// Called after pointer moves, so the new interval sets how long the reel waits before
			// its next step.
			updateSpeedCurve();
			container.updateView(player);
			playSound(animationLocation, "UI_BUTTON_CLICK", 0.12f, 1.1f);
		}

		if (pointer >= stopPointer) {
			stopped = true;
			container.updateView(player);
			playWinSound();
		}
	}

	private void playWinSound() {
		// Quick celebratory accents to signal the final reward.
		playSound(animationLocation, "BLOCK_NOTE_BLOCK_HARP", 0.36f, 1.76f);
		playSound(animationLocation, "BLOCK_NOTE_BLOCK_HARP", 0.36f, 2.00f);
		playSound(animationLocation, "ENTITY_PLAYER_LEVELUP", 0.45f, 1.60f);
	}

	private void tickMelody() {
		// A zero stopPointer would divide by zero in the progress calculation.
		if (stopPointer <= 0) {
			return;
		}

		double progress = Math.max(0.0, Math.min(1.0, (double) movedSteps / (double) stopPointer));
		int beatTicks;
		// The beat lengthens from every 2 ticks to every 4 as the reel nears its stop.
		if (progress < 0.60) {
			beatTicks = 2;
		} else if (progress < 0.90) {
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

	private void playProgressMelody() {
		if (stopPointer <= 0) {
			return;
		}

		double progress = Math.max(0.0, Math.min(1.0, (double) movedSteps / (double) stopPointer));
		float[] notes;
		float volume;

		if (progress < 0.45) {
			notes = CASINO_MELODY_INTRO;
			volume = 0.14f;
		} else if (progress < 0.82) {
			notes = CASINO_MELODY_MID;
			volume = 0.16f;
		} else {
			notes = CASINO_MELODY_BUILD;
			volume = 0.18f;
		}

		int noteIndex = melodyStep % notes.length;
		float pitch = notes[noteIndex];
		melodyStep++;
	}

	private void updateSpeedCurve() {
		if (stopPointer <= 0) {
			moveInterval = 1;
			return;
		}

		// Worked example with randomTailSlowSteps 4: remaining 4 gives 13 ticks, remaining 3 gives
		// 16, remaining 2 gives 19 + 5 = 24, remaining 1 gives 27 + 5 = 32.
		int remainingSteps = stopPointer - pointer;
		if (remainingSteps <= randomTailSlowSteps) {
			int tailIndex = randomTailSlowSteps - remainingSteps;
			int interval = 13 + (tailIndex * 3);
			if (remainingSteps <= 2) {
				interval += 5;
			}
			moveInterval = interval;
			return;
		}

		// Before the tail, the interval grows with the share of steps already taken; with
		// stopPointer 79 and 40 steps moved, progress is about 0.51, so the reel moves every 2
		// ticks.
		double progress = (double) movedSteps / (double) stopPointer;
		if (progress < 0.50) {
			moveInterval = 1;
		} else if (progress < 0.72) {
			moveInterval = 2;
		} else if (progress < 0.84) {
			moveInterval = 3;
		} else if (progress < 0.92) {
			moveInterval = 4;
		} else if (progress < 0.97) {
			moveInterval = 6;
		} else if (progress < 0.985) {
			moveInterval = 10;
		} else if (progress < 0.995) {
			moveInterval = 12;
		} else {
			moveInterval = 14;
		}
	}

	private void render(RenderViewContext context) {
		context.fillSlots(GuiAnimationHelper.buildFiller(properties));

		// While stopped, the marker alternates style every 2 settle ticks, e.g. settle ticks 0-1
		// flicker, 2-3 normal.
		boolean flickerOrange = stopped && ((settleTicks / 2) % 2 == 0);
		ItemStack marker = flickerOrange
			? GuiAnimationHelper.buildMarkerFlicker(properties)
			: GuiAnimationHelper.buildMarkerNormal(properties);

		for (int slot : MARKER_SLOTS) {
			// Each marker slot gets its own clone, so the two slots do not share one ItemStack.
			context.setSlot(slot, marker.clone());
		}

		if (reel.isEmpty()) {
			return;
		}

		for (int i = 0; i < TRACK_SLOTS.length; i++) {
			// Clamping repeats the last reel entry rather than reading past the end of the reel.
			int reelIndex = clamp(pointer + i, 0, reel.size() - 1);
			BaseReward reward = reel.get(reelIndex);
			RItemStack rItem = RItemStack.of(reward.getDisplayItem().build());
			// Display name and lore come from the per-phase cache; the lore list is copied before
			// being handed to VirtualItem.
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
		allowReopenOnClose = false;

		// Only closes the inventory if this container still has the player as a viewer, so another
		// open window is left alone.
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
			// A close that comes from unload, or from the player going offline, is left alone.
			if (!animation.allowReopenOnClose || !context.getViewer().isOnline()) {
				return;
			}

			// With skip-on-escape enabled, closing the window finishes the reel early: the win
			// sound plays and the phase advances.
			if (animation.crate.getType().getExtraSettings().isSkipOnEsc()) {
				animation.allowReopenOnClose = false;
				animation.playWinSound();
				animation.nextPhase();
				return;
			}

			// Otherwise the window is reopened on the next sync run; the flag is checked again
			// there because unload may have run in between.
			plugin.getScheduler().runSync(context.getViewer(), () -> {
				if (animation.allowReopenOnClose && context.getViewer().isOnline()) {
					open(context.getViewer());
				}
			});
		}
	}
}
