/*
 * Maps XSound values to and from names, looking them up with XSound.of and writing the enum name.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.xseries.XSound;

import java.lang.reflect.Type;

/**
 * A sound written by its name ("ENTITY_PLAYER_LEVELUP").
 */
public class XSoundAdapter extends ConfigAdapter<XSound, String> {

    @Override
    public XSound deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        // Only strings are accepted; any other yaml type fails with its simple class name in the
        // message.
        if (!(object instanceof String)) throw new WarningException("Expected \"String\", founded \"" + object.getClass().getSimpleName() + "\"");
        // XSound.of returns an Optional; an empty result becomes a WarningException quoting the
        // untrimmed input.
        return XSound.of(((String) object).trim()).orElseThrow(() -> new WarningException("Unknown sound \"" + object + "\""));
    }

    @Override
    public String serialize(ConfigurationWriter writer, XSound object) {
        // Writes name(), which is the text a later read passes to XSound.of.
        return object.name();
    }
}
