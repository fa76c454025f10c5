/*
 * Wraps an item held in one field as either a concrete ItemStack or a string reference into the
 * plugin's item storage. createDefault turns either form into an RItemStack, looking references up
 * in storage. clone copies stack values but shares reference strings. The nested Unsafe singleton
 * reads and rewrites that field with type checks, for code that must switch between the two forms.
 */
package com.norsavo.phoenixcrates.limbo.item;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import lombok.NonNull;

import org.apache.commons.lang.Validate;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Adaptable(adapter = BaseItemAdapter.class)
public class CustomItem extends BaseItem {

    @NotNull
    protected Object value;

    /**
     * Used by clone; unlike the public ItemStack constructor, it sets no custom amount.
     */
    private CustomItem(@NonNull Object value) {
        this.value = value;
    }

    /**
     * The stack's amount is recorded as the custom amount at construction.
     */
    public CustomItem(@NonNull ItemStack itemStack) {
        this.value = itemStack;
        setCustomAmount(itemStack.getAmount());
    }

    public CustomItem(@NonNull String storageId) {
        this.value = storageId;
    }

    /**
     * A reference that item storage cannot resolve gives null instead of an item.
     */
    @Override
    @Nullable
    protected RItemStack createDefault() {
        Validate.notNull(value);

        if (!isItemStack()) {
            ItemStack extracted = Crates.getItemStorage().getItemByReference(value.toString());
            return extracted == null ? null : RItemStack.of(extracted);
        }

        return RItemStack.of((ItemStack) value);
    }

    @Override
    public @NotNull BaseItem clone() {
        // An ItemStack value is cloned so the copy does not share a mutable stack, while a storage
        // id string is reused as is.
        return new CustomItem(value instanceof ItemStack ? ((ItemStack) value).clone() : value);
    }

    @Override
    public String getNamespace() {
        return "custom";
    }

    public static Unsafe unsafe() {
        return Unsafe.INSTANCE;
    }

    public boolean isReference() {
        return value instanceof String;
    }

    public boolean isItemStack() {
        return value instanceof ItemStack;
    }

    public static final class Unsafe {

        private static final Unsafe INSTANCE = new Unsafe();

        private Unsafe() {

        }

        /**
         * Only an ItemStack value can be replaced by a storage id; an item that already holds a
         * storage id throws IllegalArgumentException.
         */
        public void setStorageId(@NonNull CustomItem item, @NonNull String storageId) {
            if (item.value instanceof String)
                throw new IllegalArgumentException("item already contains storage id");

            item.value = storageId;
        }

        /**
         * Throws IllegalArgumentException when the item is not a CustomItem or holds an ItemStack
         * instead of a storage id.
         */
        public @NonNull String getStorageId(@NonNull BaseItem rawItem) {
            if (!(rawItem instanceof CustomItem))
                throw new IllegalArgumentException("base item not a custom item");

            CustomItem item = (CustomItem) rawItem;
            if (!(item.value instanceof String))
                throw new IllegalArgumentException("stored value is not a storage id");

            return (String) item.value;
        }

        /**
         * The mirror of getStorageId, which throws when the item is not a CustomItem or holds a
         * storage id instead of a stack.
         */
        @NonNull
        public ItemStack getItemStack(@NonNull BaseItem rawItem) {
            if (!(rawItem instanceof CustomItem))
                throw new IllegalArgumentException("base item not a custom item");

            CustomItem item = (CustomItem) rawItem;
            if (!(item.value instanceof ItemStack))
                throw new IllegalArgumentException("stored value is not an ItemStack");

            return (ItemStack) item.value;
        }
    }

}
