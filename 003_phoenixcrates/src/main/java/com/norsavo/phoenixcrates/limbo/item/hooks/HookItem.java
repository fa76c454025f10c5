/*
 * Base for items that other plugins supply by string id. build asks the subclass for a stack
 * through createDefault, runs a non-null result through BaseItem's override step and returns the
 * Bukkit stack. A null result becomes a dirt placeholder that names the namespace and the id, and
 * createFailedHook is a second placeholder that a subclass may return itself.
 */
package com.norsavo.phoenixcrates.limbo.item.hooks;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.api.sdk.text.Text;
import com.norsavo.phoenixcrates.lib.common.utils.utility.StringUtil;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
import com.norsavo.phoenixcrates.limbo.item.BaseItem;
import com.norsavo.phoenixcrates.sdk.platforms.server.rich.RItemStack;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public abstract class HookItem extends BaseItem {
    /**
     * The id within the hook's own namespace, written after the colon when serialized.
     */
    protected final String id;

    protected HookItem(String id) {
        this.id = id;
    }

    @Override
    public @NotNull ItemStack build() {
        RItemStack item = createDefault();

        if (item != null) {
            // Only non-null results pass through override; the invalid-id placeholder is returned
            // exactly as built.
            return override(item).bukkit();
        } else {
            return createFailedId();
        }
    }

    // Like "itemsadder:hello"
    private ItemStack createFailedId() {
        // The §c and §e§n prefixes are Minecraft formatting codes, for red text and for underlined
        // yellow text.
        RItemStack stack = RItemStack.of(XMaterial.DIRT);
        stack.displayName(Text.plain("§cInvalid " + StringUtil.humanize(getNamespace()) + " Item"));
        stack.lore(Text.plain(Lists.newArrayList(
                "§cInvalid Item Id: " + id,
                "",
                "§e§nContact the server administrador about this."
        )));

        return stack.bukkit();
    }

    /**
     * When a subclass returns this from createDefault, build passes it through override just like
     * a found item.
     */
    protected RItemStack createFailedHook() {
        RItemStack stack = RItemStack.of(XMaterial.DIRT);
        stack.displayName(Text.plain("§cInvalid " + StringUtil.humanize(getNamespace()) + " Item"));
        stack.lore(Text.plain(Lists.newArrayList(
                "§cHook not available!",
                "§e§nContact the server administrador about this."
        )));

        return stack;
    }

    public String getId() {
        return id;
    }
}
