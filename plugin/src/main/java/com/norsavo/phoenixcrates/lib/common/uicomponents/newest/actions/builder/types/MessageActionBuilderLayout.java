/*
 * Builds a one-argument text action from a single message field, edited through the inherited text
 * input. Every change is written back to the field, and arguments() hands it on unchanged.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;

/**
 * Text actions (MESSAGE, ACTION_BAR): one line of text.
 */
public class MessageActionBuilderLayout extends ActionBuilderLayout {

    /**
     * Starts empty, so a line built without editing carries an empty argument.
     */
    private String message = "";

    public MessageActionBuilderLayout(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt) {
        super(registry, type, parent, onBuilt);
    }

    @Override
    public void onPrepare(ContainerView view) {
        text(view, 5, Material.PAPER, "Message", message, value -> message = value);
        super.onPrepare(view);
    }

    @Override
    protected List<String> arguments() {
        // The text is passed exactly as typed; nothing here checks or trims it.
        return List.of(message);
    }
}
