// Stand-in helper shared by the multi-currency stand-ins (ExcellentEconomy, the currencies plug-in): the currencies a
// plug-in offers, read from currencies.yml of its data folder:
// {@code <id>: {name: Gems, format: '%amount% Gems', decimal: false}}.
package standin.plugins;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public final class CurrencyBook {

    private final Map<String, ConfigurationSection> currencies = new LinkedHashMap<>();

    public CurrencyBook(Plugin plugin) {
        File file = new File(plugin.getDataFolder(), "currencies.yml");
        if (file.isFile()) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            for (String id : yaml.getKeys(false)) {
                ConfigurationSection section = yaml.getConfigurationSection(id);
                if (section != null) currencies.put(id, section);
            }
        }
    }

    public Set<String> ids() {
        return Collections.unmodifiableSet(currencies.keySet());
    }

    public boolean has(String id) {
        return id != null && currencies.containsKey(id);
    }

    public String name(String id) {
        return currencies.get(id).getString("name", id);
    }

    public boolean isDecimal(String id) {
        return currencies.get(id).getBoolean("decimal", true);
    }

    /** The currency's format with %amount% filled: two decimals with grouping, or a whole number. */
    public String format(String id, double amount) {
        String number = isDecimal(id)
                ? String.format(Locale.ENGLISH, "%,.2f", amount)
                : String.format(Locale.ENGLISH, "%,d", (long) Math.floor(amount));
        return currencies.get(id).getString("format", "%amount% " + name(id)).replace("%amount%", number);
    }
}
