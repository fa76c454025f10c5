// Stand-in for the MMOItems plug-in (name "MMOItems") and its API: items per type, one file per type in item/ of its
// data folder (item/SWORD.yml holds the SWORD items), as MMOItems keeps them.
package net.Indyuce.mmoitems;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.Indyuce.mmoitems.api.Type;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.ItemCatalog;

public class MMOItems extends JavaPlugin {

    public static MMOItems plugin;

    private final Map<String, ItemCatalog> types = new LinkedHashMap<>();

    @Override
    public void onEnable() {
        File[] files = new File(getDataFolder(), "item").listFiles((dir, name) -> name.endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                String type = file.getName().substring(0, file.getName().length() - 4).toUpperCase(Locale.ROOT);
                types.put(type, new ItemCatalog(this, "item/" + file.getName(), "type_" + type.toLowerCase(Locale.ROOT)));
            }
        }
        plugin = this;
    }

    @Override
    public void onDisable() {
        plugin = null;
    }

    /** Whether a type of that id has items. */
    public boolean hasType(String id) {
        return types.containsKey(id);
    }

    /** Null when the type has no item of that id. */
    public ItemStack getItem(Type type, String id) {
        ItemCatalog catalog = type == null ? null : types.get(type.getId());
        return catalog == null ? null : catalog.build(id);
    }

    /** The item id of an MMOItems stack, or null. */
    public static String getID(ItemStack item) {
        if (plugin == null) return null;
        for (ItemCatalog catalog : plugin.types.values()) {
            String id = catalog.idOf(item);
            if (id != null) return id;
        }
        return null;
    }

    /** The type id of an MMOItems stack, or null. */
    public static String getTypeName(ItemStack item) {
        if (plugin == null) return null;
        for (Map.Entry<String, ItemCatalog> entry : plugin.types.entrySet()) {
            if (entry.getValue().idOf(item) != null) return entry.getKey();
        }
        return null;
    }
}
