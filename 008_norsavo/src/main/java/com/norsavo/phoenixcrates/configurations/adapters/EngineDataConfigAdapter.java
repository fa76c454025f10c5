/*
 * Converts crate engine settings between a config string of the form NAME;{fields} and the
 * matching EngineData subclass. deserialize takes the text before the first ";" as the engine
 * name, turns spaces into underscores and switches on its upper-cased form. Built-in engines map
 * to fixed classes, and any other name falls through to deserializeExternal, which checks it
 * against ExternalModelEngines. For each engine, the first object token after the separator is
 * split by ";" and passed to the reader's generic unserializer. serialize does the reverse,
 * writing the type name and then the writer's field output inside braces.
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
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelEngines;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EngineDataConfigAdapter extends ConfigAdapter<EngineData, String> {
    /**
     * Index where the item model token sits in current vanilla model data;
     * migrateLegacyVanillaModelData inserts an empty token at this position.
     */
    private static final int VANILLA_MODEL_ITEM_MODEL_INDEX = 2;
    /**
     * Token count of current vanilla model data; inputs with this many tokens or more are left
     * untouched by the migration.
     */
    private static final int VANILLA_MODEL_TOKENS_WITH_ITEM_MODEL = 7;

    @Override
    public EngineData deserialize(ConfigurationReader configurationReader, Type type, Object original) throws ErrorException, WarningException {
        if (!(original instanceof String)) {
            throw new WarningException("Expected \"String\", founded \"" + original.getClass().getSimpleName() + "\"");
        }

        String raw = original.toString();
        // Only the first ";" separates the name; any later ones belong to the engine's own data.
        int separatorIndex = raw.indexOf(';');
        String engineName = separatorIndex == -1 ? raw : raw.substring(0, separatorIndex);
        engineName = engineName.replace(" ", "_");

        // The switch compares in upper case, but deserializeExternal receives the original-cased
        // name and stores it on the external data.
        switch (engineName.toUpperCase()) {
            default:
                return deserializeExternal(configurationReader, engineName, raw, separatorIndex);
            // VANILLA is an alias; serialize always writes it back as VANILLA_BLOCK.
            case "VANILLA":
            case "VANILLA_BLOCK": {
                VanillaBlockEngineData data;
                // Only the vanilla block engine accepts a bare name, which yields data with its
                // defaults; every other built-in engine requires data after the separator.
                if (separatorIndex == -1) {
                    return new VanillaBlockEngineData();
                }

                raw = raw.substring(separatorIndex + 1);
                // The outer tokenizer takes the first object token from the remainder, and its
                // contents are then split on ";" for the unserializer.
                ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(raw, ";").nextTokenAsObject(), ";");
                data = (VanillaBlockEngineData) configurationReader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, VanillaBlockEngineData.class, tokenizer);

                return data;
            }
            case "VANILLA_MODEL":
                // This case has no braces, so data and tokenizer declared here stay in scope for
                // the cases below. That is why MODEL_ENGINE and BETTER_MODEL assign tokenizer
                // without declaring it and use their own names for the result.
                VanillaModelEngineData data;
                if (separatorIndex == -1) {
                    throw new WarningException("Expected separator \";\"");
                }

                raw = raw.substring(separatorIndex + 1);
                // Legacy vanilla model data is padded with the missing item model token before
                // unserializing, so field positions line up.
                ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(migrateLegacyVanillaModelData(new ConfigurationTokenizer(raw, ";").nextTokenAsObject()), ";");
                data = (VanillaModelEngineData) configurationReader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, VanillaModelEngineData.class, tokenizer);

                return data;
            case "MODEL_ENGINE":
                ModelEngineEngineData modelEngineData;
                if (separatorIndex == -1) {
                    throw new WarningException("Expected separator \";\"");
                }

                raw = raw.substring(separatorIndex + 1);
                tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(raw, ";").nextTokenAsObject(), ";");
                modelEngineData = (ModelEngineEngineData) configurationReader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, ModelEngineEngineData.class, tokenizer);

                return modelEngineData;
            case "BETTER_MODEL":
                BetterModelEngineData betterModelData;
                if (separatorIndex == -1) {
                    throw new WarningException("Expected separator \";\"");
                }

                raw = raw.substring(separatorIndex + 1);
                tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(raw, ";").nextTokenAsObject(), ";");
                betterModelData = (BetterModelEngineData) configurationReader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, BetterModelEngineData.class, tokenizer);

                return betterModelData;
        }
    }

    private static EngineData deserializeExternal(ConfigurationReader configurationReader, String engineName, String raw, int separatorIndex) throws ErrorException, WarningException {
        // Names without data, and names ExternalModelEngines does not know, get the same message
        // as an unknown engine.
        if (separatorIndex == -1 || !ExternalModelEngines.isValidName(engineName)) {
            throw new WarningException("Unknown engine \"" + engineName + "\"");
        }

        String engineRaw = new ConfigurationTokenizer(raw.substring(separatorIndex + 1), ";").nextTokenAsObject();
        // The data must also match a shape that ExternalModelEngines accepts before it is
        // unserialized.
        if (!ExternalModelEngines.hasDataShape(engineRaw)) {
            throw new WarningException("Unknown engine \"" + engineName + "\"");
        }

        ExternalModelEngineData externalEngineData = (ExternalModelEngineData) configurationReader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, ExternalModelEngineData.class, new ConfigurationTokenizer(engineRaw, ";"));
        // The engine name sits outside the braced data, so it is set on the result afterwards.
        externalEngineData.setEngineName(engineName);
        return externalEngineData;
    }

    // Legacy vanilla model data lacks the item model token; insert an empty one at its position.
    private static String migrateLegacyVanillaModelData(String raw) {
        // Splitting with limit -1 keeps trailing empty tokens, so "a;b;" counts as three parts.
        // Inputs with 3 to 6 parts are treated as legacy, so "a;b;c;d;e;f" becomes "a;b;;c;d;e;f".
        // Inputs with 2 or fewer parts, or 7 or more, are returned unchanged.
        String[] parts = raw.split(";", -1);
        if (parts.length >= VANILLA_MODEL_TOKENS_WITH_ITEM_MODEL || parts.length <= VANILLA_MODEL_ITEM_MODEL_INDEX) {
            return raw;
        }

        List<String> migrated = new ArrayList<>(Arrays.asList(parts));
        migrated.add(VANILLA_MODEL_ITEM_MODEL_INDEX, "");
        return String.join(";", migrated);
    }

    @Override
    public String serialize(ConfigurationWriter configurationWriter, EngineData entry) throws ErrorException {
        try {
            return switch (entry.getType().getName()) {
                // A type name not listed here is written only if the entry is external engine
                // data, and it keeps its own name so deserializeExternal can resolve it again;
                // anything else fails.
                default -> {
                    if (entry instanceof ExternalModelEngineData) {
                        yield String.format("%s;{%s}", entry.getType().getName(),
                                configurationWriter.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, entry.getClass(), entry, false, true));
                    }
                    throw new ErrorException("Unknown engine \"" + entry.getType().getName() + "\"");
                }
                case "VANILLA", "VANILLA_BLOCK" -> String.format("%s;{%s}", "VANILLA_BLOCK",
                        configurationWriter.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, entry.getClass(), entry, false, true));
                case "VANILLA_MODEL" -> String.format("%s;{%s}", "VANILLA_MODEL",
                        configurationWriter.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, entry.getClass(), entry, false, true));
                case "MODEL_ENGINE" -> String.format("%s;{%s}", "MODEL_ENGINE",
                        configurationWriter.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, entry.getClass(), entry, false, true));
                case "BETTER_MODEL" -> String.format("%s;{%s}", "BETTER_MODEL",
                        configurationWriter.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, entry.getClass(), entry, false, true));
            };
        } catch (IllegalArgumentException | IllegalAccessException e) {
            // Reflection failures from the writer are rethrown as ErrorException carrying only
            // their message.
            throw new ErrorException(e.getMessage());
        }
    }
}
