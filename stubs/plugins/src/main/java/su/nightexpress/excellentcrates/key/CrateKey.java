// Stand-in for the ExcellentCrates API: a key, defined by its file.
package su.nightexpress.excellentcrates.key;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

import standin.plugins.DataFiles;

public class CrateKey {

    private final File file;
    private final boolean virtual;
    private final ItemStack item;

    public CrateKey(File file, YamlConfiguration yaml) {
        this.file = file;
        this.virtual = yaml.getBoolean("virtual");
        this.item = DataFiles.item(yaml, "item", Material.TRIPWIRE_HOOK);
    }

    public File getFile() {
        return file;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public ItemStack getRawItem() {
        return item.clone();
    }
}
