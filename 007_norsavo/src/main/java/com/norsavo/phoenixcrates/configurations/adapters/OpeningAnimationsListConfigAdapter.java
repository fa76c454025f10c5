/*
 * Reads a crate's opening animations in one of two layouts and writes them back in the newer one.
 * A section holds one animation per child key, each parsed by a fresh
 * OpeningAnimationConfigAdapter; a list is the legacy layout of exactly three "ID;data" strings,
 * one per phase, merged into a single animation. Serializing numbers the animations "0", "1" and
 * so on, so a saved file is read back through the section path.
 */
package com.norsavo.phoenixcrates.configurations.adapters;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationTokenizer;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhase;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.OpeningPhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.PhaseType;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.EmptyOpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.animations.opening.data.OpeningPhaseData;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimation;
import com.norsavo.phoenixcrates.managers.crates.type.list.OpeningAnimationList;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.bukkit.configuration.ConfigurationSection;

public class OpeningAnimationsListConfigAdapter extends ConfigAdapter<OpeningAnimationList, Map<String, OpeningAnimation>> {

    @Override
    public OpeningAnimationList deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException, WarningException {
        if(object instanceof List) {
            // Legacy
            return importFromLegacy(reader, object);
        } else if(object instanceof ConfigurationSection) {
            ConfigurationSection section = (ConfigurationSection) object;
            OpeningAnimationList animations = new OpeningAnimationList(new OpeningAnimation[0]);

            // Key names are not used; animations are added in the order getKeys(false) returns
            // them, and each child is handed on with List.class as its type.
            for(String key : section.getKeys(false)) {
                Object child = section.get(key);

                animations.add(new OpeningAnimationConfigAdapter().deserialize(reader, List.class, child));
            }

            return animations;
        } else {
            throw new WarningException("Expected \"Yaml Section\", founded \"" + object.getClass().getSimpleName() + "\"");
        }
    }

    private OpeningAnimationList importFromLegacy(ConfigurationReader reader, Object object) throws ErrorException, WarningException {
        if(!(object instanceof List)) throw new WarningException("Expected \"List\", founded \"" + object.getClass().getSimpleName() + "\"");
        // Exactly three entries are needed, one for each phase, so a two-entry list fails here
        // before any entry is parsed.
        if(((List) object).size() != 3) throw new WarningException("Expected \"3\" phases, founded \"" + ((List) object).size() + "\" arguments");

        OpeningAnimation openingAnimation = OpeningAnimation.empty();

        int i = 0;
        for(Object rawValue : (List) object) {
            if(i == 3) break;

            String value = rawValue.toString();
            // The entry's position chooses its phase: the first string is parsed for
            // PhaseType.values()[0], so list order has to follow the enum's declaration order.
            PhaseType phaseType = PhaseType.values()[i];

            // Only the first ";" splits id from data, so "x;a;b" gives id "X" and raw data "a;b";
            // an entry with no ";" is rejected even when its phase takes no data.
            int separatorIndex = value.indexOf(";");
            if(separatorIndex == -1) throw new WarningException("Expected at least \"1\" argument, founded \"0\" arguments");

            String id = value.substring(0, separatorIndex).trim().toUpperCase();
            OpeningPhaseType openingPhaseType = null;
            // An id with no match for this phase makes get() throw NoSuchElementException, which
            // is turned into a warning naming both the phase and the id.
            try {
                openingPhaseType = (OpeningPhaseType) OpeningPhaseType.getPhaseById(phaseType, id).get();
            } catch (NoSuchElementException e) {
                throw new WarningException("Unknown opening phase \"" + phaseType.name() + "\", \"" + id + "\"");
            }

            String rawData = value.substring(separatorIndex+1, value.length());
            OpeningPhaseData data = null;
            // Phases whose data class is EmptyOpeningPhaseData get a new empty instance, and
            // whatever follows the ";" is ignored.
            if(openingPhaseType.getDataClass().equals(EmptyOpeningPhaseData.class))
                data = new EmptyOpeningPhaseData();
            else {
                ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(new ConfigurationTokenizer(rawData, ";").nextTokenAsObject(), ";");
                data = (OpeningPhaseData) reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, (Class) openingPhaseType.getDataClass(), tokenizer);
            }
            OpeningPhase phase = new OpeningPhase(openingPhaseType, data);
            openingAnimation.add(phase);

            i++;
        }

        return new OpeningAnimationList(openingAnimation);
    }

    @Override
    public Map<String, OpeningAnimation> serialize(ConfigurationWriter writer, OpeningAnimationList object) throws ErrorException {
        // LinkedHashMap keeps list order in the keys, so two animations give "0" for the first and
        // "1" for the second.
        Map<String, OpeningAnimation> map = new LinkedHashMap<>();
        int i = 0;
        for(OpeningAnimation animation : object.list())
            map.put(String.valueOf(i++), animation);
        return map;
    }
}
