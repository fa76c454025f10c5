/*
 * Engine type for one named external model engine. The constructor rejects invalid names and
 * stores the normalized form. The type creates empty data and display components, shared or per
 * viewer, from the crate type's engine data. It counts as installed and available only while an
 * engine with that name is registered at the time of the call.
 */
package com.norsavo.phoenixcrates.managers.crates.engine.external;

import com.norsavo.phoenixcrates.api.crate.engine.model.CrateModelEngine;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineDisplayComponent;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import org.apache.commons.lang3.Validate;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Built-in {@link EngineType} that renders crates with models from a named
 * external {@link CrateModelEngine}.
 */
public class ExternalModelEngineType extends EngineType {
    private final String name;

    /**
     * The check runs on the normalized name. For example, "Better Model" becomes "better_model",
     * which is reserved, and Validate throws IllegalArgumentException.
     */
    public ExternalModelEngineType(int ordinal, String name) {
        super(ordinal);
        Validate.isTrue(ExternalModelEngines.isValidName(name),
                "Invalid engine name \"" + name + "\"");
        this.name = ExternalModelEngines.normalize(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ItemStack getDisplayItem() {
        return new ItemStack(Material.ARMOR_STAND);
    }

    @Override
    public ExternalModelEngineData createEmptyData() {
        return new ExternalModelEngineData(name);
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(@NotNull Crate crate) {
        // A null viewer produces the shared world display.
        return new ExternalModelDisplayComponent(crate, data(crate), null);
    }

    @Override
    public EngineDisplayComponent createDisplayComponent(@NotNull Crate crate, @NotNull Player viewer) {
        return new ExternalModelDisplayComponent(crate, data(crate), viewer);
    }

    /**
     * The engine is looked up on every call without caching, so the answer follows engines that
     * register or unregister later.
     */
    @Override
    public boolean isInstalled() {
        return getEngine() != null;
    }

    @Override
    public boolean isAvailable() {
        return isInstalled();
    }

    /** Returns the registered engine with this name, or {@code null}. */
    public @Nullable CrateModelEngine getEngine() {
        return ExternalModelEngines.find(name);
    }

    /**
     * Throws IllegalArgumentException when the crate type holds another kind of engine data.
     */
    private ExternalModelEngineData data(@NotNull Crate crate) {
        Validate.isTrue(crate.getType().getEngineData() instanceof ExternalModelEngineData,
                "Expected external model engine data");
        return (ExternalModelEngineData) crate.getType().getEngineData();
    }
}
