/*
 * Abstract base for configurable GUI animation layouts, holding type, name, description, icon and
 * row count as config fields and offering static helpers that subclasses call while sanitizing
 * their own settings. sanitize clamps rows to 1–6 and returns a problem list that subclass
 * overrides can extend; getSize turns rows into a slot count. Each helper repairs a bad value and
 * appends a readable message rather than throwing, so one pass can report every problem.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.opening.phases.second;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

import org.bukkit.Material;

@Getter
@FieldDefaults(level = AccessLevel.PROTECTED)
public abstract class GuiAnimationLayout extends Configuration {

    @ConfigField(path = "type")
    private String type;
    @ConfigField(path = "name")
    private String name;
    @ConfigField(path = "description")
    private String description;
    @ConfigField(path = "icon")
    private ComplexMaterial icon;
    @ConfigField(path = "rows")
    int rows;

    protected GuiAnimationLayout(final String type, final String name, final String description,
            final Material icon, final int rows) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.icon = new ComplexMaterial(icon);
        this.rows = rows;
    }

    /** The animation type this layout builds GUIs for. */
    public abstract String getBaseType();

    /**
     * Clamps rows and collects problems; subclasses drop off-menu slots and fill in
     * their own defaults.
     *
     * @return human-readable problems found, empty if the configuration is valid
     */
    public List<String> sanitize() {
        final List<String> problems = new ArrayList<>();
        if (this.rows < 1 || this.rows > 6) {
            // Clamps rather than resetting, so rows 0 becomes 1 and rows 8 becomes 6.
            final int fallback = Math.max(1, Math.min(6, this.rows));
            problems.add("rows must be between 1 and 6, using " + fallback);
            this.rows = fallback;
        }
        return problems;
    }

    protected int getSize() {
        return this.rows * 9;
    }

    protected static List<Integer> validSlots(final List<Integer> slots, final int size,
            final String path, final List<String> problems) {
        // LinkedHashSet drops duplicate slots but keeps first-seen order, so [4, 4, 2] yields [4,
        // 2].
        final Set<Integer> valid = new LinkedHashSet<>();
        if (slots == null) {
            return new ArrayList<>();
        }
        for (final Integer slot : slots) {
            // Null entries and slots outside 0 to size-1 are reported and skipped; with 3 rows the
            // size is 27, so slot 27 is rejected and slot 26 kept.
            if (slot == null || slot < 0 || slot >= size) {
                problems.add(path + " slot " + slot + " is outside the " + size + "-slot menu, skipped");
            } else {
                valid.add(slot);
            }
        }
        return new ArrayList<>(valid);
    }

    /** Comma-separated step entries (e.g. "S1,S2") become one sound list per step. */
    protected static List<List<String>> soundSteps(final List<String> entries) {
        final List<List<String>> steps = new ArrayList<>();
        if (entries == null) {
            return steps;
        }
        for (final String entry : entries) {
            // Every entry yields a step, even a null or blank one, so step indexes stay aligned
            // with the input list; an entry of "S1, ,S2" gives [S1, S2].
            final List<String> step = new ArrayList<>();
            if (entry != null) {
                for (final String sound : entry.split(",")) {
                    if (!sound.trim().isEmpty()) {
                        step.add(sound.trim());
                    }
                }
            }
            steps.add(step);
        }
        return steps;
    }

    protected static List<String> sounds(final List<String> sounds) {
        // A non-null list is returned as is, not copied, so later edits reach the caller's list.
        return sounds == null ? new ArrayList<>() : sounds;
    }

    protected static int atLeast(final int value, final int min, final String path, final List<String> problems) {
        // Values below min are replaced by min and reported; a value equal to min passes
        // unchanged.
        if (value < min) {
            problems.add(path + " must be at least " + min + ", using " + min);
            return min;
        }
        return value;
    }
}
