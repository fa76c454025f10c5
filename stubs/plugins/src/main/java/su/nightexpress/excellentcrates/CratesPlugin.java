// Stand-in for the ExcellentCrates plug-in (name "ExcellentCrates"), read by the migrations: keys from keys/*.yml and
// crates from crates/*.yml of its data folder.
//   keys/<id>.yml:   {virtual: false, item: {material, name, lore}}
//   crates/<id>.yml: {name, permission: {required, node}, open-cooldown, open-cost: {<currency>: amount},
//                     costs: [{enabled: true, keys: {<key id>: amount}}],
//                     rewards: {<id>: {chance, broadcast, preview: {item}, items: {<n>: {item}}, commands: [..],
//                                      player-limit, ignored-permissions: [..]}}}
package su.nightexpress.excellentcrates;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.DataFiles;
import su.nightexpress.excellentcrates.crate.CrateManager;
import su.nightexpress.excellentcrates.crate.impl.Crate;
import su.nightexpress.excellentcrates.key.CrateKey;
import su.nightexpress.excellentcrates.key.KeyManager;

public class CratesPlugin extends JavaPlugin {

    private KeyManager keyManager;
    private CrateManager crateManager;

    @Override
    public void onEnable() {
        List<CrateKey> keys = new ArrayList<>();
        for (Map.Entry<File, YamlConfiguration> file : DataFiles.load(this, "keys", ".yml").entrySet()) {
            keys.add(new CrateKey(file.getKey(), file.getValue()));
        }
        List<Crate> crates = new ArrayList<>();
        for (Map.Entry<File, YamlConfiguration> file : DataFiles.load(this, "crates", ".yml").entrySet()) {
            crates.add(new Crate(file.getKey(), file.getValue()));
        }
        keyManager = new KeyManager(keys);
        crateManager = new CrateManager(crates);
    }

    public KeyManager getKeyManager() {
        return keyManager;
    }

    public CrateManager getCrateManager() {
        return crateManager;
    }
}
