/*
 * Edits a list of strings from a menu component with three clicks: left click appends a line typed
 * in chat, right click drops the last entry, and shift-right click empties the list. Each action
 * copies the current value into a new list, changes the copy and stores it with setValue, then
 * redraws the view, so the list the supplier returned is not modified here.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.list;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

public class EditableStringList extends EditableAbstractList<String> {

    /**
     * Delegates with a null display type.
     */
    public EditableStringList(CustomLayout layout, ComponentData data, Supplier<List<String>> value) {
        this(layout, data, null, value);
    }

    public EditableStringList(CustomLayout layout, ComponentData data, Translatable displayType, Supplier<List<String>> value) {
        super(layout, data, displayType, value);
        this.setClickAction(
                ClickAction.ADD(ClickAction.ClickType.LEFT, displayType),
                context -> {
                    Player viewer = context.getViewer();
                    // Lowercased translated display type, used in the chat prompt.
                    String type = t(this.displayType)[0].toLowerCase();
                    viewer.sendMessage(String.format("§eWrite the new %s in the chat.", type));
                    // The inventory is closed so the player can type; the view is redrawn after
                    // the answer arrives.
                    viewer.closeInventory();
                    TextReader.askForInput(viewer, input -> {
                        if (input != null) {
                            try {
                                // Appends to a copy of the current list; duplicates are allowed
                                // and the input is stored exactly as typed.
                                List<String> list = new ArrayList<>(getValue());
                                list.add(input);
                                setValue(context.getContainerView(), list);
                                viewer.sendMessage(String.format(
                                        "§a%s successfully added!",
                                        StringUtil.capitalize(t(this.displayType)[0]),
                                        input
                                ));
                            } catch (Exception e) {
                                viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                                // On failure this returns before the redraw.
                                return;
                            }
                        }
                        // Also runs when input is null, redrawing the unchanged list.
                        context.getContainerView().updateView();
                    });
                }
        );

        this.setClickAction(
                ClickAction.REMOVE(
                        ClickAction.ClickType.RIGHT,
                        Translatable.key("labels.last-one")
                ),
                context -> {
                    Player viewer = context.getViewer();
                    // An empty list does nothing, which also keeps remove(size - 1) from being
                    // called with index -1.
                    if (this.getValue().isEmpty()) return;
                    try {
                        List<String> list = new ArrayList<>(getValue());
                        list.remove(list.size() - 1);
                        setValue(context.getContainerView(), list);
                        context.getContainerView().updateView();
                    } catch (Exception e) {
                        viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                    }
                }
        );
        this.setClickAction(
                ClickAction.CLEAR(
                        ClickAction.ClickType.SHIFT_RIGHT,
                        Translatable.key("labels.all")
                ),
                context -> {
                    Player viewer = context.getViewer();
                    try {
                        // Replaces the value with a new empty list rather than clearing the
                        // current one.
                        setValue(context.getContainerView(), new ArrayList<>());
                        context.getContainerView().updateView();
                    } catch (Exception e) {
                        viewer.sendMessage("§cAn error has occurred:", e.getMessage());
                    }
                }
        );
    }
}
