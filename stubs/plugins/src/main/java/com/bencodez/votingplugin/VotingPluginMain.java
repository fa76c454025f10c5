// Stand-in for the VotingPlugin plug-in (name "VotingPlugin"): vote points per player in balances.yml and the console
// command `votepoints <player> [set|give|take <amount>]`.
package com.bencodez.votingplugin;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.Ledger;

public class VotingPluginMain extends JavaPlugin {

    static final String CURRENCY = "points";

    @Override
    public void onEnable() {
        Ledger ledger = new Ledger(this);
        ledger.registerCommand(this, "votepoints", CURRENCY);
        VotingPluginHooks.instance = new VotingPluginHooks(ledger);
    }

    @Override
    public void onDisable() {
        VotingPluginHooks.instance = null;
    }
}
