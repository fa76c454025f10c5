package com.norsavo.phoenixcrates.limbo.item;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Item whose base stack is a plain stack of the material. unresolvedMaterial is carried along as
 * given.
 */
@Getter
@Setter
@RequiredArgsConstructor
@Adaptable(adapter = BaseItemAdapter.class)
public class VanillaItem extends BaseItem {

    private final Material material;
    private String unresolvedMaterial;

    /**
     * Construct a vanilla item
     *
     * @param material           The material
     * @param unresolvedMaterial The serialized material
     */
    public VanillaItem(Material material, String unresolvedMaterial) {
        this(material);
        this.unresolvedMaterial = unresolvedMaterial;
    }

    /**
     * Construct the base item to override and work with
     *
     * @return the base item
     */
    @Override
    public RItemStack createDefault() {
        return RItemStack.of(material);
    }

    @Override
    @NotNull
    public BaseItem clone() {
        // The copy carries only material and unresolvedMaterial. None of the BaseItem custom
        // fields, such as name, lore or amount, are set on it.
        return new VanillaItem(material, unresolvedMaterial);
    }

    @Override
    public String getNamespace() {
        return "vanilla";
    }
}
