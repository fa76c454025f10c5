/*
 * Turns the JSON text stored in ExcellentCrates' SQL columns into plan objects. Every entry point
 * parses through object, which maps blank, "null", non-object or malformed text to null. Numbers
 * are read through intValue and longValue, which give 0 for a missing, non-primitive or
 * non-numeric value. Crate, reward and key ids are lower-cased, so ids that differ only in case
 * land on the same entry. parseHolder decides whether a stored holder is a player UUID.
 */
package com.norsavo.phoenixcrates.thirdparty.importer.excellentcrates;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedPlayer;
import com.norsavo.phoenixcrates.thirdparty.importer.plan.PlannedRewardProgress;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Parses the JSON data columns of ExcellentCrates' SQL tables into the migration plan.
 */
public final class EcUserDataParser {

    private EcUserDataParser() {
    }

    /**
     * Builds a player from the users table's JSON columns.
     * {@code crateData} maps crate identifier to {@code {winDataMap: {reward: {expireDate, amount}},
     * milestones, openings, openCooldown}}.
     */
    public static PlannedPlayer parseUser(UUID uniqueId, String name,
                                          String keysJson, String keysOnHoldJson, String crateDataJson) {
        // Keys and keys on hold are filled even when crateData is absent or unreadable. The early
        // return only skips the per-crate data.
        PlannedPlayer player = new PlannedPlayer(uniqueId, name);
        readAmounts(keysJson, player.getVirtualKeys());
        readAmounts(keysOnHoldJson, player.getPendingKeys());

        JsonObject crateData = object(crateDataJson);
        if (crateData == null) {
            return player;
        }
        for (Map.Entry<String, JsonElement> entry : crateData.entrySet()) {
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            String crateId = entry.getKey().toLowerCase(Locale.ROOT);
            JsonObject data = entry.getValue().getAsJsonObject();
            int openings = intValue(data, "openings");
            long cooldown = longValue(data, "openCooldown");
            int milestones = intValue(data, "milestones");

            // Openings and milestones are kept only when positive, while any non-zero cooldown is
            // kept, negative values included.
            if (openings > 0) player.getOpenings().put(crateId, openings);
            if (cooldown != 0) player.getCrateCooldownUntil().put(crateId, cooldown);
            if (milestones > 0) player.getMilestones().put(crateId, milestones);

            if (data.has("winDataMap") && data.get("winDataMap").isJsonObject()) {
                for (Map.Entry<String, JsonElement> win : data.getAsJsonObject("winDataMap").entrySet()) {
                    if (!win.getValue().isJsonObject()) {
                        continue;
                    }
                    JsonObject winData = win.getValue().getAsJsonObject();
                    int amount = intValue(winData, "amount");
                    // Only wins with a positive amount become progress; expireDate is 0 when
                    // missing.
                    if (amount > 0) {
                        player.getRewardProgress().add(new PlannedRewardProgress(
                                crateId, win.getKey().toLowerCase(Locale.ROOT),
                                amount, longValue(winData, "expireDate")));
                    }
                }
            }
        }
        return player;
    }

    /**
     * Surrounding whitespace is ignored. Null, or any text UUID.fromString rejects, gives null,
     * which callers take as a non-player holder.
     */
    public static UUID parseHolder(String holder) {
        if (holder == null) {
            return null;
        }
        try {
            return UUID.fromString(holder.trim());
        } catch (IllegalArgumentException e) {
            return null; // not a player UUID
        }
    }

    /** Legacy reward data: a JSON blob with amount and expireDate. */
    public static PlannedRewardProgress parseLegacyLimit(String crateId, String rewardId, String json) {
        JsonObject object = object(json);
        // A missing, zero or negative amount, or text that is not a JSON object, gives null so the
        // caller skips the row.
        if (object == null || intValue(object, "amount") <= 0) {
            return null;
        }
        return new PlannedRewardProgress(crateId.toLowerCase(Locale.ROOT), rewardId.toLowerCase(Locale.ROOT),
                intValue(object, "amount"), longValue(object, "expireDate"));
    }

    /**
     * Adds each positive numeric entry to the target under its lower-cased key, summing collisions
     * with existing values, so {"Vote":2,"vote":3} adds vote=5. Non-primitive values and text that
     * is not a number are skipped.
     */
    private static void readAmounts(String json, Map<String, Integer> target) {
        JsonObject object = object(json);
        if (object == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (!entry.getValue().isJsonPrimitive()) {
                continue;
            }
            int amount;
            try {
                amount = entry.getValue().getAsInt();
            } catch (NumberFormatException e) {
                continue;
            }
            if (amount > 0) {
                target.merge(entry.getKey().toLowerCase(Locale.ROOT), amount, Integer::sum);
            }
        }
    }

    private static JsonObject object(String json) {
        if (json == null || json.trim().isEmpty() || json.trim().equalsIgnoreCase("null")) {
            return null;
        }
        try {
            // Gson reports syntax errors as runtime exceptions, so catching RuntimeException turns
            // malformed text into null.
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intValue(JsonObject object, String key) {
        try {
            // Numeric text such as "5" is accepted by getAsInt. Other text throws
            // NumberFormatException and gives 0.
            return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long longValue(JsonObject object, String key) {
        try {
            return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsLong() : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
