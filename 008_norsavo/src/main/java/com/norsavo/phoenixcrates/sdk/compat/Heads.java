package com.norsavo.phoenixcrates.sdk.compat;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/**
 * Player-head construction from usernames, UUIDs, skin URLs, texture hashes and base64 textures,
 * all mapped onto {@link PlayerProfile}.
 *
 * <p>An incomplete profile renders a default head, so names and UUIDs of players who are not
 * online are resolved in the background and cached for later calls.
 *
 * @see Names
 */
public final class Heads {

    /**
     * This caps each cache separately. Once a key is evicted, it can be looked up and requested
     * again.
     */
    static final int MAX_PROFILES = 500;

    private static final String TEXTURE_URL = "https://textures.minecraft.net/texture/";

    // Extracts the skin URL from a decoded base64 texture profile.
    private static final Pattern URL_IN_JSON = Pattern.compile("\"url\"\\s*:\\s*\"(https?://[^\"]+)\"");

    // A username, optionally preceded by a single '.' or '*' prefix character.
    private static final Pattern USERNAME = Pattern.compile("^[.*]?[A-Za-z0-9_]{1,16}$");

    /**
     * Accepts 32 to 64 hex digits. profile() reads exactly 32 as an undashed UUID and anything
     * longer as a texture hash.
     */
    private static final Pattern HEX = Pattern.compile("^[0-9a-fA-F]{32,64}$");

    private static final Pattern UUID_PATTERN = Pattern.compile(
            "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");

    /**
     * Keys are the skin URL for textures, "name:" plus the lowercased name for usernames, and the
     * UUID string for ids. The three kinds therefore share one cache without overlapping.
     */
    private static final Cache<String, PlayerProfile> RESOLVED = CacheBuilder.newBuilder()
            .maximumSize(MAX_PROFILES).build();

    /**
     * Marks keys whose background lookup has started. A marked key is never requested again until
     * evicted, even if its lookup failed or came back incomplete.
     */
    private static final Cache<String, Boolean> REQUESTED = CacheBuilder.newBuilder()
            .maximumSize(MAX_PROFILES).build();

    private Heads() {
        // Provides static utility methods for building player head items
    }

    /**
     * A player-head item with no owner set.
     *
     * @return a player head
     */
    public static ItemStack item() {
        return new ItemStack(Material.PLAYER_HEAD);
    }

    /**
     * A player-head item belonging to the given player.
     *
     * @param player the player whose skin the head shows
     * @return a player head
     */
    public static ItemStack of(OfflinePlayer player) {
        ItemStack item = item();
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof SkullMeta skull) {
            // A head whose meta is not a SkullMeta is returned without an owner.
            apply(skull, player);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A player-head item belonging to the player with the given name, resolved in the background
     * when they are not online.
     *
     * @param name the username
     * @return a player head
     */
    public static ItemStack ofName(String name) {
        return with(name == null ? null : named(name));
    }

    /**
     * A player-head item belonging to the player with the given id, resolved in the background when
     * they are not online.
     *
     * @param id the player's UUID
     * @return a player head
     */
    public static ItemStack ofUuid(UUID id) {
        return with(id == null ? null : byUuid(id));
    }

    /**
     * A player-head item showing the given texture, from a base64 texture value, a texture hash or a
     * skin URL.
     *
     * @param texture the texture value, with or without the {@code http(s)://} prefix
     * @return a player head
     */
    public static ItemStack ofTexture(String texture) {
        return with(textured(texture));
    }

    /**
     * A player-head item from whatever kind of {@code identifier} was provided, detected by shape —
     * a skin URL, a texture hash, a UUID, a username, or a base64 texture.
     *
     * @param identifier a texture, skin URL, username, or UUID
     * @return a player head
     */
    public static ItemStack detect(String identifier) {
        return with(profile(identifier));
    }

    /**
     * Sets the owner of {@code item}'s player-head {@linkplain SkullMeta meta} from an
     * {@code identifier} of any {@linkplain #detect detected} kind.
     *
     * <p>No-ops (returning {@code false}) when the item carries no {@link SkullMeta} or the
     * identifier cannot be resolved.
     *
     * @param item       the player-head item to rewrite
     * @param identifier a texture, skin URL, username, or UUID
     * @return whether a profile was applied
     */
    public static boolean apply(ItemStack item, String identifier) {
        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof SkullMeta skull)) return false;
        PlayerProfile profile = profile(identifier);
        if (profile == null) return false;
        skull.setOwnerProfile(profile);
        // skull is the same object as meta, so this writes back the updated owner.
        item.setItemMeta(skull);
        return true;
    }

    /**
     * Sets {@code player} as the owner of {@code skull}.
     *
     * <p>An online player's own profile is applied at once, as is a cached profile. Otherwise the
     * player is set as owner and the full profile is looked up in the background for next time.
     *
     * @param skull  the skull meta to rewrite
     * @param player the player whose skin the head should show
     */
    public static void apply(SkullMeta skull, OfflinePlayer player) {
        if (player instanceof Player online) {
            skull.setOwnerProfile(online.getPlayerProfile());
            return;
        }

        // A UUID entry exists only after an online hit or a complete background lookup.
        PlayerProfile cached = RESOLVED.getIfPresent(player.getUniqueId().toString());
        if (cached != null) {
            skull.setOwnerProfile(cached);
            return;
        }

        // Show the player for now and fetch the full profile in the background for later calls.
        skull.setOwningPlayer(player);
        // The return value is ignored; this call only starts the lookup, or skips it when one was
        // already requested.
        byUuid(player.getUniqueId());
    }

    /**
     * A profile from whatever kind of identifier was provided, detected by shape, and deferred to a
     * background lookup when its player is not online.
     *
     * @param identifier a texture, skin URL, username, or UUID
     * @return the profile, or {@code null} when the identifier is blank or cannot become one
     */
    public static PlayerProfile profile(String identifier) {
        if (identifier == null) return null;
        String value = identifier.trim();
        if (value.isEmpty()) return null;

        // A skin URL is a texture outright, never a name.
        if (value.startsWith("http://") || value.startsWith("https://")) return textured(value);

        // Dashed UUIDs are tested before the hex and username checks.
        if (UUID_PATTERN.matcher(value).matches()) return byUuid(UUID.fromString(value));

        // A 32-character hex string is an undashed UUID; longer ones are texture hashes.
        if (HEX.matcher(value).matches()) {
            if (value.length() == 32) {
                // This inserts dashes at 8-4-4-4-12. Example: "0123456789abcdef0123456789abcdef"
                // becomes "01234567-89ab-cdef-0123-456789abcdef".
                return byUuid(UUID.fromString(value.replaceFirst(
                        "(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)",
                        "$1-$2-$3-$4-$5")));
            }
            return textured(value);
        }

        // Hex strings of 32 or more characters never get here, but shorter all-hex or all-digit
        // values of up to 16 characters are treated as usernames.
        if (USERNAME.matcher(value).matches()) return named(value);

        // Whatever is left is tried as base64, and textured returns null when no skin URL can be
        // read from it.
        return textured(value);
    }

    /**
     * The skin URL {@code item} shows, when it is a player head.
     *
     * @param item the item to inspect
     * @return the skin URL, or {@code null} when there is none
     */
    public static String texture(ItemStack item) {
        if (item == null || !(item.getItemMeta() instanceof SkullMeta skull)) return null;
        PlayerProfile profile = skull.getOwnerProfile();
        if (profile == null) return null;
        URL skin = profile.getTextures().getSkin();
        return skin == null ? null : skin.toString();
    }

    /**
     * The skin URL a texture value points at.
     *
     * <p>A URL passes straight through, and a bare texture hash builds the Mojang URL it implies.
     * Anything else is decoded as a base64 texture profile.
     *
     * @param texture the texture value, with or without the {@code http(s)://} prefix
     * @return the skin URL, or {@code null} when the value is not a texture
     */
    public static String skinUrl(String texture) {
        if (texture == null) return null;
        String value = texture.trim();

        if (value.startsWith("http://") || value.startsWith("https://")) return value;
        // Unlike profile(), this treats a 32-character hex value as a texture hash too. profile()
        // diverts that case to a UUID before calling here.
        if (HEX.matcher(value).matches()) return TEXTURE_URL + value;

        try {
            // The basic decoder is used, so URL-safe or line-wrapped base64 throws and yields
            // null.
            String json = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            Matcher match = URL_IN_JSON.matcher(json);
            // Only the first "url" entry in the decoded JSON is used.
            return match.find() ? match.group(1) : null;
        } catch (IllegalArgumentException ignored) {
            // Not valid base64.
            return null;
        }
    }

    static long resolvedSize() {
        return RESOLVED.size();
    }

    static long requestedSize() {
        return REQUESTED.size();
    }

    private static ItemStack with(PlayerProfile profile) {
        ItemStack item = item();
        // An unresolvable identifier still gives a plain head rather than null.
        if (profile == null) return item;
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof SkullMeta skull) {
            skull.setOwnerProfile(profile);
            item.setItemMeta(meta);
        }
        return item;
    }

    // Never blocks: a texture needs no lookup.
    private static PlayerProfile textured(String texture) {
        String url = skinUrl(texture);
        if (url == null) return null;

        PlayerProfile cached = RESOLVED.getIfPresent(url);
        if (cached != null) return cached;

        try {
            // Name-based, so the same skin always gets the same id.
            PlayerProfile profile = Bukkit.createPlayerProfile(
                    UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)), null);
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(url));
            profile.setTextures(textures);
            // Cached by URL, so later calls with the same skin return this same profile instance.
            RESOLVED.put(url, profile);
            return profile;
        } catch (MalformedURLException e) {
            // A malformed URL is logged and yields null instead of throwing to the caller.
            Names.logger().warning("[Phoenix] Invalid head texture \"" + texture + "\": " + e.getMessage());
            return null;
        }
    }

    private static PlayerProfile named(String name) {
        // Locale.ROOT lowercasing makes "Steve" and "steve" share one key, independent of the
        // server's default locale.
        String key = "name:" + name.toLowerCase(Locale.ROOT);
        PlayerProfile cached = RESOLVED.getIfPresent(key);
        if (cached != null) return cached;

        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            PlayerProfile profile = online.getPlayerProfile();
            RESOLVED.put(key, profile);
            return profile;
        }

        // This incomplete profile is what callers get now. The completed one only reaches later
        // calls through RESOLVED.
        PlayerProfile profile = Bukkit.createPlayerProfile(name);
        return request(key, profile);
    }

    private static PlayerProfile byUuid(UUID id) {
        String key = id.toString();
        PlayerProfile cached = RESOLVED.getIfPresent(key);
        if (cached != null) return cached;

        Player online = Bukkit.getPlayer(id);
        if (online != null) {
            PlayerProfile profile = online.getPlayerProfile();
            RESOLVED.put(key, profile);
            return profile;
        }

        PlayerProfile profile = Bukkit.createPlayerProfile(id);
        return request(key, profile);
    }

    // Starts one background lookup per key and caches the profile once it is complete.
    private static PlayerProfile request(String key, PlayerProfile profile) {
        // A repeat call for a marked key returns its own fresh, incomplete profile without
        // starting another lookup.
        if (REQUESTED.getIfPresent(key) != null) return profile;
        REQUESTED.put(key, Boolean.TRUE);

        // The callback writes only to the Guava cache, which is safe to use from the completing
        // thread.
        profile.update().whenComplete((resolved, error) -> {
            if (error != null) {
                Names.logger().log(Level.WARNING,
                        "[Phoenix] Could not look up head profile " + key, error);
                return;
            }
            // Incomplete results are not cached, and the REQUESTED mark prevents a retry, so such
            // keys keep rendering the placeholder until evicted.
            if (resolved != null && resolved.isComplete()) {
                RESOLVED.put(key, resolved);
            }
        });

        return profile;
    }
}
