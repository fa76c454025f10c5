/*
 * Registers the engine type named VANILLA_MODEL, with an emerald block as its menu icon. It always
 * reports itself installed and available. Both factory methods check that the crate type's engine
 * data is VanillaModelEngineData, with Validate throwing IllegalArgumentException otherwise. They
 * then cast that data and hand it to VanillaModelDisplayComponent.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model;

import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import org.apache.commons.lang3.Validate;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class VanillaModelEngine extends EngineType {

    public VanillaModelEngine(int ordinal) {
        super(ordinal);
    }

    @Override
    public String getName() {
        return "VANILLA_MODEL";
    }

    @Override
    public ItemStack getDisplayItem() {
        return new ItemStack(Material.EMERALD_BLOCK);
    }

    @Override
    public VanillaModelEngineData createEmptyData() {
        return new VanillaModelEngineData();
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(Crate crate) {
        Validate.isTrue(
                crate.getType().getEngineData() instanceof VanillaModelEngineData,
                "Expected Vanilla Model Entity Data"
        );

        // The cast is safe only because of the Validate check just above.
        return new VanillaModelDisplayComponent(crate, (VanillaModelEngineData) crate.getType().getEngineData());
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(Crate crate, Player viewer) {
        Validate.isTrue(
                crate.getType().getEngineData() instanceof VanillaModelEngineData,
                "Expected Vanilla Model Entity Data"
        );

        // The viewer argument is not used, so both factory methods build the same kind of
        // component from the same engine data.
        return new VanillaModelDisplayComponent(crate, (VanillaModelEngineData) crate.getType().getEngineData());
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
