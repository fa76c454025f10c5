/*
 * Fluent builder that assembles item lore lines for editor layouts. Setters only record parts.
 * build translates them and joins them in a fixed order: the description, a spacer and the
 * attribute lines, any warnings whose condition holds, the click actions applied through
 * ClickActionsFacade for the owning layout, and finally any errors whose condition holds.
 * Conditions are suppliers checked at build time, so the same builder can give different lore if
 * state changes between builds.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class LoreBuilder {

    public static LoreBuilder builder(ContainerLayout layout) {
        return new LoreBuilder(layout);
    }

    private final ContainerLayout layout;
    private Translatable description = Translatable.literal(new ArrayList<>());
    private List<LoreAttribute> attributes = new ArrayList<>();
    private List<ClickAction> actions = new ArrayList<>();
    /**
     * LinkedHashMaps keyed by the condition supplier keep insertion order. Registering the same
     * supplier object twice replaces its message but keeps its first position.
     */
    private Map<Supplier<Boolean>, Translatable> warnings = new LinkedHashMap<>();
    private Map<Supplier<Boolean>, Translatable> errors = new LinkedHashMap<>();

    public LoreBuilder description(Translatable description) {
        this.description = description;
        return this;
    }

    /**
     * Each description overload replaces the previous one. This one wraps the array with
     * Arrays.asList, while the Collection overload copies.
     */
    public LoreBuilder description(String... description) {
        this.description = Translatable.literal(Arrays.asList(description));
        return this;
    }

    public LoreBuilder description(Collection<String> description) {
        this.description = Translatable.literal(new ArrayList<>(description));
        return this;
    }

    public LoreBuilder attribute(Translatable type, Object value) {
        this.attributes.add(new LoreAttribute(type, value, false));
        return this;
    }

    public LoreBuilder attribute(Translatable type, Object value, boolean breakLine) {
        this.attributes.add(new LoreAttribute(type, value, breakLine));
        return this;
    }

    /**
     * Keeps the caller's list itself, so later changes to it appear in the next build.
     */
    public LoreBuilder actions(List<ClickAction> actions) {
        this.actions = actions;
        return this;
    }

    public LoreBuilder actions(ClickAction ... actions) {
        this.actions = Arrays.asList(actions);
        return this;
    }

    /**
     * Errors get the "§c" prefix and warnings get "§e§n", the Minecraft codes for red and for
     * yellow underlined.
     */
    public LoreBuilder error(Supplier<Boolean> conditionForError, Translatable message) {
        this.errors.put(conditionForError, Translatable.concatenate("§c", message));
        return this;
    }

    public LoreBuilder warning(Translatable message) {
        this.warnings.put(() -> true, Translatable.concatenate("§e§n", message));
        return this;
    }

    public LoreBuilder warning(Supplier<Boolean> conditionForError, Translatable message) {
        this.warnings.put(conditionForError, Translatable.concatenate("§e§n", message));
        return this;
    }

    public Translatable literal() {
        return Translatable.literal(build());
    }

    /**
     * The description keeps all of its translated lines; every other part contributes only line
     * [0]. A Boolean true attribute fills %state% with the "labels.yes-word" translatable, while
     * any non-Boolean value fills both %value% and %state%.
     */
    public List<String> build() {
        String[] desc = Translations.t(description);
        List<String> lore = new ArrayList<>(Arrays.asList(desc));

        // A single-space line separates the attributes only when there are some, and breakLine
        // adds an empty line before its attribute.
        if (!this.attributes.isEmpty()) {
            lore.add(" ");
        }
        for (LoreAttribute attr : this.attributes) {
            if(attr.breakLine) {
                lore.add("");
            }
            if(attr.value instanceof Boolean) {
                lore.add(Translations.t("layout.displays.state", "%type%", attr.type, "%state%", (boolean)attr.value ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"))[0]);
            }else {
                lore.add(Translations.t("layout.displays.value", "%type%", attr.type, "%value%", attr.value, "%state%", attr.value)[0]);
            }
        }
        for (Map.Entry<Supplier<Boolean>, Translatable> entry : this.warnings.entrySet()) {
            if (entry.getKey().get()) {
                lore.add(Translations.t(entry.getValue())[0]);
            }
        }
        if (!this.actions.isEmpty()) {
            // applyActions returns the list used from here on, so error lines always end up after
            // the action lines.
            lore = ClickActionsFacade.applyActions(this.layout, lore, this.actions);
        }
        for (Map.Entry<Supplier<Boolean>, Translatable> entry : this.errors.entrySet()) {
            if (entry.getKey().get()) {
                lore.add(Translations.t(entry.getValue())[0]);
            }
        }
        return lore;
    }

    /**
     * Private; instances come only from builder.
     */
    private LoreBuilder(ContainerLayout layout) {
        this.layout = layout;
    }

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
