/*
 * Lets a player edit a String by typing in chat. A left click names the field in a chat prompt and
 * closes the inventory. TextReader then waits for input. Non-null input is stored through setValue
 * and confirmed to the player, and afterwards the container view is refreshed. Null or empty
 * values are shown with a translated empty label.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.primitive;

import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.CustomLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.internal.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectValueModifier;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.translation.Translatable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

public class EditableString extends EditableObject<String> {
    public EditableString(CustomLayout layout, ComponentData data, Supplier<String> object) {
        this(layout, data, data.getTitle(), object);
    }

    public EditableString(CustomLayout layout, ComponentData data, Translatable displayType, Supplier<String> object) {
        super(layout, data, displayType, object);
        // Null and empty strings both map to the empty label, so the lore never shows a blank
        // value.
        setFormatter(value -> value == null || value.isEmpty() ? Translatable.key("labels.empty") : Translatable.literal(value));

        setClickAction(
                ClickAction.CHANGE(ClickAction.ClickType.LEFT, this.displayType),
                context -> {
                    Player player = context.getViewer();
                    // Uses the first translated line of the title, in lower case, as the field
                    // name in the prompt.
                    player.sendMessage(String.format(
                            "§eWrite the new %s in the chat.",
                            t(getData().getTitle())[0].toLowerCase()));

                    // The inventory is closed so that the player can type in chat. It is reopened
                    // or refreshed only through the updateView call inside the input callback.
                    player.closeInventory();

                    TextReader.askForInput(player, input -> {
                        // Null input skips the update but still falls through to updateView.
                        if (input != null) {
                            try {
                                setValue(context.getContainerView(), input);
                                player.sendMessage(String.format(
                                        "§a%s successfully updated to \"%s§a\"!",
                                        StringUtil.camelCaseToCapitalize(t(getData().getTitle())[0]),
                                        input));
                            } catch (Exception ex) {
                                player.sendMessage("§cAn error has occurred:", ex.getMessage());
                                // After an error the view is not refreshed, and the player keeps
                                // only the chat message.
                                return;
                            }
                        }
                        context.getContainerView().updateView();
                    });
                });
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        return Arrays.asList(t("layout.displays.value", "%type%", displayType, "%value%", formatter.apply(getValue())));
    }

    /**
     * Adds to the inherited modifiers list and returns this typed as EditableString, so calls can
     * keep chaining on this class.
     */
    @Override
    public EditableString addModifier(ObjectValueModifier<String> processor) {
        this.modifiers.add(processor);
        return this;
    }
}
