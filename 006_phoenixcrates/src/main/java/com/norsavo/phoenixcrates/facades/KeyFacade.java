package com.norsavo.phoenixcrates.facades;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.api.sdk.exceptions.CommandContextException;
import com.norsavo.phoenixcrates.api.sdk.locales.translatable.Translatable;
import com.norsavo.phoenixcrates.internal.Translations;
import com.norsavo.phoenixcrates.lib.common.utils.inventory.ItemBuilder;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;
import com.norsavo.phoenixcrates.managers.players.PlayerData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class KeyFacade {

  private static final Set<Material> cachedKeysMaterial = new HashSet<>();

  public static Set<Material> getKeysMaterial() {
    // The cache is rebuilt whenever its size differs from the number of registered keys. The
    // returned set is the shared cache itself, so later rebuilds also change what earlier callers
    // hold.
    if (cachedKeysMaterial.size() != Crates.getKeysManager().countRegisteredKeys()) {
      cachedKeysMaterial.clear();
      cachedKeysMaterial.addAll(Crates.getKeysManager().getRegisteredKeys().stream()
          .map(r -> r.getPlainItem().getType())
          .collect(Collectors.toSet()));
    }
    return cachedKeysMaterial;
  }

  public static int countInventoryKeys(Key type, Player player) {
    int i = 0;
    for (ItemStack m : player.getInventory().getContents()) {
      // A stack counts only if it has item meta, has the key's material, and its extracted tag
      // equals the key identifier. The amounts of all matching stacks are added together.
      if (m == null || !m.hasItemMeta() || !type.getPlainItem().getType().equals(m.getType())) {
        continue;
      }
      String crateKey = KeyFacade.extractKey(m);
      if (crateKey == null || !crateKey.equals(type.getIdentifier())) {
        continue;
      }
      if (type.getIdentifier().equalsIgnoreCase(crateKey)) {
        i += m.getAmount();
      }
    }
    return i;
  }

  public static int countTotalAvailableKeys(Key key, Player player) {
    if (!key.isEnabled()) {
      return 0;
    }
    // Virtual keys are read from cached player data via getCachedDataNow; physical keys are
    // counted in the inventory. A disabled key always counts as 0.
    if (key.isVirtual()) {
      PlayerData playerData =
          Crates.getPlayersManager().getCachedDataNow(player);
      return playerData.getVirtualKeys(key.getIdentifier());
    }
    return countInventoryKeys(key, player);
  }

  public static int countTotalAvailableKeys(CrateType type, Player player) {
    int amount = 0;
    // Adds up every enabled linked key, virtual and physical. Identifiers that no registered key
    // matches are skipped.
    for (String keyId : type.getLinkedKeysIds()) {
      Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
      if (key == null || !key.isEnabled()) {
        continue;
      }
      if (key.isVirtual()) {
        PlayerData playerData = Crates.getPlayersManager().getCachedDataNow(player);
        amount += playerData.getVirtualKeys(key.getIdentifier());
        continue;
      }
      amount += countInventoryKeys(key, player);
    }
    return amount;
  }

  public static List<Key> getCrateKeys(CrateType type) {
    // The LinkedHashSet keeps the linked order and drops repeated identifiers that resolve to the
    // same key.
    LinkedHashSet<Key> keys = new LinkedHashSet<>();
    for (String keyId : type.getLinkedKeysIds()) {
      Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
      if (key == null || !key.isEnabled()) {
        continue;
      }
      keys.add(key);
    }
    return new ArrayList<>(keys);
  }

  public static List<CrateType> getLinkedCrates(Key key) {
    LinkedHashSet<CrateType> crates = new LinkedHashSet<>();
    for (CrateType crateType : Crates.getCratesManager().getRegisteredTypes()) {
      if (crateType.getLinkedKeysIds().contains(key.getIdentifier())) {
        crates.add(crateType);
        // The loop stops at the first crate type that links this key, so the result holds at most
        // one entry.
        break;
      }
    }
    return new ArrayList<>(crates);
  }

  /**
   * Obtiene las crates disponibles para vincular a una key específica.<br>
   * <br>
   * <b>Lógica:</b>
   * <ul>
   *   <li>Si la key está siendo usada en alguna crate, retorna lista vacía</li>
   *   <li>Si la key NO está siendo usada, retorna todas las crates sin keys vinculadas</li>
   * </ul>
   *
   * @param key la key para la cual se quieren obtener crates disponibles
   * @return lista de crates disponibles para vincular, vacía si la key ya está en uso
   */
  public static List<CrateType> getNonLinkedCrates(Key key) {
    LinkedHashSet<CrateType> crates = new LinkedHashSet<>();
    String keyId = key.getIdentifier();

    // Verificar si la key está siendo usada en alguna crate
    boolean isKeyUsed = Crates.getCratesManager().getRegisteredTypes().stream()
        .anyMatch(crateType -> crateType.getLinkedKeysIds().contains(keyId));

    // Si la key está siendo usada, retornar lista vacía
    if (isKeyUsed) {
      return new ArrayList<>();
    }

    // Si la key NO está siendo usada, retornar todas las crates sin keys vinculadas
    for (CrateType crateType : Crates.getCratesManager().getRegisteredTypes()) {
      if (crateType.getLinkedKeysIds().isEmpty()) {
        crates.add(crateType);
      }
    }

    return new ArrayList<>(crates);
  }

  /**
   * Obtiene las keys disponibles para vincular a una crate específica.<br>
   * <br>
   * <b>Lógica:</b>
   * <ul>
   *   <li>Retorna todas las keys que NO están vinculadas a ninguna crate</li>
   * </ul>
   *
   * @param crateType la crate a la cual se quiere vincular keys
   * @return lista de keys disponibles para vincular (no usadas en ninguna crate)
   */
  public static List<Key> getNonLinkedKeys(CrateType crateType) {
    LinkedHashSet<Key> keys = new LinkedHashSet<>();

    // Obtener todas las keys que están vinculadas a alguna crate
    Set<String> allLinkedKeyIds = Crates.getCratesManager().getRegisteredTypes().stream()
        .flatMap(ct -> ct.getLinkedKeysIds().stream())
        .collect(Collectors.toSet());

    // Agregar todas las keys que NO están vinculadas a ninguna crate
    for (Key key : Crates.getKeysManager().getRegisteredKeys()) {
      if (!key.isEnabled()) {
        continue;
      }
      // Solo agregar keys que NO estén en la lista de keys vinculadas
      if (!allLinkedKeyIds.contains(key.getIdentifier())) {
        keys.add(key);
      }
    }

    return new ArrayList<>(keys);
  }

  public static void giveKey(@NonNull Key key, @NonNull Player player, boolean silent) {
    giveKey(key, player, 1, silent);
  }

  public static void giveKey(@NonNull Key key, @NonNull Player player, int amount, boolean silent) {
    giveKey(key, player.getName(), amount, silent);
  }

  public static void giveKey(@NonNull Key key, @NonNull String playerName, int amount,
      boolean silent) {
    Player onlinePlayer = Bukkit.getPlayer(playerName);
    // Virtual keys are credited through an async fetch, which works for offline players too.
    // Physical keys are only given when the player is online.
    if (key.isVirtual()) {
      processPlayerData(playerName, (data) -> {
        data.setVirtualKeys(key.getIdentifier(),
            data.getVirtualKeys(key.getIdentifier()) + amount);
        if (onlinePlayer != null && !silent) {
          Translations.send(onlinePlayer,
              Translations.t("virtual-key-received", "%display_name%",
                  key.getFormattedDisplayName(onlinePlayer), "%amount%", amount)[0]);
        }
      });
    } else {
      if (onlinePlayer != null) {
        ItemStack keyItemStack = key.createItemStack();
        keyItemStack.setAmount(amount);
        Map<Integer, ItemStack> left = onlinePlayer.getInventory().addItem(keyItemStack);
        // Items that don't fit in the inventory are dropped at the player's location, and the
        // player is told the inventory is full.
        if (!left.isEmpty()) {
          for (ItemStack item : left.values()) {
            onlinePlayer.getWorld().dropItemNaturally(onlinePlayer.getLocation(), item);
          }
          Translations.send(onlinePlayer, Translations.t("editor.errors.inventory-full-key"));
        }
        if (!silent) {
          Translations.send(onlinePlayer,
              Translations.t("key-received", "%display_name%",
                  key.getFormattedDisplayName(onlinePlayer), "%amount%", amount)[0]);
        }
      }
    }
  }

  private static void processPlayerData(String playerName, Consumer<PlayerData> onFetch) {
    // The whole body runs in an async task. Errors, including an unknown player name, are only
    // logged and never reach the caller.
    Crates.getScheduler().runAsync(() -> {
      try {
        Player online = Bukkit.getPlayer(playerName);
        PlayerData data;
        if (online == null) {
          UUID resolvedUuid = Crates.getPlayersManager()
              .fetchUuidByPlayerName(playerName);
          if (resolvedUuid == null) {
            throw new CommandContextException(
                Translatable.literal("§cPlayer §e" + playerName + "§c not found!"));
          }

          OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(resolvedUuid);
          // get() blocks the async task until the fetch completes.
          data = Crates.getPlayersManager().fetchPlayerDataAsync(offlinePlayer)
              .get();
        } else {
          data = Crates.getPlayersManager().fetchPlayerDataAsync(online).get();
        }

        if (data == null) {
          throw new CommandContextException(Translatable.literal("Player not found: " + playerName));
        }

        // The consumer runs on the async task. Data is saved only if the consumer marked it dirty.
        onFetch.accept(data);
        if (data.isDirty()) {
          Crates.getPlayersManager().updatePlayerData(data);
        }
      } catch (Exception e) {
        Crates.getLogger().error("An error occurred while processing an action", e);
      }
    });
  }

  public static String extractKey(ItemStack item) {
    // A null item throws here instead of being treated as having no key.
    Objects.requireNonNull(item);
    ItemBuilder builder = ItemBuilder.of(item);

    // Tags are tried in this order: "phoenixcrates:key", then "phoenixcrates:crate-type", then
    // "crate-type". Null means none of them is present.
    String value = builder.getNbtTagString("phoenixcrates:key");
    if (value == null) {
      value = builder.getNbtTagString("phoenixcrates:crate-type");
    }

    if (value == null) {
      value = builder.getNbtTagString("crate-type");
    }

    return value;
  }

  public static Key getFirstKey(CrateType type) {
    // Returns the first linked key that resolves to a registered key, whether or not it is enabled
    // or virtual.
    for (String keyId : type.getLinkedKeysIds()) {
      Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
      if (key != null) {
        return key;
      }
    }
    return null;
  }

  public static Key getFirstAvailableKey(CrateType type, Player player) {
    for (String keyId : type.getLinkedKeysIds()) {
      Key key = Crates.getKeysManager().getKeyByIdentifier(keyId);
      // Only enabled physical keys with at least one matching item in the inventory qualify.
      // Virtual keys are never returned.
      if (key != null && !key.isVirtual() && key.isEnabled() &&
          countInventoryKeys(key, player) > 0) {
        return key;
      }
    }
    return null;
  }
}
