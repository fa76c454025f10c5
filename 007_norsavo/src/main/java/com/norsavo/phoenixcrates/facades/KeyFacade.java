/*
 * Counts, links and hands out crate keys. Counting reads either a virtual counter from cached
 * player data or the matching physical stacks in the player's inventory, whose identifier comes
 * from extractKey. The linking helpers compare each crate type's linked key identifiers with the
 * registered keys and crates, and canLinkKey caps links in the LITE edition. Giving keys runs
 * inside PlayerFacade.processPlayerData, which loads the data asynchronously before the change and
 * the caller's callbacks run. Physical keys are split by splitIntoStacks and passed to
 * ItemDeliveryFacade.
 */
package com.norsavo.phoenixcrates.facades;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.events.items.ItemDeliverySource;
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
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class KeyFacade {
    /**
     * Cap that canLinkKey applies in the LITE edition, both to keys per crate and to crates per
     * key.
     */
    public static final int LITE_LINK_LIMIT = 1;


    /**
     * Plain-item materials of the registered keys, shared by every caller of getKeysMaterial and
     * refilled lazily.
     */
    private static final Set<Material> cachedKeysMaterial = new HashSet<>();

    public static Set<Material> getKeysMaterial() {
        // The cache is rebuilt whenever its size differs from the number of registered keys; keys
        // that share a material become one set entry.
        if (cachedKeysMaterial.size() != Crates.getKeysManager().countRegisteredKeys()) {
            cachedKeysMaterial.clear();
            cachedKeysMaterial.addAll(Crates.getKeysManager().getRegisteredKeys().stream().map(r -> r.getPlainItem().getType()).collect(Collectors.toSet()));
        }

        return cachedKeysMaterial;
    }

    /**
     * Adds up the amounts of inventory stacks that have item meta, share the key's plain material
     * and carry the key's identifier in their NBT. Items of the same material without the tag are
     * skipped. For example, tagged stacks of 64 and 3 give 67.
     */
    public static int countInventoryKeys(Key type, Player player) {
        int i = 0;

        for (ItemStack content : player.getInventory().getContents()) {
            if (content == null || !content.hasItemMeta() || !type.getPlainItem().getType().equals(content.getType()))
                continue;

            String crateKey = extractKey(content);

            // Only an exact identifier match is counted; null means none of the tags that
            // extractKey reads is present.
            if (crateKey == null || !crateKey.equals(type.getIdentifier()) || !type.getIdentifier().equalsIgnoreCase(crateKey))
                continue;

            i += content.getAmount();
        }

        return i;
    }

    /**
     * Disabled keys report 0, and virtual keys read the counter from cached player data instead of
     * the inventory.
     */
    public static int countTotalAvailableKeys(Key key, Player player) {
        if (!key.isEnabled()) return 0;

        if (key.isVirtual()) {
            PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
            return playerData.getVirtualKeys(key.getIdentifier());
        } else {
            return countInventoryKeys(key, player);
        }
    }

    /**
     * Sums the same per-key counts over every linked identifier that resolves to an enabled key.
     * For example, a virtual key with 2 plus a physical key with 3 in the inventory gives 5.
     * Unknown or disabled identifiers add nothing.
     */
    public static int countTotalAvailableKeys(CrateType type, Player player) {
        int amount = 0;

        for (String keyId : type.getLinkedKeysIds()) {
            Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
            if (key == null || !key.isEnabled()) continue;

            if (key.isVirtual()) {
                PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
                amount += playerData.getVirtualKeys(key.getIdentifier());
            } else {
                amount += countInventoryKeys(key, player);
            }
        }

        return amount;
    }

    /**
     * Resolves the linked identifiers to enabled keys in link order; the LinkedHashSet keeps only
     * the first occurrence of a repeated key.
     */
    public static List<Key> getCrateKeys(CrateType type) {
        LinkedHashSet<Key> keys = new LinkedHashSet<>();

        for (String keyId : type.getLinkedKeysIds()) {
            Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
            if (key == null || !key.isEnabled()) continue;
            keys.add(key);
        }
        return new ArrayList<>(keys);
    }

    /**
     * Scans every registered crate type and keeps, in registry order, those whose linked
     * identifiers include this key.
     */
    public static List<CrateType> getLinkedCrates(Key key) {
        LinkedHashSet<CrateType> crates = new LinkedHashSet<>();

        for (CrateType crateType : Crates.getCratesManager().getRegisteredTypes()) {
            if (!crateType.getLinkedKeysIds().contains(key.getIdentifier())) continue;
            crates.add(crateType);
        }

        return new ArrayList<>(crates);
    }

    /**
     * Complement of getLinkedCrates over the same registry scan.
     */
    public static List<CrateType> getNonLinkedCrates(Key key) {
        LinkedHashSet<CrateType> crates = new LinkedHashSet<>();

        for (CrateType crateType : Crates.getCratesManager().getRegisteredTypes()) {
            if (crateType.getLinkedKeysIds().contains(key.getIdentifier())) continue;
            crates.add(crateType);
        }

        return new ArrayList<>(crates);
    }

    public static List<Key> getNonLinkedKeys(CrateType crateType) {
        LinkedHashSet<Key> keys = new LinkedHashSet<>();

        for (Key key : Crates.getKeysManager().getRegisteredKeys()) {
            if (!key.isEnabled() || crateType.getLinkedKeysIds().contains(key.getIdentifier())) continue;
            keys.add(key);
        }
        return new ArrayList<>(keys);
    }

    /**
     * An existing link is always allowed, and editions other than LITE have no cap. With
     * LITE_LINK_LIMIT at 1, LITE allows a new link only when the crate has no linked keys and the
     * key is linked to no crate. A crate that already has one key returns false, and so does a key
     * already used by another crate.
     */
    public static boolean canLinkKey(CrateType crateType, Key key) {
        if (crateType.getLinkedKeysIds().contains(key.getIdentifier())) return true;
        if (Crates.getPlugin().getEdition() != Edition.LITE) return true;
        return crateType.getLinkedKeysIds().size() < LITE_LINK_LIMIT && getLinkedCrates(key).size() < LITE_LINK_LIMIT;
    }

    public static void giveKey(@NonNull Key key, @NonNull Player player, boolean silent) {
        giveKey(key, player, 1, silent);
    }

    public static void giveKey(@NonNull Key key, @NonNull Player player) {
        giveKey(key, player, false);
    }

    /**
     * Default callbacks do nothing on success and log any failure.
     */
    public static void giveKey(@NonNull Key key, @NonNull Player player, int amount, boolean silent) {
        giveKey(key, player, amount, silent, () -> {
        }, e -> Crates.getLogger().error("An error occurred while processing player data", e));
    }

    /**
     * Both branches change the data inside PlayerFacade.processPlayerData, which saves it
     * afterwards if it became dirty. onSuccess runs at the end of the change, and onFailure
     * receives exceptions from loading or from this code.
     */
    public static void giveKey(@NonNull Key key, @NonNull Player player, int amount, boolean silent,
                               @NonNull Runnable onSuccess, @NonNull Consumer<Exception> onFailure) {
        if (key.isVirtual()) {
            PlayerFacade.processPlayerData(player, data -> {
                // Virtual keys only raise the stored counter; no item is created.
                data.setVirtualKeys(key.getIdentifier(), data.getVirtualKeys(key.getIdentifier()) + amount);
                if (!silent)
                    Translations.send(player, Translations.t("virtual-key-received",
                            "%display_name%", key.getFormattedDisplayName(player),
                            "%amount%", amount)[0]);
                onSuccess.run();
            }, onFailure);
        } else {
            PlayerFacade.processPlayerData(player, data -> {
                // Builds the items from a fresh createItemStack result and splits them to the max
                // stack size before delivery.
                List<ItemStack> keyItems = splitIntoStacks(key.createItemStack(), amount);
                ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(
                        data,
                        player,
                        keyItems,
                        ItemDeliverySource.KEY_GRANT
                );
                // Items that did not fit trigger the inventory-full message even when silent is
                // true.
                if (result.hasDroppedItems()) {
                    Translations.send(player, Translations.t("editor.errors.inventory-full-key"));
                }
                if (!silent)
                    Translations.send(player, Translations.t("key-received",
                            "%display_name%", key.getFormattedDisplayName(player),
                            "%amount%", amount)[0]);
                onSuccess.run();
            }, onFailure);
        }
    }

    public static void giveKey(@NonNull Key key, @NonNull String playerName, int amount, boolean silent) {
        giveKey(key, playerName, amount, silent, () -> {
        }, e -> Crates.getLogger().error("An error occurred while processing player data", e));
    }

    /**
     * An online player is delegated to the Player overload, so messages are sent; for an offline
     * name the data is changed without any message.
     */
    public static void giveKey(@NonNull Key key, @NonNull String playerName, int amount, boolean silent,
                               @NonNull Runnable onSuccess, @NonNull Consumer<Exception> onFailure) {
        Player onlinePlayer = Bukkit.getPlayer(playerName);
        if (onlinePlayer != null) {
            giveKey(key, onlinePlayer, amount, silent, onSuccess, onFailure);
            return;
        }

        if (key.isVirtual()) {
            PlayerFacade.processPlayerData(playerName, data -> {
                data.setVirtualKeys(key.getIdentifier(), data.getVirtualKeys(key.getIdentifier()) + amount);
                onSuccess.run();
            }, onFailure);
        } else {
            PlayerFacade.processPlayerData(playerName, data -> {
                // The recipient is offline, so null is passed as the player. Items that could not
                // be placed are only logged, and onSuccess still runs.
                ItemDeliveryFacade.DeliveryResult result = ItemDeliveryFacade.deliver(
                        data,
                        null,
                        splitIntoStacks(key.createItemStack(), amount),
                        ItemDeliverySource.KEY_GRANT
                );
                if (result.hasUnresolvedItems()) {
                    Crates.getLogger().warn("Could not deliver " + result.getUnresolvedAmount() + " physical key items to offline player " + playerName + ". No consumption of the delivery event.");
                }
                onSuccess.run();
            }, onFailure);
        }
    }

    /**
     * Builds copies of source capped at its max stack size; for example, 130 with a max of 64
     * gives 64, 64 and 2. A zero or negative amount gives an empty list.
     */
    private static List<ItemStack> splitIntoStacks(ItemStack source, int amount) {
        List<ItemStack> out = new ArrayList<>();
        while (amount > 0) {
            int stackAmount = Math.min(amount, source.getMaxStackSize());
            out.add(ItemBuilder.of(source).setAmount(stackAmount).build());
            amount -= stackAmount;
        }
        return out;
    }

    /**
     * Extracts crate key from ItemStack
     * @param item ItemStack that has crate key NBT
     * @return crate key
     */
    public static String extractKey(ItemStack item) {
        // The three tags are tried in order and the first non-null value wins; null is returned
        // when none is set.
        Objects.requireNonNull(item);
        ItemBuilder builder = ItemBuilder.of(item);
        String value = builder.getNbtTagString("phoenixcrates:key");
        if (value == null) value = builder.getNbtTagString("phoenixcrates:crate-type");
        if (value == null) value = builder.getNbtTagString("crate-type");
        return value;
    }

    /**
     * Returns the key of the first linked identifier that resolves, whether or not that key is
     * enabled or virtual; returns null when none resolves.
     */
    public static Key getFirstKey(CrateType type) {
        for (String keyId : type.getLinkedKeysIds()) {
            Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);

            if (key == null) {
                continue;
            }

            return key;
        }

        return null;
    }

    /**
     * Only enabled physical keys with at least one matching inventory item qualify, so a crate
     * whose keys are all virtual always yields null.
     */
    public static Key getFirstAvailableKey(CrateType type, Player player) {
        for (String keyId : type.getLinkedKeysIds()) {
            Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
            if (key == null) continue;
            if (key.isVirtual() || !key.isEnabled()) continue;
            if (countInventoryKeys(key, player) > 0) return key;
        }

        return null;
    }

}
