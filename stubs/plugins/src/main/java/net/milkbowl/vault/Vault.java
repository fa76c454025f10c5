// Stand-in for the Vault plug-in (name "Vault"): registers a plain economy (balances in balances.yml, two decimals,
// "$" sign) as the Economy service, and the console command `money <player> [set|give|take <amount>]`.
package net.milkbowl.vault;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.Ledger;

public class Vault extends JavaPlugin {

    private static final String CURRENCY = "money";

    @Override
    public void onEnable() {
        Ledger ledger = new Ledger(this);
        // Vault itself has no money command; this one exists only in the stub.
        ledger.registerCommand(this, "money", CURRENCY);
        // Vault itself provides no economy and only bridges to one that another plug-in registers,
        // while this stub registers its own.
        getServer().getServicesManager().register(Economy.class, new Economy() {
            @Override
            public double getBalance(OfflinePlayer player) {
                return ledger.get(CURRENCY, player.getUniqueId());
            }

            @Override
            public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
                if (amount < 0) {
                    return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit negative funds");
                }
                ledger.give(CURRENCY, player.getUniqueId(), amount);
                return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
            }

            @Override
            public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
                boolean taken = ledger.take(CURRENCY, player.getUniqueId(), amount);
                return new EconomyResponse(taken ? amount : 0, getBalance(player),
                        taken ? EconomyResponse.ResponseType.SUCCESS : EconomyResponse.ResponseType.FAILURE,
                        taken ? null : "Insufficient funds");
            }

            @Override
            public String format(double amount) {
                return String.format(Locale.ENGLISH, "$%,.2f", amount);
            }
        }, this, ServicePriority.Normal);
    }

    @Override
    public void onDisable() {
        getServer().getServicesManager().unregisterAll(this);
    }
}
