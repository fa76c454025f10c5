// Stand-in for the PlayerPoints plug-in (name "PlayerPoints"): points per player in balances.yml, the API object, and
// the console command `points <player> [set|give|take <amount>]`.
package org.black_ixx.playerpoints;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.Ledger;

public class PlayerPoints extends JavaPlugin {

    private static PlayerPoints instance;
    private PlayerPointsAPI api;

    public static PlayerPoints getInstance() {
        return instance;
    }

    public PlayerPointsAPI getAPI() {
        return api;
    }

    @Override
    public void onEnable() {
        Ledger ledger = new Ledger(this);
        ledger.registerCommand(this, "points", PlayerPointsAPI.CURRENCY);
        api = new PlayerPointsAPI(ledger);
        instance = this;
    }

    @Override
    public void onDisable() {
        instance = null;
    }
}
