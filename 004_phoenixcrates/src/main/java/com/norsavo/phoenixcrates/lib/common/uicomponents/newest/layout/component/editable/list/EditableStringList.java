/*
 * Shows a list of strings as an editable menu item whose lore is a title line followed by one line
 * per entry, and lets the viewer change the list with three clicks. Left click closes the
 * inventory and reads a new entry from chat, right click drops the last entry, and shift-right
 * click empties the list. Each edit builds a fresh copy of the current list and stores that copy
 * through setValue or safeSetValue, rather than changing the held list in place.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.list;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

public class EditableStringList extends EditableObject<List<String>> {

    /**
     * Create a new editable string list.
     *
     * @param data        Component data.
     * @param initialList Initial list.
     */
    @Deprecated
    public EditableStringList(ComponentData data, Supplier<List<String>> initialList) {
        // The supplier is read only once, here, so values it would give later are never seen; the
        // slot is built from the data's own slot.
        this(new SlotCompound(data.getSlot()), data, initialList.get());
    }

    /**
     * Create a new editable string list.
     *
     * @param slot        Slot.
     * @param data        Component data.
     * @param initialList Initial list.
     */
    public EditableStringList(SlotCompound slot, ComponentData data, List<String> initialList) {
        this(slot, data, null, initialList);
    }

    /**
     * Create a new editable string list.
     *
     * @param slot        Slot.
     * @param data        Component data.
     * @param displayType Display type.
     * @param initialList Initial list.
     */
    public EditableStringList(SlotCompound slot, ComponentData data, Translatable displayType, List<String> initialList) {
        // The given list is wrapped in a synchronized view, not copied, so later writes to the
        // caller's original list also show up in this component.
        super(slot, data, displayType, Collections.synchronizedList(initialList));

        // An empty list shows the translated empty label instead of no lines; otherwise each entry
        // becomes its own colored line, so ["a", "b"] gives "- a" and "- b".
        setFormatter(v -> v.isEmpty()
                ? Translatable.key("labels.empty")
                : Translatable.literal(v.stream()
                .map(x -> String.format("§8- §7%s", x))
                .collect(Collectors.toList())));

        setClickAction(ClickAction.ADD(ClickAction.ClickType.LEFT, displayType), context -> {
            Player viewer = context.getViewer();
            // Only the first translated line of the display type is used, lowercased for the
            // prompt and capitalized for the success message.
            viewer.sendMessage(String.format("§eWrite the new %s in the chat.", _t(this.displayType)[0].toLowerCase()));
            viewer.closeInventory();
            // The reply arrives later through this callback, after the inventory is already
            // closed, so the view is refreshed from inside it.
            TextReader.askForInput(viewer, input -> {
                // A null input adds nothing but still reaches the view refresh below.
                if (input != null) {
                    try {
                        List<String> list = new ArrayList<>(getValue().get());
                        list.add(input);
                        this.setValue(list);
                        viewer.sendMessage(String.format("§a%s successfully added!", StringUtil.capitalize(_t(this.displayType)[0])));
                    } catch (Exception e) {
                        // The return skips updateView, so after a failure the view is not
                        // refreshed.
                        viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                        return;
                    }
                }
                context.getContainerView().updateView();
            });
        });
        setClickAction(ClickAction.REMOVE(ClickAction.ClickType.RIGHT, Translatable.key("labels.last-one")), context -> {
            Player viewer = context.getViewer();
            // On an empty list right click does nothing, which also keeps the index below from
            // being -1.
            if (getValue().get().isEmpty()) return;
            List<String> list = new ArrayList<>(getValue().get());
            // Drops the newest entry, so [a, b, c] becomes [a, b].
            list.remove(list.size() - 1);
            safeSetValue(context.getContainerView(), list, true);
        });
        setClickAction(ClickAction.CLEAR(ClickAction.ClickType.SHIFT_RIGHT, Translatable.key("labels.all")), context -> safeSetValue(getContainerView(), new ArrayList<>(), true));
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        List<String> lore = new ArrayList<>();
        // The first lore line is always the title, with its colors stripped and white applied.
        lore.add("§f" + _t(getData().getTitle().colorless())[0]);
        // The formatter's output is translated and appended, so an empty list renders as the title
        // plus the empty label.
        lore.addAll(Arrays.asList(_t(getFormatter().apply(getValue().get()))));
        return lore;
    }
}
