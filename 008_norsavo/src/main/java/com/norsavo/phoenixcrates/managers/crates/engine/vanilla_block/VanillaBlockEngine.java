/*
 * Registers the engine type named VANILLA_BLOCK, with a grass block as its menu icon. It always
 * reports itself installed and available. Both factory methods require the crate type's engine
 * data to be VanillaBlockEngineData; Validate throws IllegalArgumentException if it is not. Both
 * then build a VanillaBlockDisplayComponent. The one-argument form passes a null viewer, so that
 * component changes the real world block.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block;

import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import org.apache.commons.lang3.Validate;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VanillaBlockEngine extends EngineType {

    public VanillaBlockEngine(int ordinal) {
        super(ordinal);
    }

    @Override
    public String getName() {
        return "VANILLA_BLOCK";
    }

    @Override
    public ItemStack getDisplayItem() {
        return new ItemStack(Material.GRASS_BLOCK);
    }

    @Override
    public VanillaBlockEngineData createEmptyData() {
        return new VanillaBlockEngineData();
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(Crate crate) {
        Validate.isTrue(
                crate.getType().getEngineData() instanceof VanillaBlockEngineData,
                "Expected Vanilla Block Data"
        );

        return new VanillaBlockDisplayComponent(crate, null);
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(Crate crate, Player viewer) {
        Validate.isTrue(
                crate.getType().getEngineData() instanceof VanillaBlockEngineData,
                "Expected Vanilla Block Data"
        );

        // Passing the viewer makes the component send per-player packets instead of changing the
        // world.
        return new VanillaBlockDisplayComponent(crate, viewer);
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
