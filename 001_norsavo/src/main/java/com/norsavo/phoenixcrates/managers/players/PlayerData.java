/*
 * Keeps one player's per-crate and per-reward counters, cooldowns, virtual keys and rerolls in
 * memory, and converts them to and from a PlayerDatabaseModel whose map columns are JSON text.
 * from() parses each column with Gson into a SealedHashMap. getDatabaseModel() writes each map
 * back to JSON under databaseLock, the same lock object it hands to the model. Every mutator
 * unseals its map, writes, reseals it and then calls markDirty, so isDirty reports unsaved changes
 * until unmarkDirty clears it. Only the database id and the model snapshot are taken under the
 * lock; the maps and the dirty flag are not.
 */
package com.norsavo.phoenixcrates.managers.players;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsavo.phoenixcrates.lib.common.services.services.database.context.holder.DatabaseModelHolder;
import com.norsavo.phoenixcrates.lib.common.utils.objects.sealed.SealedHashMap;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PlayerData implements DatabaseModelHolder<PlayerDatabaseModel> {
    /**
     * One shared Gson instance does both the parsing in from() and the JSON output in
     * getDatabaseModel().
     */
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Guards databaseId and the snapshot built in getDatabaseModel. It is also passed into each
     * model built here and exposed by getDatabaseLock, so callers can synchronize on the same
     * object.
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
    /**
     * Set by every mutator, and by the constructor whenever a non-null name is stored, so a
     * freshly built or loaded record starts dirty unless its name is null.
     */
    private boolean dirty;

    /**
     * Each JSON column is parsed into a HashMap of the stated value type and wrapped in a
     * SealedHashMap; a null column becomes the text {} and so an empty map. The unique id column
     * must parse with UUID.fromString, otherwise that call throws.
     */
    public static PlayerData from(PlayerDatabaseModel model) {
        SealedHashMap<String, Integer> openedCratesAmount =
                new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getOpenedCratesAmount()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
        SealedHashMap<String, Long> cratesCooldown =
                new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getCratesCooldown()), new TypeToken<HashMap<String, Long>>(){}.getType()));
        SealedHashMap<String, Integer> rewardsWinAmount =
                new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRewardsWinAmount()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
        SealedHashMap<String, Long> rewardsCooldown =
                new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRewardsCooldown()), new TypeToken<HashMap<String, Long>>(){}.getType()));
        SealedHashMap<String, Integer> virtualKeys =
                new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getVirtualKeys()), new TypeToken<HashMap<String, Integer>>(){}.getType()));
        SealedHashMap<String, Integer> rerolls =
                new SealedHashMap<>(GSON.fromJson(protectRawMap(model.getRerolls()), new TypeToken<HashMap<String, Integer>>() {}.getType()));
        PlayerData record =
                new PlayerData(model.getId(), UUID.fromString(model.getUniqueId()), model.getPlayerName(), openedCratesAmount, cratesCooldown,
                        rewardsWinAmount, rewardsCooldown, virtualKeys, rerolls);
        return record;
    }

    private static String protectRawMap(String rawMap) {
        return rawMap != null ? rawMap : "{}";
    }

    public PlayerData(int databaseId, UUID uniqueId, String playerName) {
        this.databaseId = databaseId;
        this.uniqueId = uniqueId;
        setPlayerName(playerName);
    }

    public PlayerData(int databaseId, UUID uniqueId, String playerName, SealedHashMap<String, Integer> openedCratesAmount, SealedHashMap<String, Long> cratesCooldown, SealedHashMap<String, Integer> rewardsWinAmount, SealedHashMap<String, Long> rewardsCooldown, SealedHashMap<String, Integer> virtualKeys, SealedHashMap<String, Integer> rerolls) {
        // Delegates first so the name check and markDirty run, then replaces the default empty
        // maps with the supplied ones by reference.
        this(databaseId, uniqueId, playerName);
        this.openedCratesAmount = openedCratesAmount;
        this.cratesCooldown = cratesCooldown;
        this.rewardsWinAmount = rewardsWinAmount;
        this.rewardsCooldown = rewardsCooldown;
        this.virtualKeys = virtualKeys;
        this.rerolls = rerolls;
    }

    public PlayerData(int databaseId, Player player, SealedHashMap<String, Integer> openedCratesAmount, SealedHashMap<String, Long> cratesCooldown, SealedHashMap<String, Integer> rewardsWinAmount, SealedHashMap<String, Long> rewardsCooldown, SealedHashMap<String, Integer> virtualKeys, SealedHashMap<String, Integer> rerolls) {
        // Works like the constructor above, but takes the unique id and name from the live Player.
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
        // Changing the id counts as an unsaved change, so the record is marked dirty.
        synchronized (databaseLock) {
            this.databaseId = newId;
            markDirty();
        }
    }

    public void setPlayerName(String playerName) {
        // A null name is ignored, and so is a name equal to the current one, so the record is not
        // marked dirty when nothing changed; the comparison is case-sensitive.
        if (playerName == null || this.playerName != null && this.playerName.equals(playerName))
            return;
        this.playerName = playerName;
        markDirty();
    }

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
        // A crate with no entry yields 0.
        return cratesCooldown.getOrDefault(crateIdentifier, 0L);
    }

    public void incrementRewardWinAmount(String rewardIdentifier) {
        rewardsWinAmount.setSealed(false);
        // The current count defaults to 0, so the first win of a reward stores 1.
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
        return virtualKeys.getOrDefault(crateIdentifier, 0);
    }

    public void setVirtualKeys(String crateIdentifier, int amount) {
        virtualKeys.setSealed(false);
        virtualKeys.put(crateIdentifier, amount);
        virtualKeys.setSealed(true);
        markDirty();
    }

    public int getCrateRerolls(String crateIdentifier) {
        // Clamps to 0 on read as well, so a negative value loaded from the database reads as 0.
        return Math.max(0, rerolls.getOrDefault(crateIdentifier, 0));
    }

    public void setCrateRerolls(String crateIdentifier, int amount) {
        rerolls.setSealed(false);
        // Negative amounts are stored as 0, so setCrateRerolls(id, -3) stores 0; virtual keys are
        // stored without such a clamp.
        rerolls.put(crateIdentifier, Math.max(0, amount));
        rerolls.setSealed(true);
        markDirty();
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public void unmarkDirty() {
        dirty = false;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public PlayerDatabaseModel getDatabaseModel() {
        synchronized (databaseLock) {
            // The name is lowercased on the way out, so it must be non-null here; each map becomes
            // a JSON object string of the shape from() reads back.
            return new PlayerDatabaseModel(databaseLock, databaseId, uniqueId.toString(), playerName.toLowerCase(),
                    GSON.toJson(openedCratesAmount), GSON.toJson(cratesCooldown), GSON.toJson(rewardsWinAmount), GSON.toJson(rewardsCooldown), GSON.toJson(virtualKeys), GSON.toJson(rerolls));
        }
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

    /**
     * No method here changes this map; it only moves between the model and this getter.
     */
    public SealedHashMap<String, Long> getRewardsCooldown() {
        return rewardsCooldown;
    }

    public SealedHashMap<String, Integer> getVirtualKeys() {
        return virtualKeys;
    }

    public SealedHashMap<String, Integer> getRerolls() {
        return rerolls;
    }
}
