/*
 * Builds a POTION_EFFECT action from one text value and two numbers, each edited through an
 * inherited input that writes changes back to its field. arguments() turns the three fields into
 * strings in the order effect, duration, amplifier.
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
 * POTION_EFFECT: effect name, duration and amplifier.
 */
public class PotionEffectActionBuilderLayout extends ActionBuilderLayout {

    /**
     * Defaults: SPEED, a duration of 200 and amplifier 0.
     */
    private String effect = "SPEED";
    private Number duration = 200;
    private Number amplifier = 0;

    public PotionEffectActionBuilderLayout(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt) {
        super(registry, type, parent, onBuilt);
    }

    @Override
    public void onPrepare(ContainerView view) {
        text(view, 3, Material.POTION, "Effect", effect, value -> effect = value);
        number(view, 5, Material.CLOCK, "Duration", duration, value -> duration = value);
        number(view, 7, Material.GLOWSTONE_DUST, "Amplifier", amplifier, value -> amplifier = value);
        super.onPrepare(view);
    }

    @Override
    protected List<String> arguments() {
        // Numbers are cut to whole values with intValue(), so 12.9 becomes "12". The effect name
        // is passed as typed.
        return List.of(effect, String.valueOf(duration.intValue()), String.valueOf(amplifier.intValue()));
    }
}
