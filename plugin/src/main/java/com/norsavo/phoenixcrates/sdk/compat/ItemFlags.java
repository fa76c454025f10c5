package com.norsavo.phoenixcrates.sdk.compat;

import java.util.Optional;

import org.bukkit.inventory.ItemFlag;

/**
 * Item flags by name, for flags some server versions do not have.
 */
public final class ItemFlags {

    private ItemFlags() {
    }

    /**
     * The flag with that name (any case, spaces or dashes for underscores), if this server has it.
     */
    public static Optional<ItemFlag> match(String name) {
        String constant = Names.constant(name);
        if (constant == null) return Optional.empty();
        for (ItemFlag flag : ItemFlag.values()) {
            if (flag.name().equals(constant)) return Optional.of(flag);
        }
        return Optional.empty();
    }

    /**
     * The flag with that name, or null when this server has none.
     */
    public static ItemFlag of(String name) {
        return match(name).orElse(null);
    }
}
