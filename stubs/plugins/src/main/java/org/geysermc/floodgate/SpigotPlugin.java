// Stand-in for the Floodgate plug-in (name "floodgate"): publishes FloodgateApi and the console command `form`
// (see standin.plugins.forms.ConsoleForms) through which the console plays the Bedrock side.
package org.geysermc.floodgate;

import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.FloodgateApi;

import standin.plugins.forms.ConsoleForms;

public class SpigotPlugin extends JavaPlugin {

    @Override
    public void onEnable() {
        if (getCommand("form") != null) {
            getCommand("form").setExecutor(ConsoleForms.command());
        }
        FloodgateApi.setInstance(new FloodgateApi());
    }

    @Override
    public void onDisable() {
        FloodgateApi.setInstance(null);
    }
}
