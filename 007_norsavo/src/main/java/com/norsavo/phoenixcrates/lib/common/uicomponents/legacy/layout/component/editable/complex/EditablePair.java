/*
 * A single inventory slot that edits two values at once, each of which must be a String or a
 * Boolean. The constructor checks this. Based on each value's runtime class, setup binds the left
 * value to left click and the right value to right click. String values are typed into chat
 * through TextReader, and Boolean values toggle. Setting a value passes it through that side's
 * modifiers and validators in insertion order, stores it only if it differs, and then fires that
 * side's change callback. onRender builds the item from the title, a grey description, both
 * formatted values, the action hints and red error lines. Any errors also block clicks.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.complex;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.pagination.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.DisplayableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectValueModifier;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;

import org.bukkit.entity.Player;

public class EditablePair<T, U> extends DisplayableComponent {
    /**
     * These labels are used both in the chat prompts and as %type% in the rendered value lines.
     */
    private Translatable leftDisplayType, rightDisplayType;
    private T leftValue;
    private U rightValue;
    protected BiConsumer<ContainerView, T> onLeftValueChange;
    protected BiConsumer<ContainerView, U> onRightValueChange;
    /**
     * The default formatter shows the value literally. Setup replaces it for String and Boolean
     * values.
     */
    protected Function<T, Translatable> leftFormatter = Translatable::literal;
    protected Function<U, Translatable> rightFormatter = Translatable::literal;
    /**
     * Validators are stored here as modifiers too, so a validator sees the output of any modifier
     * added before it.
     */
    protected List<ObjectValueModifier<T>> leftModifiers = new ArrayList<>();
    protected List<ObjectValueModifier<U>> rightModifiers = new ArrayList<>();
    /**
     * onClick looks up the handler with a ClickAction built from the click type alone.
     */
    protected Map<ClickAction, BiConsumer<EditablePair<T, U>, ClickViewContext>> clickActions = new HashMap<>();
    /**
     * A non-empty list disables clicking and is rendered in red under the lore.
     */
    protected List<String> errors = new ArrayList<>();

    public EditablePair(CustomLayout layout, ComponentData data, Translatable leftDisplayType, @NonNull T leftValue, Translatable rightDisplayType, @NonNull U rightValue) {
        super(layout, data);
        // Both values must be non-null because their runtime class decides how each side is
        // edited.
        if (leftValue == null) {
            throw new NullPointerException("leftValue is marked non-null but is null");
        }
        if (rightValue == null) {
            throw new NullPointerException("rightValue is marked non-null but is null");
        }
        // For example, ("name", true) passes, while (5, "x") throws because an Integer is neither
        // allowed type.
        if (!(leftValue instanceof Boolean || leftValue instanceof String) || !(rightValue instanceof Boolean || rightValue instanceof String)) {
            throw new IllegalArgumentException("Invalid types for left value and right value (Only allowed String or Boolean)");
        }
        this.leftDisplayType = leftDisplayType;
        this.rightDisplayType = rightDisplayType;
        this.leftValue = leftValue;
        this.rightValue = rightValue;
        // Setup must run after the fields are assigned, because it reads the values' classes and
        // the display types.
        this.setupLeftValue();
        this.setupRightValue();
    }

    @Deprecated
    private void setupLeftValue() {
        if (this.leftValue.getClass() == String.class) {
            // A null or empty string is shown as the labels.empty translation.
            this.setLeftFormatter(lv-> lv != null && !((String) lv).isEmpty() ? Translatable.literal(lv) : Translatable.key("labels.empty"));
            this.setClickAction(ClickAction.CHANGE(ClickAction.ClickType.LEFT, leftDisplayType), context -> {
                Player player = context.getViewer();
                // Only the first line of the translated label is used, lowercased, inside the
                // prompt.
                player.sendMessage(String.format("§eWrite the new %s in the chat.", t(leftDisplayType)[0].toLowerCase()));
                player.closeInventory();
                // When the input is null the value is left alone and the view is simply refreshed.
                // When setting fails, the error is sent and the handler returns without
                // refreshing.
                TextReader.askForInput(player, input -> {
                    if (input != null) {
                        try {
                            // This unchecked cast holds because T's runtime class was found to be
                            // String.
                            this.setLeftValue(context.getContainerView(), (T) input);
                            player.sendMessage(String.format("§a%s updated successfully.", StringUtil.humanize(t(leftDisplayType)[0])));
                        } catch (Exception exception) {
                            player.sendMessage(new String[]{"§cAn error has occurred:", exception.getMessage()});
                            return;
                        }
                    }
                    context.getContainerView().updateView();
                });
            });
        } else if (this.leftValue.getClass() == Boolean.class) {
            this.setLeftFormatter(value -> ((Boolean)value) ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"));
            this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("labels.switch-state")), context -> {
                try {
                    // Flips the current state, for example true becomes false. A real change
                    // therefore always fires the callback unless a modifier returns the old value.
                    this.setLeftValue(context.getContainerView(), (T) ((Boolean) !((Boolean)getLeftValue())));
                } catch (Exception exception) {
                    context.getViewer().sendMessage(new String[]{"§cAn error has occurred:", exception.getMessage()});
                }
                context.getContainerView().updateView();
            });
        }
    }

    @Deprecated
    private void setupRightValue() {
        // Mirrors the left-side setup, but binds to right click and uses the right-side fields.
        if (this.rightValue.getClass() == String.class) {
            this.setRightFormatter(rv-> rv != null && !((String) rv).isEmpty() ? Translatable.literal(rv) : Translatable.key("labels.empty"));
            this.setClickAction(ClickAction.CHANGE(ClickAction.ClickType.RIGHT, rightDisplayType), context -> {
                Player player = context.getViewer();
                player.sendMessage(String.format("§eWrite the new %s in the chat.", t(rightDisplayType)[0].toLowerCase()));
                player.closeInventory();
                TextReader.askForInput(player, input -> {
                    if (input != null) {
                        try {
                            this.setRightValue(context.getContainerView(), (U) input);
                            player.sendMessage(String.format("§a%s updated successfully.", StringUtil.humanize(t(rightDisplayType)[0])));
                        } catch (Exception exception) {
                            player.sendMessage(new String[]{"§cAn error has occurred:", exception.getMessage()});
                            return;
                        }
                    }
                    context.getContainerView().updateView();
                });
            });
        } else if (this.rightValue.getClass() == Boolean.class) {
            this.setRightFormatter(value -> ((Boolean)value) ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"));
            this.setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.key("labels.switch-state")), context -> {
                try {
                    this.setRightValue(context.getContainerView(), (U) ((Boolean) !((Boolean)getRightValue())));
                } catch (Exception exception) {
                    context.getViewer().sendMessage(new String[]{"§cAn error has occurred:", exception.getMessage()});
                }
                context.getContainerView().updateView();
            });
        }
    }

    @Override
    public void onPrepare(ContainerView ignored) {}

    @Override
    public void onRender(RenderViewContext context) {
        VirtualItem item = new VirtualItem();
        item.withItem(getData().getItem())
                .withDisplayName("§a" + t(getData().getTitle())[0]);
        List<String> lore = new ArrayList<>();
        // Each description line is prefixed with grey colouring.
        for (String line : t(getData().getDescription())) {
            lore.add("§7" + line);
        }
        List<String> display = getRenderDisplay(context);
        // getRenderDisplay always returns two lines, so the blank separator line is always added.
        if (!display.isEmpty()) {
            lore.add("");
            lore.addAll(display);
        }
        lore = ClickActionsFacade.applyActions(layout, lore, clickActions.keySet());
        // Error lines come after the action hints. A null list is tolerated here.
        if (errors != null) {
            for (String error : errors) {
                lore.add("§c" + error);
            }
        }
        item.withLore(lore);
        item.withSlot(getData().getSlot());
        item.render(context);
    }

    private List<String> getRenderDisplay(RenderViewContext context) {
        // Both lines use the same translation key, which takes the side's display type and its
        // formatted value.
        return Arrays.asList(t("layout.displays.value", "%type%", leftDisplayType, "%value%", leftFormatter.apply(leftValue))[0], t("layout.displays.value", "%type%", rightDisplayType, "%value%", rightFormatter.apply(rightValue))[0]);
    }

    @Override
    public final List<ClickAction> getDisplayActions() {
        return Lists.newArrayList(clickActions.keySet());
    }

    @Override
    public final void onClick(ClickViewContext context) {
        BiConsumer<EditablePair<T, U>, ClickViewContext> consumer = clickActions.get(new ClickAction(ClickAction.ClickType.from(context.getClick())));
        if(consumer != null) consumer.accept(this, context);
    }

    @Override
    public boolean isClicking(ClickViewContext context) {
        // Clicks register only on this component's slot and only while no errors are set.
        return (errors == null || errors.isEmpty()) && getData().getSlot() == context.getRawSlot();
    }

    @Override
    public int getSlot(ContainerView view) {
        return getData().getSlot();
    }

    /**
     * Modifier exceptions propagate before any state changes. For example, setting "abc" when the
     * value is already "abc" stores nothing and fires no callback.
     */
    public void setLeftValue(ContainerView view, T object) throws Exception {
        T processedObject = applyLeftValueModifiers(object);
        if(leftValue == null || !leftValue.equals(processedObject)) {
            this.leftValue = processedObject;
            if(onLeftValueChange != null) onLeftValueChange.accept(view, leftValue);
        }
    }

    private T applyLeftValueModifiers(T obj) {
        // Each modifier's output feeds the next one, and null entries are skipped.
        T copy = obj;
        for (ObjectValueModifier<T> modifier : this.leftModifiers) {
            if (modifier != null) {
                copy = modifier.process(copy);
            }
        }
        return copy;
    }

    public EditablePair<T, U> addLeftModifier(ObjectValueModifier<T> processor) {
        this.leftModifiers.add(processor);
        return this;
    }

    /**
     * When validation returns false, an IllegalArgumentException carrying the first line of the
     * error's translation is thrown. The chat and toggle handlers catch it and send it to the
     * player.
     */
    public EditablePair<T, U> addLeftValidator(Function<T, Boolean> validation, Translatable error) {
        this.leftModifiers.add(value -> {
            boolean result = !validation.apply(value);
            if(result) {
                throw new IllegalArgumentException(t(error)[0]);
            }
            return value;
        });
        return this;
    }

    /**
     * Same flow as setLeftValue, applied to the right-side modifiers and callback.
     */
    public void setRightValue(ContainerView view, U object) throws Exception {
        U processedObject = applyRightValueModifiers(object);
        if(rightValue == null || !rightValue.equals(processedObject)) {
            this.rightValue = processedObject;
            if(onRightValueChange != null) onRightValueChange.accept(view, rightValue);
        }
    }

    private U applyRightValueModifiers(U obj) {
        U copy = obj;
        for (ObjectValueModifier<U> modifier : this.rightModifiers) {
            if (modifier != null) {
                copy = modifier.process(copy);
            }
        }
        return copy;
    }

    public EditablePair<T, U> addRightModifier(ObjectValueModifier<U> processor) {
        this.rightModifiers.add(processor);
        return this;
    }

    public EditablePair<T, U> addRightValidator(Function<U, Boolean> validation, Translatable error) {
        this.rightModifiers.add(value -> {
            boolean result = !validation.apply(value);
            if (result) {
                throw new IllegalArgumentException(t(error)[0]);
            }
            return value;
        });
        return this;
    }

    public EditablePair<T, U> setClickAction(ClickAction action, Consumer<ClickViewContext> consumer) {
        // Wraps the single-argument consumer so it ignores the component argument. Putting a key
        // equal to an existing one replaces that handler.
        this.clickActions.put(action, (editable, context) -> consumer.accept(context));
        return this;
    }

    public EditablePair<T, U> setClickAction(ClickAction action, BiConsumer<EditablePair<T, U>, ClickViewContext> consumer) {
        this.clickActions.put(action, consumer);
        return this;
    }

    public EditablePair<T, U> setDisplayAction(ClickAction action) {
        // Only the first action with a matching click type gets the new display text. Nothing is
        // added when no action matches.
        for (ClickAction original : this.clickActions.keySet()) {
            if(original.getClickType() == action.getClickType()) {
                original.setDisplayAction(action.getDisplayAction());
                break;
            }
        }
        return this;
    }

    public Translatable getLeftDisplayType() {
        return this.leftDisplayType;
    }

    public Translatable getRightDisplayType() {
        return this.rightDisplayType;
    }

    public T getLeftValue() {
        return this.leftValue;
    }

    public U getRightValue() {
        return this.rightValue;
    }

    public BiConsumer<ContainerView, T> getOnLeftValueChange() {
        return this.onLeftValueChange;
    }

    public BiConsumer<ContainerView, U> getOnRightValueChange() {
        return this.onRightValueChange;
    }

    public Function<T, Translatable> getLeftFormatter() {
        return this.leftFormatter;
    }

    public Function<U, Translatable> getRightFormatter() {
        return this.rightFormatter;
    }

    public List<ObjectValueModifier<T>> getLeftModifiers() {
        return this.leftModifiers;
    }

    public List<ObjectValueModifier<U>> getRightModifiers() {
        return this.rightModifiers;
    }

    /**
     * Returns the live map, so changes to it affect both rendering and click handling.
     */
    public Map<ClickAction, BiConsumer<EditablePair<T, U>, ClickViewContext>> getClickActions() {
        return this.clickActions;
    }

    public List<String> getErrors() {
        return this.errors;
    }

    public EditablePair<T, U> setLeftDisplayType(Translatable leftDisplayType) {
        this.leftDisplayType = leftDisplayType;
        return this;
    }

    public EditablePair<T, U> setRightDisplayType(Translatable rightDisplayType) {
        this.rightDisplayType = rightDisplayType;
        return this;
    }

    public EditablePair<T, U> setOnLeftValueChange(BiConsumer<ContainerView, T> onLeftValueChange) {
        this.onLeftValueChange = onLeftValueChange;
        return this;
    }

    public EditablePair<T, U> setOnRightValueChange(BiConsumer<ContainerView, U> onRightValueChange) {
        this.onRightValueChange = onRightValueChange;
        return this;
    }

    public EditablePair<T, U> setLeftFormatter(Function<T, Translatable> leftFormatter) {
        this.leftFormatter = leftFormatter;
        return this;
    }

    public EditablePair<T, U> setRightFormatter(Function<U, Translatable> rightFormatter) {
        this.rightFormatter = rightFormatter;
        return this;
    }

    /**
     * A null list is accepted, because onRender and isClicking both check for null.
     */
    public EditablePair<T, U> setErrors(List<String> errors) {
        this.errors = errors;
        return this;
    }
}
