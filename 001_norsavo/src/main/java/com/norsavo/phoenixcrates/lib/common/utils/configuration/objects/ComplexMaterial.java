/*
 * Pairs a material with an optional texture string, both filled in from configuration, and turns
 * them into an item stack. parseItem picks one of three paths: the plain material's item when the
 * texture is null or empty, a skull built straight from the texture when it passes Base64.isValid,
 * or otherwise the material's item with its skull profile set by treating the texture as a
 * username.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.objects;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Base64;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.lib.xseries.profiles.builder.XSkull;
import com.norsavo.phoenixcrates.lib.xseries.profiles.objects.Profileable;

import java.util.Objects;

import lombok.NoArgsConstructor;

import org.bukkit.inventory.ItemStack;

@NoArgsConstructor
public class ComplexMaterial {
    @ConfigField
    private XMaterial material;
    @ConfigField
    private String texture;

    public ComplexMaterial(XMaterial material) {
        this.material = material;
    }

    public ComplexMaterial(XMaterial material, String texture) {
        this.material = material;
        this.texture = texture;
    }

    public ItemStack parseItem() {
        // Throws a NullPointerException when no material is set, even on the Base64 branch, which
        // does not use the material.
        Objects.requireNonNull(material);
        if (!isTextureValid()) return material.parseItem();
        if (Base64.isValid(texture)) return Utilities.getNMSFactory().createTexturedSkullFromBase64(texture);
        return XSkull.of(material.parseItem()).profile(Profileable.username(texture)).apply();
    }

    public boolean isTextureValid() {
        // An empty string counts the same as null, so an empty texture gives the plain material
        // item.
        return texture != null && texture.length() > 0;
    }

    public XMaterial getMaterial() {
        return material;
    }

    public String getTexture() {
        return texture;
    }

    public void setMaterial(XMaterial material) {
        this.material = material;
    }

    public void setTexture(String texture) {
        this.texture = texture;
    }
}
