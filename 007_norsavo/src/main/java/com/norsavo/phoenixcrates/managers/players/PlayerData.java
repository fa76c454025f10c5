/*
 * Holds one player's crate counts, cooldowns, virtual keys and rerolls in string-keyed maps, and
 * converts them to and from a database model whose map columns are JSON strings. It also owns the
 * player's data modules, which are built from a static registry. from parses a stored model into a
 * new instance, and getDatabaseModel serializes the current state back while holding databaseLock.
 * Each mutating method writes one map entry between unsealing and resealing that map, then sets
 * the dirty flag, which only unmarkDirty clears. Modules are built for every class registered at
 * construction time, and a class registered later is built on its first getModule call.
 */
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
import java.util.UUID;
import java.util.function.Function;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;

/**
 * Player data backed by {@link SealedHashMap}s.<br>
 * <strong>IMPORTANT: THIS OBJECT SHOULD NOT HAVE ANY MUTABLE PUBLIC FIELD. USE METHODS THAT ACT AS SETTERS
 * TO PROPERLY SET THE DIRTY FLAG AND ENSURE DATA INTEGRITY.</strong>
 */
public class PlayerData implements DatabaseModelHolder<PlayerDatabaseModelImpl>, com.norsavo.phoenixcrates.api.player.PlayerData {
    /**
     * Shared default Gson that from uses to parse and getDatabaseModel uses to write the six map
     * columns, so both directions use the same encoding.
     */
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Static factory table shared by every PlayerData, keyed by module class; each entry builds
     * one module for a given player. Registering the same class again replaces the earlier
     * factory.
     */
    private static final Map<Class<? extends DataModule<?>>, Function<PlayerData, DataModule<?>>> REGISTRY = new HashMap<>();
    /**
     * Modules already built for this player, keyed by class; filled by initializeModules and
     * lazily by getModule.
     */
    @Getter
    private final Map<Class<? extends DataModule<?>>, DataModule<?>> modules = new HashMap<>();

    /**
     * Guards databaseId and the snapshot taken by getDatabaseModel; the same lock object is also
     * handed to each PlayerDatabaseModelImpl built from this player.
     */
    @Getter
    private final Object databaseLock = new Object();
    private int databaseId;
    @Getter
    private final UUID uniqueId;
    @Getter
    private String playerName;
    @Getter
    @Setter
    private SealedHashMap<String, Integer> openedCratesAmount = new SealedHashMap<>();
    @Getter
    @Setter
    private SealedHashMap<String, Long> cratesCooldown = new SealedHashMap<>();
    @Getter
    @Setter
    private SealedHashMap<String, Integer> rewardsWinAmount = new SealedHashMap<>();
    @Getter
    @Setter
    private SealedHashMap<String, Long> rewardsCooldown = new SealedHashMap<>();
    @Getter
    @Setter
    private SealedHashMap<String, Integer> virtualKeys = new SealedHashMap<>();
    @Getter
    @Setter
    private SealedHashMap<String, Integer> rerolls = new SealedHashMap<>();
    /**
     * Set by every mutating method and cleared only through unmarkDirty; it is a plain field, read
     * and written outside databaseLock.
     */
    private boolean dirty;

    public static <T extends DataModule<?>> void registerModule(Class<T> clazz, Function<PlayerData, T> factory) {
        // The wrapper lambda only widens the factory's return type from T to DataModule<?> so it
        // fits the registry map.
        REGISTRY.put(clazz, playerData -> factory.apply(playerData));
    }

    public static PlayerData from(PlayerDbModel model) {
        // Each column is parsed as JSON into a HashMap of the stated value type and wrapped in a
        // SealedHashMap; protectRawMap turns a null column into an empty map. The stored unique id
        // must be a valid UUID string, or UUID.fromString throws.
        @SuppressWarnings("unchecked")
        SealedHashMap<String, Integer> openedCratesAmount = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getOpenedCratesAmount()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
        @SuppressWarnings("unchecked")
        SealedHashMap<String, Long> cratesCooldown = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getCratesCooldown()), new TypeToken<HashMap<String, Long>>(){}.getType()));
        @SuppressWarnings("unchecked")
        SealedHashMap<String, Integer> rewardsWinAmount = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRewardsWinAmount()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
        @SuppressWarnings("unchecked")
        SealedHashMap<String, Long> rewardsCooldown = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRewardsCooldown()), new TypeToken<HashMap<String, Long>>(){}.getType()));
        @SuppressWarnings("unchecked")
        SealedHashMap<String, Integer> virtualKeys = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getVirtualKeys()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
        @SuppressWarnings("unchecked")
        SealedHashMap<String, Integer> rerolls = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRerolls()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
        return new PlayerData(model.getId(), UUID.fromString(model.getUniqueId()), model.getPlayerName(), openedCratesAmount, cratesCooldown, rewardsWinAmount, rewardsCooldown, virtualKeys, rerolls);
    }

    private static String protectRawMap(String rawMap) {
        return rawMap == null ? "{}" : rawMap;
    }

    /**
     * Because playerName starts null, setPlayerName marks the new object dirty for any non-null
     * name. The longer constructors delegate here, so their objects start dirty too.
     */
    public PlayerData(int databaseId, UUID uniqueId, String playerName) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        setPlayerName(playerName);
        initializeModules();
    }

    /**
     * Factories receive this object while it is still being constructed, so under the longer
     * constructors they see the empty default maps, not the ones passed in. Unlike getModule, no
     * onLoad call is made here.
     */
    private void initializeModules() {
        for (Map.Entry<Class<? extends DataModule<?>>, Function<PlayerData, DataModule<?>>> entry : REGISTRY.entrySet())
            modules.put(entry.getKey(), entry.getValue().apply(this));
    }

    /**
     * Returns the stored module if one exists. Example: a class registered after this player was
     * created is absent from modules, so the first call applies its factory, stores the result and
     * calls onLoad, and later calls return that stored instance.
     */
    public <K extends ModelIdentifier, T extends DataModule<K>> T getModule(Class<T> clazz) {
        DataModule<?> module = modules.get(clazz);
        if (module == null) {
            Function<PlayerData, DataModule<?>> factory = REGISTRY.get(clazz);
            if (factory != null) {
                module = factory.apply(this);
                modules.put(clazz, module);
                module.onLoad();
            }
        }
        // A class with no registered factory leaves module null, clazz.cast passes null through,
        // and requireNonNull throws a NullPointerException naming the class.
        return Objects.requireNonNull(clazz.cast(module), "Module " + clazz.getSimpleName() + " not found");
    }

    /**
     * Checks only modules already built, not the registry, so a class registered after
     * construction reports false until getModule has been called for it.
     */
    public <T extends DataModule<?>> boolean hasModule(Class<T> clazz) {
        return modules.containsKey(clazz);
    }

    /**
     * The passed maps are assigned directly after delegation, so later setters write into those
     * same map objects.
     */
    public PlayerData(int databaseId, UUID uniqueId, String playerName, SealedHashMap<String, Integer> openedCratesAmount, SealedHashMap<String, Long> cratesCooldown, SealedHashMap<String, Integer> rewardsWinAmount, SealedHashMap<String, Long> rewardsCooldown, SealedHashMap<String, Integer> virtualKeys, SealedHashMap<String, Integer> rerolls) {
        this(databaseId, uniqueId, playerName);
        this.openedCratesAmount = openedCratesAmount;
        this.cratesCooldown = cratesCooldown;
        this.rewardsWinAmount = rewardsWinAmount;
        this.rewardsCooldown = rewardsCooldown;
        this.virtualKeys = virtualKeys;
        this.rerolls = rerolls;
    }

    /**
     * Takes the unique id and name from the Bukkit Player; otherwise it behaves like the
     * constructor above.
     */
    public PlayerData(int databaseId, Player player, SealedHashMap<String, Integer> openedCratesAmount, SealedHashMap<String, Long> cratesCooldown, SealedHashMap<String, Integer> rewardsWinAmount, SealedHashMap<String, Long> rewardsCooldown, SealedHashMap<String, Integer> virtualKeys, SealedHashMap<String, Integer> rerolls) {
        this(databaseId, player.getUniqueId(), player.getName());
        this.openedCratesAmount = openedCratesAmount;
        this.cratesCooldown = cratesCooldown;
        this.rewardsWinAmount = rewardsWinAmount;
        this.rewardsCooldown = rewardsCooldown;
        this.virtualKeys = virtualKeys;
        this.rerolls = rerolls;
    }

    @Override
    public int getDatabaseId() {
        synchronized (databaseLock) {
            return databaseId;
        }
    }

    @Override
    public void setDatabaseId(int newId) {
        synchronized (databaseLock) {
            this.databaseId = newId;
            // The id change marks the object dirty while still holding databaseLock.
            markDirty();
        }
    }

    public void setPlayerName(String playerName) {
        // Null and unchanged names are ignored, so repeating the current name leaves the dirty
        // flag alone. The comparison is case-sensitive, although getDatabaseModel stores the name
        // lowercased.
        if (playerName != null && (this.playerName == null || !this.playerName.equals(playerName))) {
            this.playerName = playerName;
            markDirty();
        }
    }

    public void addCrateCooldown(String crateIdentifier, Long millis) {
        // Every mutator follows this pattern: unseal the one map, write a single entry, reseal it,
        // then mark dirty.
        cratesCooldown.setSealed(false);
        cratesCooldown.put(crateIdentifier, millis);
        cratesCooldown.setSealed(true);
        markDirty();
    }

    public void removeCrateCooldown(String crateIdentifier) {
        cratesCooldown.setSealed(false);
        cratesCooldown.remove(crateIdentifier);
        cratesCooldown.setSealed(true);
        markDirty();
    }

    public Long getCrateCooldown(String crateIdentifier) {
        // A crate with no entry reports 0, which is also what removeCrateCooldown leads to.
        return cratesCooldown.getOrDefault(crateIdentifier, 0L);
    }

    public void incrementRewardWinAmount(String rewardIdentifier) {
        rewardsWinAmount.setSealed(false);
        // A missing entry counts as 0, so the first win stores 1; resetRewardWinAmount removes the
        // key instead of storing 0.
        rewardsWinAmount.put(rewardIdentifier, getRewardWinAmount(rewardIdentifier) + 1);
        rewardsWinAmount.setSealed(true);
        markDirty();
    }

    public void resetRewardWinAmount(String rewardIdentifier) {
        rewardsWinAmount.setSealed(false);
        rewardsWinAmount.remove(rewardIdentifier);
        rewardsWinAmount.setSealed(true);
        markDirty();
    }

    public void incrementOpenedCratesAmount(String crateIdentifier, int amount) {
        openedCratesAmount.setSealed(false);
        // The amount is added with no bound check: with 4 stored and an amount of 3 the entry
        // becomes 7, and a negative amount lowers it.
        openedCratesAmount.put(crateIdentifier, getOpenedCratesAmount(crateIdentifier) + amount);
        openedCratesAmount.setSealed(true);
        markDirty();
    }

    public int getOpenedCratesAmount(String crateIdentifier) {
        return openedCratesAmount.getOrDefault(crateIdentifier, 0);
    }

    public int getRewardWinAmount(String rewardIdentifier) {
        return rewardsWinAmount.getOrDefault(rewardIdentifier, 0);
    }

    public long getRewardCooldown(String rewardIdentifier) {
        return rewardsCooldown.getOrDefault(rewardIdentifier, 0L);
    }

    public void setRewardCooldown(String rewardIdentifier, long timestamp) {
        rewardsCooldown.setSealed(false);
        rewardsCooldown.put(rewardIdentifier, timestamp);
        rewardsCooldown.setSealed(true);
        markDirty();
    }

    public int getVirtualKeys(String crateIdentifier) {
        // Negative stored values, which can come from a parsed database row, read as 0.
        return Math.max(0, virtualKeys.getOrDefault(crateIdentifier, 0));
    }

    public void setVirtualKeys(String crateIdentifier, int amount) {
        virtualKeys.setSealed(false);
        // Negative amounts are clamped before storing: an amount of -3 stores 0, and 5 stores 5.
        virtualKeys.put(crateIdentifier, Math.max(0, amount));
        virtualKeys.setSealed(true);
        markDirty();
    }

    public int getCrateRerolls(String crateIdentifier) {
        return Math.max(0, rerolls.getOrDefault(crateIdentifier, 0));
    }

    public void setCrateRerolls(String crateIdentifier, int amount) {
        rerolls.setSealed(false);
        // Applies the same clamping as virtual keys, here to rerolls.
        rerolls.put(crateIdentifier, Math.max(0, amount));
        rerolls.setSealed(true);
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

    @Override
    public PlayerDatabaseModelImpl getDatabaseModel() {
        synchronized (databaseLock) {
            // Builds a fresh model under databaseLock with the name lowercased and each map
            // serialized to JSON; a null player name throws a NullPointerException here. The sixth
            // argument is always the literal empty object "{}".
            return new PlayerDatabaseModelImpl(databaseLock, databaseId, uniqueId.toString(), playerName.toLowerCase(), GSON.toJson(openedCratesAmount), "{}", GSON.toJson(cratesCooldown), GSON.toJson(rewardsWinAmount), GSON.toJson(rewardsCooldown), GSON.toJson(virtualKeys), GSON.toJson(rerolls));
        }
    }

}
