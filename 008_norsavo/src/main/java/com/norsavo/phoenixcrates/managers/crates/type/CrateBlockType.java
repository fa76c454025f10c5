/*
 * Describes how a crate block looks by wrapping one ComplexMaterial, which is a material plus an
 * optional texture string. Whether that texture is present decides how the API data methods report
 * the block's data.
 */
package com.norsavo.phoenixcrates.managers.crates.type;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Base64;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

@AllArgsConstructor
@Serializable
@NoArgsConstructor
public class CrateBlockType implements com.norsavo.phoenixcrates.api.crate.CrateBlockType, Cloneable {

    @ConfigField
    @Getter
    @Setter
    private ComplexMaterial complexMaterial = new ComplexMaterial(Material.CHEST);

    /**
     * Both extra constructors replace the default CHEST material, and only this one attaches a
     * texture.
     */
    public CrateBlockType(Material material, String base64Texture) {
        this.complexMaterial = new ComplexMaterial(material, base64Texture);
    }

    public CrateBlockType(Material material) {
        this.complexMaterial = new ComplexMaterial(material);
    }

    @Override
    public Material getBukkitMaterial() {
        return getMaterial();
    }

    @Override
    public Object getData() {
        // With a non-empty texture the data is the texture string, otherwise a boxed byte 0, which
        // is the case isDataByte reports.
        return isTextureValid() ? getTexture() : (byte) 0;
    }

    @Override
    public boolean isDataBase64() {
        // A non-empty texture that fails Base64.isValid makes this false while isDataByte is also
        // false, so neither data form is reported.
        return isTextureValid() && Base64.isValid(getTexture());}

    @Override
    public boolean isDataByte() {
        return !isTextureValid();
    }

    public boolean isTextureValid() {
        return complexMaterial.getTexture() != null && complexMaterial.getTexture().length() > 0;
    }

    public Material getMaterial() {
        return complexMaterial.getMaterial().parseMaterial();
    }

    public String getTexture() {
        return complexMaterial.getTexture();
    }

    public ItemStack createItemStack() {
        return complexMaterial.parseItem();
    }

    @Override
    public CrateBlockType clone() {
        // The no-arg constructor gives the copy its own ComplexMaterial, and material and texture
        // are then copied onto it, so later setters on one do not reach the other's wrapper.
        CrateBlockType clone = new CrateBlockType();
        clone.getComplexMaterial().setMaterial(complexMaterial.getMaterial());
        clone.getComplexMaterial().setTexture(complexMaterial.getTexture());
        return clone;
    }
}
