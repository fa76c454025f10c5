package com.norsavo.phoenixcrates.lib.common.utils.api;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The vendor API calls of the server link: a pairing code for this server, whether an account has
 * claimed it, and the server statistics.
 */
public class ServerLinkClient {

    private final String baseUrl;

    public ServerLinkClient(String productId, String serverId) {
        this.baseUrl = ApiHttp.API_URL + "/products/" + productId + "/servers/" + serverId;
    }

    /**
     * A fresh code that an account enters on the link page (or the page opened from the link URL).
     */
    public CompletableFuture<LinkCode> requestCode(String motd) {
        JsonObject body = new JsonObject();
        body.addProperty("motd", motd);
        return ApiHttp.post(baseUrl + "/link-code", body).thenApply(answer -> {
            JsonObject code = answer.getAsJsonObject();
            return new LinkCode(ApiHttp.text(code, "code"), ApiHttp.text(code, "link_url"), ApiHttp.text(code, "expires_at"));
        });
    }

    public CompletableFuture<Boolean> fetchLinked() {
        return ApiHttp.get(baseUrl + "/link").thenApply(answer ->
                answer.isJsonObject() && answer.getAsJsonObject().has("linked") && answer.getAsJsonObject().get("linked").getAsBoolean());
    }

    public CompletableFuture<Void> sendStatistics(JsonObject statistics) {
        return ApiHttp.post(baseUrl + "/statistics", statistics).thenApply(answer -> null);
    }

    @Getter
    @AllArgsConstructor
    public static class LinkCode {
        private final String code;
        private final String linkUrl;
        /** ISO-8601 with offset, or null. */
        private final String expiresAt;
    }
}
