/*
 * Keeps a single-choice list editor whose value is the index of the picked option in a fixed list.
 * A left click moves the value forward and a right click moves it back, wrapping at the ends and
 * passing over options that itemSelection rejects, and the view is then redrawn. setValue passes
 * each change on to onValueChange as the index and to onOptionChange as the option itself.
 * getRenderDisplay draws one line per option, and from 15 options up it draws a 15-row window
 * around the current index.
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
public class EditableListSingleOption<T> extends EditableObject<Integer> {
    @Setter(AccessLevel.NONE)
    protected @NonNull List<T> options;
    protected Consumer<T> onOptionChange;
    protected Function<T, Translatable> itemFormatter = (value) -> Translatable.literal(value.toString());
    /**
     * Predicate for options the value may step onto; the default accepts all, and rejected ones
     * still render in §8.
     */
    protected Function<T, Boolean> itemSelection = (value) -> true;

    @Deprecated
    public EditableListSingleOption(ComponentData data, List<T> options, Supplier<T> defaultOption) {
        // The slot comes from the component data, and the default supplier is called once at
        // construction.
        this(new SlotCompound(data.getSlot()), data, options, defaultOption.get());
    }

    public EditableListSingleOption(SlotCompound slot, ComponentData data, List<T> options, T defaultOption) {
        // indexOf returns -1 for an unknown default, which Math.max turns into index 0.
        super(slot, data, null, Math.max(0, options.indexOf(defaultOption)));
        Validate.isTrue(!options.isEmpty(), "Options need to atleast have 1 element");
        this.options = new ArrayList<>(options);

        this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT_AND_RIGHT, Translatable.key("labels.swap-option")), (context -> {
            // Left click means +1; any other click means -1.
            int inc = context.isLeftClick() ? 1 : -1;
            int index = normalizeIndex(this.getValue().get() + inc), i = 0;
            // Loops at most size times. With 5 options, value 3, a left click and option 4
            // rejected, index goes 4 then 0 and stops there with i = 1.
            for(; i< this.options.size() && !itemSelection.apply(this.options.get(index)); index = normalizeIndex(index + inc), i++){}

            // All options rejected, so the value is not changed.
            if(i == this.options.size())
                return;

            this.setValue(index);
            context.getContainerView().updateView();
        }));
    }

    /**
     * Brings any int into 0..size-1 by adding or subtracting whole list lengths: with 5 options, 7
     * gives 2 and -6 gives 4.
     */
    protected int normalizeIndex(int index){
        while(index < 0) index += options.size();
        while(index > options.size() - 1) index -= options.size();
        return index;
    }


    public T getCurrentOption(){
        // A value outside the list is clamped to its nearest end rather than failing.
        return options.get(MathUtil.clamp(this.getValue().get(), 0, options.size() - 1));
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lore = new ArrayList<>();
        int currentValueIndex = this.getValue().get();
        // The window starts 5 rows above the current index and holds 15 rows. With 20 options and
        // value 2, it covers 0..14 with only a bottom ... marker.
        if (options.size() >= 15) {
            int minRange, maxRange;
            if ((minRange = currentValueIndex - 5) < 0) {
                minRange = 0;
            }

            if (minRange > 0) {
                lore.add("§8...");
            }

            // If the window would run past the end, it is moved back so that it ends on the last
            // option; with 20 options and value 17, 12..26 becomes 5..19.
            if ((maxRange = minRange + 15) > options.size()) {
                maxRange = options.size();
                minRange = options.size() - 15;
            }

            // i counts from the window start so that it matches indices in the whole list.
            int i = minRange;
            for(T target: options.subList(minRange, maxRange)) {
                // The current accepted row is §a, other accepted rows are §7, and every rejected
                // row is §8.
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
        // Uses the first translated line; when not selected, §7 becomes §8 and §a becomes §2 to
        // mute it.
        return selected ? _t(itemFormatter.apply(object))[0] : _t(itemFormatter.apply(object))[0].replace("§7", "§8").replace("§a", "§2");
    }

    @Override
    public void setValue(Integer object) {
        // Nothing is stored or reported when the new index equals the current one.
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
    public EditableListSingleOption<Integer> setFormatter(Function<Integer, Translatable> ignored) {
        throw new NotImplementedException("Not supported");
    }
}
