/*
 * Holds the slot layout, timing and sound settings for a GUI animation in which slots along a ring
 * take turns and a separate marker path follows them. sanitize checks each slot list against the
 * inventory size and keeps the marker path off the ring. It also limits winning slots to ring
 * slots and clamps the timing values. It then fills two derived lists that map winners to ring
 * positions and ring positions to marker positions. Those derived lists are set only by sanitize,
 * so it must run before they are read.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.Material;

@Getter
public class RingCarouselGuiAnimationConfiguration extends GuiAnimationLayout {

    public static final String TYPE = "RING_CAROUSEL_GUI";

    @ConfigField(path = "slots.ring")
    private List<Integer> ringSlots = defaultRingSlots();
    /**
     * Defaults to the full ring, so any ring slot may win unless configured otherwise.
     */
    @ConfigField(path = "slots.winning")
    private List<Integer> winningSlots = defaultRingSlots();
    @ConfigField(path = "slots.marker-path")
    private List<Integer> markerPathSlots = defaultMarkerPathSlots();
    @ConfigField(path = "slots.corners")
    private List<Integer> cornerSlots = Lists.newArrayList(0, 8, 45, 53);
    @ConfigField(path = "slots.interior")
    private List<Integer> interiorSlots = Lists.newArrayList(2, 3, 4, 5, 6, 18, 20, 21, 22, 23, 24, 26, 27, 29, 30, 31, 32, 33, 35, 47, 48, 49, 50, 51);

    @ConfigField(path = "timing.spin-steps")
    private int spinSteps = 82;
    @ConfigField(path = "timing.slow-down-steps.min")
    private int slowDownStepsMin = 2;
    @ConfigField(path = "timing.slow-down-steps.max")
    private int slowDownStepsMax = 5;
    @ConfigField(path = "timing.result-hold-ticks")
    private int resultHoldTicks = 50;

    @ConfigField(path = "sounds.start")
    private List<String> startSounds = Lists.newArrayList("BLOCK_NOTE_BLOCK_HAT;0.3;1.6");
    @ConfigField(path = "sounds.tick")
    private List<String> tickSounds = Lists.newArrayList("UI_BUTTON_CLICK;0.12;1.1");
    @ConfigField(path = "sounds.win")
    private List<String> winSounds = Lists.newArrayList(
            "BLOCK_NOTE_BLOCK_HARP;0.36;1.76",
            "BLOCK_NOTE_BLOCK_HARP;0.36;2.0",
            "ENTITY_PLAYER_LEVELUP;0.45;1.6");

    /**
     * Position in ringSlots of each entry of winningSlots, in the same order; null until sanitize
     * runs.
     */
    private List<Integer> winningRingIndexes;
    /**
     * Parallel to ringSlots: for each ring position, the index in markerPathSlots of the marker
     * spot beside it.
     */
    private List<Integer> markerIndexForRing;

    public RingCarouselGuiAnimationConfiguration() {
        super(TYPE, "Ring Carousel (GUI)", "Dual carousel spins to the reward", Material.CLOCK, 6);
    }

    private static List<Integer> defaultRingSlots() {
        return Lists.newArrayList(19, 28, 37, 38, 39, 40, 41, 42, 43, 34, 25, 16, 15, 14, 13, 12, 11, 10);
    }

    private static List<Integer> defaultMarkerPathSlots() {
        return Lists.newArrayList(45, 46, 47, 48, 49, 50, 51, 52, 53, 44, 35, 26, 17, 8, 7, 6, 5, 4, 3, 2, 1, 0, 9, 18, 27, 36);
    }

    @Override
    public String getBaseType() {
        return TYPE;
    }

    @Override
    public List<String> sanitize() {
        List<String> problems = super.sanitize();
        ringSlots = validSlots(ringSlots, getSize(), "slots.ring", problems);
        // With no usable ring slot, the default ring is restored and rows forced to 6 so that its
        // slots, up to 43, fit the inventory.
        if (ringSlots.isEmpty()) {
            problems.add("slots.ring has no usable slot, using the default ring and 6 rows");
            rows = 6;
            ringSlots = defaultRingSlots();
        }
        markerPathSlots = validSlots(markerPathSlots, getSize(), "slots.marker-path", problems);
        // removeAll drops every occurrence, so no slot can belong to both the marker path and the
        // ring.
        markerPathSlots.removeAll(ringSlots);
        if (markerPathSlots.isEmpty()) {
            // Problems from the fallback go into a throwaway list, so only the single message
            // below is reported.
            List<Integer> fallback = validSlots(defaultMarkerPathSlots(), getSize(), "slots.marker-path", new ArrayList<>());
            fallback.removeAll(ringSlots);
            problems.add(fallback.isEmpty()
                    ? "slots.marker-path has no usable slot off the ring, no marker will be shown"
                    : "slots.marker-path has no usable slot off the ring, using the default border path");
            markerPathSlots = fallback;
        }
        cornerSlots = validSlots(cornerSlots, getSize(), "slots.corners", problems);
        interiorSlots = validSlots(interiorSlots, getSize(), "slots.interior", problems);

        winningSlots = validSlots(winningSlots, getSize(), "slots.winning", problems);
        // Example: winning [19, 4] with the default ring reports [4] as skipped and keeps [19].
        List<Integer> offRing = new ArrayList<>(winningSlots);
        offRing.removeAll(ringSlots);
        if (!offRing.isEmpty()) {
            problems.add("slots.winning " + offRing + " not on slots.ring, skipped");
            winningSlots.removeAll(offRing);
        }
        if (winningSlots.isEmpty()) {
            problems.add("slots.winning has no slot on the ring, any ring slot can win");
            winningSlots = new ArrayList<>(ringSlots);
        }

        winningRingIndexes = new ArrayList<>(winningSlots.size());
        for (Integer slot : winningSlots) {
            // indexOf cannot return -1 here, because off-ring slots were removed above; a slot
            // listed twice on the ring maps to its first position.
            winningRingIndexes.add(ringSlots.indexOf(slot));
        }

        markerIndexForRing = new ArrayList<>(ringSlots.size());
        for (Integer slot : ringSlots) {
            markerIndexForRing.add(nearestMarkerIndex(slot));
        }

        spinSteps = atLeast(spinSteps, 1, "timing.spin-steps", problems);
        // Keeps 0 ≤ min ≤ max ≤ spinSteps; for example spinSteps 3, min 2, max 5 become min 2, max
        // 3.
        slowDownStepsMin = Math.max(0, Math.min(slowDownStepsMin, spinSteps));
        slowDownStepsMax = Math.max(slowDownStepsMin, Math.min(slowDownStepsMax, spinSteps));
        resultHoldTicks = Math.max(0, resultHoldTicks);

        startSounds = sounds(startSounds);
        tickSounds = sounds(tickSounds);
        winSounds = sounds(winSounds);
        return problems;
    }

    /**
     * Tries the slots directly above, below, left and right in that order; the column checks stop
     * left or right from wrapping into the next row. With the default path, ring slot 19 has no
     * path slot above (10) or below (28), so left (18) gives index 23.
     */
    private int nearestMarkerIndex(int ringSlot) {
        if (markerPathSlots.isEmpty()) {
            // An empty path happens only when no marker is shown, so 0 is a placeholder.
            return 0;
        }
        int column = ringSlot % 9;
        int[] neighbours = {ringSlot - 9, ringSlot + 9, column > 0 ? ringSlot - 1 : -1, column < 8 ? ringSlot + 1 : -1};
        for (int neighbour : neighbours) {
            int index = markerPathSlots.indexOf(neighbour);
            if (index >= 0) {
                return index;
            }
        }
        // When no neighbour is on the path, picks the smallest row-plus-column distance on the
        // 9-column grid; a tie keeps the earlier path index.
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < markerPathSlots.size(); i++) {
            int slot = markerPathSlots.get(i);
            int distance = Math.abs(slot / 9 - ringSlot / 9) + Math.abs(slot % 9 - column);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    @Override
    public RingCarouselGuiAnimationConfiguration clone() {
        // Returns a fresh instance with default values rather than copying this object's fields.
        return new RingCarouselGuiAnimationConfiguration();
    }

}
