/*
 * Converts hologram properties between a YAML configuration section and a HologramProperties
 * instance. deserialize starts from a fresh instance, so the default lines remain unless the
 * section supplies a list, then copies each styling key only when the section sets it, leaving the
 * rest to the getters' defaults. serialize writes every key through those getters, so defaults and
 * normalized values are saved explicitly.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.Nullable;

public class HologramPropertiesAdapter extends ConfigAdapter<HologramProperties, Map<String, Object>> {
    @Override
    public HologramProperties deserialize(ConfigurationReader reader, Type rawType, Object object) throws WarningException {
        // Anything other than a YAML section is reported as a warning instead of producing
        // properties.
        if(!(object instanceof ConfigurationSection section))
            throw new WarningException("Expected \"Yaml Section\", found \"" + object.getClass().getSimpleName() + "\"");

        // A missing or non-numeric offset becomes 0.0, not the 1.0 a fresh instance starts with.
        double offset = mapDouble(section.get("offset"));
        HologramProperties properties = new HologramProperties();
        properties.set("offset", offset);

        // Only a list replaces the default lines; its elements are not checked to be strings.
        List<String> lines = mapList(section.get("lines"));
        if(lines != null) properties.set("lines", lines);
        if(section.isSet(HologramProperties.LINE_GAP)) properties.setLineGap(section.getDouble(HologramProperties.LINE_GAP));
        // The billboard name is stored unvalidated; getBillboard turns an unknown name into the
        // default when read.
        if(section.isSet(HologramProperties.BILLBOARD)) properties.set(HologramProperties.BILLBOARD, section.getString(HologramProperties.BILLBOARD));
        // Goes through the setter so an out-of-range opacity such as 400 is stored as 255.
        if(section.isSet(HologramProperties.TEXT_OPACITY)) properties.setTextOpacity(section.getInt(HologramProperties.TEXT_OPACITY));
        if(section.isSet(HologramProperties.SEE_THROUGH)) properties.setSeeThrough(section.getBoolean(HologramProperties.SEE_THROUGH));
        if(section.isSet(HologramProperties.SHADOW)) properties.setShadow(section.getBoolean(HologramProperties.SHADOW));
        if(section.isSet(HologramProperties.BACKGROUND_COLOR)) properties.setRawBackgroundColor(section.getString(HologramProperties.BACKGROUND_COLOR));
        if(section.isSet(HologramProperties.SCALE)) properties.setScale(section.getDouble(HologramProperties.SCALE));

        return properties;
    }

    @Override
    public Map<String, Object> serialize(ConfigurationWriter writer, HologramProperties properties) throws ErrorException {
        Map<String, Object> values = new LinkedHashMap<>();
        // getOffset also stores 1.0 in the properties if offset was absent.
        values.put("offset", properties.getOffset());

        // Missing lines are written as an empty list; a stored value that is not a List fails this
        // cast.
        List<String> lines = properties.get("lines") == null ? new ArrayList<>() : (List<String>) properties.get("lines");
        values.put("lines", lines);
        values.put(HologramProperties.LINE_GAP, properties.getLineGap());
        // Saving the resolved billboard name means an unknown name loaded from config is written
        // back as the default.
        values.put(HologramProperties.BILLBOARD, properties.getBillboard().name());
        values.put(HologramProperties.TEXT_OPACITY, properties.getTextOpacity());
        values.put(HologramProperties.SEE_THROUGH, properties.isSeeThrough());
        values.put(HologramProperties.SHADOW, properties.isShadow());
        values.put(HologramProperties.BACKGROUND_COLOR, properties.getRawBackgroundColor());
        values.put(HologramProperties.SCALE, properties.getScale());

        return values;
    }

    private double mapDouble(Object o) {
        // Accepts any Number; strings and null give 0.0.
        return o instanceof Number n ? n.doubleValue() : 0.0d;
    }

    @Nullable
    private List<String> mapList(Object obj) {
        return obj instanceof List ? (List<String>) obj : null;
    }
}
