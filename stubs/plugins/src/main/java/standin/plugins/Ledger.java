// Stand-in helper shared by the economy and points plug-in stand-ins (Vault, PlayerPoints, VotingPlugin,
// ExcellentEconomy, the currencies plug-in): balances per currency and player, kept in balances.yml of the plug-in's
// data folder, and a console command to read and set them.
package standin.plugins;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public final class Ledger {

    private final Plugin plugin;
    private final File file;
    private final Map<String, Map<UUID, Double>> balances = new HashMap<>();

    public Ledger(Plugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "balances.yml");
        if (file.isFile()) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            for (String currency : yaml.getKeys(false)) {
                ConfigurationSection section = yaml.getConfigurationSection(currency);
                if (section == null) continue;
                for (String id : section.getKeys(false)) {
                    account(currency).put(UUID.fromString(id), section.getDouble(id));
                }
            }
        }
    }

    private Map<UUID, Double> account(String currency) {
        return balances.computeIfAbsent(currency, c -> new HashMap<>());
    }

    public synchronized double get(String currency, UUID player) {
        return account(currency).getOrDefault(player, 0D);
    }

    public synchronized void set(String currency, UUID player, double amount) {
        account(currency).put(player, amount);
        save();
    }

    public synchronized void give(String currency, UUID player, double amount) {
        set(currency, player, get(currency, player) + amount);
    }

    /** Takes the amount only when the balance covers it. */
    public synchronized boolean take(String currency, UUID player, double amount) {
        double balance = get(currency, player);
        if (amount < 0 || balance < amount) {
            return false;
        }
        set(currency, player, balance - amount);
        return true;
    }

    private void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        balances.forEach((currency, accounts) -> accounts.forEach((id, amount) -> yaml.set(currency + "." + id, amount)));
        try {
            file.getParentFile().mkdirs();
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save " + file + ": " + e.getMessage());
        }
    }

    /**
     * {@code <command> <player> [currency] [set|give|take <amount>]}: prints the balance after the change. With a fixed
     * currency the currency argument is left out.
     */
    public CommandExecutor command(String fixedCurrency) {
        return (sender, command, label, args) -> {
            int next = 0;
            if (args.length < 1) {
                sender.sendMessage("usage: " + label + " <player>" + (fixedCurrency == null ? " <currency>" : "") + " [set|give|take <amount>]");
                return true;
            }
            @SuppressWarnings("deprecation")
            OfflinePlayer player = Bukkit.getOfflinePlayer(args[next++]);
            String currency = fixedCurrency;
            if (currency == null) {
                if (args.length < 2) {
                    sender.sendMessage("usage: " + label + " <player> <currency> [set|give|take <amount>]");
                    return true;
                }
                currency = args[next++];
            }
            if (args.length >= next + 2) {
                double amount = Double.parseDouble(args[next + 1]);
                switch (args[next].toLowerCase()) {
                    case "set": set(currency, player.getUniqueId(), amount); break;
                    case "give": give(currency, player.getUniqueId(), amount); break;
                    case "take":
                        if (!take(currency, player.getUniqueId(), amount)) sender.sendMessage("not enough");
                        break;
                    default:
                        sender.sendMessage("unknown action " + args[next]);
                        return true;
                }
            }
            sender.sendMessage(player.getName() + " " + currency + ": " + get(currency, player.getUniqueId()));
            return true;
        };
    }

    /** Registers {@link #command(String)} under the plug-in's command of that name, when the server has it. */
    public void registerCommand(org.bukkit.plugin.java.JavaPlugin owner, String name, String fixedCurrency) {
        if (owner.getCommand(name) != null) {
            owner.getCommand(name).setExecutor(command(fixedCurrency));
        }
    }
}
