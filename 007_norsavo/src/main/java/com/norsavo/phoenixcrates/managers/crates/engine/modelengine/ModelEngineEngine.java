/*
 * Registers the model display as a crate engine type with a fixed name and a skull display item.
 * It makes empty engine data and builds display components, shared or for one player, after
 * checking that the model plugin is available and that the crate type holds this engine's data.
 * Installed and available states are read from the plugin instance.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.modelengine;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import org.apache.commons.lang3.Validate;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ModelEngineEngine extends EngineType {

    /**
     * Built once when the class loads; getDisplayItem hands out copies.
     */
    private static final ItemStack CACHED_DISPLAY_ITEM = Utilities.getNMSFactory().createTexturedSkullFromUrl("https://textures.minecraft.net/texture/6060cc52fb3c01f2ac0d8d8d14f775a62b5f7501b74d32024cf27fe5be03b52a");

    public ModelEngineEngine(int ordinal) {
        super(ordinal);
    }

    @Override
    public String getName() {
        // Same name string that ModelEngineEngineData.getType passes to EngineType.valueOf.
        return "MODEL_ENGINE";
    }

    @Override
    public ItemStack getDisplayItem() {
        // A clone, so callers can change the returned item without altering the cached one.
        return CACHED_DISPLAY_ITEM.clone();
    }

    @Override
    public ModelEngineEngineData createEmptyData() {
        return new ModelEngineEngineData();
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(Crate crate) {
        // Validate.isTrue throws IllegalArgumentException with this message when the check fails;
        // a null viewer gives the shared world display.
        Validate.isTrue(isAvailable(), "Model Engine is not available");
        Validate.isTrue(crate.getType().getEngineData() instanceof ModelEngineEngineData, "Expected Model Engine Data");
        return new ModelEngineDisplayComponent(crate, (ModelEngineEngineData) crate.getType().getEngineData(), null);
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(Crate crate, Player viewer) {
        Validate.isTrue(isAvailable(), "Model Engine is not available");
        Validate.isTrue(crate.getType().getEngineData() instanceof ModelEngineEngineData, "Expected Model Engine Data");
        return new ModelEngineDisplayComponent(crate, (ModelEngineEngineData) crate.getType().getEngineData(), viewer);
    }

    @Override
    public boolean isInstalled() {
        return PhoenixCrates.getLegacyInstance().isModelEngineInstalled();
    }

    @Override
    public boolean isAvailable() {
        return PhoenixCrates.getLegacyInstance().isModelEngineAvailable();
    }
}
