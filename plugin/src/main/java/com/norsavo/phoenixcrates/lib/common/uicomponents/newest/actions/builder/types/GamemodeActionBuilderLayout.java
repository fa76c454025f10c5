/*
 * Builds a GAMEMODE action from one text value. The value is edited through the inherited text
 * input with a validator attached. The stored field is lowercased into the single argument.
 */
package com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.types;

import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionBuilderLayout;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.actions.builder.ActionBuilderRegistry;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.container.holders.ContainerView;
import com.norsavo.phoenixcrates.lib.common.uicomponents.newest.layout.ContainerLayout;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Material;

/**
 * GAMEMODE: survival, creative, adventure or spectator.
 */
public class GamemodeActionBuilderLayout extends ActionBuilderLayout {

    private String gamemode = "survival";

    public GamemodeActionBuilderLayout(ActionBuilderRegistry registry, String type, ContainerLayout parent, Consumer<String> onBuilt) {
        super(registry, type, parent, onBuilt);
    }

    @Override
    public void onPrepare(ContainerView view) {
        // String.matches must cover the whole input and (?i) ignores case, so "Creative" passes
        // while "creat" and "creative mode" do not.
        text(view, 5, Material.DIAMOND_PICKAXE, "Gamemode", gamemode, value -> gamemode = value)
                .addValidator(value -> value.matches("(?i)survival|creative|adventure|spectator"),
                        Translatable.literal("Use survival, creative, adventure or spectator."));
        super.onPrepare(view);
    }

    @Override
    protected List<String> arguments() {
        // Lowercased so any accepted spelling is stored the same way: "SPECTATOR" becomes
        // "spectator".
        return List.of(gamemode.toLowerCase());
    }
}
