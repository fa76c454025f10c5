// Stand-in helper shared by the crate plug-in stand-ins the migrations read: the YAML files of one folder of a
// plug-in's data folder, by file name without extension, and plain item reading from them.
package standin.plugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class DataFiles {

    private DataFiles() {
    }

    /** Sorted by file name, so loading order does not depend on the file system. */
    public static Map<File, YamlConfiguration> load(Plugin plugin, String folder, String extension) {
        Map<File, YamlConfiguration> files = new LinkedHashMap<>();
        File[] list = new File(plugin.getDataFolder(), folder).listFiles((dir, name) -> name.endsWith(extension));
        if (list == null) return files;
        Arrays.sort(list);
        for (File file : list) files.put(file, YamlConfiguration.loadConfiguration(file));
        return files;
    }

    public static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The item at the path, or a stack of the fallback material when the path holds none. */
    public static ItemStack item(ConfigurationSection section, String path, Material fallback) {
        ConfigurationSection itemSection = section == null ? null : section.getConfigurationSection(path);
        return itemSection == null ? new ItemStack(fallback) : ItemCatalog.Items.fromSection(itemSection, fallback);
    }

    /** The items of a list of item sections at the path. */
    public static List<ItemStack> items(ConfigurationSection section, String path) {
        List<ItemStack> items = new ArrayList<>();
        ConfigurationSection list = section.getConfigurationSection(path);
        if (list != null) {
            for (String key : list.getKeys(false)) items.add(item(list, key, Material.STONE));
        }
        return items;
    }

    /** The child sections of the path, by key. */
    public static Map<String, ConfigurationSection> children(ConfigurationSection section, String path) {
        Map<String, ConfigurationSection> children = new LinkedHashMap<>();
        ConfigurationSection parent = section.getConfigurationSection(path);
        if (parent != null) {
            for (String key : parent.getKeys(false)) {
                ConfigurationSection child = parent.getConfigurationSection(key);
                if (child != null) children.put(key, child);
            }
        }
        return children;
    }
}
