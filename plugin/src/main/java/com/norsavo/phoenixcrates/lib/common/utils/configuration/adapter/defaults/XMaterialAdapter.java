/*
 * Maps XMaterial constants to and from names, using XMaterial.matchXMaterial for the lookup and
 * the enum name for writing.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.xseries.XMaterial;

import java.lang.reflect.Type;

/**
 * A material written by its name ("DIAMOND_SWORD"); legacy names are matched too.
 */
public class XMaterialAdapter extends ConfigAdapter<XMaterial, String> {

    @Override
    public XMaterial deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        // Non-string yaml values, such as a number, are rejected with their runtime class name
        // instead of being converted.
        if (!(object instanceof String)) throw new WarningException("Expected \"String\", founded \"" + object.getClass().getSimpleName() + "\"");
        // The trimmed text goes to matchXMaterial; an empty Optional becomes a WarningException
        // quoting the original value.
        return XMaterial.matchXMaterial(((String) object).trim()).orElseThrow(() -> new WarningException("Unknown material \"" + object + "\""));
    }

    @Override
    public String serialize(ConfigurationWriter writer, XMaterial object) {
        // The constant's name is written, so a name matchXMaterial accepted in another form is
        // written back as that constant's name.
        return object.name();
    }
}
