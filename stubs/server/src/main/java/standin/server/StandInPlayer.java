// Stand-in server: an online player; what it is sent is recorded and printed as "[to Steve] ...".
package standin.server;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.util.Vector;
import standin.server.entity.StandInLivingEntity;
import standin.server.inventory.StandInInventory;
import standin.server.inventory.StandInInventoryView;
import standin.server.inventory.StandInPlayerInventory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for an online player whose chat, titles, tab-list text, action bars, books, block
 * changes, kicks and sounds are kept as "kind: text" lines for getReceived, and all but sounds
 * also go to the server's deliver method. Commands, chat, teleports and menus fire their Bukkit
 * events, and permissions come from declared defaults plus setPermission overrides.
 */
public class StandInPlayer extends StandInLivingEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final PlayerInventory inventory;
    private final Inventory enderChest;
    private final InventoryView defaultView;
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Boolean> permissionOverrides = new LinkedHashMap<>();
    private final Map<Material, Long> cooldowns = new HashMap<>();
    private final Set<UUID> hidden = new LinkedHashSet<>();
    private final Player.Spigot spigot = new Player.Spigot() {
        @Override
        public void sendMessage(BaseComponent component) {
            StandInPlayer.this.sendMessage(BaseComponent.toLegacyText(component));
        }

        @Override
        public void sendMessage(BaseComponent... components) {
            StandInPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            sendMessage(position, new BaseComponent[]{component});
        }

        @Override
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            if (position == ChatMessageType.ACTION_BAR) record("actionbar", BaseComponent.toLegacyText(components));
            else StandInPlayer.this.sendMessage(BaseComponent.toLegacyText(components));
        }
    };
    private volatile InventoryView openView;
    private volatile boolean online;
    private String displayName;
    private String playerListName;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location compassTarget;
    private boolean sneaking;
    private boolean allowFlight;
    private boolean flying;
    private int level;
    private float exp;
    private int totalExperience;
    private int foodLevel = 20;

    public StandInPlayer(StandInServer server, String name, UUID id) {
        super(server.getWorlds().get(0), server.getWorlds().get(0).getSpawnLocation(), EntityType.PLAYER, id);
        this.server = server;
        this.name = name;
        this.displayName = name;
        this.playerListName = name;
        this.inventory = new StandInPlayerInventory(this);
        this.enderChest = StandInInventory.create(this, InventoryType.ENDER_CHEST, InventoryType.ENDER_CHEST.getDefaultSize(), InventoryType.ENDER_CHEST.getDefaultTitle());
        this.defaultView = new StandInInventoryView(this, StandInInventory.create(this, InventoryType.CRAFTING, InventoryType.CRAFTING.getDefaultSize(), "Crafting"), inventory, "Crafting");
        this.openView = defaultView;
        this.compassTarget = getWorld().getSpawnLocation();
    }

    /** Takes over what the server keeps of a player between sessions: inventories, location, game mode, experience. */
    void copyStateFrom(StandInPlayer previous) {
        inventory.setContents(previous.inventory.getContents());
        inventory.setHeldItemSlot(previous.inventory.getHeldItemSlot());
        enderChest.setContents(previous.enderChest.getContents());
        moveTo(previous.getLocation());
        gameMode = previous.gameMode;
        level = previous.level;
        exp = previous.exp;
        totalExperience = previous.totalExperience;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    /** Records something the player received and prints it as "[kind to Name] text" (sounds are only recorded). */
    public void record(String kind, String text) {
        received.add((kind.isEmpty() ? "message" : kind) + ": " + text);
        if (!kind.equals("sound")) server.deliver(name, kind, text);
    }

    /** A line the player received by other means (e.g. a packet), recorded and printed like a message. */
    public void receive(String line) {
        record("", line);
    }

    /** Everything the player received so far, oldest first ("kind: text"). */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /**
     * The player clicks an entity by its id: "attack", "interact" or "interact_at", with the main hand. Here an entity of the
     * player's world gets PlayerInteractEntityEvent / PlayerInteractAtEntityEvent; a version module (which knows the packet
     * entities the plug-in shows) overrides this.
     */
    public void interactEntity(int entityId, String action) {
        Entity target = null;
        for (Entity entity : getWorld().getEntities()) if (entity.getEntityId() == entityId) target = entity;
        if (target == null) throw new IllegalArgumentException("no entity #" + entityId + " in " + getWorld().getName() + " (packet entities need a version module)");
        switch (action) {
            case "interact":
                Bukkit.getPluginManager().callEvent(new PlayerInteractEntityEvent(this, target, EquipmentSlot.HAND));
                break;
            case "interact_at":
                Bukkit.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(this, target, new Vector(), EquipmentSlot.HAND));
                break;
            default:
                throw new IllegalArgumentException("no version module is loaded to handle \"" + action + "\" on entity #" + entityId);
        }
    }

    /** Sets (true/false) or clears (null) a permission of this player. */
    public void setPermission(String node, Boolean value) {
        synchronized (permissionOverrides) {
            if (value == null) permissionOverrides.remove(node.toLowerCase(Locale.ROOT));
            else permissionOverrides.put(node.toLowerCase(Locale.ROOT), value);
        }
    }

    /** The permissions this player has set: defaults of declared permissions, then own settings, each with its children. */
    private Map<String, Boolean> effectivePermissions() {
        Map<String, Boolean> result = new HashMap<>();
        if (server.getPluginManager() instanceof org.bukkit.plugin.SimplePluginManager) {
            for (Permission permission : ((org.bukkit.plugin.SimplePluginManager) server.getPluginManager()).getPermissions()) {
                if (permission.getDefault().getValue(isOp())) apply(result, permission.getName().toLowerCase(Locale.ROOT), true, new LinkedHashSet<>());
            }
        }
        synchronized (permissionOverrides) {
            permissionOverrides.forEach((node, value) -> apply(result, node, value, new LinkedHashSet<>()));
        }
        return result;
    }

    private void apply(Map<String, Boolean> result, String node, boolean value, Set<String> seen) {
        if (!seen.add(node)) return;
        result.put(node, value);
        Permission permission = server.getPluginManager().getPermission(node);
        if (permission == null) return;
        permission.getChildren().forEach((child, childValue) -> apply(result, child.toLowerCase(Locale.ROOT), childValue == value, seen));
    }

    @Override
    public boolean hasPermission(String node) {
        String key = node.toLowerCase(Locale.ROOT);
        Boolean value = effectivePermissions().get(key);
        if (value != null) return value;
        Permission permission = server.getPluginManager().getPermission(key);
        return (permission != null ? permission.getDefault() : Permission.DEFAULT_PERMISSION).getValue(isOp());
    }

    @Override
    public boolean isPermissionSet(String node) {
        return effectivePermissions().containsKey(node.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean isOp() {
        return server.isOp(getUniqueId());
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(getUniqueId(), value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name == null ? this.name : name;
    }

    @Override
    public String getPlayerListName() {
        return playerListName;
    }

    @Override
    public void setPlayerListName(String name) {
        this.playerListName = name == null ? this.name : name;
    }

    @Override
    public void setPlayerListHeaderFooter(String header, String footer) {
        record("tablist", (header == null ? "" : header) + " | " + (footer == null ? "" : footer));
    }

    /**
     * Always the same loopback address and port, unlike a real player, whose address is the remote
     * end of its connection.
     */
    @Override
    public InetSocketAddress getAddress() {
        return new InetSocketAddress("127.0.0.1", 25565);
    }

    @Override
    public void sendMessage(String message) {
        if (message == null) return;
        record("", message);
    }

    @Override
    public void sendMessage(String... messages) {
        for (String message : messages) sendMessage(message);
    }

    @Override
    public void sendRawMessage(String message) {
        sendMessage(message);
    }

    @Override
    public void kickPlayer(String message) {
        // No PlayerKickEvent is fired here, unlike CraftBukkit, where a kick fires that
        // cancellable event; the reason is recorded and the server's quit runs at once.
        record("kick", message == null ? "" : message);
        server.quit(this);
    }

    /** Chat: "/..." runs a command (after PlayerCommandPreprocessEvent); other text fires AsyncPlayerChatEvent off the main thread. */
    @Override
    public void chat(String msg) {
        if (msg.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, msg);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            server.dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
            return;
        }
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        server.getScheduler().runDetached(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, this, msg, recipients);
            server.getPluginManager().callEvent(event);
            if (event.isCancelled()) return;
            String line = String.format(event.getFormat(), getDisplayName(), event.getMessage());
            server.getLogger().info(line);
            for (Player recipient : event.getRecipients()) recipient.sendMessage(line);
        });
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    /**
     * Always false in this stub, whereas a real player reports the client's sprint state.
     */
    @Override
    public boolean isSprinting() {
        return false;
    }

    /**
     * Empty here, while Bukkit writes the player's data file; loadData below likewise reads
     * nothing.
     */
    @Override
    public void saveData() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (location == null || sound == null) return;
        record("sound", sound.name() + " " + volume + " " + pitch);
    }

    @Override
    public void playSound(Location location, String sound, float volume, float pitch) {
        if (location == null || sound == null) return;
        record("sound", sound + " " + volume + " " + pitch);
    }

    @Override
    public void playSound(Entity entity, Sound sound, float volume, float pitch) {
        if (entity == null || sound == null) return;
        record("sound", sound.name() + " " + volume + " " + pitch);
    }

    /**
     * Sounds are only recorded, so the three stop calls have nothing to stop and do nothing.
     */
    @Override
    public void stopSound(Sound sound) {
    }

    @Override
    public void stopSound(String sound) {
    }

    @Override
    public void stopAllSounds() {
    }

    @Override
    public void sendBlockChange(Location loc, BlockData block) {
        record("blockchange", loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ() + " " + block.getAsString());
    }

    /**
     * Empty, since no client is sent anything in this stub.
     */
    @Override
    public void updateInventory() {
    }

    @Override
    public void setCompassTarget(Location loc) {
        this.compassTarget = loc.clone();
    }

    @Override
    public Location getCompassTarget() {
        return compassTarget.clone();
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        if (level < 0) throw new IllegalArgumentException("Experience level must not be negative (" + level + ")");
        this.level = level;
    }

    @Override
    public float getExp() {
        return exp;
    }

    @Override
    public void setExp(float exp) {
        if (exp < 0.0 || exp > 1.0) throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        this.exp = exp;
    }

    @Override
    public int getTotalExperience() {
        return totalExperience;
    }

    @Override
    public void setTotalExperience(int exp) {
        if (exp < 0) throw new IllegalArgumentException("Total experience points must not be negative (" + exp + ")");
        this.totalExperience = exp;
    }

    @Override
    public void giveExp(int amount) {
        // Only the total grows here; Bukkit's giveExp also raises the level and the progress bar
        // when the points pass a level.
        totalExperience += amount;
    }

    @Override
    public void giveExpLevels(int amount) {
        level = Math.max(0, level + amount);
    }

    @Override
    public int getFoodLevel() {
        return foodLevel;
    }

    @Override
    public void setFoodLevel(int value) {
        this.foodLevel = value;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
        if (!flight) flying = false;
    }

    @Override
    public boolean isFlying() {
        return flying;
    }

    @Override
    public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Player is not allowed to fly (check #getAllowFlight())");
        this.flying = value;
    }

    @Override
    public void hidePlayer(Plugin plugin, Player player) {
        // The plugin is ignored, so one showPlayer from any plugin undoes hiding by all, unlike
        // Bukkit, which keeps a player hidden while any plugin still hides them.
        hidden.add(player.getUniqueId());
    }

    @Override
    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    @Override
    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    @Override
    public void sendTitle(String title, String subtitle) {
        sendTitle(title, subtitle, 10, 70, 20);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // The fade times are ignored; only the two texts, null taken as empty, are recorded.
        record("title", (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    /**
     * Empty, since titles here are only recorded and nothing stays on a screen to clear.
     */
    @Override
    public void resetTitle() {
    }

    @Override
    public void openBook(ItemStack book) {
        if (book == null) return;
        if (book.hasItemMeta() && book.getItemMeta() instanceof BookMeta) {
            BookMeta meta = (BookMeta) book.getItemMeta();
            record("book", (meta.getTitle() == null ? "" : meta.getTitle()) + ": " + String.join(" / ", meta.getPages()));
        } else {
            record("book", book.getType().name());
        }
    }

    /**
     * Empty here, whereas Bukkit resends the command list to the client.
     */
    @Override
    public void updateCommands() {
    }

    /**
     * Fixed values in this stub: ping 0 and locale en_us, where a real player reports the
     * client's.
     */
    @Override
    public int getPing() {
        return 0;
    }

    @Override
    public String getLocale() {
        return "en_us";
    }

    @Override
    public Player.Spigot spigot() {
        return spigot;
    }

    /** Teleports after PlayerTeleportEvent (and PlayerChangedWorldEvent when the world changes). */
    @Override
    public boolean teleport(Location location) {
        if (location == null || isDead()) return false;
        Location from = getLocation();
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, from, location.clone(), PlayerTeleportEvent.TeleportCause.PLUGIN);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        World fromWorld = getWorld();
        moveTo(event.getTo());
        if (fromWorld != getWorld()) server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, fromWorld));
        return true;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public Inventory getEnderChest() {
        return enderChest;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Opens the inventory in a new view (closing the menu open before); InventoryOpenEvent may cancel it. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        String title = inventory instanceof StandInInventory ? ((StandInInventory) inventory).getTitle() : inventory.getType().getDefaultTitle();
        InventoryView view = new StandInInventoryView(this, inventory, this.inventory, title);
        return open(view) ? view : null;
    }

    @Override
    public void openInventory(InventoryView view) {
        open(view);
    }

    private boolean open(InventoryView view) {
        if (openView != defaultView) closeInventory();
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        openView = view;
        return true;
    }

    /** Closes the open menu (if any) and fires InventoryCloseEvent. */
    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == defaultView) return;
        openView = defaultView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    @Override
    public void setItemInHand(ItemStack item) {
        inventory.setItemInMainHand(item);
    }

    @Override
    public ItemStack getItemOnCursor() {
        ItemStack cursor = openView.getCursor();
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        openView.setCursor(item);
    }

    @Override
    public boolean hasCooldown(Material material) {
        return getCooldown(material) > 0;
    }

    @Override
    public int getCooldown(Material material) {
        Long until = cooldowns.get(material);
        return until == null ? 0 : (int) Math.max(0, until - server.getScheduler().getCurrentTick());
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        if (ticks < 0) throw new IllegalArgumentException("Cannot have negative cooldown");
        cooldowns.put(material, server.getScheduler().getCurrentTick() + ticks);
    }

    /**
     * Always false here, whereas a real player reports whether it is raising a shield.
     */
    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == null) throw new IllegalArgumentException("GameMode cannot be null");
        this.gameMode = mode;
        this.allowFlight = mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public PlayerProfile getPlayerProfile() {
        return new StandInPlayerProfile(getUniqueId(), name);
    }

    /**
     * Not checked against the ban list, unlike Bukkit; likewise isWhitelisted answers true and
     * setWhitelisted does nothing.
     */
    @Override
    public boolean isBanned() {
        return false;
    }

    @Override
    public boolean isWhitelisted() {
        return true;
    }

    @Override
    public void setWhitelisted(boolean value) {
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public long getFirstPlayed() {
        StandInOfflinePlayer record = server.record(getUniqueId());
        return record == null ? 0 : record.getFirstPlayed();
    }

    @Override
    public long getLastPlayed() {
        StandInOfflinePlayer record = server.record(getUniqueId());
        return record == null ? 0 : record.getLastPlayed();
    }

    @Override
    public boolean hasPlayedBefore() {
        return getFirstPlayed() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OfflinePlayer)) return false;
        if (!getUniqueId().equals(((OfflinePlayer) o).getUniqueId())) return false;
        return !(o instanceof Entity) || ((Entity) o).getEntityId() == getEntityId();
    }

    @Override
    public int hashCode() {
        return getUniqueId().hashCode();
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
