/*
 * Converts a crate's engine setting between a config string and an EngineData object. On load, the
 * engine name is the text before the first ';', with spaces turned into underscores and matched
 * case-insensitively. For the model engine, the rest of the string is read into a
 * VanillaModelEngineData through the reader's generic object unserialization. On save, the name is
 * written back, and for the model engine its serialized fields follow in braces after a ';'.
 */
package com.norsavo.phoenixcrates.configurations.adapters;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationTokenizer;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.managers.crates.engine.EngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;

import java.lang.reflect.Type;

public class EngineDataConfigAdapter extends ConfigAdapter<EngineData, String> {
    @Override
    public EngineData deserialize(ConfigurationReader reader, Type type, Object value) throws ErrorException, WarningException {
        // Any non-string value is reported as a warning that names the actual type found.
        if (!(value instanceof String))
            throw new WarningException("Expected \"String\", founded \"" + value.getClass().getSimpleName() + "\"");
        String data = value.toString();
        int endIndex = data.indexOf(';');
        // Only the part before ';' names the engine, e.g. "vanilla model;{...}" becomes
        // "vanilla_model", which the switch upper-cases to VANILLA_MODEL; surrounding spaces
        // become underscores too, not trimmed.
        String engineStr = (endIndex == -1 ? data : data.substring(0, endIndex)).replace(" ", "_");

        switch (engineStr.toUpperCase()) {
            // "VANILLA" is accepted as an alias for the block engine, and anything after a ';' is
            // ignored for it.
            case "VANILLA":
            case "VANILLA_BLOCK":
                return new VanillaBlockEngineData();
            case "VANILLA_MODEL":
                // The model engine needs its field data after the separator, so a bare
                // "VANILLA_MODEL" is rejected.
                if (endIndex == -1)
                    throw new WarningException("Expected separator \";\"");
                data = data.substring(endIndex + 1);
                ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(data, ";");
                // The first token of the remainder is taken as one object token and tokenized
                // again on ';', so the reader walks the fields inside it rather than the outer
                // string.
                tokenizer = new ConfigurationTokenizer(tokenizer.nextTokenAsObject(), ";");
                return (VanillaModelEngineData) reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, VanillaModelEngineData.class, tokenizer);
            default:
                throw new WarningException("Unknown engine \"" + engineStr + "\"");
        }
    }

    @Override
    public String serialize(ConfigurationWriter writer, EngineData data) throws ErrorException {
        try {
            // The "VANILLA" alias is written out as "VANILLA_BLOCK", so a load followed by a save
            // normalises the name.
            switch (data.getType().getName()) {
                case "VANILLA":
                case "VANILLA_BLOCK":
                    return "VANILLA_BLOCK";
                case "VANILLA_MODEL":
                    // Produces "VANILLA_MODEL;{fields}", the same name-then-braced-group shape
                    // that deserialize splits apart.
                    return String.format("%s;{%s}",
                            "VANILLA_MODEL",
                            writer.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, data.getClass(), data, false, true));
                default:
                    throw new ErrorException("Unknown engine \"" + data.getType().getName() + "\"");
            }
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new ErrorException(e.getMessage());
        }
    }
}
