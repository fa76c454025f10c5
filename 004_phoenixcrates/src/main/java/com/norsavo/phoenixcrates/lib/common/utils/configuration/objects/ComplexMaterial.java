package com.norsavo.phoenixcrates.lib.common.utils.configuration.objects;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Base64;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.platforms.server.internal.Skulls;

import java.util.Objects;

import org.bukkit.inventory.ItemStack;

/**
 * A material with an optional skull texture that replaces the plain item when set.
 */
public class ComplexMaterial {

    @ConfigField
    private XMaterial material;

    @ConfigField
    private String texture;

    public ComplexMaterial(XMaterial material) {
        this.material = material;
    }

    public ItemStack parseItem() {
        // The material is required even when a texture is set and its value goes unused.
        Objects.requireNonNull(material);
        // A null or empty texture means the plain material item.
        if (!isTextureValid()) {
            return material.parseItem();
        }

        // Valid Base64 text builds a textured skull; any other text is passed to
        // Skulls.getPlayerHead.
        if (Base64.isValid(texture)) {
            return Utilities.getNMSFactory().createTexturedSkullFromBase64(texture);
        }

        return Skulls.getPlayerHead(texture);
    }

    public boolean isTextureValid() {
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

    public ComplexMaterial() {

    }

    public ComplexMaterial(XMaterial material, String texture) {
        this.material = material;
        this.texture = texture;
    }
}
