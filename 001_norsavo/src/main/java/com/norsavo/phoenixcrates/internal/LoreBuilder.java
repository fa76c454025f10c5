/*
 * Assembles item lore for UI layouts: a translated description, then attribute lines, then click
 * action text applied by ClickActionsFacade, then red error lines whose conditions hold. Setters
 * return the builder for chaining, and nothing is rendered until build or literal is called, so
 * all state is read at that moment.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.sdk.api.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class LoreBuilder {

    private final ContainerLayout layout;
    private Translatable description = Translatable.literal(new ArrayList<>());
    private List<LoreAttribute> attributes = new ArrayList<>();
    private List<ClickAction> actions = new ArrayList<>();
    /**
     * Insertion order is kept, so error lines appear in the order they were added; passing the
     * same supplier twice replaces its message.
     */
    private Map<Supplier<Boolean>, Translatable> errors = new LinkedHashMap<>();

    public static LoreBuilder builder(ContainerLayout layout) {
        return new LoreBuilder(layout);
    }

    public LoreBuilder description(Translatable description) {
        this.description = description;
        return this;
    }

    public LoreBuilder description(String... description) {
        this.description = Translatable.literal(Arrays.asList(description));
        return this;
    }

    /**
     * Copies the collection, so later changes to it do not reach the lore.
     */
    public LoreBuilder description(Collection<String> description) {
        this.description = Translatable.literal(new ArrayList<>(description));
        return this;
    }

    public LoreBuilder attribute(Translatable type, Object value) {
        attributes.add(new LoreAttribute(type, value, false));
        return this;
    }

    public LoreBuilder attribute(Translatable type, Object value, boolean breakLine) {
        attributes.add(new LoreAttribute(type, value, breakLine));
        return this;
    }

    public LoreBuilder actions(List<ClickAction> actions) {
        this.actions = actions;
        return this;
    }

    public LoreBuilder actions(ClickAction... actions) {
        // Arrays.asList gives a fixed-size view over the varargs array.
        this.actions = Arrays.asList(actions);
        return this;
    }

    public LoreBuilder error(Supplier<Boolean> conditionForError, Translatable message) {
        // The §c prefix is the Minecraft color code for red text.
        errors.put(conditionForError, Translatable.concatenate("§c", message));
        return this;
    }

    public Translatable literal() {
        return Translatable.literal(build());
    }

    public List<String> build() {
        String[] desc = Translations.t(description);
        List<String> lore = new ArrayList<>(Arrays.asList(desc));

        if (!attributes.isEmpty()) {
            // A single-space line separates the description from the attributes and is added only
            // when there is at least one attribute.
            lore.add(" ");
        }

        for (LoreAttribute attr : attributes) {
            if (attr.breakLine) {
                lore.add("");
            }

            if (attr.value instanceof Boolean) {
                // Booleans use the state template with the yes or no word; only the first
                // translated line is kept.
                lore.add(Translations.t("layout.displays.state", "%type%", attr.type, "%state%", ((Boolean) attr.value) ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"))[0]);
            } else {
                // Other values use the value template, which fills both %value% and %state% with
                // the same object, so either placeholder works in it.
                lore.add(Translations.t("layout.displays.value", "%type%", attr.type, "%value%", attr.value, "%state%", attr.value)[0]);
            }
        }

        if (!actions.isEmpty()) {
            // The facade returns the list that replaces the lore, so error lines added after this
            // point follow the action text.
            lore = ClickActionsFacade.applyActions(layout, lore, actions);
        }

        for (Map.Entry<Supplier<Boolean>, Translatable> entry : errors.entrySet()) {
            // Each condition is evaluated on every build, so the same builder can show or hide an
            // error as state changes.
            if (entry.getKey().get()) {
                lore.add(Translations.t(entry.getValue())[0]);
            }
        }

        return lore;
    }

    private LoreBuilder(ContainerLayout layout) {
        this.layout = layout;
    }

    /**
     * Holds one label and value pair; breakLine inserts an empty line before it.
     */
    public static class LoreAttribute {
        private Translatable type;
        private Object value;
        private boolean breakLine;

        public Translatable getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        public boolean isBreakLine() {
            return breakLine;
        }

        public LoreAttribute(Translatable type, Object value, boolean breakLine) {
            this.type = type;
            this.value = value;
            this.breakLine = breakLine;
        }
    }
}
