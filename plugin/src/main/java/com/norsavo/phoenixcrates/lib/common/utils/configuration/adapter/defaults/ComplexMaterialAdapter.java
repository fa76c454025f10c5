/*
 * Converts ComplexMaterial to and from config text: the name before the first semicolon is looked
 * up with ComplexMaterial.match, and any text after it is kept as a texture on a new
 * ComplexMaterial.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.objects.ComplexMaterial;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.lang.reflect.Type;

/**
 * A material with an optional skull texture, written "MATERIAL" or "MATERIAL;texture" (the texture
 * a Base64 value, a player name or a texture URL), or another plugin's material "namespace:id".
 */
public class ComplexMaterialAdapter extends ConfigAdapter<ComplexMaterial, String> {

    @Override
    public ComplexMaterial deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        if (!(object instanceof String)) throw new WarningException("Expected \"String\", founded \"" + object.getClass().getSimpleName() + "\"");
        String value = ((String) object).trim();
        // Only the first semicolon splits, so everything after it, further semicolons included,
        // becomes the texture.
        int separator = value.indexOf(';');
        String name = separator < 0 ? value : value.substring(0, separator).trim();
        String texture = separator < 0 ? null : value.substring(separator + 1).trim();
        ComplexMaterial material = ComplexMaterial.match(name);
        if (material == null) throw new WarningException("Unknown material \"" + name + "\"");
        // The texture is ignored when isServerMaterial() is true, and a missing or empty texture
        // returns the matched object as is; e.g. "PLAYER_HEAD;" yields the plain match.
        if (material.isServerMaterial() || texture == null || texture.isEmpty()) return material;
        return new ComplexMaterial(material.getMaterial(), texture);
    }

    @Override
    public String serialize(ConfigurationWriter writer, ComplexMaterial object) {
        if (object.isServerMaterial()) return object.getHookMaterial();
        // A null material is written as STONE, so the output is still a name the reader can match.
        String material = object.getMaterial() == null ? XMaterial.STONE.name() : object.getMaterial().name();
        // The texture is appended only when isTextureValid() holds, so a texture failing that
        // check is not written.
        return object.isTextureValid() ? material + ";" + object.getTexture() : material;
    }
}
