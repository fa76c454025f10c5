/*
 * Describes the BetterModel rendering engine for crates: its fixed name, a skull display item,
 * empty per-crate data, and display components built from a crate's BetterModelEngineData. Both
 * component factories first check that the BetterModel integration is available and that the
 * crate's type holds this data type. They differ only in passing a viewer or null.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.bettermodel;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import org.apache.commons.lang3.Validate;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BetterModelEngine extends EngineType {
    /**
     * Built once at class load; getDisplayItem hands out clones, so a caller's changes never reach
     * this shared item.
     */
    private static final ItemStack CACHED_DISPLAY_ITEM = Utilities.getNMSFactory().createTexturedSkullFromBase64("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTZjMzhjOTllMWRkNDJkNDEzYTFjYzY5MmE1YTJjOTZiYzQ3MzkzNDI1NDFmNGVkZmU0ZDMxZTk2YjNlY2Q4In19fQ==");

    public BetterModelEngine(int ordinal) {
        super(ordinal);
    }

    @Override
    public String getName() {
        return "BETTER_MODEL";
    }

    @Override
    public ItemStack getDisplayItem() {
        return CACHED_DISPLAY_ITEM.clone();
    }

    @Override
    public BetterModelEngineData createEmptyData() {
        return new BetterModelEngineData();
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(Crate crate) {
        // Validate.isTrue throws IllegalArgumentException with this message when the check fails.
        Validate.isTrue(this.isAvailable(), "BetterModel is not available");
        Validate.isTrue(crate.getType().getEngineData() instanceof BetterModelEngineData, "Expected Better Model Engine Data");
        // The null viewer here, versus the given player in the other overload, is the only
        // difference between the two.
        return new BetterModelDisplayComponent(crate, (BetterModelEngineData) crate.getType().getEngineData(), null);
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(Crate crate, Player viewer) {
        Validate.isTrue(this.isAvailable(), "BetterModel is not available");
        Validate.isTrue(crate.getType().getEngineData() instanceof BetterModelEngineData, "Expected Better Model Engine Data");
        return new BetterModelDisplayComponent(crate, (BetterModelEngineData) crate.getType().getEngineData(), viewer);
    }

    @Override
    public boolean isInstalled() {
        // Installed and available read the same flag, so the two answers always match.
        return PhoenixCrates.getLegacyInstance().isBetterModelAvailable();
    }

    @Override
    public boolean isAvailable() {
        return PhoenixCrates.getLegacyInstance().isBetterModelAvailable();
    }
}
