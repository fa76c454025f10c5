/*
 * Converts engine settings between one config string and EngineData objects. deserialize reads the
 * engine name before the first semicolon, picks the matching EngineData class and has the reader
 * fill it from the remaining tokens. serialize reverses this by writing the name, a semicolon and
 * the serialized fields. Vanilla-model strings go through migrateLegacyVanillaModelData first, so
 * entries without the item-model slot still line up with the field order.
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
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngineData;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngineData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EngineDataConfigAdapter extends ConfigAdapter<EngineData, String> {

	/**
	 * Position at which an empty item-model token is inserted into a vanilla-model entry that
	 * lacks one.
	 */
	private static final int VANILLA_MODEL_ITEM_MODEL_INDEX = 2;
	/**
	 * A vanilla-model entry with at least this many tokens is taken to already carry the
	 * item-model slot and is left unchanged.
	 */
	private static final int VANILLA_MODEL_TOKENS_WITH_ITEM_MODEL = 7;

	@Override
	public EngineData deserialize(ConfigurationReader reader, Type objectType, Object object) throws ErrorException, WarningException {
		if (!(object instanceof String)) 
			throw new WarningException("Expected \"String\", founded \"" + object.getClass().getSimpleName() + "\"");

		String value = object.toString();
		// Only the first semicolon splits name from data, so any later semicolons stay in the data
		// part.
		int separatorIndex = value.indexOf(';');
		// Spaces become underscores and the name is upper-cased before the switch, so "model
		// engine" and "Model_Engine" both select MODEL_ENGINE.
		String rawType = (separatorIndex == -1 ? value : value.substring(0, separatorIndex)).replace(" ", "_");
		switch (rawType.toUpperCase()) {
			case "VANILLA", "VANILLA_BLOCK" -> {
				// A bare "VANILLA" or "VANILLA_BLOCK" with no data gives a default block engine;
				// each other engine throws a warning when the separator is missing.
				if (separatorIndex == -1) return new VanillaBlockEngineData();
				String data = value.substring(separatorIndex+1);

				// The first token of the remainder, as returned by nextTokenAsObject, is split
				// again on semicolons, and those inner tokens are what the reader maps onto the
				// fields of the target class.
				ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(data, ";").nextTokenAsObject(), ";");
				return reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, VanillaBlockEngineData.class, tokenizer);
			}
			case "VANILLA_MODEL" -> {
				if (separatorIndex == -1) throw new WarningException("Expected separator \";\"");
				String data = value.substring(separatorIndex+1);
				// The inner data is migrated before tokenizing, so legacy entries get the missing
				// item-model slot before field mapping.
				ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(migrateLegacyVanillaModelData(new ConfigurationTokenizer(data, ";").nextTokenAsObject()), ";");
				return reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, VanillaModelEngineData.class, tokenizer);
			}
			case "MODEL_ENGINE" -> {
				if (separatorIndex == -1) throw new WarningException("Expected separator \";\"");
				String data = value.substring(separatorIndex+1);
				
				ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(data, ";").nextTokenAsObject(), ";");
				return reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, ModelEngineEngineData.class, tokenizer);
			}
			case "BETTER_MODEL" -> {
				if (separatorIndex == -1) throw new WarningException("Expected separator \";\"");
				String data = value.substring(separatorIndex+1);

				ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(data, ";").nextTokenAsObject(), ";");
				return reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, BetterModelEngineData.class, tokenizer);
			}
		}

		throw new WarningException("Unknown engine \"" + rawType + "\"");
	}

	private static String migrateLegacyVanillaModelData(String data) {
		// A limit of -1 keeps trailing empty tokens, so "a;b;" counts as three tokens, not two.
		String[] tokens = data.split(";", -1);
		// Entries of two tokens or fewer, or of seven or more, are returned untouched; for example
		// "a;b;c;d;e" has five tokens and becomes "a;b;;c;d;e", shifting every later token right
		// by one.
		if (tokens.length >= VANILLA_MODEL_TOKENS_WITH_ITEM_MODEL || tokens.length <= 2) return data;

		List<String> migrated = new ArrayList<>(Arrays.asList(tokens));
		migrated.add(VANILLA_MODEL_ITEM_MODEL_INDEX, "");
		return String.join(";", migrated);
	}

	@Override
	public String serialize(ConfigurationWriter writer, EngineData data) throws ErrorException {
		try {
			return switch (data.getType().getName()) {
				// VANILLA is written back as VANILLA_BLOCK, so loading and saving a config
				// replaces the older name.
				case "VANILLA", "VANILLA_BLOCK" -> String.format("%s;{%s}", "VANILLA_BLOCK", writer.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, data.getClass(), data, false, true));
				case "VANILLA_MODEL" -> String.format("%s;{%s}", "VANILLA_MODEL", writer.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, data.getClass(), data, false, true));
				case "MODEL_ENGINE" -> String.format("%s;{%s}", "MODEL_ENGINE", writer.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, data.getClass(), data, false, true));
				case "BETTER_MODEL" -> String.format("%s;{%s}", "BETTER_MODEL", writer.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, data.getClass(), data, false, true));
				default -> throw new ErrorException("Unknown engine \"" + data.getType().getName() + "\"");
			};
		} catch (IllegalArgumentException | IllegalAccessException e) {
			// Reflection failures from field access are rethrown as ErrorException with the same
			// message.
			throw new ErrorException(e.getMessage());
		}
	}

}
