/*
 * Reads and writes a crate's opening animation, which holds one phase per PhaseType, in two config
 * layouts. In the current layout a section is keyed by phase-type id, and each value is either a
 * phase id or a section with "id" and "properties"; deserialize uses it when any such key is
 * present. The legacy layout is a list of three "ID;{data}" strings, or a section of such lists
 * describing several animations, and goes through importLegacy, which parses per-phase data with
 * the legacy data classes. serialize writes the current layout for one animation and hands a
 * wrapper with several to exportLegacy, which rebuilds legacy data from properties through
 * toLegacyData.
 */
package com.norsavo.phoenixcrates.configurations.adapters;

import com.norsavo.phoenixcrates.api.crate.animation.AnimationPhase;
import com.norsavo.phoenixcrates.api.crate.animation.AnimationProperties;
import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationTokenizer;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.ColoredSkullOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.KeybasedOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationWrapper;
import com.norsavo.phoenixcrates.registries.AnimationsRegistry;
import com.norsavo.phoenixcrates.registries.animation.AnimationPhaseImpl;
import com.norsavo.phoenixcrates.api.sdk.exceptions.NotImplementedException;

import java.awt.Color;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bukkit.configuration.ConfigurationSection;

public class OpeningAnimationConfigAdapter extends ConfigAdapter<OpeningAnimationWrapper, Object> {

	@SuppressWarnings("deprecation")
	@Override
	public OpeningAnimationWrapper deserialize(ConfigurationReader reader, Type objectType, Object object) throws ErrorException, WarningException {
		// A bare list can only be the legacy single-animation layout.
		if (object instanceof List)
			return importLegacy(reader, object);

		if (!(object instanceof ConfigurationSection))
			throw new WarningException("Expected \"Yaml Section\", founded \"" + object.getClass().getSimpleName() + "\"");

		ConfigurationSection section = (ConfigurationSection) object;
		// The current layout is recognised by at least one phase-type id key; a section with none
		// is treated as the legacy keyed-list layout.
		if (Arrays.stream(PhaseType.values()).anyMatch(t -> section.contains(t.getId()))) {
			// Starting from the default animation means a phase type absent from the section, or
			// naming an unknown phase, keeps its default phase.
			OpeningAnimation animation = OpeningAnimation.defaultAnimation();
			for (PhaseType phaseType : PhaseType.values()) {
				String id = phaseType.getId();
				Object typeObj = section.get(id);
				String phaseId = null;
				AnimationProperties properties = AnimationProperties.empty();
				// A plain string is just the phase id with no properties; a section may add a
				// "properties" subsection whose top-level keys are copied into the phase
				// properties.
				if (typeObj instanceof String)
					phaseId = (String) typeObj;
				else if (typeObj instanceof ConfigurationSection) {
					phaseId = ((ConfigurationSection) typeObj).getString("id");
					Object propertiesObj = ((ConfigurationSection) typeObj).get("properties");
					if (propertiesObj instanceof ConfigurationSection) {
						ConfigurationSection propertiesSection = (ConfigurationSection) propertiesObj;
						for (String key : propertiesSection.getKeys(false))
							properties.addProperty(key, propertiesSection.get(key));
					}
				}

				AnimationPhase animationPhase = null;
				// getPhaseById returns an Optional here, so an unknown id surfaces as
				// NoSuchElementException from get().
				try {
					animationPhase = AnimationsRegistry.getInstance().getPhaseById(phaseType, phaseId).get();
				} catch (NoSuchElementException e) {
					// Unlike the legacy path, an unknown phase only logs a warning and moves to
					// the next phase type, leaving the default in place.
					reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Unknown opening phase \"" + phaseType.name() + "\", \"" + id + "\". Ignoring yaml value and using predefined value.");
					continue;
				}

				OpeningPhase openingPhase = new OpeningPhase(animationPhase, properties);
				switch (phaseType) {
					case PRE_OPENING: {
						animation.setPreOpenPhase(openingPhase);
						break;
					}
					case OPENING: {
						animation.setOpenPhase(openingPhase);
						break;
					}
					case DISPLAYING: {
						animation.setDisplayPhase(openingPhase);
						break;
					}
					// A PhaseType constant other than the three handled here stops loading with
					// NotImplementedException, so a new phase type needs its own case.
					default: {
						throw new NotImplementedException();
					}
				}
			}
			return new OpeningAnimationWrapper(animation);
		}
		else
			return importLegacy(reader, object);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Object serialize(ConfigurationWriter writer, OpeningAnimationWrapper animations) throws ErrorException {
		// Only a single animation fits the current layout, so a wrapper holding several is written
		// in the legacy keyed-list form.
		if (animations.list().size() > 1)
			return exportLegacy(writer, animations);

		OpeningAnimation animation = animations.list().get(0);
		Map<String, Object> animationMap = new LinkedHashMap<>();
		for (Map.Entry<PhaseType, OpeningPhase> entry : animation.map().entrySet()) {
			OpeningPhase phase = entry.getValue();
			Map<String, Object> properties = phase.getProperties().map();
			// legacyType is dropped before writing so it does not appear in the current layout.
			properties.remove("legacyType");
			Object serialized = null;
			// With no properties left the phase is written as its bare id, which the string branch
			// of deserialize reads back; otherwise as a section with id and properties.
			if (properties.isEmpty())
				serialized = phase.getPhase().getId();
			else {
				Map<String, Object> serializedMap = new LinkedHashMap<>();
				serializedMap.put("id", phase.getPhase().getId());
				serializedMap.put("properties", properties);
				serialized = serializedMap;
			}
			animationMap.put(entry.getKey().getId(), serialized);
		}
		return animationMap;
	}

	/**
	 * Parses the legacy layouts: a list of exactly three "ID;{data}" strings, or a section whose
	 * values are each such a list, giving one animation per key.
	 */
	@Deprecated
	@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
	private OpeningAnimationWrapper importLegacy(ConfigurationReader reader, Object object) throws ErrorException, WarningException {
		if (object instanceof List) {
			// Exactly three entries are required; entry i is looked up as PhaseType.values()[i]
			// and set as the pre-open, open and display phase for i = 0, 1, 2, so the enum's
			// declaration order must match that sequence.
			if (((List) object).size() != 3) throw new WarningException("Expected \"3\" phases, founded \"" + ((List) object).size() + "\" arguments");

			OpeningAnimation openingAnimation = OpeningAnimation.defaultAnimation();
			int i = 0;
			for (Object rawValue : (List) object) {
				if (i == 3) break;

				String value = rawValue.toString();
				PhaseType phaseType = PhaseType.values()[i];

				int separatorIndex = value.indexOf(";");
				if (separatorIndex == -1) throw new WarningException("Expected at least \"" + 1 + "\" argument, founded \"0\" arguments");

				// The id before the first semicolon is trimmed and upper-cased before lookup; a
				// missing semicolon or an unknown id aborts the whole import with a warning.
				String id = value.substring(0, separatorIndex).trim().toUpperCase();
				AnimationPhase openingPhaseType = null;
				try {
					openingPhaseType = AnimationsRegistry.getInstance().getPhaseById(phaseType, id).get();
				} catch (NoSuchElementException e) {
					throw new WarningException("Unknown opening phase \"" + phaseType.name() + "\", \"" + id + "\"");
				}

				String rawData = value.substring(separatorIndex+1, value.length());
				
				OpeningPhaseData data = null;
				// A phase whose legacy data class is EmptyOpeningPhaseData takes no data;
				// otherwise the part after the semicolon is tokenized and mapped onto that class.
				if (openingPhaseType.getLegacyDataClass().equals(EmptyOpeningPhaseData.class))
					data = new EmptyOpeningPhaseData();
				else {
					ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(rawData, ";").nextTokenAsObject(), ";");
					try {
						data = (OpeningPhaseData) reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, openingPhaseType.getLegacyDataClass(), tokenizer);
					} catch (WarningException ex) {
						// Bad legacy data is not fatal: the phase's own default legacy data is
						// used and the problem is logged.
						data = ((AnimationPhaseImpl) openingPhaseType).createDefaultLegacyData();
						reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), " When using \"OpeningAnimationWrapper\" adapter. " + ex.getMessage() + " Ignoring yaml value and using predefined value.");
					}
				}

				OpeningPhase phase = new OpeningPhase(openingPhaseType, data);
				if (i == 0)      openingAnimation.setPreOpenPhase(phase);
				else if (i == 1) openingAnimation.setOpenPhase(phase);
				else if (i == 2) openingAnimation.setDisplayPhase(phase);

				i++;
			}
			return new OpeningAnimationWrapper(openingAnimation);
		}

		if (!(object instanceof ConfigurationSection))
			throw new WarningException("Expected \"Yaml Section\", founded \"" + object.getClass().getSimpleName() + "\"");

		// Keys only group entries; their names are not read.
		List<OpeningAnimation> animations = new ArrayList<>();
		ConfigurationSection section = (ConfigurationSection) object;
		for (String key : section.getKeys(false)) {
			Object child = section.get(key);
			// Each value must be a three-entry list; any other shape aborts the import.
			if (!(child instanceof List)) throw new WarningException("Expected \"List\", founded \"" + child.getClass().getSimpleName() + "\"");
			if (((List) child).size() != 3) throw new WarningException("Expected \"3\" phases, founded \"" + ((List) child).size() + "\" arguments");

			OpeningAnimation openingAnimation = OpeningAnimation.defaultAnimation();
			int i = 0;
			for (Object rawValue : (List) child) {
				if (i == 3) break;

				String value = rawValue.toString();
				PhaseType phaseType = PhaseType.values()[i];

				int separatorIndex = value.indexOf(";");
				if (separatorIndex == -1) throw new WarningException("Expected at least \"" + 1 + "\" argument, founded \"0\" arguments");

				String id = value.substring(0, separatorIndex).trim().toUpperCase();
				AnimationPhase openingPhaseType = null;
				try {
					openingPhaseType = AnimationsRegistry.getInstance().getPhaseById(phaseType, id).get();
				} catch (NoSuchElementException e) {
					throw new WarningException("Unknown opening phase \"" + phaseType.name() + "\", \"" + id + "\"");
				}

				String rawData = value.substring(separatorIndex+1);

				// In this branch a null legacy data class is treated like EmptyOpeningPhaseData
				// and leaves the empty data in place.
				OpeningPhaseData data = new EmptyOpeningPhaseData();
				Class legacyDataSupport = openingPhaseType.getLegacyDataClass();
				if (legacyDataSupport != null && !legacyDataSupport.equals(EmptyOpeningPhaseData.class)) {

					ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(rawData, ";").nextTokenAsObject(), ";");
					try {
						data = (OpeningPhaseData) reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, openingPhaseType.getLegacyDataClass(), tokenizer);
					} catch (WarningException ex) {
						data = ((AnimationPhaseImpl) openingPhaseType).createDefaultLegacyData();
						reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), " When using \"OpeningAnimationWrapper\" adapter. " + ex.getMessage() + " Ignoring yaml value and using predefined value.");
					}
				}

				OpeningPhase phase = new OpeningPhase(openingPhaseType, data);
				if (i == 0)      openingAnimation.setPreOpenPhase(phase);
				else if (i == 1) openingAnimation.setOpenPhase(phase);
				else if (i == 2) openingAnimation.setDisplayPhase(phase);

				i++;
			}
			animations.add(openingAnimation);
		}

		//If nothing loaded. Use default animations
		if (animations.isEmpty())
			animations.add(OpeningAnimation.defaultAnimation());

		return new OpeningAnimationWrapper(animations);
	}

	/**
	 * Writes each animation under keys "0", "1" and so on as a list of "ID;{data}" strings, the
	 * shape that the section branch of importLegacy reads.
	 */
	public Object exportLegacy(ConfigurationWriter writer, OpeningAnimationWrapper animations) throws ErrorException {
		Map<String, Object> map = new LinkedHashMap<>();
		int i = 0;
		for (OpeningAnimation animation : animations.list()) {
			List<String> serialized = new ArrayList<>();
			// Phases are written in the iteration order of map(), and importLegacy assigns phases
			// by position, so that order decides which phase each entry is reloaded as.
			for (OpeningPhase phase : animation.map().values()) {
				try {
					OpeningPhaseData data = toLegacyData(phase.getProperties());
					serialized.add(String.format("%s;{%s}", phase.getPhase().getId(), writer.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, data.getClass(), data, false, false)));
				} catch (Exception e) {
					throw new ErrorException(e.getMessage());
				}
			}
			map.put(String.valueOf(i++), serialized);
		}

		return map;
	}

	/**
	 * Rebuilds legacy data from phase properties, choosing the class by the legacyType property,
	 * matched case-insensitively.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	private OpeningPhaseData toLegacyData(AnimationProperties properties) {
		String legacyType = properties.getProperty("legacyType", String.class);
		if (legacyType != null) {
			// Missing properties fall back to defaults: white colour, a fixed skull texture, key
			// model off, vertical alignment and zero offsets.
			switch (legacyType.toLowerCase()) {
				case "color": return new ColoredOpeningPhaseData(properties.getColorOrDefault("color", Color.WHITE));
				case "skull": return new ColoredSkullOpeningPhaseData(properties.getColorOrDefault("color", Color.WHITE), properties.getPropertyOrDefault("textureSkull", "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb"));
				case "key": return new KeybasedOpeningPhaseData(properties.getPropertyOrDefault("useKeyAsModel", false), properties.getEnumOrDefault("alignment", KeybasedOpeningPhaseData.KeyAlignment.VERTICAL), properties.getPropertyOrDefault("offsetX", 0), properties.getPropertyOrDefault("offsetY", 0), properties.getPropertyOrDefault("offsetZ", 0));
			}
		}

		// No legacyType, or an unrecognised one, gives empty data.
		return new EmptyOpeningPhaseData();
	}
}
