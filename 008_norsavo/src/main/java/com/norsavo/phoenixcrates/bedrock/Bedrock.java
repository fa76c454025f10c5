package com.norsavo.phoenixcrates.bedrock;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;
import com.norsavo.phoenixcrates.sdk.hooks.floodgate.FloodgateHook;
import com.norsavo.phoenixcrates.sdk.hooks.floodgate.FloodgateHookProvider;
import com.norsavo.phoenixcrates.sdk.hooks.geyser.GeyserHook;
import com.norsavo.phoenixcrates.sdk.hooks.geyser.GeyserHookProvider;
import com.norsavo.phoenixcrates.sdk.platforms.server.registries.ServerHookRegistry;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

/**
 * Small facade over the Geyser/Floodgate hooks so the rest of PhoenixCrates can
 * branch on "is this a Bedrock player / should they get forms".
 */
public final class Bedrock {

    /** PersistentDataContainer key for the per-player form opt-out. */
    private static final String OPT_OUT_KEY = "bedrock_forms_off";

    private Bedrock() {
    }

    /** Whether any Bedrock bridge (Floodgate or Geyser) is loaded at all. */
    public static boolean isAvailable() {
        // True if either bridge is enabled; callers then choose which one to use.
        ServerHookRegistry hooks = Crates.getPlugin().getHookRegistry();
        return hooks.isHookEnabled(FloodgateHookProvider.class)
                || hooks.isHookEnabled(GeyserHookProvider.class);
    }

    /** Whether {@code player} is connected through a Bedrock bridge (Floodgate preferred). */
    public static boolean isBedrock(Player player) {
        // A null player is never treated as Bedrock.
        if (player == null) return false;
        ServerHookRegistry hooks = Crates.getPlugin().getHookRegistry();
        // Floodgate wins when both are enabled, and Geyser is not consulted.
        if (hooks.isHookEnabled(FloodgateHookProvider.class)) {
            return hooks.getHook(FloodgateHook.class).isBedrockPlayer(player);
        }
        if (hooks.isHookEnabled(GeyserHookProvider.class)) {
            return hooks.getHook(GeyserHook.class).isBedrockPlayer(player);
        }
        return false;
    }

    /** The player's Bedrock input mode name, or {@code "UNKNOWN"} when no bridge is loaded. */
    public static String inputMode(Player player) {
        // Unlike isBedrock, this has no null guard. It uses the same Floodgate-first order.
        ServerHookRegistry hooks = Crates.getPlugin().getHookRegistry();
        if (hooks.isHookEnabled(FloodgateHookProvider.class)) {
            return hooks.getHook(FloodgateHook.class).getInputMode(player);
        }
        if (hooks.isHookEnabled(GeyserHookProvider.class)) {
            return hooks.getHook(GeyserHook.class).getInputMode(player);
        }
        // "UNKNOWN" matches an allow-list only if that word is listed there.
        return "UNKNOWN";
    }

    /**
     * Whether forms should be used for {@code player} right now: the master switch,
     * the player is on Bedrock, their input method is one the config covers, and
     * they have not opted out.
     */
    public static boolean usesForms(Player player) {
        SettingsConfiguration settings = Crates.getConfiguration();
        // The master switch and the Bedrock check come first. The opt-out tag is only read when
        // opting out is enabled, so a stale tag is ignored when the setting is off.
        if (!settings.isBedrockForms() || !isBedrock(player)) return false;
        if (settings.isBedrockOptOut() && isOptedOut(player)) return false;
        List<String> modes = settings.getBedrockInputModes();
        if (modes == null || modes.isEmpty()) return true; // empty allow-list = every input method
        String mode = inputMode(player);
        for (String allowed : modes) {
            // Entries are trimmed and compared without case, so " touch " matches "TOUCH". Null
            // entries are skipped.
            if (allowed != null && allowed.trim().equalsIgnoreCase(mode)) return true;
        }
        return false;
    }

    /** Whether chest menus should be resized for {@code player}: the setting is on and the player is on Bedrock. */
    public static boolean usesChestResize(Player player) {
        return Crates.getConfiguration().isBedrockResizeMenus() && isBedrock(player);
    }

    /**
     * Rows to open a chest menu with: the requested count unchanged, or, when
     * resizing applies, fewer than 3 rows become 3 and 4 or 5 rows become 6.
     */
    public static int resizedRows(Player player, int rows) {
        // Rows 3 and rows of 6 or more pass through unchanged. So do any rows when resizing is
        // off.
        if (rows == 3 || rows >= 6 || !usesChestResize(player)) return rows;
        // 0, 1 or 2 become 3; 4 or 5 become 6.
        return rows < 3 ? 3 : 6;
    }

    /** Whether players may opt out of forms. */
    public static boolean isOptOutAllowed() {
        SettingsConfiguration settings = Crates.getConfiguration();
        return settings.isBedrockForms() && settings.isBedrockOptOut();
    }

    /** Whether the player carries the opt-out byte in their persistent container. */
    public static boolean isOptedOut(Player player) {
        // Only the tag's presence counts; its stored value is never read.
        return player.getPersistentDataContainer().has(key(), PersistentDataType.BYTE);
    }

    /** Sets or clears the player's opt-out tag. */
    public static void setOptedOut(Player player, boolean optedOut) {
        if (optedOut) {
            // The byte value is arbitrary; clearing removes the entry rather than storing 0.
            player.getPersistentDataContainer().set(key(), PersistentDataType.BYTE, (byte) 1);
        } else {
            player.getPersistentDataContainer().remove(key());
        }
    }

    private static NamespacedKey key() {
        PhoenixCrates plugin = Crates.getPlugin();
        // The key's namespace comes from the plugin. Renaming OPT_OUT_KEY would orphan tags
        // already saved on players.
        return new NamespacedKey(plugin.getOriginal(), OPT_OUT_KEY);
    }
}
