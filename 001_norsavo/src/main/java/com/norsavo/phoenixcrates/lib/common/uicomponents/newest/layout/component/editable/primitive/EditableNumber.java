/*
 * An editable numeric field that either steps its value up and down by clicks or, after
 * chatInput(), takes a new value typed in chat. The constructor turns a null value into 0 and
 * picks default steps from the class of the starting value: 0.1 and 1 for Double or Float, 1 and
 * 10 otherwise. onPrepare builds the click actions from chatBasedInput and the step functions, so
 * chatInput() or defaultInput() has to be called before the view is prepared. Arithmetic keeps the
 * boxed type of the current value, and formatNumber shows decimals with at most two fraction
 * digits.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.MutableData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.Validate;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

public class EditableNumber extends EditableObject<Number> {

    /**
     * The pattern drops trailing zeros and keeps at most two fraction digits, so 2.50 renders as
     * "2.5" and 3.14159 as "3.14"; the instance is shared by all fields.
     */
    private static DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#.##");
    /**
     * Each step function receives this component, so a step can depend on its current state; both
     * are evaluated again on every click and whenever labels are built.
     */
    private Function<EditableNumber, Number> normalStep, shiftStep;
    private Runnable inputTypeSetup;
    /**
     * Read only when onPrepare builds the click actions; changing it afterwards does not rebuild
     * them.
     */
    private boolean chatBasedInput;

    @Deprecated
    public EditableNumber(ComponentData data, Supplier<Number> object) {
        // The supplier is read once, and the item title doubles as the display type.
        this(new SlotCompound(data.getSlot()), data, data.getTitle(), object.get());
    }

    public EditableNumber(SlotCompound slot, ComponentData data, Number object) {
        // The plain value is wrapped in a MutableData so that every constructor ends in the last
        // one.
        this(slot, data, new MutableData<>(null, object));
    }

    public EditableNumber(SlotCompound slot, ComponentData data, Translatable displayType, Number object) {
        this(slot, data, displayType, new MutableData<>(null, object));
    }

    public EditableNumber(SlotCompound slot, ComponentData data, MutableData<Number> mutableData) {
        this(slot, data, data.getTitle(), mutableData);
    }

    public EditableNumber(SlotCompound slot, ComponentData data, Translatable displayType, MutableData<Number> object) {
        super(slot, data, displayType, object);
        this.defaultInput();
        // A null start is stored as the Integer 0, so the check below then picks the whole-number
        // steps 1 and 10.
        if (this.getValue().get() == null) {
            object.set(0);
        }
        this.setFormatter(this::formatNumber);
        // The choice goes by class, not value: a Double 5.0 gets steps 0.1 and 1, while an Integer
        // 5 gets 1 and 10.
        if (this.isClassDecimal(this.getValue().get())) {
            this.normalStep = dummy -> 0.1D;
            this.shiftStep = dummy -> 1D;
        } else {
            this.normalStep = dummy -> 1.0D;
            this.shiftStep = dummy -> 10.0D;
        }
    }

    public EditableNumber defaultInput() {
        this.chatBasedInput = false;
        return this;
    }

    /**
     * With this set, onPrepare installs a single left-click action that reads chat input, and
     * setNormalStep and setShiftStep fail validation.
     */
    public EditableNumber chatInput() {
        this.chatBasedInput = true;
        return this;
    }

    @Override
    public void onPrepare(ContainerView view) {
        super.onPrepare(view);
        // Actions are built after the parent has prepared, from the input mode in effect at that
        // moment.
        this.createClickActions();
    }

    @SuppressWarnings("UnusedReturnValue")
    public EditableNumber setNormalStep(Function<EditableNumber, Number> normalStep) {
        Validate.isTrue(!this.chatBasedInput, "Chat base input doesn't support steps");
        this.normalStep = normalStep;
        // The step is computed once here, only for the label; the click handler applies the
        // function again on each click, so a step that changes over time can drift from its label.
        Number computedStep = normalStep.apply(this);
        // Only the left and right labels are replaced; the handler already reads the new function
        // through the field.
        this.replaceDisplayAction(ClickAction.ADD(ClickAction.ClickType.LEFT, this.formatNumber(computedStep)));
        this.replaceDisplayAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, this.formatNumber(computedStep)));
        return this;
    }

    @SuppressWarnings("UnusedReturnValue")
    public EditableNumber setShiftStep(Function<EditableNumber, Number> shiftStep) {
        Validate.isTrue(!this.chatBasedInput, "Chat base input doesn't support steps");
        this.shiftStep = shiftStep;
        Number computedStep = shiftStep.apply(this);
        this.replaceDisplayAction(ClickAction.ADD(ClickAction.ClickType.SHIFT_LEFT, this.formatNumber(computedStep)));
        this.replaceDisplayAction(ClickAction.REMOVE(ClickAction.ClickType.SHIFT_RIGHT, this.formatNumber(computedStep)));
        return this;
    }

    private void createClickActions() {
        if (this.chatBasedInput) {
            this.setClickAction(ClickAction.CHANGE(ClickAction.ClickType.LEFT, displayType), context -> {
                Player player = context.getViewer();
                // The prompt uses the first translated line of the title, in lower case; the
                // inventory is closed so the player can type.
                player.sendMessage(String.format("§eWrite the new %s in the chat.", this._t(this.getData().getTitle())[0].toLowerCase()));
                player.closeInventory();
                TextReader.askForInput(player, input -> {
                    if (input != null) {
                        try {
                            try {
                                Number oldValue = this.getValue().get();
                                // Input is parsed as a double and then narrowed to the old value's
                                // class, so "7.9" stores 7 in an Integer field (intValue
                                // truncates) and 7.9f in a Float field.
                                Double newValue = Double.parseDouble(input);
                                if (oldValue.getClass().equals(Integer.class)) {
                                    this.setValue(newValue.intValue());
                                } else if (oldValue.getClass().equals(Long.class)) {
                                    this.setValue(newValue.longValue());
                                } else if (oldValue.getClass().equals(Double.class)) {
                                    this.setValue(newValue);
                                } else if (oldValue.getClass().equals(Float.class)) {
                                    this.setValue(newValue.floatValue());
                                } else {
                                    throw new IllegalStateException("Unknown field type");
                                }
                                player.sendMessage(String.format("§a%s successfully updated to \"%s§a\"!", StringUtil.camelCaseToCapitalize(this._t(this.getData().getTitle())[0]), input));
                            } catch (NumberFormatException ex) {
                                // Non-numeric text is rethrown with a readable message for the
                                // outer catch, which sends it to the player and returns before the
                                // view is refreshed.
                                throw new IllegalStateException("§cInvalid number!");
                            }
                        } catch (Exception e) {
                            player.sendMessage(new String[]{"§cAn error has occurred:", e.getMessage()});
                            return;
                        }
                    }
                    // Reached after a successful update or when the reader passes null; either way
                    // the view is refreshed.
                    context.getContainerView().updateView();
                });
            });
        } else {
            // One consumer serves all four click types and reads shift and left or right from the
            // context; with default steps, shift-right on an Integer 15 gives 15 - 10 = 5.
            Consumer<ClickViewContext> consumer = context -> {
                Number normalValue = this.normalStep.apply(this);
                Number shiftValue = this.shiftStep.apply(this);
                // The step is converted to the type of the current value inside sum and subtract,
                // so a custom step of 0.5 on an Integer field becomes 0 and changes nothing.
                Number step = context.isShiftClick() ? shiftValue : normalValue;
                if (context.isLeftClick()) {
                    this.updateValue(context.getContainerView(), sum(this.getValue().get(), step));
                } else if (context.isRightClick()) {
                    this.updateValue(context.getContainerView(), subtract(this.getValue().get(), step));
                }
                context.getContainerView().updateView();
            };
            // The labels are computed once, from the step functions as they stand at preparation
            // time.
            Number normalStep = this.normalStep.apply(this);
            Number shiftStep = this.shiftStep.apply(this);
            this.setClickAction(ClickAction.ADD(ClickAction.ClickType.LEFT, this.formatNumber(normalStep)), consumer);
            this.setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, this.formatNumber(normalStep)), consumer);
            this.setClickAction(ClickAction.ADD(ClickAction.ClickType.SHIFT_LEFT, this.formatNumber(shiftStep)), consumer);
            this.setClickAction(ClickAction.REMOVE(ClickAction.ClickType.SHIFT_RIGHT, this.formatNumber(shiftStep)), consumer);
        }
    }

    /**
     * sum and subtract return the same boxed type as the current value, so one of these branches
     * matches; any failure in setValue is caught and reported to the viewer, and the consumer
     * still refreshes the view afterwards.
     */
    private void updateValue(ContainerView view, Number newValue) {
        try {
            if (newValue.getClass().equals(Integer.class)) {
                this.setValue(newValue.intValue());
            } else if (newValue.getClass().equals(Long.class)) {
                this.setValue(newValue.longValue());
            } else if (newValue.getClass().equals(Double.class)) {
                this.setValue(newValue.doubleValue());
            } else if (newValue.getClass().equals(Float.class)) {
                this.setValue(newValue.floatValue());
            } else {
                throw new IllegalStateException("Unknown field type");
            }
        } catch (Exception e) {
            view.getViewer().sendMessage(new String[]{"§cAn error has occurred:", e.getMessage()});
        }
    }

    @Override
    public MutableData<Number> getValue() {
        // Replacing null with 0 here means the formatter, the arithmetic and the chat parsing
        // never see a null value.
        if (super.getValue().get() == null) {
            super.getValue().set(0);
        }
        return super.getValue();
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        return Arrays.asList(this._t(Translatable.key("layout.displays.value", "%type%", this.displayType, "%value%", this.formatter.apply(this.getValue().get()))));
    }

    private boolean isDecimal(Number value) {
        // True for a Double or Float class or for any value with a fraction, so a Long 3 gives
        // false and a Double 3.0 gives true.
        return value != null && (this.isClassDecimal(value) || value.doubleValue() % 1 != 0);
    }

    private boolean isClassDecimal(Number value) {
        return value != null && (value.getClass().equals(Double.class) || value.getClass().equals(Float.class));
    }

    private Translatable formatNumber(Number value) {
        // Whole numbers go through toString and decimals through the shared pattern, so Integer 10
        // shows "10", Double 3.0 shows "3" and Double 0.1 shows "0.1".
        return value == null ? Translatable.literal("0") : Translatable.literal(this.isDecimal(value) ? DECIMAL_FORMATTER.format(value) : value.toString());
    }

    private static Number sum(Number main, Number addition) {
        // The result type follows main and the addition is converted to it, so a Long 5 plus a
        // Double 2.7 gives the Long 7.
        if (main instanceof Double) {
            return main.doubleValue() + addition.doubleValue();
        } else if (main instanceof Float) {
            return main.floatValue() + addition.floatValue();
        } else if (main instanceof Long) {
            return main.longValue() + addition.longValue();
        }
        // Any other type, such as Integer, Short or Byte, falls through to int arithmetic and
        // returns an Integer; int addition wraps, so Integer.MAX_VALUE + 1 gives
        // Integer.MIN_VALUE.
        return main.intValue() + addition.intValue();
    }

    private static Number subtract(Number main, Number subtraction) {
        // Mirrors sum: main decides the type, and the amount subtracted is converted to that type
        // first.
        if (main instanceof Double) {
            return main.doubleValue() - subtraction.doubleValue();
        } else if (main instanceof Float) {
            return main.floatValue() - subtraction.floatValue();
        } else if (main instanceof Long) {
            return main.longValue() - subtraction.longValue();
        }
        return main.intValue() - subtraction.intValue();
    }

    // The overrides below only narrow the return type, so a fluent chain keeps EditableNumber.

    @Override
    public EditableNumber setFormatter(Function<Number, Translatable> formatter) {
        super.setFormatter(formatter);
        return this;
    }

    @Override
    public EditableNumber setOnValueChange(Consumer<Number> onValueChange) {
        super.setOnValueChange(onValueChange);
        return this;
    }

    @Override
    public EditableNumber setClickAction(ClickAction action, BiConsumer<EditableObject<Number>, ClickViewContext> onClick) {
        super.setClickAction(action, onClick);
        return this;
    }

    @Override
    public EditableNumber removeClickAction(ClickAction.ClickType clickType) {
        super.removeClickAction(clickType);
        return this;
    }

    @Override
    public EditableNumber addWarning(Supplier<Boolean> condition, Translatable message) {
        super.addWarning(condition, message);
        return this;
    }

    @Override
    public EditableNumber setLocked(Predicate<EditableObject<Number>> locked) {
        super.setLocked(locked);
        return this;
    }

    public Function<EditableNumber, Number> getNormalStep() {
        return normalStep;
    }

    public Function<EditableNumber, Number> getShiftStep() {
        return shiftStep;
    }

    public Runnable getInputTypeSetup() {
        return inputTypeSetup;
    }

    public boolean isChatBasedInput() {
        return chatBasedInput;
    }
}
