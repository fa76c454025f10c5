/*
 * get and post both build a request and pass it to send. send adds the shared timeout and the
 * User-Agent, sends the request on one shared HttpClient, and turns the response into either the
 * envelope's body or a failed future. text reads an optional string field for the callers that
 * turn bodies into objects.
 */
package com.norsavo.phoenixcrates.lib.common.utils.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * JSON over HTTP for the vendor-service clients of this package. Every call is asynchronous. The
 * answer has the vendor API's envelope: "status" is "ok" (the future gives "body") or "error" (the
 * future fails with {@link NorsaVoAPI.ApiResponseException} carrying "error_code").
 */
final class ApiHttp {

    /** The vendor API the update, server link and error clients talk to. */
    static final String API_URL = "https://api.addon-hub.example/v4";

    /**
     * Used twice: as the client's connect timeout and as the timeout of each whole request.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    private ApiHttp() {
    }

    static CompletableFuture<JsonElement> get(String url) {
        return send(HttpRequest.newBuilder(URI.create(url)).GET());
    }

    static CompletableFuture<JsonElement> post(String url, JsonObject body) {
        return send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
    }

    private static CompletableFuture<JsonElement> send(HttpRequest.Builder request) {
        return CLIENT.sendAsync(request.timeout(TIMEOUT).header("User-Agent", "PhoenixCrates").build(), HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    // Any status but 200, other 2xx codes included, fails the future with
                    // ApiConnectionException before the body is parsed.
                    if (response.statusCode() != 200) {
                        throw new CompletionException(new NorsaVoAPI.ApiConnectionException("HttpResponseCode: " + response.statusCode()));
                    }
                    JsonElement parsed = JsonParser.parseString(response.body());
                    if (!parsed.isJsonObject()) {
                        throw new CompletionException(new IOException("The answer is not a JSON object"));
                    }
                    JsonObject answer = parsed.getAsJsonObject();
                    String status = answer.has("status") ? answer.get("status").getAsString() : "";
                    if ("ok".equals(status)) {
                        // When status is "ok" but there is no body field, Gson's get returns null,
                        // so the future completes with null.
                        return answer.get("body");
                    }
                    // The code is -1 unless status is "error" and an error_code is present.
                    // {"status":"error","error_code":42,"body":"Not found"} fails with 42 and "Not
                    // found", while {"status":"busy"} fails with -1 and Unknown status code
                    // "busy".
                    int code = "error".equals(status) && answer.has("error_code") ? answer.get("error_code").getAsInt() : -1;
                    String message = answer.has("body") && answer.get("body").isJsonPrimitive() ? answer.get("body").getAsString() : "Unknown status code \"" + status + "\"";
                    throw new CompletionException(new NorsaVoAPI.ApiResponseException(code, message));
                });
    }

    static String text(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }
}
