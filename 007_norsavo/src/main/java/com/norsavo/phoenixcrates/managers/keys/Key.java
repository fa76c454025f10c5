/*
 * Holds the settings of a crate key and builds the physical key item from them. Fields marked
 * ConfigField are the ones the Configuration base works with, while registered is a separate
 * runtime flag set by markRegistered and unmarkRegistered. createItemStack copies the template
 * item, passes its name and lore through Translations, fills %crate% with the key's display name,
 * tags the item with the identifier and hides all item flags.
 */
package com.norsavo.phoenixcrates.managers.keys;

import com.norsavo.phoenixcrates.api.crate.CrateKey;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;

import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;

public class Key extends Configuration implements CrateKey, Cloneable {

    /**
     * Seeded from the current time in milliseconds and advanced once per generated identifier, so
     * a seed of 1000 yields key_1000 and then key_1001.
     */
    private static long ID_COUNTER = System.currentTimeMillis();

    @Getter
    @Setter
    private boolean registered = false;

    @Getter
    @Setter
    @ConfigField
    protected boolean enabled = true;

    @Getter
    @Setter
    @ConfigField
    protected String identifier = "key_" + ID_COUNTER++;

    @Getter
    @Setter
    @ConfigField
    private String displayName = "&7Default Key";

    @Getter
    @Setter
    @ConfigField
    private boolean virtual;

    @Getter
    @Setter
    @ConfigField(path = "glow")
    private boolean glowing;

    @Getter
    @Setter
    @ConfigField(path = "item")
    protected ItemStack rawItemStack = ItemBuilder.of(Material.TRIPWIRE_HOOK)
            .setDisplayName("§aCrate Key")
            .setLore("§7This is a lore line!", "", "§eUse this key in §6%crate%§e!")
            .build();

    public static Key buildDefault(String identifier) {
        // A null identifier gets a generated one, which also feeds the capitalized display name.
        if (identifier == null) {
            identifier = "key_" + ID_COUNTER++;
        }
        String displayName = StringUtil.capitalize(identifier);
        return new Key(
                false,
                true,
                identifier,
                displayName,
                false,
                false,
                ItemBuilder.of(Material.TRIPWIRE_HOOK)
                        .setDisplayName("§aCrate Key")
                        .setLore("§7This is a lore line!", "", "§eUse this key in §6%crate%§e!")
                        .build()
        );
    }

    public Key(boolean registered, boolean enabled, String identifier, String displayName, boolean virtual, boolean glowing, ItemStack rawItemStack) {
        this.registered = registered;
        this.enabled = enabled;
        this.identifier = identifier;
        this.displayName = displayName;
        this.virtual = virtual;
        this.glowing = glowing;
        this.rawItemStack = rawItemStack;
    }

    public Key(boolean enabled, String identifier, String displayName, boolean virtual, boolean glowing, ItemStack rawItemStack) {
        this.enabled = enabled;
        this.identifier = identifier;
        this.displayName = displayName;
        this.virtual = virtual;
        this.glowing = glowing;
        this.rawItemStack = rawItemStack;
    }

    public Key() {}

    public String getFormattedDisplayName(Player player) {
        return Placeholders.setPlaceholders(this.displayName, player);
    }

    public ItemStack createItemStack() {
        ItemBuilder builder = ItemBuilder.of(this.rawItemStack);
        // Lore lines get %crate% replaced with the display name, resolved with a null player
        // because the item is not built for anyone in particular.
        builder.setDisplayName(Translations.r(builder.getDisplayName()));
        builder.setLore(
                builder.getLore()
                        .stream()
                        .map(line -> Translations.r(line, "%crate%", getFormattedDisplayName(null)))
                        .collect(Collectors.toList())
        );
        // Records the identifier on the item under this tag, so a key item can be traced back to
        // its Key.
        builder.setNbtTag("phoenixcrates:crate-type", this.identifier);
        if (this.glowing) {
            // Glow comes from a level 1 durability enchant, and adding every ItemFlag below also
            // hides that enchant.
            builder.addEnchant(Enchantment.DURABILITY, 1);
        }
        builder.addItemFlags(ItemFlag.values());
        return builder.build();
    }

    public void markRegistered() {
        this.registered = true  ;
    }

    public void unmarkRegistered() {
        this.registered = false;
    }

    @Override
    public String getDisplayName() {
        return ItemBuilder.of(rawItemStack).getDisplayName();
    }

    @Override
    public Key clone() {
        // The constructor used here leaves registered false, so a clone starts unregistered. It
        // keeps the same identifier and gets its own copy of the item.
        return new Key(
                this.enabled,
                this.identifier,
                this.displayName,
                this.virtual,
                this.glowing,
                this.rawItemStack.clone()
        );
    }
}
