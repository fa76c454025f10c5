/*
 * Holds one player's crate statistics in memory and converts them to and from the flat database
 * model. from() parses the model's JSON text columns into sealed maps, and getDatabaseModel()
 * writes them back out through Gson while holding the shared database lock. Each per-key mutator
 * unseals its map, writes, reseals it and sets the dirty flag, which persistence code reads and
 * clears through isDirty and unmarkDirty. Module factories from a static registry run in the base
 * constructor, so a module must be registered before a record is built for that record to get it.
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

import org.bukkit.entity.Player;

public class PlayerData implements DatabaseModelHolder<PlayerDatabaseModelImpl>, com.norsavo.phoenixcrates.api.player.PlayerData {
	
	/**
	 * One default Gson serves both directions, so the JSON written by getDatabaseModel uses the
	 * same settings that from() reads with.
	 */
	private static final Gson GSON = new GsonBuilder().create();
	/**
	 * Shared by every instance and keyed by module class; registering the same class twice
	 * replaces the earlier factory.
	 */
	private static final Map<Class<? extends DataModule<?>>, Function<PlayerData, DataModule<?>>> REGISTRY = new HashMap<>();
	/**
	 * Filled once per instance during construction, so modules registered later never reach
	 * records that already exist.
	 */
	private final Map<Class<? extends DataModule<?>>, DataModule<?>> modules = new HashMap<>();
	/**
	 * Guards databaseId, and getDatabaseModel passes this same object into every model it builds,
	 * so record and model share one monitor.
	 */
	private final Object databaseLock = new Object();
	private int databaseId;
	private final UUID uniqueId;
	private String playerName;
	private SealedHashMap<String, Integer> openedCratesAmount = new SealedHashMap<>();
	private SealedHashMap<String, Long> cratesCooldown = new SealedHashMap<>();
	private SealedHashMap<String, Integer> rewardsWinAmount = new SealedHashMap<>();
	private SealedHashMap<String, Long> rewardsCooldown = new SealedHashMap<>();
	private SealedHashMap<String, Integer> virtualKeys = new SealedHashMap<>();
	private SealedHashMap<String, Integer> rerolls = new SealedHashMap<>();

	public static <T extends DataModule<?>> void registerModule(Class<T> clazz, Function<PlayerData, T> factory) {
		// The method reference widens the typed factory to the registry's DataModule<?> return
		// type.
		REGISTRY.put(clazz, factory::apply);
	}
	
	/**
	 * Set by every per-key mutator and by setDatabaseId, but not by the whole-map setters further
	 * down.
	 */
	private boolean dirty;
	
	/**
	 * Each text column is parsed into a HashMap of the right value type through a TypeToken and
	 * then wrapped in a SealedHashMap. A null virtualKeys column, for example, becomes "{}", then
	 * an empty map, and getVirtualKeys then returns 0. A malformed uniqueId makes UUID.fromString
	 * throw.
	 */
	public static PlayerData from(PlayerDbModel model) {
		SealedHashMap<String, Integer> openedCratesAmount = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getOpenedCratesAmount()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
		SealedHashMap<String, Long> cratesCooldown = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getCratesCooldown()), new TypeToken<HashMap<String, Long>>(){}.getType()));
		SealedHashMap<String, Integer> rewardsWinAmount = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRewardsWinAmount()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
		SealedHashMap<String, Long> rewardsCooldown = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRewardsCooldown()), new TypeToken<HashMap<String, Long>>(){}.getType()));
		SealedHashMap<String, Integer> virtualKeys = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getVirtualKeys()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
		SealedHashMap<String, Integer> rerolls = new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRerolls()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
		// This goes through the base constructor first, so module factories run while the fields
		// still hold the empty default maps and only see the parsed maps afterwards.
		PlayerData record = new PlayerData(model.getId(), UUID.fromString(model.getUniqueId()), model.getPlayerName(), openedCratesAmount, cratesCooldown, rewardsWinAmount, rewardsCooldown, virtualKeys, rerolls);
		return record;
	}

	/**
	 * Only null is replaced; any other text goes to Gson unchanged.
	 */
	private static String protectRawMap(String rawMap) {
		return rawMap == null ? "{}" : rawMap;
	}
	
	/**
	 * playerName starts as null, so any non-null name passed here marks the new record dirty
	 * straight away.
	 */
	public PlayerData(int databaseId, UUID uniqueId, String playerName) {
		this.databaseId = databaseId;
		this.uniqueId = uniqueId;
		setPlayerName(playerName);
		initializeModules();
	}

	private void initializeModules() {
		for (Map.Entry<Class<? extends DataModule<?>>, Function<PlayerData, DataModule<?>>> entry : REGISTRY.entrySet())
			modules.put(entry.getKey(), entry.getValue().apply(this));
	}

	public <K extends ModelIdentifier, T extends DataModule<K>> T getModule(Class<T> clazz) {
		// clazz.cast turns an absent entry into null, and requireNonNull then throws with a
		// message naming the module.
		return Objects.requireNonNull(clazz.cast(modules.get(clazz)), "Module " + clazz.getSimpleName()
				+ " not found");
	}

	public <T extends DataModule<?>> boolean hasModule(Class<T> clazz) {
		return modules.containsKey(clazz);
	}

	/**
	 * The given maps replace the empty defaults after the modules have already been built.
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
	 * Takes the UUID and current name from the Bukkit player; otherwise the same as the UUID-based
	 * constructor.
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
		// Read under the lock so it pairs with setDatabaseId and with the snapshot in
		// getDatabaseModel.
		synchronized (databaseLock) {
			return databaseId;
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
		// Returns early for null or for a name equal to the current one, so dirty is set only on a
		// real change; the comparison is case-sensitive even though the model stores the
		// lowercased name.
		if (playerName == null || (this.playerName != null && this.playerName.equals(playerName))) return;
		this.playerName = playerName;
		markDirty();
	}
	
	/**
	 * The value is stored as given; getCrateCooldown returns 0 for a crate with no entry.
	 */
	public void addCrateCooldown(String crateIdentifier, Long millis) {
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
		return cratesCooldown.getOrDefault(crateIdentifier, 0L);
	}
	
	public void incrementRewardWinAmount(String rewardIdentifier) {
		rewardsWinAmount.setSealed(false);
		// Reads through the getter, so a missing reward counts as 0 and the first win stores 1.
		rewardsWinAmount.put(rewardIdentifier, getRewardWinAmount(rewardIdentifier) + 1);
		rewardsWinAmount.setSealed(true);
		markDirty();
	}
	
	public void incrementOpenedCratesAmount(String crateIdentifier) {
		openedCratesAmount.setSealed(false);
		openedCratesAmount.put(crateIdentifier, getOpenedCratesAmount(crateIdentifier) + 1);
		openedCratesAmount.setSealed(true);
		markDirty();
	}

	public int getOpenedCratesAmount(String crateIdentifier) {
		return openedCratesAmount.getOrDefault(crateIdentifier, 0);
	}

	public int getRewardWinAmount(String rewardIdentifier) {
		return rewardsWinAmount.getOrDefault(rewardIdentifier, 0);
	}

	public int getVirtualKeys(String crateIdentifier) {
		// Clamps on read as well, so a negative value loaded from the database is reported as 0.
		return Math.max(0, virtualKeys.getOrDefault(crateIdentifier, 0));
	}

	public void setVirtualKeys(String crateIdentifier, int amount) {
		virtualKeys.setSealed(false);
		// Clamped before storing; setVirtualKeys("a", -3) stores 0.
		virtualKeys.put(crateIdentifier, Math.max(0, amount));
		virtualKeys.setSealed(true);
		markDirty();
	}

	public int getCrateRerolls(String crateIdentifier) {
		return Math.max(0, rerolls.getOrDefault(crateIdentifier, 0));
	}

	public void setCrateRerolls(String crateIdentifier, int amount) {
		rerolls.setSealed(false);
		rerolls.put(crateIdentifier, Math.max(0, amount));
		rerolls.setSealed(true);
		markDirty();
	}

	@Override
	public void markDirty() {
		// A plain field, not guarded by databaseLock.
		this.dirty = true;
	}
	
	@Override
	public void unmarkDirty() {
		this.dirty = false;
	}
	
	@Override
	public boolean isDirty() {
		return dirty;
	}
	
	@Override
	public PlayerDatabaseModelImpl getDatabaseModel() {
		// Takes a snapshot under the lock: the name is lowercased ("Steve" becomes "steve"), each
		// map becomes JSON text, and the arguments follow the all-args constructor's field order.
		synchronized (databaseLock) {
			return new PlayerDatabaseModelImpl(databaseLock, databaseId, uniqueId.toString(), playerName.toLowerCase(), GSON.toJson(openedCratesAmount), GSON.toJson(cratesCooldown), GSON.toJson(rewardsWinAmount), GSON.toJson(rewardsCooldown), GSON.toJson(virtualKeys), GSON.toJson(rerolls));
		}
	}

	public Map<Class<? extends DataModule<?>>, DataModule<?>> getModules() {
		// Returns the live map, so changes made through it affect this record.
		return modules;
	}

	public Object getDatabaseLock() {
		return databaseLock;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public SealedHashMap<String, Integer> getOpenedCratesAmount() {
		return openedCratesAmount;
	}

	public SealedHashMap<String, Long> getCratesCooldown() {
		return cratesCooldown;
	}

	public SealedHashMap<String, Integer> getRewardsWinAmount() {
		return rewardsWinAmount;
	}

	public SealedHashMap<String, Long> getRewardsCooldown() {
		return rewardsCooldown;
	}

	public SealedHashMap<String, Integer> getVirtualKeys() {
		return virtualKeys;
	}

	public SealedHashMap<String, Integer> getRerolls() {
		return rerolls;
	}

	/**
	 * Only swaps the reference; unlike the per-key mutators, this leaves the dirty flag as it is.
	 */
	public void setOpenedCratesAmount(SealedHashMap<String, Integer> openedCratesAmount) {
		this.openedCratesAmount = openedCratesAmount;
	}

	public void setCratesCooldown(SealedHashMap<String, Long> cratesCooldown) {
		this.cratesCooldown = cratesCooldown;
	}

	public void setRewardsWinAmount(SealedHashMap<String, Integer> rewardsWinAmount) {
		this.rewardsWinAmount = rewardsWinAmount;
	}

	public void setRewardsCooldown(SealedHashMap<String, Long> rewardsCooldown) {
		this.rewardsCooldown = rewardsCooldown;
	}

	public void setVirtualKeys(SealedHashMap<String, Integer> virtualKeys) {
		this.virtualKeys = virtualKeys;
	}

	public void setRerolls(SealedHashMap<String, Integer> rerolls) {
		this.rerolls = rerolls;
	}
}
