package com.norsavo.phoenixcrates.limbo.item;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a custom item that can be either a storage ID reference or an actual ItemStack.
 * Extends {@link BaseItem} and implements {@link Cloneable}.
 */
@Adaptable(adapter = BaseItemAdapter.class)
public class CustomItem extends BaseItem {
    /**
     * The underlying value, either a storage ID (String) or an ItemStack.
     */
    protected @NotNull Object value;

    /**
     * Constructs a CustomItem from an Object value.
     *
     * @param value The value to set (storage ID or ItemStack)
     */
    private CustomItem(@NonNull Object value) {
        // This constructor is used only by clone(). It accepts either a String or an ItemStack and
        // does not import an amount.
        this.value = value;
    }

    /**
     * Constructs a CustomItem from an ItemStack.
     *
     * @param itemStack The ItemStack to wrap
     */
    public CustomItem(@NonNull ItemStack itemStack) {
        // The stack's own amount becomes the custom amount, so the stored copy can later be set to
        // 1 without losing it. An amount of 0 is stored as 1.
        this.value = itemStack;

        // For custom items, we will import the current itemStack amount.
        setCustomAmount(itemStack.getAmount());
    }

    /**
     * Constructs a CustomItem from a storage ID.
     *
     * @param storageId The storage ID to reference
     */
    public CustomItem(@NonNull String storageId) {
        this.value = storageId;
    }

    @Override
    protected @Nullable RItemStack createDefault() {
        Validate.notNull(value);

        // References are resolved through the item storage on every call. An unknown reference
        // returns null, and build() then falls back to DIRT.
        if (!isItemStack()) {
            ItemStack itemStack = Crates.getItemStorage().getItemByReference(value.toString());

            return itemStack == null ? null : RItemStack.of(itemStack);
        }

        return RItemStack.of((ItemStack) value);
    }

    /**
     * Creates a clone of this CustomItem, copying the wrapped ItemStack if present.
     *
     * @return A cloned CustomItem
     */
    @Override
    public @NotNull BaseItem clone() {
        // The copy carries only the value: a held ItemStack is cloned and a reference string is
        // shared. Custom name, lore, amount and the other overrides start unset.
        return new CustomItem(this.value instanceof ItemStack ? ((ItemStack) this.value).clone() : this.value);
    }

    @Override
    public String getNamespace() {
        return "custom";
    }

    /**
     * Gets the unsafe operations handler.
     *
     * @return The Unsafe instance
     */
    public static Unsafe unsafe() {
        return Unsafe.INSTANCE;
    }

    /**
     * Checks if this item is a reference (storage ID).
     *
     * @return True if the value is a String (reference)
     */
    public boolean isReference() {
        return this.value instanceof String;
    }

    /**
     * Gets the storage ID if this is a reference.
     *
     * @return The storage ID, or null if not a reference
     */
    public @Nullable String getReference() {
        return isReference() ? (String) this.value : null;
    }

    /**
     * Checks if this item contains an ItemStack.
     *
     * @return True if the value is an ItemStack
     */
    public boolean isItemStack() {
        return this.value instanceof ItemStack;
    }

    /**
     * Provides unsafe operations for CustomItem.
     */
    public static final class Unsafe {
        private static final Unsafe INSTANCE = new Unsafe();

        private Unsafe() {
            // prevent outside initialization
        }

        /**
         * Only a String value is rejected, so an item holding an ItemStack, as storeItem requires,
         * can be turned into a reference.
         */
        public void setStorageId(@NonNull CustomItem item, @NonNull String storageId) {
            if (item.value instanceof String) {
                throw new IllegalArgumentException("item already contains storage id");
            }

            item.value = storageId;
        }

        public @NonNull String getStorageId(@NonNull BaseItem baseItem) {
            if (!(baseItem instanceof CustomItem))
                throw new IllegalArgumentException("base item not a custom item");

            CustomItem item = (CustomItem) baseItem;

            if (!(item.value instanceof String)) {
                throw new IllegalArgumentException("stored value is not a storage id");
            }

            return (String) item.value;
        }

        /**
         * This returns the held stack itself, not a copy, so changes to it change this item.
         */
        public @NonNull ItemStack getItemStack(@NonNull BaseItem baseItem) {
            if (!(baseItem instanceof CustomItem))
                throw new IllegalArgumentException("base item not a custom item");

            CustomItem item = (CustomItem) baseItem;

            if (!(item.value instanceof ItemStack)) {
                throw new IllegalArgumentException("stored value is not an ItemStack");
            }

            return (ItemStack) item.value;
        }

        /**
         * Only references that start with oldScope plus a colon change, and the colon and item ID
         * are kept. With oldScope "crate_a" and newScope "crate_b", "crate_a:gem" becomes
         * "crate_b:gem", while "crate_ab:gem" is left alone.
         */
        public void remapScope(@NonNull CustomItem item, @NonNull String oldScope, @NonNull String newScope) {
            if (!(item.value instanceof String)) return;

            String reference = (String) item.value;

            String expectedPrefix = oldScope + ":";

            if (!reference.startsWith(expectedPrefix)) {
                return;
            }

            item.value = newScope + reference.substring(oldScope.length());
        }
    }

    /**
     * Gets the amount of the item.
     *
     * @return The amount
     */
    @Override
    public int getAmount() {
        return build().getAmount();
    }

    /**
     * Gets the display name of the item, with fallback to the material name for air or items without meta.
     *
     * @return The display name
     */
    @Override
    public String getDisplayName() {
        ItemStack itemStack = build();

        // Air or a stack without meta has no display name to read, so the humanized material name
        // is shown without the gray prefix.
        if (itemStack.getType() == Material.AIR || itemStack.getItemMeta() == null)
            return StringUtil.humanize(itemStack.getType());

        // §7 is the legacy gray formatting code, placed in front of the name read from the stack.
        return "§7" + ItemBuilder.of(itemStack).getDisplayName();
    }

    /**
     * Gets the lore of the item.
     *
     * @return The lore lines
     */
    @Override
    public @NotNull List<String> getLore() {
        ItemStack itemStack = build();

        // An empty list is returned rather than null to honour the @NotNull contract.
        if (itemStack.getItemMeta() == null || itemStack.getItemMeta().getLore() == null) return new ArrayList<>();
        return itemStack.getItemMeta().getLore();
    }
}
