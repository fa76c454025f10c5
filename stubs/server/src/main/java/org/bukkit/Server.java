// Stand-in for the Bukkit API: the running server.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

public interface Server {
    String getName();

    String getVersion();

    String getBukkitVersion();

    String getMinecraftVersion();

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    int getPort();

    String getIp();

    String getMotd();

    boolean getOnlineMode();

    int broadcastMessage(String message);

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    Logger getLogger();

    PluginCommand getPluginCommand(String name);

    CommandMap getCommandMap();

    boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException;

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer[] getOfflinePlayers();

    Set<OfflinePlayer> getOperators();

    PlayerProfile createPlayerProfile(UUID uniqueId, String name);

    PlayerProfile createPlayerProfile(UUID uniqueId);

    PlayerProfile createPlayerProfile(String name);

    File getWorldContainer();

    ConsoleCommandSender getConsoleSender();

    Inventory createInventory(InventoryHolder owner, InventoryType type);

    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    Inventory createInventory(InventoryHolder owner, int size) throws IllegalArgumentException;

    Inventory createInventory(InventoryHolder owner, int size, String title) throws IllegalArgumentException;

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    ItemFactory getItemFactory();

    BlockData createBlockData(Material material);

    BlockData createBlockData(String data) throws IllegalArgumentException;

    boolean isPrimaryThread();

    void shutdown();
}
