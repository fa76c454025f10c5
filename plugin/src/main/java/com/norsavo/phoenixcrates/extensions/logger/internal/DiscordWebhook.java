/*
 * Built step by step: set the optional fields, add embeds in order, then call execute(). execute()
 * builds the body with toJson() at that moment, so changes made in between are included in the
 * next send. Nothing goes out before execute(), and the same object can be sent again.
 */
package com.norsavo.phoenixcrates.extensions.logger.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One message to a Discord webhook: an optional username and avatar, and embeds. execute() posts
 * it as JSON to the webhook URL; a non-2xx answer fails with an IOException.
 */
public class DiscordWebhook {

    private final String url;
    @Setter
    private String username;
    @Setter
    private String avatarUrl;
    private final List<EmbedObject> embeds = new ArrayList<>();

    public DiscordWebhook(String url) {
        this.url = url;
    }

    public void addEmbed(EmbedObject embed) {
        this.embeds.add(embed);
    }

    /**
     * The JSON body execute() sends.
     */
    public String toJson() {
        JsonObject json = new JsonObject();
        // A null or empty name or avatar is left out of the JSON altogether.
        if (username != null && !username.isEmpty())
            json.addProperty("username", username);
        if (avatarUrl != null && !avatarUrl.isEmpty())
            json.addProperty("avatar_url", avatarUrl);

        JsonArray array = new JsonArray();
        for (EmbedObject embed : embeds) {
            JsonObject object = new JsonObject();
            // A null title or description is omitted. The colour mask drops the alpha byte, so
            // opaque red, whose getRGB() is 0xFFFF0000, is sent as 16711680.
            if (embed.getTitle() != null)
                object.addProperty("title", embed.getTitle());
            if (embed.getDescription() != null)
                object.addProperty("description", embed.getDescription());
            // Discord takes the colour as one RGB integer.
            if (embed.getColor() != null)
                object.addProperty("color", embed.getColor().getRGB() & 0xFFFFFF);
            array.add(object);
        }
        // The embeds key is written even when no embed was added, as an empty array.
        json.add("embeds", array);
        return json.toString();
    }

    public void execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Ten seconds each for connecting and for reading, so a stalled server ends in an
            // exception instead of blocking the caller indefinitely.
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "Java-DiscordWebhook");

            byte[] body = toJson().getBytes(StandardCharsets.UTF_8);
            // The stream is closed before the response code is read, which completes the request
            // body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
                throw new IOException("Discord webhook answered HTTP " + code);
        } finally {
            // Also runs when the status check throws, so the connection is released either way.
            connection.disconnect();
        }
    }

    @Getter
    @Setter
    public static class EmbedObject {
        private String title;
        private String description;
        private Color color;
    }
}
