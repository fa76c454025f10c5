/*
 * Lets a player edit a Number from an inventory item. Left and right clicks add and subtract a
 * normal step, and shift-clicks use a larger shift step. Both steps are functions of this
 * component, so they can change at runtime. Their last evaluated values are cached so that
 * onPrepare can rewrite the four click labels when a step changes. Arithmetic keeps the wrapper
 * type of the current value, and updateValue passes that same primitive type on to setValue.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class EditableNumber extends EditableObject<Number> {
    /**
     * Formats decimals to at most two places with no trailing zeros, so 0.1 shows as "0.1" and 1.0
     * shows as "1".
     */
    private static DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#.##");

    /**
     * The step values from the last time the labels were built. They are compared in onPrepare to
     * detect a change.
     */
    private double cachedNormalStep;
    private double cachedShiftStep;
    /**
     * Each step is recomputed on every click and every prepare, so a function may depend on the
     * component's current state.
     */
    private Function<EditableNumber, Number> normalStep;
    private Function<EditableNumber, Number> shiftStep;

    public EditableNumber(CustomLayout layout, ComponentData data, Supplier<Number> object) {
        this(layout, data, data.getTitle(), object);
    }

    public EditableNumber(CustomLayout layout, ComponentData data, Translatable displayType, Supplier<Number> object) {
        super(layout, data, displayType, object);
        setFormatter(this::formatNumber);
        // The default steps are chosen by the class of the initial value. Double or Float gets 0.1
        // and 1.0, and every other Number class gets 1.0 and 10.0.
        if (isClassDecimal(object.get())) {
            this.normalStep = o -> 0.1;
            this.shiftStep = o -> 1.0;
        } else {
            this.normalStep = o -> 1.0;
            this.shiftStep = o -> 10.0;
        }

        cachedNormalStep = normalStep.apply(this).doubleValue();
        cachedShiftStep = shiftStep.apply(this).doubleValue();

        createClickActions();
    }

    @Override
    public void onPrepare(ContainerView view) {
        super.onPrepare(view);

        // The step functions can be swapped through the setters after construction. Re-evaluating
        // them here is how the label text follows such a change.
        Number normalStep = this.normalStep.apply(this);
        Number shiftStep = this.shiftStep.apply(this);

        if (cachedShiftStep != shiftStep.doubleValue() || cachedNormalStep != normalStep.doubleValue()) {
            // All four labels are replaced together, because the normal step drives both plain
            // clicks and the shift step drives both shift-clicks.
            replaceDisplayAction(ClickAction.ADD(ClickAction.ClickType.LEFT, formatNumber(normalStep)));
            replaceDisplayAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, formatNumber(normalStep)));
            replaceDisplayAction(ClickAction.ADD(ClickAction.ClickType.SHIFT_LEFT, formatNumber(shiftStep)));
            replaceDisplayAction(ClickAction.REMOVE(ClickAction.ClickType.SHIFT_RIGHT, formatNumber(shiftStep)));

            cachedNormalStep = normalStep.doubleValue();
            cachedShiftStep = shiftStep.doubleValue();
        }
    }

    private void createClickActions() {
        // One handler serves all four click types. Shift picks the step, and the left or right
        // button picks the direction.
        Consumer<ClickViewContext> consumer = context -> {
            Number normalStep = this.normalStep.apply(this);
            Number shiftStep = this.shiftStep.apply(this);

            Number step = context.isShiftClick() ? shiftStep : normalStep;
            if (context.isLeftClick()) {
                this.updateValue(context.getContainerView(), sum(getValue(), step));
            } else if (context.isRightClick()) {
                this.updateValue(context.getContainerView(), subtract(getValue(), step));
            }
            context.getContainerView().updateView();
        };

        Number normalStep = this.normalStep.apply(this);
        Number shiftStep = this.shiftStep.apply(this);

        setClickAction(ClickAction.ADD(ClickAction.ClickType.LEFT, formatNumber(normalStep)), consumer);
        setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, formatNumber(normalStep)), consumer);

        setClickAction(ClickAction.ADD(ClickAction.ClickType.SHIFT_LEFT, formatNumber(shiftStep)), consumer);
        setClickAction(ClickAction.REMOVE(ClickAction.ClickType.SHIFT_RIGHT, formatNumber(shiftStep)), consumer);
    }

    /**
     * The result type follows main rather than the step. An Integer 5 plus the step 1.0 gives
     * Integer 6, while Double 2.5 plus 0.1 gives about 2.6. Byte and Short fall through to the int
     * branch and come back as Integer.
     */
    public static Number sum(Number main, Number addition) {
        if (main instanceof Double) {
            return main.doubleValue() + addition.doubleValue();
        } else if (main instanceof Float) {
            return main.floatValue() + addition.floatValue();
        } else if (main instanceof Long) {
            return main.longValue() + addition.longValue();
        } else {
            // The step is truncated by intValue, so a fractional step such as 0.1 adds 0 to an
            // integer value.
            return main.intValue() + addition.intValue();
        }
    }

    public static Number subtract(Number main, Number subtraction) {
        if (main instanceof Double) {
            return main.doubleValue() - subtraction.doubleValue();
        } else if (main instanceof Float) {
            return main.floatValue() - subtraction.floatValue();
        } else if (main instanceof Long) {
            return main.longValue() - subtraction.longValue();
        } else {
            return main.intValue() - subtraction.intValue();
        }
    }

    /**
     * Dispatches on the exact wrapper class so that setValue receives the same boxed type. Any
     * other class, and any failure inside setValue, is reported to the viewer in chat instead of
     * being thrown.
     */
    private void updateValue(ContainerView view, Number newValue) {
        try {
            if (newValue.getClass().equals(Integer.class)) {
                setValue(view, newValue.intValue());
            } else if (newValue.getClass().equals(Long.class)) {
                setValue(view, newValue.longValue());
            } else if (newValue.getClass().equals(Double.class)) {
                setValue(view, newValue.doubleValue());
            } else if (newValue.getClass().equals(Float.class)) {
                setValue(view, newValue.floatValue());
            } else {
                throw new IllegalStateException("Unknown field type");
            }
        } catch(Exception ex) {
            view.getViewer().sendMessage("§cAn error has occurred:", ex.getMessage());
        }
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        return Arrays.asList(t(Translatable.key("layout.displays.value", "%type%", displayType, "%value%", formatter.apply(getValue()))));
    }

    /**
     * A value counts as decimal when its class is Double or Float, or when it has a fractional
     * part. For example, Float 3.0 counts as decimal and Integer 3 does not.
     */
    private boolean isDecimal(Number value) {
        return isClassDecimal(value) || value.doubleValue() % 1 != 0;
    }

    private boolean isClassDecimal(Number value) {
        return value.getClass().equals(Double.class) || value.getClass().equals(Float.class);
    }

    private Translatable formatNumber(Number value) {
        // Whole-number integers use toString, while decimals go through DECIMAL_FORMATTER, so
        // Double 1.0 is shown as "1" rather than "1.0".
        return Translatable.literal(isDecimal(value) ? DECIMAL_FORMATTER.format(value) : value.toString());
    }

    /**
     * The cached steps are the values from construction or from the last onPrepare that found a
     * change, not from the most recent click.
     */
    public double getCachedNormalStep() {
        return cachedNormalStep;
    }

    public double getCachedShiftStep() {
        return cachedShiftStep;
    }

    public Function<EditableNumber, Number> getNormalStep() {
        return normalStep;
    }

    public Function<EditableNumber, Number> getShiftStep() {
        return shiftStep;
    }

    /**
     * Setting a step does not update the labels. The new step only shows once onPrepare runs
     * again.
     */
    public EditableNumber setNormalStep(Function<EditableNumber, Number> normalStep) {
        this.normalStep = normalStep;
        return this;
    }

    public EditableNumber setShiftStep(Function<EditableNumber, Number> shiftStep) {
        this.shiftStep = shiftStep;
        return this;
    }
}
