/*
 * Defines a crate key whose fields marked @ConfigField are filled from configuration, and builds
 * the ItemStack given out as the key. The item's lore has placeholders filled in and the
 * identifier stored under an NBT tag. The same object is an ItemStorageScope, holding a scope id
 * and a map of stored item stacks. onLoad sets the registered flag and fills storage fields that
 * are absent. clone copies the item and the stored stacks but keeps the identifier and the scope
 * id.
 */
package com.norsavo.phoenixcrates.managers.keys;

import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.LoadFirst;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XEnchantment;
import com.norsavo.phoenixcrates.lib.xseries.XItemFlag;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Key extends Configuration implements  com.norsavo.phoenixcrates.api.key.Key, ItemStorageScope, Cloneable {
    /**
     * Starts at the current time in milliseconds and goes up by one for each generated identifier,
     * so identifiers made in one run differ, e.g. key_N, then key_N+1.
     */
    private static long ID_COUNTER = System.currentTimeMillis();

    private boolean registered = false;

    @ConfigField
    protected boolean enabled = true;

    /**
     * This initializer runs in every constructor before its body, so each new Key uses up one
     * counter value even when the constructor then replaces the identifier.
     */
    @ConfigField
    protected String identifier = "key_" + ID_COUNTER++;

    @ConfigField
    private boolean virtual;

    @ConfigField(path = "glow")
    private boolean glowing;

    @ConfigField(path = "item")
    protected BaseItem plainItem = BaseItem.vanilla(
            XMaterial.TRIPWIRE_HOOK,
            "§aCrate Key",
            "§7This is a lore line!", "", "§eUse this key in §6%crate%§e!"
    );

    @LoadFirst
    @ConfigField(path = "internal-storage.scope-id")
    private String storageScopeId = UUID.randomUUID().toString().replace("-", "");

    @ConfigField(path = "internal-storage.items")
    private Map<String, ItemStack> internalStorageItems = new LinkedHashMap<>();

    /**
     * A null identifier gets a generated one. With the counter at N this method takes N, and the
     * constructor's field initializer then takes N+1, so the result is key_N. The key comes back
     * unregistered, enabled, not virtual and not glowing.
     */
    public static Key buildDefault(String identifier) {
        if (identifier == null)
            identifier = "key_" + ID_COUNTER++;

        return new Key(
                false,
                true,
                identifier,
                false,
                false,
                BaseItem.vanilla(
                        XMaterial.TRIPWIRE_HOOK,
                        "§aCrate Key",
                        "§7This is a lore line!", "", "§eUse this key in §6%crate%§e!"
                )
        );
    }

    /**
     * Both constructors that take values replace the storage scope id with a new random one and
     * start with an empty storage map.
     */
    public Key(boolean registered, boolean enabled, String identifier, boolean virtual, boolean glowing, BaseItem plainItem) {
        this.registered = registered;
        this.enabled = enabled;
        this.identifier = identifier;
        this.virtual = virtual;
        this.glowing = glowing;
        this.plainItem = plainItem;
        this.storageScopeId = UUID.randomUUID().toString().replace("-", "");
        this.internalStorageItems = new LinkedHashMap<>();
    }

    /**
     * registered keeps its initial value of false.
     */
    public Key(boolean enabled, String identifier, boolean virtual, boolean glowing, BaseItem plainItem) {
        this.enabled = enabled;
        this.identifier = identifier;
        this.virtual = virtual;
        this.glowing = glowing;
        this.plainItem = plainItem;
        this.storageScopeId = UUID.randomUUID().toString().replace("-", "");
        this.internalStorageItems = new LinkedHashMap<>();
    }

    @Override
    public void onLoad() {
        this.registered = true;
        if (this.storageScopeId == null || this.storageScopeId.trim().isEmpty())
            this.storageScopeId = UUID.randomUUID().toString().replace("-", "");

        if (this.internalStorageItems == null)
            this.internalStorageItems = new LinkedHashMap<>();
    }

    public String getFormattedDisplayName(Player player) {
        return Placeholders.setPlaceholders(getDisplayName(), player);
    }

    /**
     * Lore placeholders come from the plain item's lore. %crate% becomes the formatted names of
     * the linked crates, resolved with no player and joined with a separator; with no linked
     * crates it becomes an empty string. %key% becomes the humanized identifier. The display name
     * is not processed here.
     */
    public ItemStack createItemStack() {
        RItemStack rItem = RItemStack.of(
                plainItem.build()
        );

        String crates = KeyFacade.getLinkedCrates(this).stream()
                .map(type -> type.getFormattedDisplayName(null))
                .collect(Collectors.joining("§7, "));

        String humanizedKey = StringUtil.humanize(identifier);
        List<String> updatedLore = plainItem.getLore().stream().map(lore -> lore
                .replace("%crate%", crates)
                .replace("%key%", humanizedKey)
        ).collect(Collectors.toList());

        rItem.lore(Text.plain(updatedLore));

        // When glowing is set, Unbreaking level 1 is added to the item.
        if (glowing)
            rItem.enchant(XEnchantment.UNBREAKING, 1);

        // Every XItemFlag value is applied, whether or not the key glows.
        rItem.flags(XItemFlag.values());

        ItemBuilder builder = ItemBuilder.of(rItem.bukkit());
        // Puts the identifier in the phoenixcrates:key NBT tag, which is the only part of the
        // built item tied to this key's configuration entry.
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
        Key clone = new Key(enabled, identifier, virtual, glowing, plainItem.clone());
        clone.storageScopeId = this.storageScopeId;
        clone.internalStorageItems = new LinkedHashMap<>();
        for (Map.Entry<String, ItemStack> entry : this.internalStorageItems.entrySet())
            clone.internalStorageItems.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
        return clone;
    }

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

    @Override
    public String getStorageScopeId() {
        return storageScopeId;
    }

    @Override
    public Map<String, ItemStack> getInternalStorageItems() {
        return internalStorageItems;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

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

    public void setStorageScopeId(String storageScopeId) {
        this.storageScopeId = storageScopeId;
    }

    public void setInternalStorageItems(Map<String, ItemStack> internalStorageItems) {
        this.internalStorageItems = internalStorageItems;
    }

    /**
     * Keeps every field initializer: a generated identifier, the default tripwire hook item, a
     * random scope id and an empty storage map.
     */
    public Key() {
    }
}
