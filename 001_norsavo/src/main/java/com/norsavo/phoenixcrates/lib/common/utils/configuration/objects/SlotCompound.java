/*
 * Keeps a group of inventory slot indexes as an int array that is read from and written to
 * configuration, and builds it from grids, ranges, lists or single cells. Slots are read as cells
 * of a grid nine columns wide. horizontalGroups and verticalGroups split them into runs of
 * neighbouring slots by row and by column, getSize measures their bounding box through
 * InventoryUtil, and with merges another compound in place. horizontalGroups, verticalGroups and
 * with all reorder the stored array, so getFirst, getLast and iteration order depend on whether
 * one of them has run.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.objects;

import com.google.common.primitives.Ints;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.InventoryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

@Serializable
@NoArgsConstructor
public class SlotCompound implements Cloneable, Iterable<Integer> {
    @ConfigField
    private int[] slots = new int[0];

    /**
     * Walks rows, then columns, from the start slot's x/y and clamps y to 6 and x to 9 before
     * converting back, so cells past those limits reuse the clamped position. For example, rows 2
     * and cols 3 give 6 slots in row-major order.
     */
    public static SlotCompound fromGrid(int start, int rows, int cols) {
        int[] slots = new int[rows * cols];

        int[] xy = InventoryUtil.getXYPosition(start);
        int startX = xy[0];
        int startY = xy[1];

        int i = 0;
        for (int y = 0; y < rows; y++) {
            int yy = Math.min(startY + y, 6);
            for (int x = 0; x < cols; x++) {
                int xx = Math.min(startX + x, 9);
                slots[i] = InventoryUtil.getPositionRaw(xx, yy);
                i++;
            }
        }

        return new SlotCompound(slots);
    }

    public static SlotCompound from(int x, int y) {
        return new SlotCompound(InventoryUtil.getPositionRaw(x, y));
    }

    public static SlotCompound fromRange(int startSlot, int endSlot) {
        return new SlotCompound(startSlot, endSlot);
    }

    public static SlotCompound fromRange(int startX, int startY, int endX, int endY) {
        return new SlotCompound(InventoryUtil.getPositionRaw(startX, startY), InventoryUtil.getPositionRaw(endX, endY));
    }

    public SlotCompound(List<Integer> list) {
        slots = Ints.toArray(list);
    }

    public SlotCompound(int slot) {
        slots = new int[]{slot};
    }

    /**
     * Fills every slot from start to end inclusive: start 10 and end 13 give [10, 11, 12, 13].
     * When end is start - 1 the array is empty. When end is lower still, the size is negative and
     * array creation throws NegativeArraySizeException.
     */
    public SlotCompound(int start, int end) {
        slots = new int[(end - start) + 1];
        for (int s = start, i = 0; s <= end; s++, i++) {
            slots[i] = s;
        }
    }

    public SlotCompound(int[] slots) {
        // Copies the given array, so later writes to the caller's array do not reach this
        // compound.
        this.slots = Arrays.copyOf(slots, slots.length);
    }

    public int length() {
        return slots.length;
    }

    public int[] asArray() {
        // Returns the internal array itself rather than a copy, so writes to it change this
        // compound.
        return slots;
    }

    /**
     * Merges in place. Duplicates collapse through the set and the result is sorted ascending: [3,
     * 1] with [1, 5] becomes [1, 3, 5]. Returns this for chaining and leaves the argument
     * unchanged.
     */
    public SlotCompound with(SlotCompound compound) {
        Set<Integer> hash = new HashSet<>();
        for (int slot : this.slots) {
            hash.add(slot);
        }
        for (int slot : compound.slots) {
            hash.add(slot);
        }

        List<Integer> temp = new ArrayList<>(hash);
        Collections.sort(temp);

        this.slots = temp.stream().mapToInt(i -> i).toArray();
        return this;
    }

    public int getFirst() {
        // Returns -1 for an empty compound; otherwise returns index 0, which is the lowest slot
        // only once the array has been sorted.
        return slots.length == 0 ? -1 : slots[0];
    }

    public int getLast() {
        return slots.length == 0 ? -1 : slots[slots.length - 1];
    }

    /**
     * The row runs, as horizontalGroups gives them.
     */
    public List<int[]> groups() {
        return horizontalGroups();
    }

    public List<int[]> horizontalGroups() {
        // Sorts the stored array in place, which also changes getFirst, getLast and iteration
        // order for later callers.
        Arrays.sort(slots);

        List<int[]> consecutiveSlots = new ArrayList<>();

        List<Integer> currentRange = new ArrayList<>();
        int currentRow = -1;

        for (int slot : slots) {
            // Trova la riga corrente in base allo slot
            int row = slot / 9;

            // The first slot always opens a run. Each later slot joins the run only if it lies in
            // the same row (slot / 9) and is exactly one past the run's last slot. For example,
            // [7, 8, 9, 10] gives [7, 8] and [9, 10], because 9 starts row 1.
            if (currentRow == -1 || (row == currentRow && slot == currentRange.get(currentRange.size() - 1) + 1)) {
                // Se è lo stesso rango di slot sulla stessa riga e consecutivi, aggiungi allo stesso rango
                currentRange.add(slot);
            } else {
                // Nuovo rango trovato, aggiungi alla lista
                consecutiveSlots.add(currentRange.stream().mapToInt(Integer::intValue).toArray());
                currentRange.clear();
                currentRange.add(slot);
            }

            currentRow = row;
        }

        // Aggiungi l'ultimo rango trovato
        if (!currentRange.isEmpty()) {
            // With no slots the run stays empty, so the result is an empty list.
            consecutiveSlots.add(currentRange.stream().mapToInt(Integer::intValue).toArray());
        }

        return consecutiveSlots;
    }

    public List<int[]> verticalGroups() {
        Arrays.sort(slots);

        List<Integer> sortedByColumn = new ArrayList<>(slots.length);
        // Orders the slots column by column, ascending within each column because the array was
        // sorted first, so the members of a column sit next to each other.
        for (int col = 0; col < 9; col++) {
            for (int slot : slots) {
                if (slot % 9 == col) {
                    sortedByColumn.add(slot);
                }
            }
        }

        List<int[]> consecutiveSlots = new ArrayList<>();
        List<Integer> currentRange = new ArrayList<>();
        int currentColumn = -1;

        for (int slot : sortedByColumn) {
            int column = slot % 9;
            // A slot joins the run when it is in the same column and exactly 9 more than the
            // previous one, that is, directly below it. For example, [0, 9, 27] gives [0, 9] and
            // [27].
            if (currentColumn == -1 || (column == currentColumn && slot == currentRange.get(currentRange.size() - 1) + 9)) {
                currentRange.add(slot);
            } else {
                consecutiveSlots.add(currentRange.stream().mapToInt(Integer::intValue).toArray());
                currentRange.clear();
                currentRange.add(slot);
            }

            currentColumn = column;
        }

        if (!currentRange.isEmpty()) consecutiveSlots.add(currentRange.stream().mapToInt(Integer::intValue).toArray());
        return consecutiveSlots;
    }

    public Size getSize() {
        // Tracks the smallest and largest x and y over all slots; width is maxX - minX + 1 and
        // height is maxY - minY + 1. With no slots the bounds keep their starting values and the
        // int subtraction wraps, giving a 2 by 2 Size.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

        for (int slot : slots) {
            int[] xy = InventoryUtil.getXYPosition(slot);
            minX = Math.min(minX, xy[0]);
            minY = Math.min(minY, xy[1]);
            maxX = Math.max(maxX, xy[0]);
            maxY = Math.max(maxY, xy[1]);
        }

        int rows = maxY - minY + 1;
        int columns = maxX - minX + 1;

        return new Size(columns, rows);
    }

    public boolean contains(int targetSlot) {
        for (int slot : slots) {
            if (slot == targetSlot) {
                return true;
            }
        }

        return false;
    }

    @Override
    public SlotCompound clone() {
        // The array is cloned here and copied again by the constructor, so the clone never shares
        // an array with this compound.
        return new SlotCompound(this.slots.clone());
    }

    @Override
    public @NotNull Iterator<Integer> iterator() {
        // Iterates over the array held at the time of the call, boxing each slot.
        return IntStream.of(this.slots).iterator();
    }

    @Override
    public String toString() {
        return "SlotCompound(slots=" + Arrays.toString(this.slots) + ")";
    }

    public void setSlots(int[] slots) {
        // Stores the given array without copying it, unlike the array constructor.
        this.slots = slots;
    }

}
