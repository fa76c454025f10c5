// Stand-in helper shared by the item plug-in stand-ins (ItemsAdder, Nexo, MMOItems, MythicMobs, HeadDatabase,
// ExecutableItems, eco, CraftEngine): the items a plug-in offers are read from a YAML file in its data folder, built on
// request, and recognised again by the id they carry in their persistent data.
package standin.plugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * One entry per top-level key of the file: {@code <id>: {material: DIAMOND, amount: 1, name: '&bRuby', lore: [..]}}.
 * Ids are matched exactly, as the plug-ins the stand-ins replace do.
 */
public final class ItemCatalog {

    private final NamespacedKey tag;
    private final File file;
    private final Map<String, ConfigurationSection> definitions = new LinkedHashMap<>();
    private Material defaultMaterial = Material.STONE;

    public ItemCatalog(Plugin plugin, String fileName) {
        this(plugin, fileName, "item_id");
    }

    /** A catalog whose items carry their id under the given key of the plug-in's namespace. */
    public ItemCatalog(Plugin plugin, String fileName, String tagName) {
        this.tag = new NamespacedKey(plugin, tagName);
        this.file = new File(plugin.getDataFolder(), fileName);
        reload();
    }

    public void reload() {
        definitions.clear();
        if (!file.isFile()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        for (String id : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(id);
            if (section != null) {
                definitions.put(id, section);
            }
        }
    }

    /** The material of entries that name none. */
    public ItemCatalog defaultMaterial(Material material) {
        this.defaultMaterial = material;
        return this;
    }

    public Set<String> ids() {
        return Collections.unmodifiableSet(definitions.keySet());
    }

    public boolean has(String id) {
        return id != null && definitions.containsKey(id);
    }

    public ConfigurationSection definition(String id) {
        return id == null ? null : definitions.get(id);
    }

    /** A new stack for the id, or null when the file defines no such item. */
    public ItemStack build(String id) {
        ConfigurationSection section = definition(id);
        if (section == null) {
            return null;
        }
        ItemStack item = Items.fromSection(section, defaultMaterial);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(tag, PersistentDataType.STRING, id);
            item.setItemMeta(meta);
        }
        return item;
    }

    /** The id a stack built by this catalog carries, or null for any other stack. */
    public String idOf(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer().get(tag, PersistentDataType.STRING);
    }

    /** Plain item reading shared with the crate plug-in stand-ins. */
    public static final class Items {
        private Items() {
        }

        /** {@code material}, {@code amount}, {@code name} and {@code lore} of a section; '&' colour codes allowed. */
        public static ItemStack fromSection(ConfigurationSection section) {
            return fromSection(section, Material.STONE);
        }

        public static ItemStack fromSection(ConfigurationSection section, Material defaultMaterial) {
            Material material = Material.matchMaterial(section.getString("material", defaultMaterial.name()));
            ItemStack item = new ItemStack(material == null ? defaultMaterial : material, Math.max(1, section.getInt("amount", 1)));
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                if (section.contains("name")) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', section.getString("name")));
                }
                List<String> lore = new ArrayList<>();
                for (String line : section.getStringList("lore")) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', line));
                }
                if (!lore.isEmpty()) {
                    meta.setLore(lore);
                }
                item.setItemMeta(meta);
            }
            return item;
        }
    }
}
