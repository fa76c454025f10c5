// Stand-in for the ExcellentEconomy plug-in (name "ExcellentEconomy"): currencies from currencies.yml, balances in
// balances.yml, the API object, and the console command `xeco <player> <currency> [set|give|take <amount>]`.
package su.nightexpress.excellenteconomy;

import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.CurrencyBook;
import standin.plugins.Ledger;
import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;

public class EconomyPlugin extends JavaPlugin {

    private ExcellentEconomyAPI api;

    public ExcellentEconomyAPI getAPI() {
        return api;
    }

    @Override
    public void onEnable() {
        Ledger ledger = new Ledger(this);
        ledger.registerCommand(this, "xeco", null);
        api = new ExcellentEconomyAPI(new CurrencyBook(this), ledger);
    }
}
