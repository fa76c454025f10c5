/*
 * Gives a menu component click handling and a rich item display. onRender turns the component's
 * data into an item whose lore is the description with %placeholder% values filled in, then
 * attributes, warnings, click-action hints and errors, in that order. onClick picks a handler from
 * the clickActions map by click type, after the locked predicate has let the click through. Every
 * condition and placeholder supplier is evaluated again on each render, and the fluent methods
 * return the component so that subclasses can chain calls through T.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.bukkit.EditableItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;

@SuppressWarnings("unchecked")
public abstract class ClickableComponent<T extends ClickableComponent<T>> extends DisplayableComponent {

    @Deprecated
    protected Map<ClickAction, BiConsumer<T, ClickViewContext>> clickActions = new HashMap<>();

    /**
     * Tested at the start of onClick. While it returns true, no handler runs. The default never
     * locks.
     */
    protected Predicate<T> locked = p -> false;
    /**
     * Keyed by condition supplier. Each lambda is a distinct key, so adding the same message twice
     * gives two lines.
     */
    protected Map<Supplier<Boolean>, String> errors = new LinkedHashMap<>();

    protected final Map<String, Supplier<String>> placeholders = new LinkedHashMap<>();

    /**
     * Translated counterparts of errors, plus warnings and "type: value" attribute lines, all in
     * insertion order. Conditions are read on every render.
     */
    protected final Map<Supplier<Boolean>, Translatable> translatedErrors = new LinkedHashMap<>();
    protected final Map<Supplier<Boolean>, Translatable> warnings = new LinkedHashMap<>();
    protected final List<Map.Entry<Translatable, Object>> attributes = new ArrayList<>();
    /**
     * Free values a page attaches for whoever handles the component (e.g. a linked add-on).
     */
    protected final Map<String, Object> metadata = new LinkedHashMap<>();

    private boolean showAttributes = true;
    private boolean showClickActions = true;

    protected ClickableComponent(SlotCompound slot, ComponentData data) {
        super(slot, data);
    }

    @Override
    public void onInitialize(ContainerView ignored) {
    }

    @Override
    public void onPrepare(ContainerView ignored) {
    }

    @Override
    public void onRender(RenderViewContext context) {
        VirtualItem item = new VirtualItem();
        item
                .withFlag(ItemFlag.HIDE_ATTRIBUTES)
                .withItem(getData().getItem())
                .withDisplayName("§a" + _t(getData().getTitle())[0]);

        List<String> lore = new ArrayList<>();

        for (String line : _t(getData().getDescription())) {
            String temp = line;
            for (Map.Entry<String, Supplier<String>> entry : this.placeholders.entrySet()) {
                // Each %key% is replaced by its supplier's current value, with placeholders
                // applied in insertion order. If a supplied value itself contains a later %key%,
                // that key is replaced too.
                temp = temp.replace("%" + entry.getKey() + "%", entry.getValue().get());
            }

            lore.add("§7" + temp);
        }

        if (showAttributes) {
            List<String> display = new ArrayList<>(getRenderDisplay(context));
            for (Map.Entry<Translatable, Object> attribute : this.attributes) {
                display.add(renderAttribute(attribute.getKey(), attribute.getValue()));
            }
            // The blank separator line is added only when there is at least one display or
            // attribute line.
            if (!display.isEmpty()) {
                lore.add("");
                lore.addAll(display);
            }
        }

        for (Map.Entry<Supplier<Boolean>, Translatable> entry : warnings.entrySet()) {
            if (entry.getKey().get()) lore.add("§e§n" + _t(entry.getValue())[0]);
        }

        if (showClickActions) {
            // The facade may return a new list, so lore is reassigned. Errors are appended after
            // the action hints and therefore appear last.
            lore = ClickActionsFacade.applyActions(getContainerLayout(), lore, this.clickActions.keySet());
        }

        for (Map.Entry<Supplier<Boolean>, String> entry : errors.entrySet()) {
            if (!entry.getKey().get()) continue;

            lore.add(String.format("§c%s", entry.getValue()));
        }
        for (Map.Entry<Supplier<Boolean>, Translatable> entry : translatedErrors.entrySet()) {
            if (entry.getKey().get()) lore.add("§c" + _t(entry.getValue())[0]);
        }

        item.withLore(lore);
        item.withSlots(getSlot());

        item.render(context);
    }

    /**
     * Extra lines a subclass shows above the attribute lines. They are included only while
     * showAttributes is true.
     */
    public abstract List<String> getRenderDisplay(RenderViewContext context);

    @Override
    public List<ClickAction> getDisplayActions() {
        // A copy of the HashMap's key set, so the order of the hints is not tied to the order in
        // which actions were registered.
        return Lists.newArrayList(this.clickActions.keySet());
    }

    public void onClick(ClickViewContext context) {
        if (this.locked.test((T) this)) return;
        // The lookups build fresh ClickAction keys, so they find a registered entry only when
        // ClickAction equality matches them to it.
        BiConsumer<T, ClickViewContext> consumer = this.clickActions.get(new ClickAction(ClickAction.ClickType.DRAG_DROP));
        if (consumer != null) {
            if (this instanceof EditableItem) {
                boolean ignoreEmptyHand = ((EditableItem) this).isIgnoreEmptyHand();
                // With ignoreEmptyHand off, drag-and-drop always fires. With it on, it fires only
                // when the cursor holds a non-air item. Otherwise control falls through to the
                // normal click handlers.
                if (!ignoreEmptyHand || (context.getCursor() != null && context.getCursor().getType() != Material.AIR)) {
                    consumer.accept((T) this, context);
                    return;
                }
            } else {
                // Any other subclass that registers a drag-and-drop action fails on its first
                // click.
                throw new IllegalStateException("only EditableItem is allowed to use Drag & Drop");
            }
        }

        // A LEFT_AND_RIGHT handler, when present, is preferred over a handler registered for the
        // specific click type of this click.
        consumer = this.clickActions.get(new ClickAction(ClickAction.ClickType.LEFT_AND_RIGHT));
        if (consumer == null) {
            consumer = this.clickActions.get(new ClickAction(ClickAction.ClickType.from(context.getClick())));
        }

        if (consumer != null) {
            consumer.accept((T) this, context);
        }
    }


    public boolean isClicking(ClickViewContext context) {
        // ContainerLayout.onClick calls this test to pick the component. It matches any raw slot
        // covered by the slot compound.
        return getSlot().contains(context.getRawSlot());
    }

    public ClickableComponent<T> addError(Supplier<Boolean> condition, String message) {
        this.errors.put(condition, message);
        return this;
    }

    /**
     * The boolean is captured when this is called and is not re-evaluated on later renders. Pass a
     * Supplier to have the condition checked each time.
     */
    public T addError(boolean condition, String message) {
        addError(() -> condition, message);
        return (T) this;
    }

    public T addError(Supplier<Boolean> condition, Translatable message) {
        this.translatedErrors.put(condition, message);
        return (T) this;
    }

    public T addError(boolean condition, Translatable message) {
        return addError(() -> condition, message);
    }

    public T addError(Translatable message) {
        // Always shown, since the condition is a constant true.
        return addError(() -> true, message);
    }

    public T addWarning(Supplier<Boolean> condition, Translatable message) {
        this.warnings.put(condition, message);
        return (T) this;
    }

    public T addWarning(boolean condition, Translatable message) {
        return addWarning(() -> condition, message);
    }

    public T addWarning(Supplier<Boolean> condition, String message) {
        return addWarning(condition, Translatable.literal(message));
    }

    public T addWarning(boolean condition, String message) {
        return addWarning(() -> condition, Translatable.literal(message));
    }

    public T addWarning(String message) {
        return addWarning(true, message);
    }

    /**
     * A "type: value" line under the description; booleans show as the yes/no words.
     */
    public T addAttribute(Translatable type, Object value) {
        this.attributes.add(new java.util.AbstractMap.SimpleEntry<>(type, value));
        return (T) this;
    }

    public T withMetadata(String key, Object value) {
        this.metadata.put(key, value);
        return (T) this;
    }

    public Object getMetadata(String key) {
        return this.metadata.get(key);
    }

    protected String renderAttribute(Translatable type, Object value) {
        if (value instanceof Boolean) {
            // Booleans are rendered through the state template using the yes/no word. Any other
            // value goes through the value template, with its placeholders passed as name/value
            // pairs.
            return _t("layout.displays.state", "%type%", type, "%state%", _t((Boolean) value))[0];
        }
        return _t("layout.displays.value", "%type%", type, "%value%", value)[0];
    }

    public ClickableComponent<T> removeClickAction(ClickAction.ClickType clickType) {
        // Removes any existing action for this click type before setClickAction stores a new one.
        // A null consumer therefore only removes.
        this.clickActions.remove(new ClickAction(clickType, null));
        return this;
    }

    public ClickableComponent<T> setClickAction(ClickAction action, Consumer<ClickViewContext> consumer) {
        removeClickAction(action.getClickType());
        if (consumer != null)
            this.clickActions.put(action, (object, context) -> consumer.accept(context));
        return this;
    }

    public ClickableComponent<T> setClickAction(ClickAction action, BiConsumer<T, ClickViewContext> consumer) {
        removeClickAction(action.getClickType());
        if (consumer != null)
            this.clickActions.put(action, consumer);
        return this;
    }

    public ClickableComponent<T> replaceDisplayAction(ClickAction.ClickType clickType, Translatable displayAction) {
        ClickAction action = getDisplayAction(clickType);
        // Changes the label on the existing key object in place. Nothing happens when no action
        // has that click type.
        if (action != null) action.setDisplayAction(displayAction);
        return this;
    }

    public ClickableComponent<T> replaceDisplayAction(ClickAction action) {
        ClickAction original = getDisplayAction(action.getClickType());
        if (original != null) original.setDisplayAction(action.getDisplayAction());
        return this;
    }

    protected ClickAction getDisplayAction(ClickAction.ClickType clickType) {
        // Linear scan that returns the first key with a matching click type, or null.
        for (ClickAction original : this.clickActions.keySet()) {
            if (original.getClickType() == clickType) {
                return original;
            }
        }

        return null;
    }

    public ClickableComponent<T> addPlaceholder(String placeholder, Supplier<String> supplier) {
        this.placeholders.put(placeholder, supplier);
        return this;
    }

    // GETTERS

    @Deprecated
    public Map<ClickAction, BiConsumer<T, ClickViewContext>> getClickActions() {
        return clickActions;
    }

    public Predicate<T> getLocked() {
        return locked;
    }

    public Map<Supplier<Boolean>, String> getErrors() {
        return errors;
    }

    public Map<String, Supplier<String>> getPlaceholders() {
        return placeholders;
    }

    public boolean isShowAttributes() {
        return showAttributes;
    }

    public boolean isShowClickActions() {
        return showClickActions;
    }

    // SETTERS

    public ClickableComponent<T> setLocked(Predicate<T> locked) {
        this.locked = locked;
        return this;
    }

    public ClickableComponent<T> setErrors(Map<Supplier<Boolean>, String> errors) {
        // Replaces the whole map, so errors added earlier through addError(Supplier, String) are
        // dropped.
        this.errors = errors;
        return this;
    }

    public ClickableComponent<T> setShowAttributes(boolean showAttributes) {
        this.showAttributes = showAttributes;
        return this;
    }

    public ClickableComponent<T> setShowClickActions(boolean showClickActions) {
        this.showClickActions = showClickActions;
        return this;
    }
}
