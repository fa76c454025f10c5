/*
 * Defines a crate key as a configuration object whose annotated fields map to config paths, plus a
 * registered flag kept outside them. createItemStack turns the stored item template into a real
 * item: it fills %crate% and %key% in the lore, optionally adds an enchantment glint, applies item
 * flags and stores the identifier as an NBT tag. Fallback identifiers are "key_" followed by a
 * static counter seeded from the clock.
 */
package com.norsavo.phoenixcrates.managers.keys;

import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Key extends Configuration implements com.norsavo.phoenixcrates.api.key.Key, Cloneable {
    /**
     * Every construction bumps this through the identifier initializer, even when a constructor
     * then overwrites it. Example: seeded at 1000, buildDefault(null) names the key key_1000 and
     * the initializer consumes 1001.
     */
    private static long ID_COUNTER = System.currentTimeMillis();

    public static Key buildDefault(String identifier) {
        // The default key is enabled, unregistered, not virtual and not glowing.
        if (identifier == null) identifier = "key_" + ID_COUNTER++;
        return new Key(false, true, identifier, false, false, BaseItem.vanilla(
                XMaterial.TRIPWIRE_HOOK,
                "§aCrate Key",
                "§7This is a lore line!",
                "",
                "§eUse this key in §6%crate%§e!")
        );
    }

    /**
     * Not a ConfigField, so it is not mapped from configuration and starts false unless a
     * constructor or setter says otherwise.
     */
    private boolean registered = false;
    @ConfigField
    protected boolean enabled = true;
    @ConfigField
    protected String identifier = "key_" + ID_COUNTER++;
    @ConfigField
    private boolean virtual;
    @ConfigField(path = "glow")
    private boolean glowing;
    @ConfigField(path="item")
    protected BaseItem plainItem = BaseItem.vanilla(
            XMaterial.TRIPWIRE_HOOK,
            "§aCrate Key",
            "§7This is a lore line!",
            "",
            "§eUse this key in §6%crate%§e!");

    public Key(boolean registered, boolean enabled, String identifier, boolean virtual, boolean glowing, BaseItem plainItem) {
        this.registered = registered;
        this.enabled = enabled;
        this.identifier = identifier;
        this.virtual = virtual;
        this.glowing = glowing;
        this.plainItem = plainItem;
    }

    /**
     * Leaves registered false; clone uses this, so copies start unregistered.
     */
    public Key(boolean enabled, String identifier, boolean virtual, boolean glowing, BaseItem plainItem) {
        this.enabled = enabled;
        this.identifier = identifier;
        this.virtual = virtual;
        this.glowing = glowing;
        this.plainItem = plainItem;
    }

    public String getFormattedDisplayName(Player player) {
        return Placeholders.setPlaceholders(getDisplayName(), player);
    }

    public ItemStack createItemStack() {
        RItemStack rItem = RItemStack.of(plainItem.build());

        // Display names of linked crates, resolved with no player and joined, so crates A and B
        // give "A§7, B".
        String crates = KeyFacade.getLinkedCrates(this).stream().map(
                type -> type.getFormattedDisplayName(null)
        ).collect(Collectors.joining("§7, "));
        String humanizedKey = StringUtil.humanize(identifier);

        // Placeholders are replaced only in a new lore list; the template's own lore and display
        // name keep the raw text.
        List<String> updatedLore = plainItem.getLore().stream().map(
                lore -> lore.replace("%crate%", crates).replace("%key%", humanizedKey)
        ).collect(Collectors.toList());

        rItem.lore(Text.plain(updatedLore));

        if (glowing) {
            // Unbreaking 1 is there only for the glint; applying every item flag next hides the
            // enchantment line.
            rItem.enchant(XEnchantment.UNBREAKING, 1);
        }

        rItem.flags(XItemFlag.values());
        ItemBuilder builder = ItemBuilder.of(rItem.bukkit());

        //G this is to notify that this item is actually a key
        builder.setNbtTag("phoenixcrates:key", identifier);

        return builder.build();
    }

    public void markRegistered() {
        this.registered = true;
    }

    public void unmarkRegistered() {
        this.registered = false;
    }

    @Override
    public String getDisplayName() {
        return plainItem.getDisplayName();
    }

    @Override
    public Key clone() {
        // The item template is cloned, so editing the copy's item leaves this key's item
        // untouched; registered is not carried over.
        return new Key(enabled, identifier, virtual, glowing, plainItem.clone());
    }

    // <editor-fold desc="Getters" >
    public boolean isRegistered() {
        return registered;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public String getIdentifier() {
        return identifier;
    }

    @Override
    public boolean isVirtual() {
        return virtual;
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public BaseItem getPlainItem() {
        return plainItem;
    }

    // </editor-fold>

    // <editor-fold desc="Setters">
    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * createItemStack tags items with whatever identifier is current when it runs.
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public void setPlainItem(BaseItem plainItem) {
        this.plainItem = plainItem;
    }
    //</editor-fold>

    public Key() {

    }
}
