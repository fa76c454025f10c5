package com.norsavo.phoenixcrates.managers.crates;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;

/**
 * Configuration for rendering a per-crate cooldown overhead: an optional model
 * with its animations and an optional item.
 * <p>
 * All fields have a default and nothing is mandatory: a missing or empty
 * {@code item.material} means "no item"; a missing or {@code empty} model
 * means "no model".
 */
@Getter
@Setter
public class CrateCooldownDisplaySettings implements Cloneable {

    /**
     * Compared case-insensitively by isSet, so "none", "None" and "NONE" all mean no animation.
     */
    public static final String NONE = "none";

    @ConfigField(path = "model")
    private String model = "";
    @ConfigField(path = "start-animation")
    private String startAnimation = NONE;
    @ConfigField(path = "appear-animation")
    private String appearAnimation = NONE;
    @ConfigField(path = "idle-animation")
    private String idleAnimation = NONE;
    @ConfigField(path = "end-animation")
    private String endAnimation = NONE;

    @ConfigField(path = "item.material")
    private String itemMaterial = "";
    @ConfigField(path = "item.custom-model-data")
    private int itemCustomModelData = 0;
    @ConfigField(path = "item.item-model")
    private String itemModel = "";

    @ConfigField(path = "max-models")
    private int maxModels = 20;

    /**
     * @param value the configured string
     * @return {@code true} when the string denotes an actually-set value. A
     * {@code null} or blank string and the literal {@code none} (any case)
     * mean unset.
     */
    public static boolean isSet(String value) {
        // Trimming makes whitespace-only values count as unset as well as empty ones.
        return value != null && !value.trim().isEmpty() && !value.equalsIgnoreCase(NONE);
    }

    /**
     * @return {@code true} when a model reference is configured — {@code null},
     * empty, {@code none} and the sentinel {@code empty} all mean "no model".
     */
    public boolean hasModel() {
        // The "empty" sentinel is honoured only for the model. An animation named "empty" still
        // counts as set.
        return isSet(model) && !model.equalsIgnoreCase("empty");
    }

    /**
     * Resolves the configured item material.
     *
     * @return the material, or {@code null} when no item is configured or the
     * configured value does not match any material
     */
    public Material resolveItemMaterial() {
        if (!isSet(itemMaterial)) return null;
        // The trimmed name goes to matchMaterial, which yields null for an unknown name rather
        // than throwing.
        return Material.matchMaterial(itemMaterial.trim());
    }

    /**
     * A misspelled material therefore means no item, not an error.
     */
    public boolean hasItem() {
        return resolveItemMaterial() != null;
    }

    @Override
    public CrateCooldownDisplaySettings clone() {
        // Copying each field gives an independent copy because every field is a String or an int.
        // A new field must be added here too.
        CrateCooldownDisplaySettings clone = new CrateCooldownDisplaySettings();
        clone.model = model;
        clone.startAnimation = startAnimation;
        clone.appearAnimation = appearAnimation;
        clone.idleAnimation = idleAnimation;
        clone.endAnimation = endAnimation;
        clone.itemMaterial = itemMaterial;
        clone.itemCustomModelData = itemCustomModelData;
        clone.itemModel = itemModel;
        clone.maxModels = maxModels;
        return clone;
    }
}
