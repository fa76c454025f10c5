// Stand-in server: a plain Bukkit server in one process (plug-ins, players, worlds, scheduler, commands).
package standin.server;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import standin.server.inventory.StandInInventory;
import standin.server.inventory.StandInItemFactory;
import standin.server.world.StandInBlockData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StandInServer implements Server {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInConsoleSender console = new StandInConsoleSender(this);
    private final ItemFactory itemFactory = new StandInItemFactory();
    private final Map<UUID, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<UUID, StandInPlayer> lastSessions = new ConcurrentHashMap<>();
    private final Map<UUID, StandInOfflinePlayer> known = new ConcurrentHashMap<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();
    private final Map<String, World> worlds = Collections.synchronizedMap(new LinkedHashMap<>());
    private SimplePluginManager pluginManager;
    private File worldContainer;
    private volatile Thread mainThread;
    private volatile boolean stopping;

    public StandInServer() {
    }

    /** Sets the server up in a run directory (plug-in data under plugins/) on the calling thread, which becomes the main thread. */
    public void start(File runDirectory) {
        this.mainThread = Thread.currentThread();
        this.worldContainer = runDirectory;
        StandInLogging.install(logger);
        this.pluginManager = new SimplePluginManager(this, commandMap, new File(runDirectory, "plugins"));
        Bukkit.setServer(this);
        commandMap.register("minecraft", new Command("stop", "Stops the server", "/stop", new ArrayList<>()) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                sender.sendMessage("Stopping the server");
                stopping = true;
                return true;
            }
        });
        commandMap.register("bukkit", new Command("plugins", "Lists the plug-ins", "/plugins", new ArrayList<>(List.of("pl"))) {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                List<String> names = new ArrayList<>();
                for (Plugin plugin : pluginManager.getPlugins()) names.add((plugin.isEnabled() ? "§a" : "§c") + plugin.getName() + "§f");
                sender.sendMessage("Plugins (" + names.size() + "): " + String.join(", ", names));
                return true;
            }
        });
        // Only this one world is made at start-up; a default CraftBukkit server also loads a
        // nether and an end world.
        World world = createWorld("world");
        worlds.put(world.getName(), world);
        logger.info("Starting " + getName() + " version " + getVersion() + " (implementing API version " + getBukkitVersion() + ")");
    }

    /** Makes the player object of a joining player (a version module may return its own subclass). */
    protected StandInPlayer createPlayer(String name, UUID id) {
        return new StandInPlayer(this, name, id);
    }

    /** Makes a world (a version module may return its own subclass). */
    protected StandInWorld createWorld(String name) {
        return new StandInWorld(this, name);
    }

    /** Loads a world by name (made empty, as createWorld makes it) and calls WorldLoadEvent; an already loaded one is returned as it is. */
    public World loadWorld(String name) {
        World world = getWorld(name);
        if (world != null) return world;
        world = createWorld(name);
        worlds.put(world.getName(), world);
        pluginManager.callEvent(new WorldLoadEvent(world));
        return world;
    }

    /** Calls WorldUnloadEvent and, unless it is cancelled, drops the world. */
    public boolean unloadWorld(World world) {
        // Any world may be dropped here, including the first one and worlds that still hold
        // players; CraftBukkit refuses both and returns false.
        WorldUnloadEvent event = new WorldUnloadEvent(world);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return false;
        worlds.remove(world.getName());
        return true;
    }

    /** Whether the "stop" command has been run. */
    public boolean isStopping() {
        return stopping;
    }

    /** Prints a line received by a player or the console, with its recipient. */
    public void deliver(String recipient, String kind, String text) {
        String plain = text == null ? "null" : StandInLogging.plain(text);
        synchronized (System.out) {
            System.out.println("[" + (kind == null || kind.isEmpty() ? "" : kind + " ") + "to " + recipient + "] " + plain);
            System.out.flush();
        }
    }

    /** Prints a world event (e.g. a dropped item) as "[world] ...". */
    public void note(String text) {
        synchronized (System.out) {
            System.out.println("[world] " + StandInLogging.plain(text));
            System.out.flush();
        }
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joins (keeping inventory, location and game mode of an earlier session): PlayerJoinEvent, then the join message to everyone. */
    public StandInPlayer join(String name) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        UUID id = offlineId(name);
        StandInPlayer player = createPlayer(name, id);
        StandInPlayer previous = lastSessions.get(id);
        if (previous != null) player.copyStateFrom(previous);
        StandInOfflinePlayer record = known.computeIfAbsent(id, k -> new StandInOfflinePlayer(this, id, name));
        record.played();
        player.setOnline(true);
        online.put(id, player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null && !event.getJoinMessage().isEmpty()) broadcastMessage(event.getJoinMessage());
        return player;
    }

    /** A player leaves: the open menu is closed, PlayerQuitEvent, then the quit message to those still online. */
    public void quit(StandInPlayer player) {
        if (!player.isOnline()) return;
        player.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game");
        pluginManager.callEvent(event);
        online.remove(player.getUniqueId());
        player.setOnline(false);
        lastSessions.put(player.getUniqueId(), player);
        StandInOfflinePlayer record = known.get(player.getUniqueId());
        if (record != null) record.played();
        if (event.getQuitMessage() != null && !event.getQuitMessage().isEmpty()) broadcastMessage(event.getQuitMessage());
    }

    public void setOp(UUID id, boolean op) {
        if (op) operators.add(id);
        else operators.remove(id);
    }

    public boolean isOp(UUID id) {
        return operators.contains(id);
    }

    StandInOfflinePlayer record(UUID id) {
        return known.get(id);
    }

    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getVersion() {
        return "git-StandIn-1 (MC: " + getMinecraftVersion() + ")";
    }

    @Override
    public String getBukkitVersion() {
        return getMinecraftVersion() + "-R0.1-SNAPSHOT";
    }

    @Override
    public String getMinecraftVersion() {
        // A fixed string; a real server reports the game version it actually runs.
        return "1.21.10";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            return Collections.unmodifiableList(new ArrayList<>(online.values()));
        }
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20, the server.properties default; a real server reads max-players from its
        // configuration.
        return 20;
    }

    @Override
    public int getPort() {
        // The port, IP and MOTD are all fixed at their server.properties defaults, while a real
        // server reads them from that file.
        return 25565;
    }

    @Override
    public String getIp() {
        return "";
    }

    @Override
    public String getMotd() {
        return "A Minecraft Server";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false, which matches the offline-mode UUIDs that join gives every player;
        // server.properties defaults to online mode on.
        return false;
    }

    @Override
    public int broadcastMessage(String message) {
        // No BroadcastMessageEvent is called and every online player plus the console gets the
        // message, with only the players counted; CraftBukkit calls that event first and sends
        // only to holders of the user broadcast permission.
        int count = 0;
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
            count++;
        }
        console.sendMessage(message);
        return count;
    }

    /** The online player whose name is the given name, or else the only one whose name starts with it. */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        Player found = null;
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lower)) {
                int curDelta = Math.abs(player.getName().length() - lower.length());
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        for (Player player : getOnlinePlayers()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    @Override
    public World getWorld(String name) {
        synchronized (worlds) {
            for (World world : worlds.values()) if (world.getName().equalsIgnoreCase(name)) return world;
        }
        return null;
    }

    @Override
    public World getWorld(UUID uid) {
        for (World world : getWorlds()) if (world.getUID().equals(uid)) return world;
        return null;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    /** Runs a command line as the sender; unknown commands and errors are told to the sender. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        try {
            if (commandMap.dispatch(sender, commandLine)) return true;
        } catch (CommandException ex) {
            logger.log(Level.SEVERE, "Command exception: /" + commandLine, ex.getCause() == null ? ex : ex.getCause());
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** Tab completion of a command line (without the leading slash). */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        List<String> result = commandMap.tabComplete(sender, commandLine);
        return result == null ? Collections.emptyList() : result;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        for (StandInOfflinePlayer record : known.values()) if (name.equalsIgnoreCase(record.getName())) return record;
        return new StandInOfflinePlayer(this, offlineId(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        if (player != null) return player;
        StandInOfflinePlayer record = known.get(id);
        return record != null ? record : new StandInOfflinePlayer(this, id, null);
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return known.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public Set<OfflinePlayer> getOperators() {
        Set<OfflinePlayer> ops = new LinkedHashSet<>();
        for (UUID id : operators) ops.add(getOfflinePlayer(id));
        return ops;
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId, String name) {
        if (uniqueId == null && (name == null || name.isBlank())) throw new IllegalArgumentException("uniqueId is null and name is blank");
        return new StandInPlayerProfile(uniqueId, name);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId) {
        return createPlayerProfile(uniqueId, null);
    }

    @Override
    public PlayerProfile createPlayerProfile(String name) {
        return createPlayerProfile(null, name);
    }

    @Override
    public File getWorldContainer() {
        return worldContainer;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return StandInInventory.create(owner, type, type.getDefaultSize(), type.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        return StandInInventory.create(owner, type, type.getDefaultSize(), title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) throws IllegalArgumentException {
        return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) throws IllegalArgumentException {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Invalid inventory size (" + size + "); must be a positive multiple of 9 between 9 and 54");
        return StandInInventory.create(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new StandInBossBar(title, color, style, flags);
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public BlockData createBlockData(Material material) {
        return StandInBlockData.of(material);
    }

    @Override
    public BlockData createBlockData(String data) throws IllegalArgumentException {
        return StandInBlockData.parse(data);
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public void shutdown() {
        // Only sets the flag that isStopping reports, so nothing shuts down until stop is called;
        // CraftBukkit's shutdown stops the server itself.
        stopping = true;
    }

    /** Disables the plug-ins (last loaded first) and stops the scheduler. */
    public void stop() {
        for (Player player : getOnlinePlayers()) quit((StandInPlayer) player);
        if (pluginManager != null) pluginManager.disablePlugins();
        scheduler.shutdown();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getVersion() + "}";
    }
}
