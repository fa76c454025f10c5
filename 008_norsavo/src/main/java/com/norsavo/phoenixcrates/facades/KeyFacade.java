package com.norsavo.phoenixcrates.facades;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.dashboard.CratesDashboard;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.limbo.Edition;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A helper class for handling tasks related to keys, such as counting and removing keys.
 */
public class KeyFacade {
    /**
     * The limit for linked keys in the Lite edition.
     */
    public static final int LITE_LINK_LIMIT = 1;
    /**
     * Cache of the materials used by registered keys, so callers can reject items of other
     * materials without reading NBT.
     */
    private static final Set<Material> cachedKeysMaterial = new HashSet<>();
    
    public static Set<Material> getKeysMaterial() {
        // Rebuilt whenever the set size differs from the registered key count. Two keys sharing
        // one material leave the set smaller than the count, so the rebuild then runs on every
        // call.
        if (cachedKeysMaterial.size() != Crates.getKeysManager().countRegisteredKeys()) {
            cachedKeysMaterial.clear();
            cachedKeysMaterial.addAll(Crates.getKeysManager().getRegisteredKeys().stream().map(r -> r.getPlainItem().getType()).collect(Collectors.toSet()));
        }
        return cachedKeysMaterial;
    }

    /**
     * Counts the number of keys in a player's inventory that match the specified key.
     *
     * @param type   The key to count.
     * @param player The player whose inventory will be searched.
     * @return The number of matching key items found in the player's inventory.
     */
    public static int countInventoryKeys(Key type, Player player) {
        // Sums stack amounts, not slots. For example, stacks of 3 and 16 matching keys give 19.
        int i = 0;
        for (ItemStack content : player.getInventory().getContents()) {
            // The key identifier lives in item NBT, so items without meta can never match.
            if (content == null || !content.hasItemMeta()) continue;
            // The cheap material comparison runs before the NBT read in extractKey.
            if (!type.getPlainItem().getType().equals(content.getType())) continue;
            String crateKey = extractKey(content);
            if (crateKey == null) continue;
            if (!crateKey.equals(type.getIdentifier())) continue;
            if (!type.getIdentifier().equalsIgnoreCase(crateKey)) continue;
            i += content.getAmount();
        }
        return i;
    }
    
    /**
     * Matches on material plus an exact, case-sensitive identifier read through extractKey.
     */
    public static boolean isKeyItem(Key key, ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        if (!key.getPlainItem().getType().equals(item.getType())) return false;
        String keyId = extractKey(item);
        return keyId != null && keyId.equals(key.getIdentifier());
    }
    
    /**
     * Removes up to amount keys, walking slots in order and stopping once the request is met.
     * Returns clones sized to what was taken from each slot. The total can fall short when the
     * player holds fewer keys, and is empty when amount <= 0. For example, amount 5 over stacks of
     * 3 and 4 clears the first slot, leaves 2 in the second, and returns stacks of 3 and 2.
     */
    public static List<ItemStack> removeInventoryKeys(Key key, Player player, int amount) {
        List<ItemStack> removed = new ArrayList<>();
        int remaining = amount;
        for (int slot = 0; slot < player.getInventory().getSize() && remaining > 0; slot++) {
            ItemStack content = player.getInventory().getItem(slot);
            if (content == null || content.getType() == Material.AIR) continue;
            if (!isKeyItem(key, content)) continue;
            // Checked against the original amount, so a fully taken stack is cleared rather than
            // left at 0.
            int taken = Math.min(remaining, content.getAmount());
            // The clone is made before the live stack is shrunk, so the returned copy keeps the
            // taken amount.
            ItemStack copy = content.clone();
            copy.setAmount(taken);
            removed.add(copy);
            if (taken >= content.getAmount()) {
                player.getInventory().clear(slot);
            } else {
                content.setAmount(content.getAmount() - taken);
            }
            remaining -= taken;
        }
        return removed;
    }
    
    /**
     * Total item count across stacks, e.g. for comparing removeInventoryKeys output with the
     * requested amount.
     */
    public static int countItems(List<ItemStack> items) {
        int amount = 0;
        for (ItemStack item : items) amount += item.getAmount();
        return amount;
    }

    /**
     * Counts the total amount of available keys for a player, considering both virtual and physical keys.
     *
     * @param key The key to count.
     * @param player The player to check keys for.
     * @return The total amount of keys available to the player.
     */
    public static int countTotalAvailableKeys(Key key, Player player) {
        // A disabled key always counts as 0, even if the player still holds it.
        if (!key.isEnabled()) {
            return 0;
        }

        if (key.isVirtual()) {
            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
            return playerData.getVirtualKeys(key.getIdentifier());
        }

        return countInventoryKeys(key, player);
    }
    
    /**
     * Sums over every linked key. Unknown and disabled keys are skipped. Virtual keys come from
     * cached player data and physical keys from the inventory.
     */
    public static int countTotalAvailableKeys(CrateType type, Player player) {
        int amount = 0;
        for (String keyId : type.getLinkedKeysIds()) {
            Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
            if (key == null || !key.isEnabled()) continue;
            if (key.isVirtual()) {
                PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
                amount += playerData.getVirtualKeys(key.getIdentifier());
                continue;
            }
            amount += countInventoryKeys(key, player);
        }
        return amount;
    }

    /**
     * Retrieves a shallow copy of the enabled linked keys for the crate.
     *
     * @return A list of linked keys.
     */
    public static List<Key> getCrateKeys(CrateType type) {
        // LinkedHashSet keeps the crate's link order and drops duplicate identifiers.
        LinkedHashSet<Key> keys = new LinkedHashSet<>();
        for (String keyId : type.getLinkedKeysIds()) {
            Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
            if (key == null) continue;
            if (!key.isEnabled()) continue;
            keys.add(key);
        }
        return new ArrayList<>(keys);
    }
    
    /**
     * Crates in registration order whose links include this key. getNonLinkedCrates returns the
     * complement.
     */
    public static List<CrateType> getLinkedCrates(Key key) {
        LinkedHashSet<CrateType> crates = new LinkedHashSet<>();
        for (CrateType crateType : Crates.getCratesManager().getRegisteredTypes()) {
            if (!crateType.getLinkedKeysIds().contains(key.getIdentifier())) continue;
            crates.add(crateType);
        }
        return new ArrayList<>(crates);
    }
    
    public static List<CrateType> getNonLinkedCrates(Key key) {
        LinkedHashSet<CrateType> crates = new LinkedHashSet<>();
        for (CrateType crateType : Crates.getCratesManager().getRegisteredTypes()) {
            if (crateType.getLinkedKeysIds().contains(key.getIdentifier())) continue;
            crates.add(crateType);
        }
        return new ArrayList<>(crates);
    }

    /**
     * Retrieves a list of keys that are not currently linked to the provided crate.
     * Only enabled keys are included in the list.
     *
     * @return A list of keys that are not linked to the crate.
     */
    public static List<Key> getNonLinkedKeys(CrateType crateType) {
        LinkedHashSet<Key> keys = new LinkedHashSet<>();
        for (Key key : Crates.getKeysManager().getRegisteredKeys()) {
            if (!key.isEnabled()) continue;
            if (crateType.getLinkedKeysIds().contains(key.getIdentifier())) continue;
            keys.add(key);
        }
        return new ArrayList<>(keys);
    }

    /**
     * Already-linked pairs are always allowed. Only the Lite edition limits links. With
     * LITE_LINK_LIMIT = 1, a new link needs a crate with no linked key and a key linked to no
     * crate.
     */
    public static boolean canLinkKey(CrateType crateType, Key key) {
        if (crateType.getLinkedKeysIds().contains(key.getIdentifier())) return true;
        if (Crates.getPlugin().getEdition() != Edition.LITE) return true;
        return crateType.getLinkedKeysIds().size() < LITE_LINK_LIMIT
               && getLinkedCrates(key).size() < LITE_LINK_LIMIT;
    }

    /**
     * Gives an online player a single key of the given type.
     *
     * @param key     the Key type to give
     * @param player  the online player to receive the key
     * @param silent  whether to suppress feedback messages
     */
    public static void giveKey(@NonNull Key key, @NonNull Player player, boolean silent) {
        giveKey(key, player, 1, silent);
    }

    /**
     * Gives an online player a single key of the given type, with feedback messages.
     *
     * @param key     the Key type to give
     * @param player  the online player to receive the key
     */
    public static void giveKey(@NonNull Key key, @NonNull Player player) {
        giveKey(key, player, false);
    }

    /**
     * Gives an online player a specified number of keys of the given type.
     * Virtual keys are incremented directly; physical keys are split into ItemStack
     * respecting the material's max stack size and delivered via inventory (overflow
     * dropped on the ground + info message).
     *
     * @param key     the Key type to give
     * @param player  the online player to receive the keys
     * @param amount  number of keys to give (must be > 0)
     * @param silent  whether to suppress feedback messages
     */
    public static void giveKey(@NonNull Key key, @NonNull Player player, int amount, boolean silent) {
        giveKey(key, player, amount, silent, () -> {
        }, e -> Crates.getLogger().error("An error occurred while processing player data", e));
    }

    /**
     * Gives an online player a specified number of keys of the given type.
     *
     * @param key               The key type to give
     * @param player            The online player to receive the keys
     * @param amount            Number of keys to give (must be > 0)
     * @param silent            Whether to suppress feedback messages
     * @param onFullyCompleted  Callback to run after the operation fully completes
     * @param onError           Callback to run if an error occurs
     */
    public static void giveKey(@NonNull Key key, @NonNull Player player, int amount, boolean silent,
                               @NonNull Runnable onFullyCompleted, @NonNull Consumer<Exception> onError) {
        // Non-positive amounts return without recording anything and without running either
        // callback.
        if (amount <= 0) return;

        // Recorded before delivery starts, so the count is logged even if processing player data
        // later fails.
        CratesDashboard.keysGiven(key, player.getUniqueId(), player.getName(), amount);

        if (key.isVirtual()) {
            PlayerFacade.processPlayerData(player, data -> {
                // The sum is done in long and clamped, so the stored count never overflows. For
                // example, Integer.MAX_VALUE - 1 plus 5 stores Integer.MAX_VALUE.
                data.setVirtualKeys(key.getIdentifier(), (int) Math.min(Integer.MAX_VALUE, (long) data.getVirtualKeys(key.getIdentifier()) + amount));

                if (!silent) {
                    Translations.send(player, Translations.t("virtual-key-received",
                            "%display_name%", key.getFormattedDisplayName(player),
                            "%amount%", amount)[0]);
                }
                onFullyCompleted.run();
            }, onError);
            return;
        }

        // Physical keys - respect maxStackSize and deliver through the inventory, overflowing to the ground.
        PlayerFacade.processPlayerData(player, data -> {
            List<ItemStack> keyItems = splitIntoStacks(key.createItemStack(), amount);
            ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(data, player, keyItems, ItemDeliverySource.KEY_GRANT);
            // This notice is sent even when silent is true.
            if (result.hasDroppedItems()) {
                Translations.send(player, Translations.t("editor.errors.inventory-full-key"));
            }

            if (!silent) {
                Translations.send(player, Translations.t("key-received",
                        "%display_name%", key.getFormattedDisplayName(player),
                        "%amount%", amount)[0]);
            }

            // Runs inside the data-processing callback, i.e. after delivery has finished.
            onFullyCompleted.run();
        }, onError);
    }

    /**
     * Gives a player (potentially offline) a specified number of the specified keys.
     *
     * @param key The key to give.
     * @param playerName The name of the player to give the keys to.
     * @param amount The amount of keys to give.
     * @param silent Whether the player should receive feedback.
     */
    public static void giveKey(@NonNull Key key, @NonNull String playerName, int amount, boolean silent) {
        giveKey(key, playerName, amount, silent, () -> {}, e -> Crates.getLogger().error("An error occurred while processing player data", e));
    }

    /**
     * Gives a player (potentially offline) a specified number of the specified keys.
     *
     * @param key               The key to give.
     * @param playerName        The name of the player to give the keys to.
     * @param amount            The amount of keys to give.
     * @param silent            Whether the player should receive feedback.
     * @param onFullyCompleted  Callback to run after the operation fully completes.
     * @param onError           Callback to run if an error occurs.
     */
    public static void giveKey(@NonNull Key key, @NonNull String playerName, int amount, boolean silent, @NonNull Runnable onFullyCompleted, @NonNull Consumer<Exception> onError) {
        if (amount <= 0) return;

        // An online match takes the online path, which records the dashboard entry with the
        // player's UUID.
        Player onlinePlayer = Bukkit.getPlayer(playerName);
        if (onlinePlayer != null) {
            giveKey(key, onlinePlayer, amount, silent, onFullyCompleted, onError);
            return;
        }

        // Player is offline.
        CratesDashboard.keysGiven(key, null, playerName, amount);

        if (key.isVirtual()) {
            PlayerFacade.processPlayerData(playerName, data -> {
                data.setVirtualKeys(key.getIdentifier(), (int) Math.min(Integer.MAX_VALUE, (long) data.getVirtualKeys(key.getIdentifier()) + amount));

                onFullyCompleted.run();
            }, onError);
        } else {
            // In safe mode, the keys are queued as pending deliveries.
            if (Crates.getPlugin().isSafeMode()) {
                queueForOfflinePlayer(key, playerName, amount, onFullyCompleted, onError);
                return;
            }

            // Try to parse the offline player's data now. If the inventory has room, the keys will be added to the inventory immediately.
            PlayerFacade.processPlayerData(playerName, data -> {
                // A null player delivers into the stored data only. Whatever does not fit is
                // reported as unresolved instead of being dropped.
                ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(data, null, splitIntoStacks(key.createItemStack(), amount), ItemDeliverySource.KEY_GRANT);
                if (!result.hasUnresolvedItems()) {
                    onFullyCompleted.run();
                    return;
                }

                // If the inventory has not enough room, add the missing keys to the pending giveaway list.
                Crates.getPlugin().getPendingKeyDeliveries()
                        .queue(data.getUniqueId(), playerName, key, result.getUnresolvedAmount())
                        .whenComplete((ignored, error) -> Crates.getScheduler().runSync(() -> {
                            if (error != null) {
                                // onError takes Exception, so other Throwables are wrapped.
                                onError.accept(error instanceof Exception ? (Exception) error : new IllegalStateException(error));
                            } else {
                                onFullyCompleted.run();
                            }
                        }));
            }, onError);
        }
    }

    /**
     * Queue path used in safe mode: the player's UUID is looked up asynchronously
     * and the keys are queued to pending delivery storage.
     */
    private static void queueForOfflinePlayer(Key key, String playerName, int amount,
                                              Runnable onFullyCompleted, Consumer<Exception> onError) {
        // The name-to-UUID lookup runs off the main thread. Every outcome hops back with runSync
        // before a callback runs.
        Crates.getScheduler().runAsync(() -> {
            UUID uniqueId;
            try {
                uniqueId = Crates.getPlayersManager().fetchUuidByPlayerName(playerName);
            } catch (Exception e) {
                Crates.getScheduler().runSync(() -> onError.accept(e));
                return;
            }
            // An unknown name is reported as a command error with the player-not-found message.
            // Nothing is queued.
            if (uniqueId == null) {
                Crates.getScheduler().runSync(() -> onError.accept(new CommandContextException(
                        Translatable.key("player-not-found", "%name%", playerName))));
                return;
            }

            Crates.getPlugin().getPendingKeyDeliveries()
                    .queue(uniqueId, playerName, key, amount)
                    .whenComplete((ignored, error) -> Crates.getScheduler().runSync(() -> {
                        if (error != null) {
                            onError.accept(error instanceof Exception ? (Exception) error : new IllegalStateException(error));
                            return;
                        }
                        onFullyCompleted.run();
                    }));
        });
    }

    /**
     * Splits an ItemStack into chunks respecting the material's max stack size.
     *
     * @param source The template item (vanilla material + NBT).
     * @param amount Total amount to split.
     * @return List of ItemStacks.
     */
    public static List<ItemStack> splitIntoStacks(ItemStack source, int amount) {
        // Each chunk is built fresh from the template. For example, amount 130 with max stack 64
        // gives 64, 64 and 2. An amount <= 0 gives an empty list.
        List<ItemStack> out = new ArrayList<>();
        while (amount > 0) {
            int stackAmount = Math.min(amount, source.getMaxStackSize());
            out.add(ItemBuilder.of(source).setAmount(stackAmount).build());
            amount -= stackAmount;
        }
        return out;
    }

    /**
     * Extracts the key identifier from an ItemStack by looking for the 'phoenixcrates:key' NBT tag,
     * falling back to the 'phoenixcrates:crate-type' and 'crate-type' tags.
     *
     * @param item The ItemStack to extract the key from.
     * @return The key identifier extracted from the ItemStack, or null if not found.
     */
    public static String extractKey(ItemStack item) {
        // A null item throws NullPointerException here rather than returning null.
        Objects.requireNonNull(item);
        ItemBuilder builder = ItemBuilder.of(item);

        // The tags are tried in order, and the first non-null value wins.
        String value = builder.getNbtTagString("phoenixcrates:key");
        if (value == null) {
            value = builder.getNbtTagString("phoenixcrates:crate-type");
        }
        if (value == null) {
            value = builder.getNbtTagString("crate-type");
        }
        
        return value;
    }

    /**
     * First linked key that exists, in link order, whether enabled or not. Returns null if none
     * resolve.
     */
    public static Key getFirstKey(CrateType type) {
        for (String keyId : type.getLinkedKeysIds()) {
            Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
            if (key != null) {
                return key;
            }
        }
        return null;
    }

    /**
     * Considers only enabled physical keys the player holds at least one of. Virtual keys are
     * never returned.
     */
    public static Key getFirstAvailableKey(CrateType type, Player player) {
        for (String keyId : type.getLinkedKeysIds()) {
            Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
            if (key != null && !key.isVirtual() && key.isEnabled() && countInventoryKeys(key, player) > 0) {
                return key;
            }
        }
        return null;
    }
}
