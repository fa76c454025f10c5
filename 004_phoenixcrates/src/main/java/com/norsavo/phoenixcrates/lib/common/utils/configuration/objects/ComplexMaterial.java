/*
 * Describes an item material for configuration in one of two forms. One is an XMaterial with an
 * optional skull texture, stored in the ConfigField fields; the other is a "namespace:id" string
 * for items supplied by another plugin. match and the of factories build instances from names,
 * Bukkit materials or items. parseItem turns an instance into an ItemStack, checking the hooked
 * material first, then the texture, then the plain material. The hook resolver is static and
 * shared by every instance, so hooked materials parse to null until a resolver is registered.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.objects;

import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.objects.Base64;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.sdk.platforms.server.internal.Skulls;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ComplexMaterial {

    @ConfigField
    private XMaterial material;

    @ConfigField
    private String texture;

    /**
     * A material of another plugin's items, "namespace:id", resolved through the hook resolver.
     */
    private String hookMaterial;

    /**
     * The default resolver returns null for every id.
     */
    private static Function<String, ItemStack> hookResolver = id -> null;

    /**
     * Sets how "namespace:id" materials become items (the plugin's item hooks).
     */
    public static void registerHookResolver(Function<String, ItemStack> resolver) {
        // Passing null restores the null-returning default instead of storing null, so parseItem
        // never calls a null function.
        hookResolver = resolver == null ? id -> null : resolver;
    }

    /**
     * The material named: a material name ("DIAMOND_SWORD") or a hooked server material
     * ("namespace:id"); null when it is neither.
     */
    public static ComplexMaterial match(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        String value = name.trim();
        // Known material names win over the hooked form, so a name that XMaterial matches is never
        // treated as hooked.
        Optional<XMaterial> material = XMaterial.matchXMaterial(value);
        if (material.isPresent()) return new ComplexMaterial(material.get());
        // A colon must follow at least one character. "mod:gem" becomes a hooked material, while
        // "gem" or ":gem" give null.
        if (value.indexOf(':') <= 0) return null;
        ComplexMaterial complex = new ComplexMaterial();
        complex.hookMaterial = value;
        return complex;
    }

    /**
     * The material of the item, or null when it has none.
     */
    public static ComplexMaterial of(ItemStack item) {
        return item == null ? null : of(item.getType());
    }

    public static ComplexMaterial of(Material material) {
        if (material == null) return null;
        XMaterial xMaterial = XMaterial.matchXMaterial(material);
        return xMaterial == null ? null : new ComplexMaterial(xMaterial);
    }

    public boolean isServerMaterial() {
        return hookMaterial != null;
    }

    public String getHookMaterial() {
        return hookMaterial;
    }

    public ComplexMaterial(XMaterial material) {
        this.material = material;
    }

    public ItemStack parseItem() {
        // Hooked materials bypass material and texture entirely. Their material is null, so this
        // check must come before requireNonNull.
        if (hookMaterial != null) return hookResolver.apply(hookMaterial);
        Objects.requireNonNull(material);
        // With no texture (null or empty), the plain material's item is returned.
        if (!isTextureValid()) {
            return material.parseItem();
        }

        // A texture that passes the Base64 check goes to the NMS factory as skull data. Any other
        // non-empty texture is passed to Skulls.getPlayerHead.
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

    public ComplexMaterial(Material material) {
        this(XMaterial.matchXMaterial(material));
    }

    public ComplexMaterial(Material material, String texture) {
        this(XMaterial.matchXMaterial(material), texture);
    }

    @Override
    public ComplexMaterial clone() {
        // The constructor does not carry hookMaterial, so it is copied here; otherwise a clone of
        // a hooked material would lose it.
        ComplexMaterial copy = new ComplexMaterial(material, texture);
        copy.hookMaterial = hookMaterial;
        return copy;
    }

    public ComplexMaterial(XMaterial material, String texture) {
        this.material = material;
        this.texture = texture;
    }
}
