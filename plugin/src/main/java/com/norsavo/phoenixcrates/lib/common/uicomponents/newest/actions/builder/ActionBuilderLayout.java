/*
 * Base for screens that ask for one action type's arguments. Subclasses add editable fields
 * through text and number, whose setters write into the subclass's own fields, then call
 * super.onPrepare to add the confirm button. Confirming gives arguments() to the registry, which
 * builds the serialized line, and passes that line to onBuilt. A failed build only sends the
 * viewer a message.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.ClickAction;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableNumber;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableString;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Asks for the arguments of one action type. The values live in the subclass's fields, so they
 * survive re-renders; confirming turns them into the action line and returns to the parent.
 */
public abstract class ActionBuilderLayout extends ContainerLayout {

    /**
     * Used at confirm time to turn type and arguments into a line.
     */
    protected final ActionBuilderRegistry registry;
    /**
     * The type name shown in the title and in the confirm button's lore, and handed to the
     * registry on confirm.
     */
    protected final String type;
    /**
     * Gets the finished line; it runs only after a serialization that did not throw.
     */
    private final Consumer<String> onBuilt;

    protected ActionBuilderLayout(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt) {
        // Takes the plugin and translation provider from the parent layout and titles the screen
        // "Action > " plus the type.
        super(parent.getPlugin(), parent.getTranslationProvider(), Translatable.literal("Action > " + type), parent);
        this.registry = registry;
        this.type = type;
        this.onBuilt = onBuilt;
    }

    /**
     * The arguments in the order the action reads them.
     */
    protected abstract List<String> arguments();

    /**
     * Subclasses add their fields here, then call super to add the confirm button.
     */
    @Override
    public void onPrepare(ContainerView view) {
        // The confirm button sits at column 9, row 3, while the fields sit in row 2.
        addComponent(view, createComponent(SlotCompound.from(9, 3),
                new ComponentData(XMaterial.LIME_DYE, Translatable.literal("Confirm"),
                        Translatable.literal("§7Adds the action", "§7[" + type + "] with these values.")),
                List.of(new ClickAction(ClickAction.ClickType.LEFT, Translatable.literal("confirm"))),
                context -> confirm(context.getViewer())));
    }

    /**
     * Reads arguments() at click time, so it gets the values the fields last wrote.
     */
    private void confirm(Player viewer) {
        String line;
        try {
            line = registry.serialize(type, arguments().toArray(new String[0]));
        } catch (Exception ex) {
            // The error message is sent to the viewer, falling back to the exception class name
            // when the message is null.
            viewer.sendMessage("§cAn error has occurred: " + (ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage()));
            // Returning without calling onBuilt leaves the values in the fields, so the viewer can
            // fix them and confirm again.
            return;
        }
        onBuilt.accept(line);
    }

    /**
     * Places a text field at column x of row 2; the setter runs on every change, which is how the
     * value reaches the subclass.
     */
    protected EditableString text(ContainerView view, int x, Material icon, String name, String value, Consumer<String> setter) {
        EditableString field = new EditableString(SlotCompound.from(x, 2),
                new ComponentData(XMaterial.matchXMaterial(icon), Translatable.literal(name), Translatable.literal("§7The " + name.toLowerCase() + " of the action.")),
                value);
        field.setOnValueChange(setter);
        addComponent(view, field);
        return field;
    }

    /**
     * Like text, but for numbers: the field starts at value and passes each change to the setter
     * as a Number.
     */
    protected EditableNumber number(ContainerView view, int x, Material icon, String name, Number value, Consumer<Number> setter) {
        EditableNumber field = new EditableNumber(SlotCompound.from(x, 2),
                new ComponentData(XMaterial.matchXMaterial(icon), Translatable.literal(name), Translatable.literal("§7The " + name.toLowerCase() + " of the action.")),
                value);
        field.setOnValueChange(setter);
        addComponent(view, field);
        return field;
    }
}
