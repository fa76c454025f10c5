/*
 * Builds a COMMAND action from two fields: a console toggle and the command text. onPrepare adds a
 * boolean toggle and an inherited text input. Each input is seeded from its field and writes every
 * change back to it, so arguments() later reads the latest values. super.onPrepare runs after both
 * inputs are added.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.data.ComponentData;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.component.editable.primitive.EditableBoolean;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.SlotCompound;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;

/**
 * COMMAND: who runs it (console or the player) and the command line.
 */
public class CommandActionBuilderLayout extends ActionBuilderLayout {

    /**
     * Defaults: run as console, with an empty command until one is typed.
     */
    private boolean console = true;
    private String command = "";

    public CommandActionBuilderLayout(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt) {
        super(registry, type, parent, onBuilt);
    }

    @Override
    public void onPrepare(ContainerView view) {
        EditableBoolean target = new EditableBoolean(SlotCompound.from(4, 2),
                new ComponentData(XMaterial.COMMAND_BLOCK, Translatable.literal("Run as console"),
                        Translatable.literal("§7Off runs the command as the player.")),
                Translatable.literal("console"), console);
        // Storing the change in the field means a re-prepared view seeds the toggle with the last
        // choice.
        target.setOnValueChange(value -> console = value);
        addComponent(view, target);
        text(view, 6, Material.PAPER, "Command", command, value -> command = value);
        super.onPrepare(view);
    }

    @Override
    protected List<String> arguments() {
        // Gives two arguments, executor then command. With the toggle off and command "spawn", the
        // result is ["player", "spawn"].
        return List.of(console ? "console" : "player", command);
    }
}
