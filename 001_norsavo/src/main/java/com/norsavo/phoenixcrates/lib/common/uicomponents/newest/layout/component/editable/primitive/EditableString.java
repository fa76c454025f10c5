/*
 * An editable text field whose only interaction is a left click that closes the inventory and
 * takes the new value from the player's next chat message. A null or empty value renders as a
 * localized empty label, and rendering fills the value template with the display type and the
 * formatted value. addModifier appends to the inherited modifier list and returns this type so
 * calls can be chained.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.context.RenderViewContext;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.EditableObject;
import com.norsavo.phoenixcrates.lib.common.uicomponents.legacy.layout.modifiers.ObjectValueModifier;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.common.utils.objects.TextReader;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

public class EditableString extends EditableObject<String> {

    @Deprecated
    public EditableString(ComponentData data, Supplier<String> object) {
        // The supplier is read once, and the item title doubles as the display type.
        this(new SlotCompound(data.getSlot()), data, data.getTitle(), object.get());
    }

    public EditableString(SlotCompound slot, ComponentData data, String object) {
        this(slot, data, data.getTitle(), object);
    }

    public EditableString(SlotCompound slot, ComponentData data, Translatable displayType, String object) {
        super(slot, data, displayType, object);
        // An empty string shows the same label as null, so a value of "" cannot be told apart from
        // an unset one on screen.
        this.setFormatter(value -> value == null || value.isEmpty() ? Translatable.key("labels.empty") : Translatable.literal(value));
        this.setClickAction(ClickAction.CHANGE(ClickAction.ClickType.LEFT, this.displayType), context -> {
            Player player = context.getViewer();
            player.sendMessage(String.format("§eWrite the new %s in the chat.", this._t(this.getData().getTitle())[0].toLowerCase()));
            player.closeInventory();
            // Non-null input is stored exactly as typed and confirmed to the player; if setValue
            // throws, the error goes to the player and the return skips the refresh, while null
            // input only refreshes the view.
            TextReader.askForInput(player, input -> {
                if (input != null) {
                    try {
                        this.setValue(input);
                        player.sendMessage(String.format("§a%s successfully updated to \"%s§a\"!", StringUtil.camelCaseToCapitalize(this._t(this.getData().getTitle())[0]), input));
                    } catch (Exception e) {
                        player.sendMessage(new String[]{"§cAn error has occurred:", e.getMessage()});
                        return;
                    }
                }
                context.getContainerView().updateView();
            });
        });
    }

    @Override
    public List<String> getRenderDisplay(RenderViewContext context) {
        return Arrays.asList(this._t("layout.displays.value", "%type%", this.displayType, "%value%", this.formatter.apply(this.getValue().get())));
    }

    @Override
    public EditableString addModifier(ObjectValueModifier<String> processor) {
        // Nothing is checked before adding, so the same modifier can be added more than once.
        this.modifiers.add(processor);
        return this;
    }
}
