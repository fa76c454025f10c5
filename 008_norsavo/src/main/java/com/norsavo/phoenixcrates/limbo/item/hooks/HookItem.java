/*
 * Stands for an item supplied by another plugin's hook, found by a namespace key and an item id.
 * build asks createDefault for the hook's stack. If the hook is missing, createDefault returns a
 * dirt placeholder from createFailedHook, and that placeholder still goes through override like a
 * real item. If the hook knows no such id, createDefault yields null and build swaps in the dirt
 * placeholder from createFailedId instead. The hook registry is queried again on every build or
 * isResolvable call, so no hook or item is kept between calls.
 */
package com.norsavo.phoenixcrates.limbo.item.hooks;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.Adaptable;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.limbo.item.adapter.BaseItemAdapter;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.NamespacedItemHook;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Adaptable(adapter = BaseItemAdapter.class)
public class HookItem extends BaseItem {

    /**
     * Read-only namespace keys; calls that add or remove entries throw
     * UnsupportedOperationException.
     */
    public static final Set<String> NAMESPACES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "itemsadder", "nexo", "mythicitem", "mmoitem", "craftengine", "hdb", "executableitem", "eco"
    )));

    @Getter
    protected final String id;
    protected final String namespace;

    public HookItem(
            String namespace,
            String id
    ) {
        this.namespace = namespace;
        this.id = id;
    }

    /**
     * For subclasses that name their namespace by overriding getNamespace().
     */
    protected HookItem(String id) {
        this.id = id;
        // getNamespace is virtual, so a subclass override runs here before the subclass's own
        // constructor has set its fields; the override must return a value that does not depend on
        // them.
        this.namespace = getNamespace();
    }

    @Override
    public @NotNull ItemStack build() {
        RItemStack builtItem = this.createDefault();
        return builtItem != null
                ? this.override(builtItem).bukkit()
                : this.createFailedId();
    }

    @Override
    protected @Nullable RItemStack createDefault() {
        NamespacedItemHook hook = PhoenixCrates.getLegacyInstance().getHookRegistry().getNamespacedHook(this.namespace);
        if (hook == null) return this.createFailedHook();

        ItemStack hookItemStack = hook.getItemFromId(this.id);
        // Returning null here, rather than a placeholder, is how build tells an unknown id apart
        // from a missing hook.
        return hookItemStack == null ? null : RItemStack.of(hookItemStack);
    }

    public boolean isResolvable() {
        NamespacedItemHook hook = PhoenixCrates.getLegacyInstance().getHookRegistry().getNamespacedHook(this.namespace);
        // Each call looks the hook up again and builds the item, so the answer follows hooks that
        // load or unload later.
        return hook != null && hook.getItemFromId(this.id) != null;
    }

    @Override
    public @NotNull BaseItem clone() {
        // Uses the public constructor, so the copy is a plain HookItem with the same namespace and
        // id.
        return new HookItem(this.namespace, this.id);
    }

    @Override
    public String getNamespace() {
        return this.namespace;
    }

    private ItemStack createFailedId() {
        RItemStack result = RItemStack.of(Material.DIRT);
        result.displayName(Text.plain("§cInvalid " + StringUtil.humanize(this.getNamespace()) + " Item"));
        result.lore(Text.plain(Lists.newArrayList("§cInvalid Item Id: " + this.id, "", "§e§nContact the server administrador about this.")));
        return result.bukkit();
    }

    protected RItemStack createFailedHook() {
        RItemStack result = RItemStack.of(Material.DIRT);
        result.displayName(Text.plain("§cInvalid " + StringUtil.humanize(this.getNamespace()) + " Item"));
        result.lore(Text.plain(Lists.newArrayList("§cHook not available!", "§e§nContact the server administrador about this.")));
        return result;
    }

}
