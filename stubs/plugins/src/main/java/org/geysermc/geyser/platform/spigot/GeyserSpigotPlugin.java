// Stand-in for the Geyser plug-in (name "Geyser-Spigot"): publishes GeyserApi and the console command `form`
// (see standin.plugins.forms.ConsoleForms) through which the console plays the Bedrock side.
package org.geysermc.geyser.platform.spigot;

import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.geyser.api.GeyserApi;

import standin.plugins.forms.ConsoleForms;

public class GeyserSpigotPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        if (getCommand("form") != null) {
            getCommand("form").setExecutor(ConsoleForms.command());
        }
        GeyserApi.setInstance(new GeyserApi());
    }

    @Override
    public void onDisable() {
        GeyserApi.setInstance(null);
    }
}
