/*
 * Converts HologramProperties to and from a YAML configuration section. Reading starts from a
 * fresh HologramProperties, replaces its offset unconditionally and its default lines only when
 * the section supplies some, then overwrites each style key that the section sets. Writing emits
 * offset, lines and every style value as the getters resolve it, and adds engine, linked-hologram
 * and hidden only when they differ from what an absent key reads back as.
 */
package com.norsavo.phoenixcrates.managers.crates.hologram.adapter;

import com.norsavo.phoenixcrates.api.crate.hologram.HologramEngine;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.managers.crates.hologram.HologramProperties;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HologramPropertiesAdapter extends ConfigAdapter<HologramProperties, Map<String, Object>> {

    @Override
    public HologramProperties deserialize(@NotNull ConfigurationReader reader, @NotNull Type rawType, @NotNull Object object) throws WarningException {
        // Anything other than a section is reported as a warning, not an error.
        if(!(object instanceof ConfigurationSection)) throw new WarningException("Expected \"Yaml Section\", found \"" + object.getClass().getSimpleName() + "\"");

        ConfigurationSection section = (ConfigurationSection) object;
        // A missing or non-numeric offset becomes 0, replacing the constructor's 1.
        double offset = mapDouble(section.get("offset"));

        HologramProperties properties = new HologramProperties();
        properties.set("offset", offset);

        // A "lines" list takes priority; the packed "data" string is read only when no list is
        // present, and if neither yields lines the constructor's four default lines remain.
        List<String> lines = mapList(section.get("lines"));
        if(lines == null) {
            lines = mapPackedLines(section.get("data"));
        }
        if(lines != null) {
            properties.set("lines", lines);
        }

        // isSet checks for a value set in this section itself, so each absent key keeps the
        // constructor's value or the getter's default; setters normalize as they store, clamping
        // opacity and turning a null colour into the default.
        if(section.isSet(HologramProperties.LINE_GAP)) {
            properties.setLineGap(section.getDouble(HologramProperties.LINE_GAP));
        }
        if(section.isSet(HologramProperties.BILLBOARD)) {
            // Stored as the raw string; getBillboard parses it on each read, so an unknown name
            // reads as CENTER without failing here.
            properties.set(HologramProperties.BILLBOARD, section.getString(HologramProperties.BILLBOARD));
        }
        if(section.isSet(HologramProperties.TEXT_OPACITY)) {
            properties.setTextOpacity(section.getInt(HologramProperties.TEXT_OPACITY));
        }
        if(section.isSet(HologramProperties.SEE_THROUGH)) {
            properties.setSeeThrough(section.getBoolean(HologramProperties.SEE_THROUGH));
        }
        if(section.isSet(HologramProperties.SHADOW)) {
            properties.setShadow(section.getBoolean(HologramProperties.SHADOW));
        }
        if(section.isSet(HologramProperties.BACKGROUND_COLOR)) {
            properties.setRawBackgroundColor(section.getString(HologramProperties.BACKGROUND_COLOR));
        }
        if(section.isSet(HologramProperties.SCALE)) {
            properties.setScale(section.getDouble(HologramProperties.SCALE));
        }
        if(section.isSet(HologramProperties.HIDDEN)) {
            properties.setHidden(section.getBoolean(HologramProperties.HIDDEN));
        }
        if(section.isSet(HologramProperties.ENGINE)) {
            // Also kept as a raw string for getEngine to parse, bypassing setEngine.
            properties.set(HologramProperties.ENGINE, section.getString(HologramProperties.ENGINE));
        }
        if(section.isSet(HologramProperties.LINKED_HOLOGRAM)) {
            properties.setLinkedHologram(section.getString(HologramProperties.LINKED_HOLOGRAM));
        }

        return properties;
    }

    @Override
    public Map<String, Object> serialize(@NotNull ConfigurationWriter writer, @NotNull HologramProperties properties) throws ErrorException {
        Map<String, Object> values = new LinkedHashMap<>();

        // getOffset stores 1.0 in the properties when offset is missing, so serializing can add
        // that key to the source object.
        values.put("offset", properties.getOffset());
        // A missing lines entry is written as an empty list; a non-list value makes get throw
        // ClassCastException.
        List<String> lines = properties.get("lines") == null ? new ArrayList<>() : properties.get("lines", List.class);
        values.put("lines", lines);

        // Style keys are written as the getters resolve them, so an unrecognised billboard string
        // is saved as CENTER and opacity is saved clamped.
        values.put(HologramProperties.LINE_GAP, properties.getLineGap());
        values.put(HologramProperties.BILLBOARD, properties.getBillboard().name());
        values.put(HologramProperties.TEXT_OPACITY, properties.getTextOpacity());
        values.put(HologramProperties.SEE_THROUGH, properties.isSeeThrough());
        values.put(HologramProperties.SHADOW, properties.isShadow());
        values.put(HologramProperties.BACKGROUND_COLOR, properties.getRawBackgroundColor());
        values.put(HologramProperties.SCALE, properties.getScale());

        // Engine, link and hidden are written only when they differ from what an absent key reads
        // back as (BUILTIN, no link, false), so deserializing the output yields the same values.
        if(properties.getEngine() != HologramEngine.BUILTIN) {
            values.put(HologramProperties.ENGINE, properties.getEngine().name());
        }
        if(properties.getLinkedHologram() != null) {
            values.put(HologramProperties.LINKED_HOLOGRAM, properties.getLinkedHologram());
        }
        if(properties.isHidden())
            values.put(HologramProperties.HIDDEN, true);

        return values;
    }

    /**
     * Non-numbers, including null, map to 0.
     */
    private double mapDouble(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    /**
     * Returns the list without checking element types; any non-list, including null, gives null so
     * the caller can try the packed form.
     */
    @Nullable
    private List<String> mapList(Object obj) {
        if(obj instanceof List) return (List<String>) obj;
        return null;
    }

    // Packed form: lines separated by ';' inside "{[" ... "]}"
    @Nullable
    private List<String> mapPackedLines(Object obj) {
        // Uses the first "{[" and the last "]}", and split with limit -1 keeps empty entries:
        // "x{[a;;b]}" gives a, empty, b, and "{[]}" gives one empty line; the result is a mutable
        // ArrayList.
        if(!(obj instanceof String)) return null;
        String s = (String) obj;
        int start = s.indexOf("{[");
        int end = s.lastIndexOf("]}");
        // Null when either marker is missing or "]}" starts before the text after "{[", as in
        // "]}{[".
        if(start == -1 ||end < start + 2) return null;
        return new ArrayList<>(Arrays.asList(s.substring(start + 2, end).split(";", -1)));
    }

}
