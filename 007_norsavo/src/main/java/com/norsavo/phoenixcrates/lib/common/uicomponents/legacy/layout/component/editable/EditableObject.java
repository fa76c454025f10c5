/*
 * Base for layout components that hold an editable value of type T, shown in a container view and
 * changed through click actions. The value is loaded from the default-value supplier when a view
 * is prepared. Later changes go through setValue, which runs the modifier list (transformers and
 * validators alike, in the order added) and then calls the change listener only when the value
 * differs. Click handlers live in the inherited clickActions map, and safeSetValue turns any
 * failure into a chat message for the viewer.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectValueModifier;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class EditableObject<T> extends ClickableComponent<EditableObject<T>> {

    /**
     * Read on each onPrepare; when null, the current value is kept.
     */
    protected Supplier<T> defaultValue;
    private T value;
    /**
     * Called after a change, with the view and the new value.
     */
    protected BiConsumer<ContainerView, T> onValueChange;
    /**
     * Turns a value into display text; by default it wraps the value as a literal.
     */
    protected Function<T, Translatable> formatter = Translatable::literal;
    /**
     * Holds both transformers and validators, run in insertion order; null entries are skipped.
     */
    protected List<ObjectValueModifier<T>> modifiers = new ArrayList<>();
    protected final Translatable displayType;

    protected EditableObject(CustomLayout layout, ComponentData data,
                             Translatable displayType, Supplier<T> value) {
        super(layout, data);

        // Stores the display type without colours; a null type stays null.
        this.displayType = displayType == null ? null : displayType.colorless();

        this.defaultValue = value;
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Each prepare reloads the value from the supplier, so a value set before the view is
        // prepared again is replaced.
        if (defaultValue != null) {
            this.value = defaultValue.get();
        }
    }

    /**
     * Stores the value directly, without running modifiers or the change listener.
     */
    public void setRawValue(T value) {
        this.value = value;
    }
    public void setValue(ContainerView view, T object) throws Exception {
        setValue(view, object, true);
    }
    /**
     * Modifiers run first, and a change is detected with equals on the current value. Example: if
     * the value is "a", setting "a" keeps it and skips the listener. When the current value is
     * null, any set assigns and calls the listener, even a set to null.
     */
    public void setValue(ContainerView view, T object, boolean applyModifiers) throws Exception {
        object = applyModifiers ? applyValueModifiers(object) : object;

        if (this.value == null || !this.value.equals(object)) {
            this.value = object;
            if(onValueChange != null) onValueChange.accept(view, value);
        }
    }

    public void safeSetValue(ContainerView view, T object, boolean update) {
        safeSetValue(view, object, update, true);
    }
    /**
     * Any exception, including a validator's IllegalArgumentException, is sent to the viewer as a
     * message, and the view is then not updated.
     */
    public void safeSetValue(ContainerView view, T object, boolean update, boolean applyModifiers) {
        try {
            setValue(view, object, applyModifiers);
            if (update) view.updateView();
        } catch (Exception ex) {
            view.getViewer().sendMessage("§cAn error has occurred:", ex.getMessage());
        }
    }

    /**
     * Each modifier receives the previous one's result. For example, with an upper-casing modifier
     * added before a length check, the check sees the upper-cased text.
     */
    protected T applyValueModifiers(T value) {
        T copy = value;

        for (ObjectValueModifier<T> modifier : modifiers) {
            if (modifier == null) continue;

            copy = modifier.process(copy);
        }

        return copy;
    }

    public EditableObject<T> addModifier(ObjectValueModifier<T> processor) {
        modifiers.add(processor);
        return this;
    }

    /**
     * Adds the check to the same list as the modifiers, so it sees the value as changed by any
     * modifiers added before it. A false result throws with the first line of the translated
     * error, which stops setValue before the value is stored.
     */
    public EditableObject<T> addValidator(Function<T, Boolean> validation, Translatable error) {
        modifiers.add(value -> {
            boolean result = !validation.apply(value);

            if (result)
                throw new IllegalArgumentException(t(error)[0]);

            return value;
        });
        return this;
    }

    /**
     * Reads both handlers before removing them, then puts each one back under the other click
     * type. If only one exists, it simply moves to the other type. Both entries are removed before
     * their click types change, so neither is altered while it is a map key.
     */
    public EditableObject<T> swapClickAction(ClickAction.ClickType fromClickType, ClickAction.ClickType toClickType) {
        ClickAction from = getDisplayAction(fromClickType);
        BiConsumer<EditableObject<T>, ClickViewContext> consumerFrom = clickActions.get(new ClickAction(fromClickType, null));
        ClickAction to = getDisplayAction(toClickType);
        BiConsumer<EditableObject<T>, ClickViewContext> consumerTo = clickActions.get(new ClickAction(toClickType, null));

        if (to != null) {
            removeClickAction(toClickType);
        }

        if (from != null) {
            removeClickAction(fromClickType);
        }

        if (from != null) {
            from.setClickType(toClickType);
            clickActions.put(from, consumerFrom);
        }

        if (to != null) {
            to.setClickType(fromClickType);
            clickActions.put(to, consumerTo);
        }

        return this;
    }

    @Override
    public EditableObject<T> setClickAction(ClickAction action, Consumer<ClickViewContext> consumer) {
        removeClickAction(action.getClickType());
        if (consumer != null) clickActions.put(action, (BiConsumer<EditableObject<T>, ClickViewContext>) (object, context) -> {
            consumer.accept(context);
        });
        return this;
    }

    @Override
    public EditableObject<T> setClickAction(ClickAction action, BiConsumer<EditableObject<T>, ClickViewContext> consumer) {
        removeClickAction(action.getClickType());
        if (consumer != null) clickActions.put(action, consumer);
        return this;
    }

    @Override
    public EditableObject<T> removeClickAction(ClickAction.ClickType clickType) {
        // Looks the entry up with a ClickAction built from the click type and a null second
        // argument.
        clickActions.remove(new ClickAction(clickType, null));
        return this;
    }

    public Supplier<T> getDefaultValue() {
        return defaultValue;
    }

    public T getValue() {
        return value;
    }

    public BiConsumer<ContainerView, T> getOnValueChange() {
        return onValueChange;
    }

    public Function<T, Translatable> getFormatter() {
        return formatter;
    }

    public List<ObjectValueModifier<T>> getModifiers() {
        return modifiers;
    }

    public Translatable getDisplayType() {
        return displayType;
    }

    public EditableObject<T> setOnValueChange(BiConsumer<ContainerView, T> onValueChange) {
        this.onValueChange = onValueChange;
        return this;
    }

    public EditableObject<T> setFormatter(Function<T, Translatable> formatter) {
        this.formatter = formatter;
        return this;
    }
}
