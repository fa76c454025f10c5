/*
 * Builds item lore through fluent setters that store the parts until build() is called. build()
 * writes the lines in a fixed order: the description, then a spacer line and the attributes, then
 * the warnings whose condition holds, then the lines produced by the click actions, then the
 * errors whose condition holds. Conditions are evaluated at build time, not when they are added,
 * so one builder can give different lore on later builds.
 */
package com.norsavo.phoenixcrates.internal;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Builds item lore from a description, attributes, warnings, click actions and errors.
 */
public class LoreBuilder {
    private final ContainerLayout layout;
    /**
     * The default is an empty literal, so build() adds no description lines unless one is set.
     */
    private Translatable description = Translatable.literal(new ArrayList<>());
    private List<LoreAttribute> attributes = new ArrayList<>();
    private List<ClickAction> actions = new ArrayList<>();
    /**
     * Warnings and errors are ordered by insertion. Each Supplier instance is a map key, so adding
     * the same supplier again replaces its message, while separate lambdas each get their own
     * entry.
     */
    private Map<Supplier<Boolean>, Translatable> warnings = new LinkedHashMap<>();
    private Map<Supplier<Boolean>, Translatable> errors = new LinkedHashMap<>();

    @Getter
    @AllArgsConstructor
    public static class LoreAttribute {
        private Translatable type;
        private Object value;
        /**
         * When breakLine is true, build() inserts an empty line before the attribute.
         */
        private boolean breakLine;
    }

    public static LoreBuilder builder(ContainerLayout layout) {
        return new LoreBuilder(layout);
    }

    private LoreBuilder(ContainerLayout layout) {
        this.layout = layout;
    }

    public LoreBuilder description(Translatable description) {
        this.description = description;
        return this;
    }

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

    public LoreBuilder actions(List<ClickAction> actions) {
        // The caller's list is stored as given. The varargs overload wraps the array with
        // Arrays.asList, which gives a fixed-size list.
        this.actions = actions;
        return this;
    }

    public LoreBuilder actions(ClickAction... actions) {
        this.actions = Arrays.asList(actions);
        return this;
    }

    public LoreBuilder error(Supplier<Boolean> conditionForError, Translatable message) {
        // The message is prefixed with the Minecraft colour code for red. Warnings are prefixed
        // with yellow and underline instead.
        errors.put(conditionForError, Translatable.concatenate("§c", message));
        return this;
    }

    public LoreBuilder warning(Translatable message) {
        // The condition always returns true, so this warning is shown on every build.
        warnings.put(() -> true, Translatable.concatenate("§e§n", message));
        return this;
    }

    public LoreBuilder warning(Supplier<Boolean> conditionForError, Translatable message) {
        warnings.put(conditionForError, Translatable.concatenate("§e§n", message));
        return this;
    }

    public Translatable literal() {
        return Translatable.literal(build());
    }

    public List<String> build() {
        String[] desc = Translations.t(description);
        List<String> lore = new ArrayList<>(Arrays.asList(desc));

        // The spacer is a single space, and it is added only when at least one attribute exists.
        if (!attributes.isEmpty())
            lore.add(" ");

        for (LoreAttribute attr : attributes) {
            if (attr.breakLine)
                lore.add("");

            // Boolean values go through the state template and show the yes or no word. Any other
            // value goes through the value template with a humanised type name, and the same value
            // fills both %value% and %state%. Only the first line of each template result is kept.
            if (attr.value instanceof Boolean) {
                lore.add(Translations.t("layout.displays.state",
                        "%type%", attr.type,
                        "%state%", (boolean) attr.value ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"))[0]);
            } else {
                lore.add(Translations.t("layout.displays.value",
                        "%type%", attr.type.postProcessor(StringUtil::humanize),
                        "%value%", attr.value,
                        "%state%", attr.value)[0]);
            }
        }

        for (Map.Entry<Supplier<Boolean>, Translatable> entry : warnings.entrySet()) {
            if (entry.getKey().get())
                lore.addAll(Arrays.asList(Translations.t(entry.getValue())));
        }

        if (!actions.isEmpty()) {
            // applyActions returns a new list that replaces lore. Errors are added after it, so
            // they appear below the action lines.
            lore = ClickActionsFacade.applyActions(layout, lore, actions);
        }

        for (Map.Entry<Supplier<Boolean>, Translatable> entry : errors.entrySet()) {
            if (entry.getKey().get())
                lore.addAll(Arrays.asList(Translations.t(entry.getValue())));
        }

        return lore;
    }
}
