/*
 * Keeps a multi-choice list editor whose value is a list of chosen indices into a fixed option
 * list. A per-view cursor, stored in the container view's metadata, marks the option the player is
 * on. A left click moves the cursor to the next option that itemSelection accepts, and a right
 * click adds or removes the cursor's index from the value; both then redraw the view. setValue
 * reports changes as indices to onValueChange and as options to onOptionChange.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.Accessors;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.Validate;

@Setter
@Getter
@Accessors(chain = true)
public class EditableListMultiOption<T> extends EditableObject<List<Integer>> {
    /**
     * Filled with the component id so that each component keeps its own cursor inside a shared
     * view.
     */
    private static final String SELECTED_INDEX_KEY = "components.%s.selected-index";
    protected final @NonNull List<T> options;
    protected Consumer<List<T>> onOptionChange;
    protected Function<T, Translatable> itemFormatter = (value) -> Translatable.literal(value.toString());
    /**
     * Decides which options the cursor may stop on; rejected options are still listed, in §8.
     */
    protected Function<T, Boolean> itemSelection = (value) -> true;

    public EditableListMultiOption(SlotCompound slot, ComponentData data, List<T> options, Collection<T> defaultOptions) {
        // Defaults become indices with duplicates dropped; a default missing from options becomes
        // -1, which getCurrentOption clamps to index 0.
        super(slot, data, null, defaultOptions.stream().map(options::indexOf).distinct().collect(Collectors.toList()));
        Validate.isTrue(!options.isEmpty(), "Options need to atleast have 1 element");
        this.options = new ArrayList<>(options);

        this.setClickAction(new ClickAction(ClickAction.ClickType.LEFT, Translatable.key("labels.swap-option")), (context -> {
            int selectedIndex = getSelectedIndex(context.getContainerView());
            int index = normalizeIndex(selectedIndex + 1), i = 0;
            // Walks forward with wrap-around for at most size steps. With 4 options, cursor 3 and
            // only option 1 accepted, index goes 0 then 1 and stops with i = 1.
            for(; i< this.options.size() && !itemSelection.apply(this.options.get(index)); index = normalizeIndex(index + 1), i++){}

            // i only reaches size when no option is accepted, and then the cursor stays put.
            if(i == this.options.size())
                return;

            setSelectedIndex(context.getContainerView(), index);
            context.getContainerView().updateView();
        }));

        this.setClickAction(ClickAction.SELECT(ClickAction.ClickType.RIGHT, Translatable.key("labels.option")), (context -> {
            // Boxed as Integer so that value.remove below removes the matching element, not the
            // element at that position.
            Integer selectedIndex = normalizeIndex(this.getSelectedIndex(context.getContainerView()));
            // The toggle is applied to a copy, and setValue compares that copy with the stored
            // list to decide whether to fire callbacks.
            List<Integer> value = new ArrayList<>(this.getValue().get());

            if(value.contains(selectedIndex))
                value.remove(selectedIndex);
            else
                value.add(selectedIndex);

            this.setValue(value);
            context.getContainerView().updateView();
        }));
    }

    public int getSelectedIndex(ContainerView view){
        // Until a cursor is stored for this view, it starts on the first option.
        Integer index = view.getMetadataOrNull(String.format(SELECTED_INDEX_KEY, super.id), Integer.class);
        return index == null ? 0 : index;
    }

    public void setSelectedIndex(ContainerView view, Integer selectedIndex){
        view.setMetadata(String.format(SELECTED_INDEX_KEY, super.id), selectedIndex, true);
    }

    /**
     * Wraps any int into 0..size-1 by whole turns: with 4 options, -1 gives 3 and 9 gives 1. The
     * constructor's non-empty check keeps both loops finite.
     */
    protected int normalizeIndex(int index){
        while(index < 0) index += options.size();
        while(index > options.size() - 1) index -= options.size();
        return index;
    }

    public List<T> getCurrentOption(){
        // Maps each stored index to its option, clamping out-of-range indices, and keeps the
        // value's order.
        return this.getValue().get().stream().map((o) -> options.get(MathUtil.clamp(o, 0, options.size() - 1))).collect(Collectors.toList());
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lore = new ArrayList<>();
        int selectedIndex = normalizeIndex(getSelectedIndex(context.getContainerView()));
        int i = 0;
        for(T target: options){
            // Each option gives one line. The cursor row uses §a or §c, other accepted rows use §2
            // or §4, and rejected rows use §8; ✔ or ❌ shows whether the index is in the value.
            if(itemSelection.apply(target)){
                if(selectedIndex == i){
                    if(this.getValue().get().contains(i))
                        lore.add(String.format("§a✔ %s", getFormattedOption(target, true)));
                    else
                        lore.add(String.format("§c❌ %s", getFormattedOption(target, false)));
                }else{
                    if(this.getValue().get().contains(i))
                        lore.add(String.format("§2✔ %s", getFormattedOption(target, true)));
                    else
                        lore.add(String.format("§4❌ %s", getFormattedOption(target, false)));
                }
            }else{
                if(this.getValue().get().contains(i))
                    lore.add(String.format("§8✔ %s", getFormattedOption(target, true)));
                else
                    lore.add(String.format("§8❌ %s", getFormattedOption(target, false)));
            }
            i++;
        }
        return lore;
    }

    protected String getFormattedOption(T object, boolean selected){
        // Only the first translated line is used; for unchosen entries, §7 and §a in the text
        // become §8 and §2.
        return selected ? _t(itemFormatter.apply(object))[0] : _t(itemFormatter.apply(object))[0].replace("§7", "§8").replace("§a", "§2");
    }

    @Override
    public void setValue(List<Integer> object) {
        // Callbacks run only on a real change, and list equality is order-sensitive, so [2, 1]
        // replacing [1, 2] still counts.
        if(this.getValue().get() == null || !this.getValue().get().equals(object)) {
            this.setRawValue(object);
            if(this.onValueChange != null)
                this.onValueChange.accept(this.getValue().get());
            if(this.onOptionChange != null)
                this.onOptionChange.accept(this.getCurrentOption());
        }
    }

    /**
     * Whole-value formatting is unsupported because entries are formatted one by one through
     * itemFormatter.
     */
    @Override
    public Function<List<Integer>, Translatable> getFormatter() {
        throw new NotImplementedException("Not supported");
    }

    @Override
    public EditableListMultiOption<T> setFormatter(Function<List<Integer>, Translatable> ignored) {
        throw new NotImplementedException("Not supported");
    }
}
