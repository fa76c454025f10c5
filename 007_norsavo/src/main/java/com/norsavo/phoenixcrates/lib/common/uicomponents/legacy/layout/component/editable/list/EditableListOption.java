/*
 * Editable component whose value is an integer index into a fixed list of options. Left click
 * moves forward and right click moves backward, wrapping around and skipping options that the
 * selection predicate rejects. The render display lists every option as a bullet, highlighting the
 * current one and darkening those that cannot be selected. setValue fires both the index-change
 * and option-change callbacks.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;

public class EditableListOption<T> extends EditableObject<Integer> {

    /**
     * Copied at construction; the stored value is a position in this list.
     */
    protected final List<T> options;
    protected BiConsumer<ContainerView, T> onOptionChange;
    protected Function<T, Translatable> itemFormatter = value -> Translatable.literal(value.toString());
    /**
     * Decides which options clicks may land on; by default every option is allowed.
     */
    protected Function<T, Boolean> itemSelection = value -> true;

    public EditableListOption(CustomLayout layout, ComponentData data, List<T> options, Supplier<T> defaultOption) {
        super(layout, data, null, null);
        // A non-empty list also keeps normalizeIndex from looping forever on a zero size.
        Validate.isTrue(!options.isEmpty(), "Options need to atleast have 1 element");

        this.options = new ArrayList<>(options);
        // The index is looked up on every call; an option missing from the list gives -1, which
        // onPrepare raises to 0.
        this.defaultValue = () -> this.getOptions().indexOf(defaultOption.get());
        this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT_AND_RIGHT, Translatable.key("labels.swap-option")), context -> {
            // With 3 options and value 2, a left click normalizes 3 to 0; a right click from 0
            // turns -1 into 2.
            int inc = context.isLeftClick() ? 1 : -1;
            int i = 0;
            int index = this.normalizeIndex(this.getValue() + inc);

            // Skip options that are not selectable
            while(i < this.options.size() && !itemSelection.apply(this.options.get(index))) {
                // Each rejected option moves one more step in the same direction, with at most
                // options.size() steps in total.
                index = this.normalizeIndex(index + inc);
                i++;
            }

            // No selectable option found
            if(i == this.options.size()) return;

            this.setValue(context.getContainerView(), index);
            context.getContainerView().updateView();
        });
    }

    /**
     * Wraps by adding or subtracting the size repeatedly; with 4 options, -5 becomes 3 and 9
     * becomes 1.
     */
    protected int normalizeIndex(int index) {
        while(index < 0) index += this.options.size();
        while(index > this.options.size() - 1) index -= this.options.size();
        return index;
    }

    public T getCurrentOption() {
        // Clamping keeps an out-of-range stored index from throwing when the option is read.
        return this.options.get(MathUtil.clamp(this.getValue(), 0, this.options.size() - 1));
    }

    @Override
    public void onPrepare(ContainerView view) {
        super.setRawValue(Math.max(0, this.defaultValue.get()));
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lore = new ArrayList<>();
        int i = 0;
        // i is the option's position in the list and is compared against the stored index;
        // selectable options are green when current and grey otherwise, and unselectable ones are
        // always dark grey.
        for (T target : options) {
            if(itemSelection.apply(target)) {
                if(i == this.getValue()) {
                    lore.add(String.format("§a▪ %s", this.getFormattedOption(target, true)));
                } else {
                    lore.add(String.format("§7▪ %s", this.getFormattedOption(target, false)));
                }
            } else {
                if(i == this.getValue()) {
                    lore.add(String.format("§8▪ %s", this.getFormattedOption(target, true)));
                } else {
                    lore.add(String.format("§8▪ %s", this.getFormattedOption(target, false)));
                }
            }
            i++;
        }

        return lore;
    }

    protected String getFormattedOption(T object, boolean selected) {
        // Only the first translated line is used; for an option that is not current, §7 is
        // darkened to §8 and §a to §2.
        return selected ? t(this.itemFormatter.apply(object))[0] : t(this.itemFormatter.apply(object))[0].replace("§7", "§8").replace("§a", "§2");
    }

    @Override
    public void setValue(ContainerView view, Integer object) {
        // Setting the same index again is a no-op and fires neither callback.
        if(this.getValue() != null) {
            if(this.getValue().equals(object)) return;
        }

        this.setRawValue(object);
        if(this.onValueChange != null) {
            // onValueChange receives the new index, and onOptionChange receives the option at that
            // index after clamping.
            this.onValueChange.accept(view, this.getValue());
        }
        if(this.onOptionChange != null) {
            this.onOptionChange.accept(view, this.getCurrentOption());
        }
    }

    @Override
    public Function<Integer, Translatable> getFormatter() {
        // Options are formatted through itemFormatter, so the inherited value formatter is
        // refused.
        throw new NotImplementedException("Not supported");
    }

    @Override
    public EditableListOption<Integer> setFormatter(Function<Integer, Translatable> ignored) {
        throw new NotImplementedException("Not supported");
    }

    public List<T> getOptions() {
        return options;
    }

    public BiConsumer<ContainerView, T> getOnOptionChange() {
        return onOptionChange;
    }

    public Function<T, Translatable> getItemFormatter() {
        return itemFormatter;
    }

    public Function<T, Boolean> getItemSelection() {
        return itemSelection;
    }

    public EditableListOption<T> setOnOptionChange(BiConsumer<ContainerView, T> onOptionChange) {
        this.onOptionChange = onOptionChange;
        return this;
    }

    public EditableListOption<T> setItemFormatter(Function<T, Translatable> itemFormatter) {
        this.itemFormatter = itemFormatter;
        return this;
    }

    public EditableListOption<T> setItemSelection(Function<T, Boolean> itemSelection) {
        this.itemSelection = itemSelection;
        return this;
    }
}
