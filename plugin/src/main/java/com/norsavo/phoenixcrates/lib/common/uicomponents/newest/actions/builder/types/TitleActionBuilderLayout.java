/*
 * Builds a TITLE action from two text fields and three tick counts. Each field is edited through
 * an inherited input that writes its changes back. arguments() returns all five fields in a fixed
 * order.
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
 * TITLE: title, subtitle and the fade-in, stay and fade-out ticks.
 */
public class TitleActionBuilderLayout extends ActionBuilderLayout {

    private String title = "";
    private String subtitle = "";
    /**
     * Default timings: 10 ticks fade in, 70 stay, 20 fade out.
     */
    private Number fadeIn = 10;
    private Number stay = 70;
    private Number fadeOut = 20;

    public TitleActionBuilderLayout(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt) {
        super(registry, type, parent, onBuilt);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // Text inputs take positions 2 and 3 and the numbers take 5 to 7, leaving 4 empty between
        // them.
        text(view, 2, Material.OAK_SIGN, "Title", title, value -> title = value);
        text(view, 3, Material.PAPER, "Subtitle", subtitle, value -> subtitle = value);
        number(view, 5, Material.CLOCK, "Fade in", fadeIn, value -> fadeIn = value);
        number(view, 6, Material.CLOCK, "Stay", stay, value -> stay = value);
        number(view, 7, Material.CLOCK, "Fade out", fadeOut, value -> fadeOut = value);
        super.onPrepare(view);
    }

    @Override
    protected List<String> arguments() {
        // The order is title, subtitle, fade in, stay, fade out. With the defaults this gives
        // [title, subtitle, "10", "70", "20"]. Fractions are cut by intValue().
        return List.of(title, subtitle, String.valueOf(fadeIn.intValue()), String.valueOf(stay.intValue()), String.valueOf(fadeOut.intValue()));
    }
}
