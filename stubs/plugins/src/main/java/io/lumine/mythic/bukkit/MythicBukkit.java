// Stand-in for the MythicMobs plug-in (name "MythicMobs"): items from items.yml and drop tables from droptables.yml of
// its data folder ({@code <table>: {Drops: ['<item or drop type> [amount]', ...]}}). Drop lines whose type is not one
// of its items are offered to other plug-ins through MythicDropLoadEvent when the tables load (one tick after start,
// and on `mm reload`); `mm drop <table> <player>` gives a table's drops to a player.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.MythicPlugin;
import io.lumine.mythic.api.MythicProvider;
import io.lumine.mythic.api.adapters.AbstractItemStack;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IItemDrop;
import io.lumine.mythic.bukkit.adapters.BukkitItemStack;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.core.items.ItemExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import standin.plugins.ItemCatalog;

public class MythicBukkit extends JavaPlugin implements MythicPlugin {

    private ItemCatalog catalog;
    private ItemExecutor itemManager;
    /** Per table, the drops other plug-ins registered for its lines (null where the line is an item). */
    private final Map<String, List<Object>> tables = new LinkedHashMap<>();

    @Override
    public ItemExecutor getItemManager() {
        return itemManager;
    }

    @Override
    public void onEnable() {
        catalog = new ItemCatalog(this, "items.yml");
        itemManager = new ItemExecutor(catalog);
        MythicProvider.register(this);
        if (getCommand("mm") != null) {
            getCommand("mm").setExecutor((sender, command, label, args) -> command(sender, args));
        }
        Bukkit.getScheduler().runTask(this, this::loadDropTables);
    }

    @Override
    public void onDisable() {
        MythicProvider.register(null);
    }

    private void loadDropTables() {
        catalog.reload();
        tables.clear();
        File file = new File(getDataFolder(), "droptables.yml");
        if (!file.isFile()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        for (String table : yaml.getKeys(false)) {
            List<Object> drops = new ArrayList<>();
            for (String line : yaml.getStringList(table + ".Drops")) {
                drops.add(line);
                String type = line.trim().split(" ", 2)[0];
                if (catalog.has(type)) continue;
                MythicLineConfig config = () -> line;
                MythicDropLoadEvent event = new MythicDropLoadEvent(type, config);
                Bukkit.getPluginManager().callEvent(event);
                if (event.getDrop() != null) {
                    drops.set(drops.size() - 1, event.getDrop());
                } else {
                    getLogger().warning("Unknown drop type '" + type + "' in drop table " + table);
                }
            }
            tables.put(table, drops);
        }
    }

    private boolean command(CommandSender sender, String[] args) {
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            loadDropTables();
            sender.sendMessage("MythicMobs reloaded: " + tables.size() + " drop tables");
            return true;
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("drop")) {
            Player player = Bukkit.getPlayerExact(args[2]);
            List<Object> drops = tables.get(args[1]);
            if (player == null || drops == null) {
                sender.sendMessage("unknown table or player");
                return true;
            }
            DropMetadata metadata = () -> player;
            for (Object drop : drops) {
                ItemStack item = null;
                if (drop instanceof String) {
                    // A third word on the line, which MythicMobs reads as the drop's chance, is
                    // ignored in this stub, so every listed item is always given.
                    String[] parts = ((String) drop).trim().split(" ");
                    item = catalog.build(parts[0]);
                    if (item != null && parts.length > 1) item.setAmount(Integer.parseInt(parts[1]));
                } else if (drop instanceof IItemDrop) {
                    // This stub always asks a registered drop for an amount of 1, whatever amount
                    // the line names.
                    AbstractItemStack stack = ((IItemDrop) drop).getDrop(metadata, 1D);
                    item = stack instanceof BukkitItemStack ? ((BukkitItemStack) stack).getItemStack() : null;
                }
                if (item != null) {
                    player.getInventory().addItem(item);
                    sender.sendMessage("dropped " + item.getAmount() + " x " + item.getType() + " to " + player.getName());
                }
            }
            return true;
        }
        sender.sendMessage("usage: mm reload | mm drop <table> <player>");
        return true;
    }
}
