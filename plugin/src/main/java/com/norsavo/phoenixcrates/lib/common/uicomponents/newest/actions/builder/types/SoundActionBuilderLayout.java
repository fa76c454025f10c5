/*
 * Builds a SOUND action from a sound name and two numbers, each edited through an inherited input
 * that writes changes back to its field. arguments() gives sound, volume and pitch in that order.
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
 * SOUND: sound name, volume and pitch.
 */
public class SoundActionBuilderLayout extends ActionBuilderLayout {

    /**
     * Defaults: ENTITY_PLAYER_LEVELUP at volume 1.0 and pitch 1.0.
     */
    private String sound = "ENTITY_PLAYER_LEVELUP";
    private Number volume = 1.0;
    private Number pitch = 1.0;

    public SoundActionBuilderLayout(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt) {
        super(registry, type, parent, onBuilt);
    }

    @Override
    public void onPrepare(ContainerView view) {
        text(view, 3, Material.NOTE_BLOCK, "Sound", sound, value -> sound = value);
        number(view, 5, Material.BELL, "Volume", volume, value -> volume = value);
        number(view, 7, Material.JUKEBOX, "Pitch", pitch, value -> pitch = value);
        super.onPrepare(view);
    }

    @Override
    protected List<String> arguments() {
        // Volume and pitch are written as floats, so an entry of 1 becomes "1.0" and 0.5 stays
        // "0.5". The sound name is not checked here.
        return List.of(sound, String.valueOf(volume.floatValue()), String.valueOf(pitch.floatValue()));
    }
}
