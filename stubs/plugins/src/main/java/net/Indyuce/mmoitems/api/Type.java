// Stand-in for the MMOItems API: an item type, by its upper-case id.
package net.Indyuce.mmoitems.api;

import java.util.Locale;

import net.Indyuce.mmoitems.MMOItems;

public class Type {

    private final String id;

    private Type(String id) {
        this.id = id;
    }

    /** Null when MMOItems is not running or has no such type. */
    public static Type get(String id) {
        if (id == null || MMOItems.plugin == null) return null;
        String upper = id.toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        return MMOItems.plugin.hasType(upper) ? new Type(upper) : null;
    }

    public String getId() {
        return id;
    }
}
