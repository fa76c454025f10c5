/*
 * Shows two editable values, each a String or a Boolean, on a single clickable inventory item and
 * lets the viewer change them with clicks. The constructor checks the value types and then
 * registers formatters and click handlers for each side based on the runtime class of its starting
 * value. A click goes through onClick to the handler stored for its click type. That handler
 * changes the value through setLeftValue or setRightValue, which run the side's modifiers and
 * validators, fire the change callback, and then redraw the view. onRender builds the item's lore
 * from the data's title and description, the two value lines, click hints and any active errors.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.complex;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickActionsFacade;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.ClickableComponent;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectValueModifier;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.others.VirtualItem;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Pair;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;

import org.bukkit.entity.Player;

@Deprecated
public class EditablePair<T, U> extends ClickableComponent<EditablePair<T, U>> {

    /**
     * Label for the left value; it fills the %type% placeholder of the display line and the chat
     * prompts of the String editor.
     */
    private Translatable leftDisplayType;
    private Translatable rightDisplayType;
    private T leftValue;
    private U rightValue;
    protected BiConsumer<ContainerView, T> onLeftValueChange;
    protected BiConsumer<ContainerView, U> onRightValueChange;
    /**
     * Defaults to a literal rendering; setupLeftValue replaces it with a String or Boolean
     * formatter during construction.
     */
    protected Function<T, Translatable> leftFormatter = Translatable::literal;
    protected Function<U, Translatable> rightFormatter = Translatable::literal;
    /**
     * Run in insertion order on every new left value, including validator wrappers added by
     * addLeftValidator.
     */
    protected List<ObjectValueModifier<T>> leftModifiers = new ArrayList<>();
    protected List<ObjectValueModifier<U>> rightModifiers = new ArrayList<>();
    /**
     * Click handlers keyed by action; onClick looks them up with a key built from the click type
     * alone.
     */
    protected Map<ClickAction, BiConsumer<EditablePair<T, U>, ClickViewContext>> clickActions = new HashMap<>();

    public EditablePair(SlotCompound position, ComponentData data, Translatable leftDisplayType, @NonNull T leftValue, Translatable rightDisplayType, @NonNull U rightValue) {
        super(position, data);
        // Both values must be String or Boolean, since the setup methods only handle those
        // classes; for example an Integer left value of 5 makes the first clause true and throws.
        // Null values are already rejected by the Lombok @NonNull checks.
        if ((!(leftValue instanceof Boolean) && !(leftValue instanceof String)) || (!(rightValue instanceof Boolean) && !(rightValue instanceof String))) {
            throw new IllegalArgumentException("Invalid types for left value and right value (Only allowed String or Boolean)");
        }
        this.leftDisplayType = leftDisplayType;
        this.rightDisplayType = rightDisplayType;
        this.leftValue = leftValue;
        this.rightValue = rightValue;

        // Left setup binds the LEFT click type and right setup binds RIGHT, so the two handlers
        // sit under different keys.
        setupLeftValue();
        setupRightValue();
    }

    @Deprecated
    private void setupLeftValue() {
        // Branches on the runtime class, so T's declared type plays no part in which editor is set
        // up.
        if(this.leftValue.getClass() == String.class) {
            // Null or empty text renders as the translatable "labels.empty" key instead of a
            // blank.
            this.setLeftFormatter(value -> (value != null && !((String) value).isEmpty())
                    ? Translatable.literal(value) : Translatable.key("labels.empty"));

            this.setClickAction(ClickAction.CHANGE(ClickAction.ClickType.LEFT, this.leftDisplayType), context -> {
                Player player = context.getViewer();

                player.sendMessage(String.format("§eWrite the new %s in the chat.", this._t(this.leftDisplayType)[0].toLowerCase()));
                // Closes the inventory so the viewer can type in chat; updateView later reopens or
                // refreshes the view.
                player.closeInventory();

                TextReader.askForInput(player, input -> {
                    // A null input skips the update but still refreshes the view below.
                    if(input != null) {
                        try {
                            setLeftValue(context.getContainerView(), (T) input);

                            player.sendMessage(String.format("§a%s updated successfully.", StringUtil.humanize(_t(this.leftDisplayType)[0])));
                        } catch (Exception e) {
                            player.sendMessage(new String[]{"§cAn error has occurred:", e.getMessage()});

                            // On a failed set, such as a validator throwing, the error text is
                            // sent and the refresh is skipped.
                            return;
                        }
                    }

                    context.getContainerView().updateView();
                });
            });
        } else if (this.leftValue.getClass() == Boolean.class) {
            this.setLeftFormatter(value -> ((Boolean) value) ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"));

            this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("labels.switch-state")), context -> {
                try {
                    // Negates the current value; for example true becomes false, which differs
                    // from the old value, so the change callback receives false.
                    setLeftValue(context.getContainerView(), (T) (Object) !(Boolean) getLeftValue());
                } catch (Exception e) {
                    // Unlike the String editor, the view is refreshed even after an error.
                    context.getViewer().sendMessage(new String[] { "§cAn error has occurred:", e.getMessage() });
                }

                context.getContainerView().updateView();
            });
        }
    }

    @Deprecated
    private void setupRightValue() {
        if(this.rightValue.getClass() == String.class) {
            this.setRightFormatter(value -> (value != null && !((String) value).isEmpty())
                    ? Translatable.literal(value) : Translatable.key("labels.empty"));

            // Mirrors the left String editor but binds the RIGHT click type and writes through
            // setRightValue.
            this.setClickAction(ClickAction.CHANGE(ClickAction.ClickType.RIGHT, this.rightDisplayType), context -> {
                Player player = context.getViewer();

                player.sendMessage(String.format("§eWrite the new %s in the chat.", this._t(this.rightDisplayType)[0].toLowerCase()));
                player.closeInventory();

                TextReader.askForInput(player, input -> {
                    if(input != null) {
                        try {
                            this.setRightValue(context.getContainerView(), (U) input);

                            player.sendMessage(String.format("§a%s updated successfully.", StringUtil.humanize(_t(this.rightDisplayType)[0])));
                        } catch (Exception e) {
                            player.sendMessage(new String[]{"§cAn error has occurred:", e.getMessage()});

                            return;
                        }
                    }

                    context.getContainerView().updateView();
                });
            });
        } else if (this.rightValue.getClass() == Boolean.class) {
            // Renders the Boolean as a translated yes or no word.
            this.setRightFormatter(value -> ((Boolean) value) ? Translatable.key("labels.yes-word") : Translatable.key("labels.no-word"));

            this.setClickAction(new ClickAction(ClickAction.ClickType.RIGHT, Translatable.key("labels.switch-state")), context -> {
                try {
                    this.setRightValue(context.getContainerView(), (U) (Object) !(Boolean) getRightValue());
                } catch (Exception e) {
                    context.getViewer().sendMessage(new String[] { "§cAn error has occurred:", e.getMessage() });
                }

                context.getContainerView().updateView();
            });
        }
    }

    @Override
    public void onPrepare(ContainerView view) {}

    @Override
    public void onRender(RenderViewContext context) {
        // Lore order is green title, gray description lines, a blank separator, the value lines,
        // the click hints, then red errors.
        VirtualItem item = new VirtualItem();
        item.withItem(this.getData().getItem()).withDisplayName("§a" + _t(this.getData().getTitle())[0]);

        List<String> lore = new ArrayList<>();
        for (String line : this._t(this.getData().getDescription())) {
            lore.add("§7" + line);
        }

        // In this class the list always holds two lines, so the blank separator is always added
        // unless a subclass overrides getRenderDisplay.
        List<String> display = this.getRenderDisplay(context);
        if (!display.isEmpty()) {
            lore.add("");
            lore.addAll(display);
        }

        // Adds hint lines for each registered click action to the lore.
        lore = ClickActionsFacade.applyActions(this.getContainerLayout(), lore, this.clickActions.keySet());
        // The inherited error map may be null; each entry is added only while its supplier returns
        // true, and only the first translated line is kept.
        if (this.translatedErrors != null) {
            for (Map.Entry<Supplier<Boolean>, Translatable> entry : this.translatedErrors.entrySet()) {
                if (entry.getKey().get()) lore.add(String.format("§c%s", this._t(entry.getValue())[0]));
            }
        }

        item.withLore(lore);
        item.withSlots(this.getSlot());

        item.render(context);
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        // Returns the left line, then the right line, each filling the shared value template with
        // the display type and the formatted value.
        return Arrays.asList(
            this._t("layout.displays.value", "%type%", this.leftDisplayType, "%value%", this.leftFormatter.apply(this.leftValue))[0],
            this._t("layout.displays.value", "%type%", this.rightDisplayType, "%value%", this.rightFormatter.apply(this.rightValue))[0]
        );
    }

    @Override
    public final void onClick(ClickViewContext context) {
        // Finds a handler only if ClickAction equality matches this key built from the click type
        // alone; clicks with no handler are ignored.
        BiConsumer<EditablePair<T, U>, ClickViewContext> consumer = this.clickActions.get(new ClickAction(ClickAction.ClickType.from(context.getClick())));
        if (consumer != null) consumer.accept(this, context);
    }

    public void setLeftValue(ContainerView view, T object) throws Exception {
        // Modifiers run before the comparison, so a validator that throws leaves the stored value
        // and the callback untouched.
        object = applyLeftValueModifiers(object);

        // The callback fires only on a real change; setting "abc" when the value is already "abc"
        // does nothing.
        if(this.leftValue == null || !this.leftValue.equals(object)) {
            this.leftValue = object;
            if(this.onLeftValueChange != null) {
                this.onLeftValueChange.accept(view, this.leftValue);
            }
        }
    }

    /**
     * Each modifier receives the previous one's result, and null entries are skipped.
     */
    private T applyLeftValueModifiers(T value) {
        T copy = value;
        for (ObjectValueModifier<T> modifier : this.leftModifiers) {
            if (modifier == null) continue;

            copy = modifier.process(copy);
        }
        return copy;
    }

    public EditablePair<T, U> addLeftModifier(ObjectValueModifier<T> processor) {
        this.leftModifiers.add(processor);
        return this;
    }

    /**
     * Wraps the check as a modifier that passes the value through unchanged, or throws the
     * translated error when the check returns false. The editors catch that exception and show its
     * message to the viewer.
     */
    public EditablePair<T, U> addLeftValidator(Function<T, Boolean> validation, Translatable error) {
        this.leftModifiers.add(value -> {
            boolean result = !validation.apply(value);
            if (result) throw new IllegalArgumentException(this._t(error)[0]);
            return value;
        });
        return this;
    }

    /**
     * Same flow as setLeftValue, using the right modifiers and the right callback.
     */
    public void setRightValue(ContainerView view, U object) throws Exception {
        object = applyRightValueModifiers(object);

        if(this.rightValue == null || !this.rightValue.equals(object)) {
            this.rightValue = object;
            if(this.onRightValueChange != null) {
                this.onRightValueChange.accept(view, this.rightValue);
            }
        }
    }

    /**
     * Chains the right modifiers in insertion order and skips null entries.
     */
    private U applyRightValueModifiers(U value) {
        U copy = value;
        for (ObjectValueModifier<U> modifier : this.rightModifiers) {
            if (modifier == null) continue;

            copy = modifier.process(copy);
        }
        return copy;
    }

    public EditablePair<T, U> addRightModifier(ObjectValueModifier<U> processor) {
        this.rightModifiers.add(processor);
        return this;
    }

    /**
     * Adds a right-side validator that throws the translated error when the check returns false.
     */
    public EditablePair<T, U> addRightValidator(Function<U, Boolean> validation, Translatable error) {
        this.rightModifiers.add(value -> {
            boolean result = !validation.apply(value);
            if (result) throw new IllegalArgumentException(this._t(error)[0]);
            return value;
        });
        return this;
    }

    @Override
    public EditablePair<T, U> setClickAction(ClickAction action, Consumer<ClickViewContext> consumer) {
        // Adapts a handler that takes only the context; putting an equal action again replaces the
        // earlier handler.
        this.clickActions.put(action, (object, context) -> consumer.accept(context));
        return this;
    }

    @Override
    public EditablePair<T, U> setClickAction(ClickAction action, BiConsumer<EditablePair<T, U>, ClickViewContext> consumer) {
        this.clickActions.put(action, consumer);
        return this;
    }

    public EditablePair<T, U> setDisplayAction(ClickAction action) {
        // Changes only the first registered action whose click type matches, mutating that key in
        // place.
        for (ClickAction original : this.clickActions.keySet()) {
            if (original.getClickType() == action.getClickType()) {
                original.setDisplayAction(action.getDisplayAction());
                break;
            }
        }
        return this;
    }

    public Translatable getLeftDisplayType() {
        return leftDisplayType;
    }

    public Translatable getRightDisplayType() {
        return rightDisplayType;
    }

    public T getLeftValue() {
        return leftValue;
    }

    public U getRightValue() {
        return rightValue;
    }

    public BiConsumer<ContainerView, T> getOnLeftValueChange() {
        return onLeftValueChange;
    }

    public BiConsumer<ContainerView, U> getOnRightValueChange() {
        return onRightValueChange;
    }

    public Function<T, Translatable> getLeftFormatter() {
        return leftFormatter;
    }

    public Function<U, Translatable> getRightFormatter() {
        return rightFormatter;
    }

    /**
     * Returns the live list, so callers that edit it change which modifiers later sets run.
     */
    public List<ObjectValueModifier<T>> getLeftModifiers() {
        return leftModifiers;
    }

    public List<ObjectValueModifier<U>> getRightModifiers() {
        return rightModifiers;
    }

    @Override
    public Map<ClickAction, BiConsumer<EditablePair<T, U>, ClickViewContext>> getClickActions() {
        return clickActions;
    }

    public EditablePair<T, U> setLeftDisplayType(Translatable leftDisplayType) {
        this.leftDisplayType = leftDisplayType;
        return this;
    }

    public EditablePair<T, U> setRightDisplayType(Translatable rightDisplayType) {
        this.rightDisplayType = rightDisplayType;
        return this;
    }

    /**
     * The callback receives the view and the already-modified new value after each real change.
     */
    public EditablePair<T, U> setOnLeftValueChange(BiConsumer<ContainerView, T> onLeftValueChange) {
        this.onLeftValueChange = onLeftValueChange;
        return this;
    }

    public EditablePair<T, U> setOnRightValueChange(BiConsumer<ContainerView, U> onRightValueChange) {
        this.onRightValueChange = onRightValueChange;
        return this;
    }

    /**
     * Replacing the formatter after construction overrides the one chosen by the setup methods.
     */
    public EditablePair<T, U> setLeftFormatter(Function<T, Translatable> leftFormatter) {
        this.leftFormatter = leftFormatter;
        return this;
    }

    public EditablePair<T, U> setRightFormatter(Function<U, Translatable> rightFormatter) {
        this.rightFormatter = rightFormatter;
        return this;
    }
}
