package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectValueModifier;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * EditableObject is a generic abstract class that extends ClickableComponent.
 * It represents a user interface element that allows the user to edit an object of type T.
 *
 * @param <T> the type of the object that this editable component allows editing of
 */
public abstract class EditableObject<T> extends ClickableComponent<EditableObject<T>> {
    /**
     * When the MutableData has a non-null key, this value is mirrored into the container view's
     * metadata under "components.value." plus that key. With a null key it lives only in this
     * component.
     */
    private MutableData<T> value; // The current value of the object
    protected Consumer<T> onValueChange; // The consumer to be called when the value changes
    protected Function<T, Translatable> formatter = Translatable::literal; // The function to format the object
    protected List<ObjectValueModifier<T>> modifiers = new ArrayList<>(); // Modifiers to alter the object's value
    protected final Translatable displayType; // The type of the object for displaying purposes

    /**
     * Constructs an EditableObject with the given slot compound, component data, display type, and initial value.
     *
     * @param slot the slot compound associated with this component
     * @param data the component data associated with this component
     * @param displayType the display type of the object
     * @param value the initial value of the object
     */
    protected EditableObject(SlotCompound slot, ComponentData data, Translatable displayType, T value) {
        super(slot, data);
        // Stored without colour so it can be embedded in other text. A null display type is
        // allowed and kept as null.
        this.displayType = displayType == null ? null : displayType.colorless();
        // The key is null, so a value passed this way is never written to or restored from view
        // metadata.
        this.value = new MutableData<>(null, value);
    }

    /**
     * Constructs an EditableObject with the given slot compound, component data, display type, and mutable value.
     *
     * @param slot the slot compound associated with this component
     * @param data the component data associated with this component
     * @param displayType the display type of the object
     * @param value the mutable value of the object
     */
    protected EditableObject(SlotCompound slot, ComponentData data, Translatable displayType, MutableData<T> value) {
        super(slot, data);
        this.displayType = displayType == null ? null : displayType.colorless();
        this.value = value;
    }

    /**
     * Called when this component is initialized with a container view.
     *
     * @param view the container view associated with this component
     */
    @Override
    public void onInitialize(ContainerView view) {
        // Only keyed values take part in metadata syncing. Unkeyed values keep whatever they were
        // constructed with.
        if (value.getKey() != null) {
            // A value already stored in the view wins over the initial value, so an edit made
            // earlier in the same view is restored on re-initialisation.
            Object rawValue = view.getMetadata("components.value." + value.getKey());
            // The metadata is empty but there is an initial value, so the metadata is seeded with
            // it. Later reads through the key then see it.
            if (rawValue == null && value.get() != null) {
                rawValue = value.get();
                getContainerView().setMetadata("components.value." + value.getKey(), rawValue, true);
            }
            // The cast is unchecked. Something of another type stored under the same key only
            // fails later, where the value is used as T.
            if (rawValue != null || value.get() == null) value.set((T) rawValue);
        }
    }

    /**
     * Sets the raw value of the object, and updates the metadata if the key of the MutableData is not null.
     *
     * @param value the new value of the object
     */
    public void setRawValue(T value) {
        // This skips modifiers, validators, the equality check and onValueChange. Use setValue
        // when those must run.
        this.value.set(value);
        if (this.value.getKey() != null) {
            getContainerView().setMetadata("components.value." + this.value.getKey(), value, true);
        }
    }

    /**
     * Sets the value of the object, applying any modifiers.
     * This is a convenience method for setValue(object, true).
     *
     * @param object the new value of the object
     * @throws Exception if an error occurs while applying the modifiers
     */
    public void setValue(T object) throws Exception {
        setValue(object, true);
    }

    /**
     * Sets the value of the object, optionally applying modifiers.
     *
     * @param object the new value of the object
     * @param applyModifiers whether to apply modifiers to the object
     * @throws Exception if an error occurs while applying the modifiers
     */
    public void setValue(T object, boolean applyModifiers) throws Exception {
        // Modifiers run before any state changes. If a validator throws, the stored value and the
        // metadata stay as they were.
        T processedObject = applyModifiers ? applyValueModifiers(object) : object;
        // An equal value is ignored and the listener is not called. When the current value is
        // null, every call updates and notifies, including null to null.
        if (value.get() == null || !value.get().equals(processedObject)) {
            // Prevent unwanted value updates
            setRawValue(processedObject);
            // The listener receives the stored value after modifiers, not the argument that was
            // passed in.
            if (this.onValueChange != null) this.onValueChange.accept(this.value.get());
        }
    }

    /**
     * Sets the value of the object safely, catching and reporting any exceptions.
     * This is a convenience method for safeSetValue(view, object, updateView, true).
     *
     * @param view the container view associated with this component
     * @param object the new value of the object
     * @param updateView whether to update the view after setting the value
     */
    public void safeSetValue(ContainerView view, T object, boolean updateView) {
        safeSetValue(view, object, updateView, true);
    }

    /**
     * Sets the value of the object safely, optionally applying modifiers, catching and reporting any exceptions.
     *
     * @param view the container view associated with this component
     * @param object the new value of the object
     * @param updateView whether to update the view after setting the value
     * @param applyModifiers whether to apply modifiers to the object
     */
    public void safeSetValue(ContainerView view, T object, boolean updateView, boolean applyModifiers) {
        // The view is refreshed only when setValue succeeds. On failure the view is left
        // untouched.
        try {
            setValue(object, applyModifiers);
            if (updateView) view.updateView();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions without a message are reported by their simple class name, so the viewer
            // never sees an empty error line.
            view.getViewer().sendMessage("§cAn error has occurred:", ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage());
        }
    }

    /**
     * Applies all the value modifiers to the object.
     * The modifiers are applied in the order they were added.
     * @param value The object to apply the modifiers to.
     * @return The object after all modifiers have been applied.
     */
    protected T applyValueModifiers(T value) {
        // This holds the same reference, not a clone. Each modifier receives the previous one's
        // output, in insertion order, and null entries are skipped.
        T copy = value;
        for (ObjectValueModifier<T> modifier : modifiers) {
            if (modifier == null) continue;
            copy = modifier.process(copy);
        }
        return copy;
    }

    /**
     * Adds a modifier to the list of modifiers that are applied to the object.
     * @param processor The modifier that is used to process the object.
     * @return This EditableObject, for chaining.
     */
    public EditableObject<T> addModifier(ObjectValueModifier<T> processor) {
        // Null is accepted here and skipped when modifiers are applied.
        modifiers.add(processor);
        return this;
    }

    /**
     * Adds a validator to the list of modifiers that are applied to the object.
     * @param validation A function that tests whether the object is valid. If the function returns false, an IllegalArgumentException is thrown with the provided error message.
     * @param error The error message to use when an IllegalArgumentException is thrown.
     * @return This EditableObject, for chaining.
     */
    public EditableObject<T> addValidator(Function<T, Boolean> validation, Translatable error) {
        // The validator is stored as a modifier, so it checks the output of every modifier added
        // before it. It passes the value through unchanged.
        modifiers.add(value -> {
            boolean result = !validation.apply(value);
            // Only the first translated line of the error becomes the exception message.
            if (result) throw new IllegalArgumentException(_t(error)[0]);
            return value;
        });
        return this;
    }

    /**
     * Swaps the click actions of the provided ClickTypes.
     * If either of the ClickTypes do not have a ClickAction assigned, they will be treated as null.
     * @param fromClickType The ClickType to swap with toClickType.
     * @param toClickType The ClickType to swap with fromClickType.
     * @return This EditableObject, for chaining.
     */
    public EditableObject<T> swapClickAction(ClickAction.ClickType fromClickType, ClickAction.ClickType toClickType) {
        ClickAction from = getDisplayAction(fromClickType);
        // This lookup, like removeClickAction, uses a key built from the click type alone. It only
        // finds the handler if ClickAction keys match by click type.
        BiConsumer<EditableObject<T>, ClickViewContext> consumerFrom = clickActions.get(new ClickAction(fromClickType, null));
        ClickAction to = getDisplayAction(toClickType);
        BiConsumer<EditableObject<T>, ClickViewContext> consumerTo = clickActions.get(new ClickAction(toClickType, null));
        // Both entries are removed before either is re-added. Otherwise removing toClickType
        // afterwards would delete the action just moved there.
        if (to != null) removeClickAction(toClickType);
        if (from != null) removeClickAction(fromClickType);
        if (from != null) {
            // The key's click type is changed only after it has left the map, so it is never
            // mutated while acting as a map key. If only one side exists, it simply moves.
            from.setClickType(toClickType);
            clickActions.put(from, consumerFrom);
        }
        if (to != null) {
            to.setClickType(fromClickType);
            clickActions.put(to, consumerTo);
        }
        return this;
    }

    /**
     * Sets a click action for this EditableObject and the given ClickType.
     * If a previous click action for the same ClickType was already set, it will be removed and replaced with the given one.
     * @param action The ClickAction to set.
     * @param onClick A Consumer that accepts a ClickViewContext that is called when the given ClickAction is performed on this EditableObject.
     * @return This EditableObject, for chaining.
     */
    @Override
    public EditableObject<T> setClickAction(ClickAction action, Consumer<ClickViewContext> onClick) {
        // Any action already on this click type is dropped. A null onClick therefore just clears
        // the slot.
        removeClickAction(action.getClickType());
        if (onClick != null)
            clickActions.put(action, (object, context) -> onClick.accept(context));
        return this;
    }

    /**
     * Sets a click action for this EditableObject and the given ClickType.
     * If a previous click action for the same ClickType was already set, it will be removed and replaced with the given one.
     * @param action The ClickAction to set.
     * @param onClick A BiConsumer that is called when the given ClickAction is performed on this EditableObject.
     * @return This EditableObject, for chaining.
     */
    @Override
    public EditableObject<T> setClickAction(ClickAction action, BiConsumer<EditableObject<T>, ClickViewContext> onClick) {
        removeClickAction(action.getClickType());
        if (onClick != null)
            clickActions.put(action, onClick);
        return this;
    }

    /**
     * Removes a click action for this EditableObject and the given ClickType.
     * @param clickType The ClickType to remove the click action for.
     * @return This EditableObject, for chaining.
     */
    @Override
    public EditableObject<T> removeClickAction(ClickAction.ClickType clickType) {
        clickActions.remove(new ClickAction(clickType, null));
        return this;
    }

    /**
     * Gets the MutableData object that contains the value of this EditableObject.
     * @return The MutableData object that contains the value of this EditableObject.
     */
    public MutableData<T> getValue() {
        return this.value;
    }

    /**
     * Gets the Consumer that is called when the value of this EditableObject changes.
     * @return The Consumer that is called when the value of this EditableObject changes.
     */
    public Consumer<T> getOnValueChange() {
        return onValueChange;
    }

    /**
     * Gets the Function that is used to format the value of this EditableObject when it is displayed.
     * @return The Function that is used to format the value of this EditableObject when it is displayed.
     */
    public Function<T, Translatable> getFormatter() {
        return formatter;
    }

    /**
     * Gets the List of ObjectValueModifier objects that are applied to the value of this EditableObject.
     * @return The List of ObjectValueModifier objects that are applied to the value of this EditableObject.
     */
    public List<ObjectValueModifier<T>> getModifiers() {
        // This returns the live list. Changes to it affect the next applyValueModifiers call.
        return modifiers;
    }

    /**
     * Gets the display type of the value of this EditableObject.
     * @return The display type of the value of this EditableObject.
     */
    public Translatable getDisplayType() {
        return displayType;
    }

    /**
     * Sets the Consumer that is called when the value of this EditableObject changes.
     * @param onValueChange The Consumer that is called when the value of this EditableObject changes.
     * @return The EditableObject instance, for chaining.
     */
    public EditableObject<T> setOnValueChange(Consumer<T> onValueChange) {
        this.onValueChange = onValueChange;
        return this;
    }

    /**
     * Sets the Function that is used to format the value of this EditableObject when it is displayed.
     * @param formatter The Function that is used to format the value of this EditableObject when it is displayed.
     * @return The EditableObject instance, for chaining.
     */
    public EditableObject<T> setFormatter(Function<T, Translatable> formatter) {
        this.formatter = formatter;
        return this;
    }
}
