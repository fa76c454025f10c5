/*
 * Keeps a single-choice list editor whose value is the index of the chosen option in a fixed list.
 * Left and right clicks step the value forward or back with wrap-around, skipping options that
 * itemSelection rejects, and then redraw the view. setValue reports changes as the index to
 * onValueChange and as the option to onOptionChange. getRenderDisplay lists every option, or a
 * 15-row window around the current one once there are 15 or more.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;

@Setter
@Getter
@Accessors(chain = true)
@Deprecated
public class EditableListOption<T> extends EditableObject<Integer> {
    @Setter(AccessLevel.NONE)
    protected @NonNull List<T> options;
    protected Consumer<T> onOptionChange;
    protected Function<T, Translatable> itemFormatter = (value) -> Translatable.literal(value.toString());
    /**
     * Options that stepping may land on; rejected ones are still shown, in §8.
     */
    protected Function<T, Boolean> itemSelection = (value) -> true;

    @Deprecated
    public EditableListOption(ComponentData data, List<T> options, Supplier<T> defaultOption) {
        // The supplier is called once, here, and the slot is taken from the component data.
        this(new SlotCompound(data.getSlot()), data, options, defaultOption.get());
    }

    public EditableListOption(SlotCompound slot, ComponentData data, List<T> options, T defaultOption) {
        // A default missing from the list gives indexOf -1, so Math.max makes the first option the
        // start value.
        super(slot, data, null, Math.max(0, options.indexOf(defaultOption)));
        Validate.isTrue(!options.isEmpty(), "Options need to atleast have 1 element");
        this.options = new ArrayList<>(options);
        this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT_AND_RIGHT, Translatable.key("labels.swap-option")), (context) -> {
            int inc = context.isLeftClick() ? 1 : -1;
            int index = normalizeIndex(getValue().get() + inc), i = 0;
            // Steps in the click direction at most size times. With 5 options, value 0, a right
            // click and option 4 rejected, index goes 4 then 3 and stops.
            for(; i< this.options.size() && !itemSelection.apply(this.options.get(index)); index = normalizeIndex(index + inc), i++){}

            // When no option is accepted, the value is left unchanged.
            if(i == this.options.size())
                return;

            this.setValue(index);
            context.getContainerView().updateView();
        });
    }

    /**
     * Wraps into 0..size-1: with 5 options, -1 gives 4 and 5 gives 0. The non-empty check keeps
     * the loops finite.
     */
    protected int normalizeIndex(int index){
        while(index < 0) index += options.size();
        while(index > options.size() - 1) index -= options.size();
        return index;
    }


    public T getCurrentOption(){
        // Clamped so that a value outside the list still resolves to an end option.
        return options.get(MathUtil.clamp(this.getValue().get(), 0, options.size() - 1));
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lore = new ArrayList<>();
        int currentValueIndex = this.getValue().get();
        // Long lists show 15 rows starting 5 above the current index, with a §8 ... marker for a
        // hidden end. With 20 options and value 12, the start of 7 is pulled back to 5, so rows
        // 5..19 show with only the top marker.
        if (options.size() >= 15) {
            int minRange, maxRange;
            if ((minRange = currentValueIndex - 5) < 0) {
                minRange = 0;
            }

            if (minRange > 0) {
                lore.add("§8...");
            }

            if ((maxRange = minRange + 15) > options.size()) {
                maxRange = options.size();
                minRange = options.size() - 15;
            }

            // i starts at the window start so that it stays the index in the full list, which is
            // what the value is compared with.
            int i = minRange;
            for(T target: options.subList(minRange, maxRange)) {
                // The current row gets §a and other accepted rows get §7; rejected rows get §8
                // whether current or not.
                if (itemSelection.apply(target)) {
                    if (i == currentValueIndex) {
                        lore.add(String.format("§a▪ %s", getFormattedOption(target, true)));
                    } else{
                        lore.add(String.format("§7▪ %s", getFormattedOption(target, false)));
                    }
                } else {
                    if (i == currentValueIndex) {
                        lore.add(String.format("§8▪ %s", getFormattedOption(target, true)));
                    } else{
                        lore.add(String.format("§8▪ %s", getFormattedOption(target, false)));
                    }
                }
                i++;
            }

            if (maxRange < options.size()) {
                lore.add("§8...");
            }
        } else {
            int i = 0;
            for(T target: options) {
                if (itemSelection.apply(target)) {
                    if (i == currentValueIndex) {
                        lore.add(String.format("§a▪ %s", getFormattedOption(target, true)));
                    } else{
                        lore.add(String.format("§7▪ %s", getFormattedOption(target, false)));
                    }
                } else {
                    if (i == currentValueIndex) {
                        lore.add(String.format("§8▪ %s", getFormattedOption(target, true)));
                    } else{
                        lore.add(String.format("§8▪ %s", getFormattedOption(target, false)));
                    }
                }
                i++;
            }
        }
        return lore;
    }

    protected String getFormattedOption(T object, boolean selected){
        // Only the first translated line is kept; unselected entries are dimmed by turning §7 into
        // §8 and §a into §2.
        return selected ? _t(itemFormatter.apply(object))[0] : _t(itemFormatter.apply(object))[0].replace("§7", "§8").replace("§a", "§2");
    }

    @Override
    public void setValue(Integer object) {
        // Callbacks fire only when the index actually changes; a null current value always counts
        // as a change.
        if(this.getValue().get() == null || !this.getValue().get().equals(object)) {
            this.setRawValue(object);
            if(this.onValueChange != null)
                this.onValueChange.accept(this.getValue().get());
            if(this.onOptionChange != null)
                this.onOptionChange.accept(this.getCurrentOption());
        }
    }

    @Override
    public Function<Integer, Translatable> getFormatter() {
        throw new NotImplementedException("Not supported");
    }

    @Override
    public EditableListOption<Integer> setFormatter(Function<Integer, Translatable> ignored) {
        throw new NotImplementedException("Not supported");
    }
}
