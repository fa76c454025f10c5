package com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;

/**
 * Model settings read from config. Every field has a default, so empty data is usable.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class VanillaModelEngineData extends EngineData implements Cloneable {

    @ConfigField
    private Material material = Material.FEATHER; // Base material of the displayed item

    @ConfigField
    private int customModelData = 0; // Custom model data ID for resource pack models

    /**
     * Null means no item model key is set.
     */
    @ConfigField
    private String itemModel = null; // Item model key

    @ConfigField
    private double offsetX = 0.0; // X offset

    @ConfigField
    private double offsetY = 0.0; // Y offset

    @ConfigField
    private double offsetZ = 0.0; // Z offset

    @ConfigField
    private int rotationDegrees = 0; // Rotation around the Y axis in degrees

    @ConfigField
    private double scale = 1.0; // Scale multiplier for the model

    @Override
    public EngineType getType() {
        // Looked up by name, so this must match VanillaModelEngine.getName().
        return EngineType.valueOf("VANILLA_MODEL");
    }

    @Override
    public VanillaModelEngineData clone() {
        // Every field is a primitive, an enum or a String, so this field-by-field copy shares no
        // mutable state.
        return new VanillaModelEngineData(material, customModelData, itemModel, offsetX, offsetY, offsetZ, rotationDegrees, scale);
    }
}
