package com.norsavo.phoenixcrates.lib.common.utils.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

/**
 * One published build of a product, as the release list of the vendor API gives it: its tag, build
 * number, release date (ISO-8601 text) and changelog lines.
 */
@Getter
public class ReleasedVersion {

    private final String tag;
    private final String buildNumber;
    private final String releasedAt;
    private final List<String> changelog;

    public ReleasedVersion(String tag, String buildNumber, String releasedAt, List<String> changelog) {
        this.tag = tag;
        this.buildNumber = buildNumber;
        this.releasedAt = releasedAt;
        this.changelog = changelog == null ? Collections.emptyList() : changelog;
    }

    static ReleasedVersion of(JsonObject json) {
        List<String> changelog = new ArrayList<>();
        if (json.has("changelog") && json.get("changelog").isJsonArray()) {
            for (JsonElement line : json.getAsJsonArray("changelog")) {
                changelog.add(line.getAsString());
            }
        }
        return new ReleasedVersion(ApiHttp.text(json, "tag"), ApiHttp.text(json, "build"), ApiHttp.text(json, "released_at"), changelog);
    }

    public ProductVersion getVersion() {
        return tag == null ? null : new ProductVersion(tag);
    }

    /**
     * The release date, or null when it is missing or not ISO-8601.
     */
    public Instant getReleaseInstant() {
        if (releasedAt == null) return null;
        try {
            return OffsetDateTime.parse(releasedAt).toInstant();
        } catch (DateTimeParseException notOffset) {
            try {
                return Instant.parse(releasedAt);
            } catch (DateTimeParseException ex) {
                return null;
            }
        }
    }
}
