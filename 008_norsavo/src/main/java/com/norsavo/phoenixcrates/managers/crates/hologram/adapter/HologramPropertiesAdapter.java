/*
 * Converts a hologram's YAML section into HologramProperties and back into an ordered map. Reading
 * takes the offset, then the lines from a "lines" list or, failing that, from a packed "data"
 * string. Each optional styling key is then copied only when it is set, so unset keys keep
 * whatever HologramProperties starts with. Writing emits every key in a fixed order, with an empty
 * list when no lines are stored, so a saved hologram always uses the "lines" form rather than
 * "data".
 */
package com.norsavo.phoenixcrates.managers.crates.hologram.adapter;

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
import org.jetbrains.annotations.Nullable;

public class HologramPropertiesAdapter extends ConfigAdapter<HologramProperties, Map<String, Object>> {

    @Override
    public HologramProperties deserialize(ConfigurationReader reader, Type rawType, Object obj) throws WarningException {
        // Anything other than a YAML section is rejected with a WarningException that names the
        // type that was found.
        if (!(obj instanceof ConfigurationSection))
            throw new WarningException("Expected \"Yaml Section\", found \"" + obj.getClass().getSimpleName() + "\"");
        ConfigurationSection section = (ConfigurationSection) obj;
        // A missing or non-numeric offset falls back to 0; for example, "offset: abc" gives 0.0.
        double offset = mapDouble(section.get("offset"));
        HologramProperties properties = new HologramProperties();
        properties.set("offset", offset);
        List<String> lines = mapList(section.get("lines"));
        // The packed "data" string is consulted only when "lines" is absent or is not a list; if
        // both fail, no lines are set at all.
        if (lines == null)
            lines = mapPackedLines(section.get("data"));
        if (lines != null)
            properties.set("lines", lines);
        if (section.isSet("line-gap"))
            properties.setLineGap(section.getDouble("line-gap"));
        if (section.isSet("billboard"))
            properties.set("billboard", section.getString("billboard"));
        if (section.isSet("text-opacity"))
            properties.setTextOpacity(section.getInt("text-opacity"));
        if (section.isSet("see-through"))
            properties.setSeeThrough(section.getBoolean("see-through"));
        if (section.isSet("shadow"))
            properties.setShadow(section.getBoolean("shadow"));
        if (section.isSet("background-color"))
            properties.setRawBackgroundColor(section.getString("background-color"));
        if (section.isSet("scale"))
            properties.setScale(section.getDouble("scale"));
        return properties;
    }

    private double mapDouble(Object object) {
        return object instanceof Number ? ((Number) object).doubleValue() : 0D;
    }

    @Nullable
    private List<String> mapList(Object object) {
        // The cast does not check the element types, so a list of numbers would pass through here
        // unchanged.
        return object instanceof List ? (List<String>) object : null;
    }

    /**
     * Recovers lines from a packed "{[line1;line2;...]}" string, or returns
     * {@code null} when the value is not in that form.
     */
    @Nullable
    private List<String> mapPackedLines(Object object) {
        if (!(object instanceof String))
            return null;
        String value = (String) object;
        int open = value.indexOf("{[");
        int close = value.lastIndexOf("]}");
        // Both markers must be present, with "]}" starting at or after the end of "{[". For
        // "{[a;b]}", open is 0 and close is 5, so substring(2, 5) gives "a;b".
        if (open == -1 || close < open + 2)
            return null;
        // A limit of -1 keeps trailing empty entries, so "a;;" yields the three lines "a", "", "",
        // and "{[]}" yields one empty line.
        return new ArrayList<>(Arrays.asList(value.substring(open + 2, close).split(";", -1)));
    }

    @Override
    public Map<String, Object> serialize(ConfigurationWriter writer, HologramProperties obj) throws ErrorException {
        // A LinkedHashMap keeps the keys in insertion order, so the written section lists them in
        // the order below.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("offset", obj.getOffset());
        List<String> lines = obj.get("lines") == null ? new ArrayList<>() : (List<String>) obj.get("lines");
        map.put("lines", lines);
        map.put("line-gap", obj.getLineGap());
        // The billboard is written as the enum constant's name, which deserialize reads back as a
        // plain string.
        map.put("billboard", obj.getBillboard().name());
        map.put("text-opacity", obj.getTextOpacity());
        map.put("see-through", obj.isSeeThrough());
        map.put("shadow", obj.isShadow());
        map.put("background-color", obj.getRawBackgroundColor());
        map.put("scale", obj.getScale());
        return map;
    }

}
