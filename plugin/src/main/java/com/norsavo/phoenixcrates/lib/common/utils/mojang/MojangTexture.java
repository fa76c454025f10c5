/*
 * Looks up a player's skin texture value by username in two HTTP steps: the name gives a profile
 * id, and the id gives a session profile. The "textures" entry is then picked out of that
 * profile's "properties" array. The private get helper makes both requests and returns a parsed
 * JSON object only for status 200. A fetched value can later be decoded by extractTextureUrl to
 * read the skin address.
 */
package com.norsavo.phoenixcrates.lib.common.utils.mojang;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * A player's skin texture as Mojang serves it: the Base64 "textures" property of their profile.
 */
public class MojangTexture {

    /**
     * The username is appended URL-encoded to this base.
     */
    private static final String PROFILES = "https://api.mojang.com/users/profiles/minecraft/";
    /**
     * The profile id is appended exactly as the first response returned it.
     */
    private static final String SESSIONS = "https://sessionserver.mojang.com/session/minecraft/profile/";

    private final String value;

    public MojangTexture(String value) {
        this.value = value;
    }

    /**
     * Looks the name up off the server thread; empty when the player or their skin is unknown, or
     * Mojang can't be reached.
     */
    public static CompletableFuture<Optional<MojangTexture>> fetchTextureFromUsername(String username) {
        // With no executor given, supplyAsync runs the lookup on the common fork-join pool. Every
        // failure is caught inside, so the future completes with a value rather than
        // exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            try {
                JsonObject profile = get(PROFILES + URLEncoder.encode(username, StandardCharsets.UTF_8));
                // A non-200 reply, such as for an unknown name, makes get return null.
                if (profile == null || !profile.has("id")) return Optional.empty();
                JsonObject session = get(SESSIONS + profile.get("id").getAsString());
                if (session == null || !session.has("properties")) return Optional.empty();
                // The first property named "textures" wins. A property lacking "name" or "value"
                // throws, and the catch below turns that into empty.
                for (JsonElement property : session.getAsJsonArray("properties")) {
                    JsonObject object = property.getAsJsonObject();
                    if ("textures".equals(object.get("name").getAsString())) {
                        return Optional.of(new MojangTexture(object.get("value").getAsString()));
                    }
                }
                return Optional.empty();
            } catch (IOException | RuntimeException e) {
                return Optional.empty();
            }
        });
    }

    /**
     * Any I/O error propagates to the caller's catch instead of becoming null.
     */
    private static JsonObject get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Both timeouts are five seconds, so a silent server cannot hold a pool thread
        // indefinitely.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != 200) return null;
            try (InputStream input = connection.getInputStream()) {
                // A body that parses to something other than a JSON object throws here rather than
                // returning null.
                return JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } finally {
            // Runs on every path, including the null return and thrown exceptions.
            connection.disconnect();
        }
    }

    /**
     * The Base64 textures value.
     */
    public String getValue() {
        return value;
    }

    /**
     * The skin URL inside the textures value, or null when it has none.
     */
    public String extractTextureUrl() {
        // This is java.util.Base64. An invalid value throws IllegalArgumentException, and nothing
        // here catches it.
        JsonObject textures = JsonParser.parseString(new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("textures");
        // A missing "textures" object or "SKIN" entry gives null, but a SKIN without "url" throws.
        if (textures == null || !textures.has("SKIN")) return null;
        return textures.getAsJsonObject("SKIN").get("url").getAsString();
    }
}
