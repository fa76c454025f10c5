/*
 * Converts opening animations between YAML and OpeningAnimationWrapper, resolving each phase id
 * through the AnimationsRegistry singleton for its PhaseType. deserialize reads the current form:
 * a section keyed by PhaseType ids, where each value is either a phase id string or a section with
 * "id" and optional "properties". Lists, and sections that contain none of those keys, are passed
 * to importLegacy, which parses "ID;data" strings into one or several animations. serialize writes
 * the current form for a single animation. For several animations it uses exportLegacy, which
 * rebuilds legacy data objects from the "legacyType" property through toLegacyData.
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
import com.norsavo.phoenixcrates.sdk.utilities.exceptions.NotImplementedException;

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

    @Override
    public OpeningAnimationWrapper deserialize(ConfigurationReader reader, Type objectType, Object object) throws ErrorException, WarningException {
        // A bare list is the single-animation legacy layout: three "ID;data" strings.
        if (object instanceof List) return importLegacy(reader, object);
        if (!(object instanceof ConfigurationSection)) throw new WarningException("Expected \"Yaml Section\", founded \"" + object.getClass().getSimpleName() + "\"");
        ConfigurationSection section = (ConfigurationSection) object;
        // A section without any phase-type key is taken to be the legacy map of numbered lists,
        // the layout that exportLegacy produces.
        if (!Arrays.stream(PhaseType.values()).anyMatch(v -> section.contains(v.getId())))
            return importLegacy(reader, section);
        // Starting from the default animation means a phase whose entry is unknown keeps its
        // predefined value; only phases that resolve overwrite it.
        OpeningAnimation animation = OpeningAnimation.defaultAnimation();
        for (PhaseType phaseType : PhaseType.values()) {
            String id = phaseType.getId();
            Object typeObj = section.get(id);
            String phaseId = null;
            AnimationProperties properties = AnimationProperties.empty();
            // A plain string supplies the id with empty properties. A section supplies the id and
            // copies only its top-level "properties" keys, so nested sections are stored as
            // section objects.
            if (typeObj instanceof String) phaseId = (String) typeObj;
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
            // An empty lookup result makes get() throw NoSuchElementException. The catch turns
            // that into a logged warning and keeps the default phase for this type, instead of
            // failing the whole load.
            try {
                animationPhase = AnimationsRegistry.getInstance().getPhaseById(phaseType, phaseId).get();
            } catch (NoSuchElementException e) {
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), "Unknown opening phase \"" + phaseType.name() + "\", \"" + id + "\". Ignoring yaml value and using predefined value.");
                continue;
            }
            OpeningPhase openingPhase = new OpeningPhase(animationPhase, properties);
            // Maps by ordinal: 0 is pre-open, 1 is open, 2 is display. A PhaseType constant beyond
            // these three throws NotImplementedException.
            switch (phaseType.ordinal()) {
                case 0:
                    animation.setPreOpenPhase(openingPhase);
                    break;
                case 1:
                    animation.setOpenPhase(openingPhase);
                    break;
                case 2:
                    animation.setDisplayPhase(openingPhase);
                    break;
                default:
                    throw new NotImplementedException();
            }
        }
        return new OpeningAnimationWrapper(animation);
    }

    @Override
    public Object serialize(ConfigurationWriter writer, OpeningAnimationWrapper animations) throws ErrorException {
        // The current format can express only one animation, so a wrapper holding more than one is
        // written in the legacy map layout.
        if (animations.list().size() > 1) return exportLegacy(writer, animations);
        OpeningAnimation animation = animations.list().get(0);
        Map<String, Object> animationMap = new LinkedHashMap<>();
        for (Map.Entry<PhaseType, OpeningPhase> entry : animation.map().entrySet()) {
            OpeningPhase phase = entry.getValue();
            // "legacyType" is removed before writing. A phase with no other properties then
            // collapses to its bare id string, which deserialize also accepts.
            Map<String, Object> properties = phase.getProperties().map();
            properties.remove("legacyType");
            Object serialized = null;
            if (properties.isEmpty()) serialized = phase.getPhase().getId();
            else {
                Map<String, Object> serializedMap = new LinkedHashMap<>();
                serializedMap.put("id", phase.getPhase().getId());
                serializedMap.put("properties", properties);
                serialized = serializedMap;
            }
            // Keys are PhaseType ids, the same keys deserialize looks up.
            animationMap.put(entry.getKey().getId(), serialized);
        }
        return animationMap;
    }

    @Deprecated
    private OpeningAnimationWrapper importLegacy(ConfigurationReader reader, Object object) throws ErrorException, WarningException {
        if (object instanceof List) {
            // Exactly three entries are required, one per phase in PhaseType order; the i == 3
            // break is only a guard.
            if (((List<?>) object).size() != 3) {
                throw new WarningException("Expected \"3\" phases, founded \"" + ((List<?>) object).size() + "\" arguments");
            }
            OpeningAnimation openingAnimation = OpeningAnimation.defaultAnimation();
            int i = 0;
            for (Object rawValue : (List) object) {
                if (i == 3) break;
                String value = rawValue.toString();
                PhaseType phaseType = PhaseType.values()[i];
                // The text before the first ";" is the phase id, trimmed and uppercased; the rest
                // is the data. For "abc;{x}" the id is "ABC" and the raw data is "{x}".
                int separatorIndex = value.indexOf(";");
                if (separatorIndex == -1) {
                    throw new WarningException("Expected at least \"1\" argument, founded \"0\" arguments");
                }
                String id = value.substring(0, separatorIndex).trim().toUpperCase();
                AnimationPhase openingPhaseType = null;
                try {
                    openingPhaseType = AnimationsRegistry.getInstance().getPhaseById(phaseType, id).get();
                } catch (NoSuchElementException e) {
                    throw new WarningException("Unknown opening phase \"" + phaseType.name() + "\", \"" + id + "\"");
                }

                String rawData = value.substring(separatorIndex + 1, value.length());
                OpeningPhaseData data = null;

                // A phase whose legacy data class is EmptyOpeningPhaseData needs no parsing. For
                // any other phase, the outer tokenizer takes the first token as one object, the
                // inner tokenizer splits it on ";", and reader.unserializeObject builds the legacy
                // data class from it.
                if (openingPhaseType.getLegacyDataClass().equals(EmptyOpeningPhaseData.class)) {
                    data = new EmptyOpeningPhaseData();
                } else {
                    ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(rawData, ";").nextTokenAsObject(), ";");
                    try {
                        data = (OpeningPhaseData) reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, openingPhaseType.getLegacyDataClass(), tokenizer);
                    } catch (WarningException ex) {
                        data = ((AnimationPhaseImpl) openingPhaseType).createDefaultLegacyData();
                        reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), " When using \"OpeningAnimationWrapper\" adapter. " + ex.getMessage() + " Ignoring yaml value and using predefined value.");
                    }
                }
                OpeningPhase phase = new OpeningPhase(openingPhaseType, data);
                if (i == 0) openingAnimation.setPreOpenPhase(phase);
                else if (i == 1) openingAnimation.setOpenPhase(phase);
                else if (i == 2) openingAnimation.setDisplayPhase(phase);
                i++;
            }
            return new OpeningAnimationWrapper(openingAnimation);
        }
        // Section layout: each key holds one three-element list and produces one animation, in key
        // order; the key names themselves are not kept.
        if (!(object instanceof ConfigurationSection)) throw new WarningException("Expected \"Yaml Section\", founded \"" + object.getClass().getSimpleName() + "\"");
        ConfigurationSection section = (ConfigurationSection) object;
        List<OpeningAnimation> animations = new ArrayList<>();
        for (String key : section.getKeys(false)) {
            Object child = section.get(key);
            if (!(child instanceof List)) throw new WarningException("Expected \"List\", founded \"" + child.getClass().getSimpleName() + "\"");
            if (((List<?>) child).size() != 3) {
                throw new WarningException("Expected \"3\" phases, founded \"" + ((List<?>) child).size() + "\" arguments");
            }
            OpeningAnimation openingAnimation = OpeningAnimation.defaultAnimation();
            int i = 0;
            for (Object rawValue : (List<?>) child) {
                if (i == 3) break;
                String value = rawValue.toString();
                PhaseType phaseType = PhaseType.values()[i];
                int separatorIndex = value.indexOf(";");
                if (separatorIndex == -1) {
                    throw new WarningException("Expected at least \"1\" argument, founded \"0\" arguments");
                }
                String id = value.substring(0, separatorIndex).trim().toUpperCase();
                AnimationPhase openingPhaseType = null;
                try {
                    openingPhaseType = AnimationsRegistry.getInstance().getPhaseById(phaseType, id).get();
                } catch (NoSuchElementException e) {
                    throw new WarningException("Unknown opening phase \"" + phaseType.name() + "\", \"" + id + "\"");
                }

                String rawData = value.substring(separatorIndex + 1);
                // Data starts as empty and is parsed only when the phase declares a legacy class,
                // other than the empty one.
                OpeningPhaseData data = new EmptyOpeningPhaseData();
                Class<?> legacyDataSupport = openingPhaseType.getLegacyDataClass();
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
                if (i == 0) openingAnimation.setPreOpenPhase(phase);
                else if (i == 1) openingAnimation.setOpenPhase(phase);
                else if (i == 2) openingAnimation.setDisplayPhase(phase);
                i++;
            }
            animations.add(openingAnimation);
        }
        // An empty section still yields one default animation, so the returned wrapper is never
        // empty.
        if (animations.isEmpty()) animations.add(OpeningAnimation.defaultAnimation());
        return new OpeningAnimationWrapper(animations);
    }

    /**
     * Writes a map keyed "0", "1", and so on, one key per animation. Each value is a list of
     * "ID;{data}" strings in the iteration order of animation.map(), which importLegacy reads back
     * by position. Any failure while converting or serializing a phase is rethrown as
     * ErrorException with the same message.
     */
    public Object exportLegacy(ConfigurationWriter writer, OpeningAnimationWrapper animations) throws ErrorException {
        Map<String, Object> map = new LinkedHashMap<>();
        int i = 0;
        for (OpeningAnimation animation : animations.list()) {
            List<String> serialized = new ArrayList<>();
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

    @Deprecated
    private OpeningPhaseData toLegacyData(AnimationProperties properties) {
        // The "legacyType" property, compared case-insensitively, chooses the data class: "color",
        // "skull" or "key". Each class reads its properties with defaults: white for colors,
        // vertical alignment and offsets of 0 for keys. A missing or unrecognized legacyType gives
        // empty data.
        String legacyType = properties.getProperty("legacyType", String.class);
        if (legacyType != null) {
            switch (legacyType.toLowerCase()) {
                case "color":
                    return new ColoredOpeningPhaseData(properties.getColorOrDefault("color", Color.WHITE));
                case "skull":
                    return new ColoredSkullOpeningPhaseData(properties.getColorOrDefault("color", Color.WHITE), properties.getPropertyOrDefault("textureSkull", "f98bc63f05f6378bf29ef10e3d82acb3ceb73a720bf80f30bc576d0ad8c40cfb"));
                case "key":
                    return new KeybasedOpeningPhaseData(properties.getPropertyOrDefault("useKeyAsModel", false), properties.getEnumOrDefault("alignment", KeybasedOpeningPhaseData.KeyAlignment.VERTICAL), properties.getPropertyOrDefault("offsetX", 0), properties.getPropertyOrDefault("offsetY", 0), properties.getPropertyOrDefault("offsetZ", 0));
            }
        }
        return new EmptyOpeningPhaseData();
    }
}
