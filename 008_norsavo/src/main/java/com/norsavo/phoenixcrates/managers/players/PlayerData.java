package com.norsavo.phoenixcrates.managers.players;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavo.phoenixcrates.api.player.PlayerDbModel;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.ModelIdentifier;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.holder.DatabaseModelHolder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.sealed.SealedHashMap;
import com.norsavo.phoenixcrates.limbo.playerdata.DataModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;

/**
 * Model holding players data.
 */
@Getter
public class PlayerData implements DatabaseModelHolder<PlayerDatabaseModelImpl>, com.norsavo.phoenixcrates.api.player.PlayerData {
    /**
     * One shared Gson instance handles every map column, both when reading rows in from() and when
     * writing them in getDatabaseModel().
     */
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Static and shared by all instances. A factory registered here is applied to every PlayerData
     * built afterwards. Instances that already exist only pick it up through getModule().
     */
    private static final Map<Class<? extends DataModule<?>>, Function<PlayerData, DataModule<?>>> REGISTRY = new HashMap<>();

    private final Map<Class<? extends DataModule<?>>, DataModule<?>> modules = new HashMap<>();
    @Getter(AccessLevel.NONE)
    private final Set<Class<? extends DataModule<?>>> loadedModules = ConcurrentHashMap.newKeySet();

    /**
     * Database lock object to ensure thread-safe access to the database.
     * This is used to synchronize operations that modify or read from the database.
     */
    private final Object databaseLock = new Object();
    /**
     * Read and written only under databaseLock.
     */
    private int databaseId;
    private final UUID uniqueId;
    private String playerName;

    /**
     * The Lombok setters swap the whole map and do not call markDirty(). The per-key mutators
     * below do mark the data dirty.
     */
    @Setter
    private SealedHashMap<String, Integer> openedCratesAmount = new SealedHashMap<>();
    @Setter
    private SealedHashMap<String, Long> cratesCooldown = new SealedHashMap<>();
    @Setter
    private SealedHashMap<String, Integer> rewardsWinAmount = new SealedHashMap<>();
    @Setter
    private SealedHashMap<String, Long> rewardsCooldown = new SealedHashMap<>();
    @Setter
    private SealedHashMap<String, Integer> virtualKeys = new SealedHashMap<>();
    @Setter
    private SealedHashMap<String, Integer> rerolls = new SealedHashMap<>();

    private boolean dirty;

    /**
     * Registering the same class again replaces the earlier factory. Modules that instances have
     * already built are kept.
     */
    public static <T extends DataModule<?>> void registerModule(Class<T> clazz, Function<PlayerData, T> factory) {
        REGISTRY.put(clazz, factory::apply);
    }

    /**
     * Converts a player database model to a PlayerData object.
     *
     * @param model The player database model to convert.
     * @return A PlayerData object representing the player database model.
     */
    public static PlayerData from(PlayerDbModel model) {
        // Each JSON column becomes a HashMap that is then wrapped in a SealedHashMap. A null
        // column is read as "{}", which gives an empty map.
        SealedHashMap<String, Integer> openedCratesAmount = new SealedHashMap<>(GSON.fromJson(
                protectRawMap(model.getOpenedCratesAmount()),
                new TypeToken<HashMap<String, Integer>>(){}.getType()
        ));

        SealedHashMap<String, Long> cratesCooldown = new SealedHashMap<>(GSON.fromJson(
                protectRawMap(model.getCratesCooldown()),
                new TypeToken<HashMap<String, Long>>(){}.getType()
        ));

        SealedHashMap<String, Integer> rewardsWinAmount = new SealedHashMap<>(GSON.fromJson(
                protectRawMap(model.getRewardsWinAmount()),
                new TypeToken<HashMap<String, Integer>>(){}.getType()
        ));

        SealedHashMap<String, Long> rewardsCooldown = new SealedHashMap<>(GSON.fromJson(
                protectRawMap(model.getRewardsCooldown()),
                new TypeToken<HashMap<String, Long>>(){}.getType()
        ));

        SealedHashMap<String, Integer> virtualKeys = new SealedHashMap<>(GSON.fromJson(
                protectRawMap(model.getVirtualKeys()),
                new TypeToken<HashMap<String, Integer>>(){}.getType()
        ));

        SealedHashMap<String, Integer> rerolls = new SealedHashMap<>(GSON.fromJson(
                protectRawMap(model.getRerolls()),
                new TypeToken<HashMap<String, Integer>>(){}.getType()
        ));

        // The name is non-null here, so the base constructor calls setPlayerName, which marks the
        // new object dirty. A freshly loaded object therefore starts dirty.
        return new PlayerData(
                model.getId(),
                UUID.fromString(model.getUniqueId()),
                model.getPlayerName(),
                openedCratesAmount,
                cratesCooldown,
                rewardsWinAmount,
                rewardsCooldown,
                virtualKeys,
                rerolls
        );
    }

    private static String protectRawMap(String rawMap) {
        return rawMap == null ? "{}" : rawMap;
    }

    /**
     * Constructs a {@link PlayerData} instance with the given database ID, UUID, and player name.
     *
     * @param databaseId The database ID associated with the player.
     * @param uniqueId The unique identifier of the player.
     * @param playerName The name of the player.
     */
    public PlayerData(int databaseId, UUID uniqueId, String playerName) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        // A null name is ignored and playerName stays null. getDatabaseModel() calls toLowerCase()
        // on it, so a name must be set before then.
        this.setPlayerName(playerName);
        // In the full constructors this runs before the maps are assigned. Factories that read the
        // maps during construction see the empty defaults, not the loaded values.
        this.initializeModules();
    }

    private void initializeModules() {
        // Factories receive this instance while it is still being constructed. onLoad is not
        // called until loadModules() or getModule().
        REGISTRY.forEach((c, f) -> modules.put(c, f.apply(this)));
    }

    public void loadModules() {
        // Safe to call repeatedly: modules that are already loaded are skipped.
        this.modules.forEach(this::loadModule);
    }

    private void loadModule(Class<? extends DataModule<?>> clazz, DataModule<?> module) {
        if (this.loadedModules.add(clazz)) {
            module.onLoad();
        }
    }

    @SuppressWarnings("unchecked")
    public <K extends ModelIdentifier, T extends DataModule<K>> T getModule(Class<T> clazz) {
        DataModule<?> module = this.modules.get(clazz);

        if (module == null) {
            Function<PlayerData, DataModule<?>> factory = REGISTRY.get(clazz);

            if (factory != null) {
                module = factory.apply(this);

                this.modules.put(clazz, module);
                this.loadModule(clazz, module);
            }
        }

        // clazz.cast(null) returns null, so a missing module reaches requireNonNull.
        return (T) Objects.requireNonNull(clazz.cast(module), "Module " + clazz.getSimpleName() + " not found");
    }

    public <T extends DataModule<?>> boolean hasModule(Class<T> clazz) {
        // Checks only modules this instance has already built. A class registered later returns
        // false here, even though getModule() would create it.
        return this.modules.containsKey(clazz);
    }

    /**
     * Constructs a PlayerData object with all fields initialized.
     *
     * @param id The database ID of the player.
     * @param uniqueId The unique identifier of the player.
     * @param playerName The name of the player.
     * @param openedCratesAmount The amount of opened crates.
     * @param cratesCooldown Map of crates cooldowns.
     * @param rewardsWinAmount Map of rewards win amounts.
     * @param rewardsCooldown Map of rewards cooldowns.
     * @param virtualKeys Map of virtual keys for different crate types.
     * @param rerolls Map of reroll counts for different crates.
     */
    public PlayerData(int id, UUID uniqueId, String playerName, SealedHashMap<String, Integer> openedCratesAmount,
                      SealedHashMap<String, Long> cratesCooldown, SealedHashMap<String, Integer> rewardsWinAmount,
                      SealedHashMap<String, Long> rewardsCooldown, SealedHashMap<String, Integer> virtualKeys,
                      SealedHashMap<String, Integer> rerolls) {
        this(id, uniqueId, playerName);
        this.openedCratesAmount = openedCratesAmount;
        this.cratesCooldown = cratesCooldown;
        this.rewardsWinAmount = rewardsWinAmount;
        this.rewardsCooldown = rewardsCooldown;
        this.virtualKeys = virtualKeys;
        this.rerolls = rerolls;
    }

    public PlayerData(int id, Player player, SealedHashMap<String, Integer> openedCratesAmount,
                      SealedHashMap<String, Long> cratesCooldown, SealedHashMap<String, Integer> rewardsWinAmount,
                      SealedHashMap<String, Long> rewardsCooldown, SealedHashMap<String, Integer> virtualKeys,
                      SealedHashMap<String, Integer> rerolls) {
        this(id, player.getUniqueId(), player.getName());
        this.openedCratesAmount = openedCratesAmount;
        this.cratesCooldown = cratesCooldown;
        this.rewardsWinAmount = rewardsWinAmount;
        this.rewardsCooldown = rewardsCooldown;
        this.virtualKeys = virtualKeys;
        this.rerolls = rerolls;
    }

    @Override
    public int getDatabaseId() {
        // This is the same lock that getDatabaseModel() uses and hands to PlayerDatabaseModelImpl.
        synchronized (databaseLock) {
            return this.databaseId;
        }
    }

    @Override
    public void setDatabaseId(int newId) {
        synchronized (databaseLock) {
            this.databaseId = newId;
            markDirty();
        }
    }

    public void setPlayerName(String playerName) {
        // The comparison is case-sensitive. Changing "Steve" to "steve" marks the data dirty, even
        // though both are saved as "steve".
        if (playerName == null || (this.playerName != null && this.playerName.equals(playerName))) return;

        this.playerName = playerName;
        markDirty();
    }

    public void addCrateCooldown(String crateIdentifier, Long millis) {
        // In this class every write is wrapped in setSealed(false) and setSealed(true), so the map
        // is sealed again when the method returns.
        this.cratesCooldown.setSealed(false);
        this.cratesCooldown.put(crateIdentifier, millis);
        this.cratesCooldown.setSealed(true);

        markDirty();
    }

    public void removeCrateCooldown(String crateIdentifier) {
        this.cratesCooldown.setSealed(false);
        this.cratesCooldown.remove(crateIdentifier);
        this.cratesCooldown.setSealed(true);

        markDirty();
    }

    public Long getCrateCooldown(String crateIdentifier) {
        // An absent crate reads as 0L.
        return this.cratesCooldown.getOrDefault(crateIdentifier, 0L);
    }

    /**
     * When this player's opening cooldown for the crate ends: the stored start plus the crate's
     * cooldown seconds, or 0 when no cooldown was started.
     */
    public long getCrateCooldownExpiry(com.norsavo.phoenixcrates.api.crate.CrateType crate) {
        long started = getCrateCooldown(crate.getIdentifier());
        return started <= 0L ? 0L : started + crate.getOpenCooldownSeconds() * 1000L;
    }

    /**
     * Milliseconds left on the crate's cooldown at {@code now}, never below 0.
     */
    public long getCrateCooldownRemaining(com.norsavo.phoenixcrates.api.crate.CrateType crate, long now) {
        return Math.max(0L, getCrateCooldownExpiry(crate) - now);
    }

    public void resetCrateCooldown(com.norsavo.phoenixcrates.api.crate.CrateType crate) {
        removeCrateCooldown(crate.getIdentifier());
    }

    /**
     * Whole seconds shown for a remaining cooldown, rounded up so any time left shows at least 1
     * (1500 ms shows 2, 400 ms shows 1).
     */
    public static int cooldownSecondsLeft(long remainingMillis) {
        return remainingMillis <= 0L ? 0 : (int) ((remainingMillis + 999L) / 1000L);
    }

    public void incrementRewardWinAmount(String rewardIdentifier) {
        this.rewardsWinAmount.setSealed(false);
        // An absent reward counts as 0, so the first win stores 1.
        this.rewardsWinAmount.put(rewardIdentifier, this.getRewardWinAmount(rewardIdentifier) + 1);
        this.rewardsWinAmount.setSealed(true);

        markDirty();
    }

    public void resetRewardWinAmount(String rewardIdentifier) {
        this.rewardsWinAmount.setSealed(false);
        // Removing the entry makes getRewardWinAmount() report 0.
        this.rewardsWinAmount.remove(rewardIdentifier);
        this.rewardsWinAmount.setSealed(true);

        markDirty();
    }

    public void incrementOpenedCratesAmount(String crateIdentifier, int amount) {
        this.openedCratesAmount.setSealed(false);
        // The amount is added as given, without clamping. For example, 3 plus -5 stores -2.
        this.openedCratesAmount.put(crateIdentifier, this.getOpenedCratesAmount(crateIdentifier) + amount);
        this.openedCratesAmount.setSealed(true);

        markDirty();
    }

    public void setOpenedCratesAmount(String crateIdentifier, int amount) {
        this.openedCratesAmount.setSealed(false);
        // A negative amount stores 0 rather than removing the key. resetOpenedCratesAmount(id)
        // therefore still returns true for that crate.
        this.openedCratesAmount.put(crateIdentifier, Math.max(0, amount));
        this.openedCratesAmount.setSealed(true);

        markDirty();
    }

    /**
     * Resets the stored opened amount for a single crate.
     *
     * @param crateIdentifier crate id to reset
     * @return {@code true} if the crate had stored opened count and was reset
     */
    public boolean resetOpenedCratesAmount(String crateIdentifier) {
        // An absent key returns false without marking dirty. An entry holding 0 counts as present.
        if (!this.openedCratesAmount.containsKey(crateIdentifier)) {
            return false;
        }

        this.openedCratesAmount.setSealed(false);
        this.openedCratesAmount.remove(crateIdentifier);
        this.openedCratesAmount.setSealed(true);

        markDirty();
        return true;
    }

    /**
     * Resets all stored opened crate counts for the player.
     *
     * @return {@code true} if at least one count was reset
     */
    public boolean resetOpenedCratesAmount() {
        // Nothing to clear: returns false and leaves the dirty flag untouched.
        if (this.openedCratesAmount.isEmpty()) {
            return false;
        }

        this.openedCratesAmount.setSealed(false);
        this.openedCratesAmount.clear();
        this.openedCratesAmount.setSealed(true);

        markDirty();
        return true;
    }

    public void setRewardWinAmount(String rewardIdentifier, int amount) {
        this.rewardsWinAmount.setSealed(false);
        this.rewardsWinAmount.put(rewardIdentifier, Math.max(0, amount));
        this.rewardsWinAmount.setSealed(true);

        markDirty();
    }

    public int getOpenedCratesAmount(String crateIdentifier) {
        return this.openedCratesAmount.getOrDefault(crateIdentifier, 0);
    }

    public int getRewardWinAmount(String rewardIdentifier) {
        return this.rewardsWinAmount.getOrDefault(rewardIdentifier, 0);
    }

    public long getRewardCooldown(String rewardIdentifier) {
        return this.rewardsCooldown.getOrDefault(rewardIdentifier, 0L);
    }

    public void setRewardCooldown(String rewardIdentifier, long timestamp) {
        this.rewardsCooldown.setSealed(false);
        this.rewardsCooldown.put(rewardIdentifier, timestamp);
        this.rewardsCooldown.setSealed(true);

        markDirty();
    }

    public int getVirtualKeys(String crateIdentifier) {
        // The value is clamped on read as well, so a negative value stored in the database reads
        // as 0.
        return Math.max(0, this.virtualKeys.getOrDefault(crateIdentifier, 0));
    }

    public void setVirtualKeys(String crateIdentifier, int amount) {
        this.virtualKeys.setSealed(false);
        this.virtualKeys.put(crateIdentifier, Math.max(0, amount));
        this.virtualKeys.setSealed(true);

        markDirty();
    }

    public int getCrateRerolls(String crateIdentifier) {
        // Clamped on read, the same as virtual keys.
        return Math.max(0, this.rerolls.getOrDefault(crateIdentifier, 0));
    }

    public void setCrateRerolls(String crateIdentifier, int amount) {
        this.rerolls.setSealed(false);
        this.rerolls.put(crateIdentifier, Math.max(0, amount));
        this.rerolls.setSealed(true);

        markDirty();
    }

    @Override
    public void markDirty() {
        this.dirty = true;
    }

    @Override
    public void unmarkDirty() {
        this.dirty = false;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Retrieves the database model for the player.
     *
     * @return The PlayerDatabaseModelImpl instance representing the player in the database.
     */
    @Override
    public PlayerDatabaseModelImpl getDatabaseModel() {
        // Snapshot taken under databaseLock. The name is lowercased, the sixth column is always
        // written as "{}", and each map is serialized as it stands at this moment.
        synchronized (databaseLock) {
            return new PlayerDatabaseModelImpl(
                    this.databaseLock,
                    this.databaseId,
                    this.uniqueId.toString(),
                    this.playerName.toLowerCase(),
                    GSON.toJson(this.openedCratesAmount),
                    "{}",
                    GSON.toJson(this.cratesCooldown),
                    GSON.toJson(this.rewardsWinAmount),
                    GSON.toJson(this.rewardsCooldown),
                    GSON.toJson(this.virtualKeys),
                    GSON.toJson(this.rerolls)
            );
        }
    }
}
