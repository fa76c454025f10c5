package com.norsavo.phoenixcrates.bedrock;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.configurations.SettingsConfiguration;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.geysermc.cumulus.util.FormImage;

/**
 * Maps an item to the icon its Bedrock form button shows.
 *
 * <p>Player heads use the configured head URL template. Custom items get no
 * icon. Other materials use the path from the icon table bundled in the jar,
 * then the configured fallback URL, or no icon.
 */
public final class BedrockIcons {

    /** Material name -> icon texture path, loaded from the bundled table. */
    private static final Map<String, String> PATHS = new HashMap<>();
    /**
     * loaded and itemModelChecked are only read and set inside synchronized methods, so each
     * lookup runs once.
     */
    private static boolean loaded;
    private static Method hasItemModel;
    private static boolean itemModelChecked;

    private BedrockIcons() {
    }

    /** The image for {@code item}, or {@code null} when it should render icon-less. */
    public static FormImage of(ItemStack item) {
        return of(item, isCustom(item));
    }

    /**
     * The image for {@code item}, or {@code null} when it should render icon-less.
     *
     * @param custom whether the item carries its own model identity
     */
    public static FormImage of(ItemStack item, boolean custom) {
        SettingsConfiguration settings = Crates.getConfiguration();
        // Disabled icons, null items and air all return null before any head or table lookup.
        if (!settings.isBedrockIcons() || item == null || item.getType() == Material.AIR) {
            return null;
        }

        // A head with no usable key falls through to the custom check and the table lookup.
        if (item.getType() == Material.PLAYER_HEAD) {
            FormImage head = head(settings, item);
            if (head != null) {
                return head;
            }
        }

        // Custom items have no table icon.
        if (custom) {
            return null;
        }

        // The table is keyed by the exact upper-case Material name.
        String path = paths().get(item.getType().name());
        if (path != null) {
            return FormImage.of(FormImage.Type.PATH, path);
        }

        // Optional URL template for materials the table does not know.
        String fallback = settings.getBedrockIconFallbackUrl();
        // %material% is replaced with the lower-case name, so DIAMOND_SWORD becomes diamond_sword.
        if (fallback != null && !fallback.isEmpty()) {
            return FormImage.of(FormImage.Type.URL,
                    fallback.replace("%material%", item.getType().name().toLowerCase(Locale.ROOT)));
        }
        return null;
    }

    /**
     * Whether the item is custom: it has custom model data, or its meta reports
     * an item model. The item-model check is by reflection, since the method is
     * not present on every server version.
     */
    public static boolean isCustom(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        if (meta.hasCustomModelData()) {
            return true;
        }
        Method check = itemModelCheck();
        if (check == null) {
            return false;
        }
        try {
            // A null result from the reflective call counts as not custom.
            return Boolean.TRUE.equals(check.invoke(meta));
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    /**
     * A missing method is cached as null, so the lookup is not retried on every item.
     */
    private static synchronized Method itemModelCheck() {
        if (!itemModelChecked) {
            itemModelChecked = true;
            try {
                hasItemModel = ItemMeta.class.getMethod("hasItemModel");
            } catch (NoSuchMethodException absent) {
                hasItemModel = null; // the server API has no item-model check
            }
        }
        return hasItemModel;
    }

    private static FormImage head(SettingsConfiguration settings, ItemStack item) {
        String template = settings.getBedrockHeadUrl();
        if (template == null || template.isEmpty() || !(item.getItemMeta() instanceof SkullMeta)) {
            return null;
        }
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        String key = null;
        try {
            PlayerProfile profile = meta.getOwnerProfile();
            URL skin = profile == null ? null : profile.getTextures().getSkin();
            if (skin != null) {
                String textureUrl = skin.getPath();
                // The key is the last path segment of the skin URL, such as "abc" from
                // "/texture/abc".
                key = textureUrl.substring(textureUrl.lastIndexOf('/') + 1);
            } else if (profile != null && profile.getName() != null) {
                key = profile.getName();
            }
        } catch (NoSuchMethodError legacy) {
            OfflinePlayer owner = meta.getOwningPlayer();
            key = owner == null ? null : owner.getName();
        }
        return key == null || key.isEmpty() ? null :
                FormImage.of(FormImage.Type.URL, template.replace("%texture%", key));
    }

    private static synchronized Map<String, String> paths() {
        if (loaded) {
            return PATHS;
        }
        // Set before reading, so a missing or unreadable table is not retried. Entries read before
        // a failure stay in the map.
        loaded = true;
        try (InputStream input = Crates.getPlugin().getOriginal().getResource("bedrock/icons.json")) {
            if (input == null) {
                Crates.getLogger().warn("The Bedrock icon table is missing from the jar; form buttons have no icons.");
                return PATHS;
            }
            JsonObject table = new JsonParser().parse(
                    new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
            // Each value must be a JSON string; one that is not ends the load at the catch below.
            for (String material : table.keySet()) {
                PATHS.put(material, table.get(material).getAsString());
            }
        } catch (Exception exception) {
            Crates.getLogger().error("Could not read the Bedrock icon table", exception);
        }
        return PATHS;
    }
}
