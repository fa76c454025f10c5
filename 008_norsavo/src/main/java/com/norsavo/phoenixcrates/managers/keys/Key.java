/*
 * Models a crate key whose annotated fields are read from and written to configuration. Loading
 * marks the key registered and repairs its storage scope id and storage map before pruning stored
 * items. createItemStack renders the configured item, fills the %crate% and %key% lore
 * placeholders, can make it glow, and tags it with the identifier. clone copies the storage map
 * entry by entry while keeping the same scope id.
 */
package com.norsavo.phoenixcrates.managers.keys;

import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.internal.Constants;
import com.norsavo.phoenixcrates.internal.Placeholders;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.LoadFirst;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageCleaner;
import com.norsavo.phoenixcrates.limbo.item.storage.ItemStorageScope;
import com.norsavo.phoenixcrates.sdk.compat.Enchants;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@NoArgsConstructor
public class Key extends Configuration implements com.norsavo.phoenixcrates.api.key.Key, ItemStorageScope, Cloneable {

    /**
     * Seeded with the current time in milliseconds and incremented for each generated identifier,
     * so two generated keys get consecutive numbers such as key_N and key_N+1.
     */
    private static long ID_COUNTER = System.currentTimeMillis();

    @Getter
    @Setter
    private boolean registered = false;
    @ConfigField
    @Getter
    @Setter
    protected boolean enabled = true;
    /**
     * The initializer runs in every constructor, so it consumes a counter value even when a
     * constructor then assigns another identifier.
     */
    @ConfigField
    @Getter
    @Setter
    protected String identifier = "key_" + ID_COUNTER++;
    @ConfigField
    @Getter
    @Setter
    private boolean virtual;
    @ConfigField(path = "glow")
    @Getter
    @Setter
    private boolean glowing;
    @ConfigField(path = "item")
    @Getter
    @Setter
    protected BaseItem plainItem = BaseItem.from(Material.TRIPWIRE_HOOK)
            .setCustomName("&aCrate Key")
            .setCustomLore(
                    "&7This is a lore line!",
                    "",
                    "&eUse this key in §6%crate%§e!"
            );
    /**
     * Defaults to a random UUID with its dashes removed, giving 32 hex characters, and onLoad
     * regenerates it if the loaded value is null or blank.
     */
    @LoadFirst
    @ConfigField(path = "internal-storage.scope-id")
    @Getter
    @Setter
    private String storageScopeId = UUID.randomUUID().toString().replace("-", "");
    /**
     * The LinkedHashMap keeps stored items in insertion order.
     */
    @ConfigField(path = "internal-storage.items")
    @Getter
    @Setter
    private Map<String, ItemStack> internalStorageItems = new LinkedHashMap<>();

    /**
     * A null identifier falls back to a generated key_N. The result is unregistered, enabled, not
     * virtual, not glowing and uses the default tripwire hook item.
     */
    public static Key buildDefault(String identifier) {
        return new Key(
                false,
                true,
                identifier != null ? identifier : "key_" + ID_COUNTER++,
                false,
                false,
                BaseItem.from(Material.TRIPWIRE_HOOK)
                        .setCustomName("&aCrate Key")
                        .setCustomLore(
                                "&7This is a lore line!",
                                "",
                                "&eUse this key in §6%crate%§e!"
                        )
        );
    }

    /**
     * Both full constructors create a fresh scope id and an empty storage map. The five-argument
     * one below leaves registered at its false default.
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
        // The missing scope id and null map are replaced before cleanup, so the cleaner always
        // sees a scope id and a non-null map.
        this.registered = true;
        if (storageScopeId == null || storageScopeId.trim().isEmpty())
            storageScopeId = UUID.randomUUID().toString().replace("-", "");
        if (internalStorageItems == null)
            internalStorageItems = new LinkedHashMap<>();
        cleanupUnusedStorageItems();
    }

    public void cleanupUnusedStorageItems() {
        // plainItem is passed as the only item in use for this key's storage scope.
        ItemStorageCleaner.removeUnused(this, Collections.singletonList(plainItem));
    }

    public String getFormattedDisplayName(Player player) {
        return Placeholders.setPlaceholders(getDisplayName(), player);
    }

    @Override
    public ItemStack createItemStack() {
        RItemStack rItem = RItemStack.of(plainItem.build());

        // Linked crate names are joined with "§7, ", so crates A and B give "A§7, B", and no
        // linked crates gives an empty string.
        String crates = KeyFacade.getLinkedCrates(this).stream()
                .map(crateType -> crateType.getFormattedDisplayName(null))
                .collect(Collectors.joining("§7, "));
        String humanizedKey = StringUtil.humanize(identifier);
        // Only lore lines are rewritten, and the custom name keeps any placeholders as written.
        List<String> updatedLore = plainItem.getLore().stream()
                .map(line -> line
                        .replace("%crate%", crates)
                        .replace("%key%", humanizedKey)
                )
                .collect(Collectors.toList());

        rItem.lore(Text.plain(updatedLore));
        // Glowing is produced by adding Unbreaking at level 1.
        if(this.glowing)
            rItem.enchant(Enchants.of("UNBREAKING"), 1);

        rItem.flags(Constants.ITEM_FLAGS);

        // The NBT tag is set on the finished Bukkit item, after lore, enchant and flags, and
        // carries the identifier so the item can be matched back to this key.
        ItemBuilder builder = ItemBuilder.of(rItem.bukkit());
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

    public void setDisplayName(String displayName) {
        // Writes into plainItem, which getDisplayName reads back, so a later setRawItemStack
        // discards this name.
        plainItem.setCustomName(displayName);
    }

    public ItemStack getRawItemStack() {
        return plainItem.build();
    }

    public void setRawItemStack(ItemStack rawItemStack) {
        this.plainItem = BaseItem.from(rawItemStack);
    }

    @Override
    public Key clone() {
        // The constructor generates a new scope id, and the next line overwrites it with this
        // key's id, so the copy shares the storage scope. Stored stacks are cloned individually,
        // null values stay null, and registered stays false on the copy.
        Key newKey = new Key(enabled, identifier, virtual, glowing, plainItem.clone());
        newKey.setStorageScopeId(storageScopeId);
        newKey.setInternalStorageItems(new LinkedHashMap<>());
        for (Map.Entry<String, ItemStack> entry : internalStorageItems.entrySet())
            newKey.getInternalStorageItems().put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
        copyLoadedModulesTo(newKey);
        return newKey;
    }
}
