/*
 * Base class for editable components whose value is a list and which occupy a single inventory
 * slot. The constructor wraps the initial list in a synchronized view and installs a formatter
 * that turns entries into bulleted lines. The render display puts the title above those formatted
 * lines. A click counts only when it lands on the component's own slot.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.ClickViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public abstract class EditableAbstractList<T> extends EditableObject<List<T>> {

    protected EditableAbstractList(CustomLayout layout, ComponentData data, Supplier<List<T>> value) {
        this(layout, data, null, value);
    }

    protected EditableAbstractList(CustomLayout layout, ComponentData data, Translatable displayType, Supplier<List<T>> initialValue) {
        // Each call of the default-value supplier wraps whatever list initialValue returns in a
        // synchronized view backed by that list, so initialValue must not return null.
        super(layout, data, displayType, () -> Collections.synchronizedList(initialValue.get()));

        setFormatter(value -> {
            // An empty list shows the translated "labels.empty" key rather than producing no lines
            // at all.
            if (value.isEmpty()) return Translatable.key("labels.empty");
            // Each entry becomes its own literal line, so ["a","b"] yields "§8- §7a" and "§8-
            // §7b".
            return Translatable.literal(value.stream().map(v -> String.format("§8- §7%s", v)).collect(Collectors.toList()));
        });
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lore = new ArrayList<>();
        // Only the first translated line of the colourless title is kept, and it is prefixed with
        // white.
        lore.add("§f" + t(getData().getTitle().colorless())[0]);
        lore.addAll(Arrays.asList(t(getFormatter().apply(getValue()))));
        return lore;
    }

    @Override
    public boolean isClicking(ClickViewContext context) {
        // Hit test is an exact match on the raw slot, since the component covers a single cell.
        return context.getRawSlot() == getData().getSlot();
    }

    @Override
    public int getSlot(ContainerView view) {
        return getData().getSlot();
    }
}
