/*
 * Holds a crate's key settings: whether it is enabled, virtual or glowing, and the item that
 * represents it. A public dirty flag marks changes to the item or glow made through their setters,
 * while setEnabled and setVirtual leave it untouched. The display name is read from the stored
 * item.
 */
package com.norsavo.phoenixcrates.managers.crates.type;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CrateKey implements com.norsavo.phoenixcrates.internal.others.crate.CrateKey {
    @ConfigField
    protected boolean enabled = true;

    @ConfigField
    private boolean virtual;

    @ConfigField(path = "glow")
    private boolean glowing;

    /**
     * The default key is a tripwire hook whose lore carries a %crate% token for later
     * substitution.
     */
    @ConfigField(path = "item")
    protected ItemStack rawItemStack = ItemBuilder.of(Material.TRIPWIRE_HOOK).setDisplayName("§aCrate Key").setLore(
            "§7This is a lore line!",
            "",
            "§eUse this key in §6%crate%§e!"
    ).build();

    /**
     * Public and writable directly as well as through setDirty; nothing in this class clears it.
     */
    public boolean dirty;

    public CrateKey(boolean enabled, boolean virtual, boolean glowing, ItemStack rawItemStack) {
        this.enabled = enabled;
        this.virtual = virtual;
        this.glowing = glowing;
        this.rawItemStack = rawItemStack;
    }

    /**
     * Changes the item in a key
     */
    public void setRawItemStack(ItemStack newItemStack) {
        this.rawItemStack = newItemStack;
        this.dirty = true;
    }

    /**
     * Makes the item glow or not
     */
    public void setGlowing(boolean glowing) {
        // Returning early keeps dirty unchanged when the glow state is already the requested one.
        if (this.glowing == glowing) return;

        this.glowing = glowing;
        this.dirty = true;
    }

    @Override
    public String getDisplayName() {
        // Reads the name through ItemBuilder on each call, so it follows the current rawItemStack.
        return ItemBuilder.of(rawItemStack).getDisplayName();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean isVirtual() {
        return this.virtual;
    }

    @Override
    public boolean isGlowing() {
        return this.glowing;
    }

    @Override
    public ItemStack getRawItemStack() {
        return this.rawItemStack;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public CrateKey() {
    }
}
