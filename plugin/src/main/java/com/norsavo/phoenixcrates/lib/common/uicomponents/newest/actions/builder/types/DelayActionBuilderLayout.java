/*
 * Builds a DELAY action from one number, edited through the inherited number input. Each change is
 * written back to the field, and arguments() turns the field into the single argument.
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
 * DELAY: seconds to wait before the following actions run.
 */
public class DelayActionBuilderLayout extends ActionBuilderLayout {

    /**
     * Default wait of 1.0 seconds.
     */
    private Number seconds = 1.0;

    public DelayActionBuilderLayout(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt) {
        super(registry, type, parent, onBuilt);
    }

    @Override
    public void onPrepare(ContainerView view) {
        number(view, 5, Material.CLOCK, "Seconds", seconds, value -> seconds = value);
        super.onPrepare(view);
    }

    @Override
    protected List<String> arguments() {
        // Always written as a double: an entry of 3 gives "3.0" and 1.5 gives "1.5".
        return List.of(String.valueOf(seconds.doubleValue()));
    }
}
