/*
 * Converts a crate's opening animation between a list of exactly three config strings and an
 * OpeningAnimation holding one phase per entry. Each entry's position selects the PhaseType under
 * which its id is looked up: entry 0 uses the first constant, entry 1 the second, and so on. An
 * entry has the form "ID;{data}". The id picks an OpeningPhaseType, and unless that type's data
 * class is EmptyOpeningPhaseData, the braced part is unserialized into that class. Saving writes
 * every phase back in the same "ID;{data}" form and in animation order, which loading relies on.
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class OpeningAnimationConfigAdapter extends ConfigAdapter<OpeningAnimation, List<String>> {
    @Override
    public OpeningAnimation deserialize(ConfigurationReader reader, Type type, Object value) throws ErrorException, WarningException {
        if (!(value instanceof List))
            throw new WarningException("Expected \"List\", founded \"" + value.getClass().getSimpleName() + "\"");
        // Any count other than three is rejected before any entry is parsed.
        if (((List<?>) value).size() != 3)
            throw new WarningException("Expected \"3\" phases, founded \"" + ((List<?>) value).size() + "\" arguments");

        OpeningAnimation list = OpeningAnimation.empty();
        int index = 0;

        for (Object obj : (List<?>) value) {
            if (index == 3) break;

            String data = obj.toString();
            // List order decides the phase kind, so swapping two entries makes each id be searched
            // under the other kind.
            PhaseType type2 = PhaseType.values()[index];
            int splitIndex = data.indexOf(";");
            // The ';' is required even for phases without data, so "ID;" is accepted but a bare
            // "ID" is not.
            if (splitIndex == -1)
                throw new WarningException("Expected at least \"1\" argument, founded \"0\" arguments");

            // The id is trimmed and upper-cased before lookup, e.g. " foo ;{...}" looks up "FOO".
            String id = data.substring(0, splitIndex).trim().toUpperCase();
            OpeningPhaseType openingPhaseType = null;
            try {
                // An empty Optional makes get() throw NoSuchElementException, which becomes a
                // warning naming both the phase kind and the id.
                openingPhaseType = OpeningPhaseType.getPhaseById(type2, id).get();
            } catch (NoSuchElementException ex) {
                throw new WarningException("Unknown opening phase \"" + type2.name() + "\", \"" + id + "\"");
            }
            data = data.substring(splitIndex + 1);
            OpeningPhaseData phaseData = null;

            // Phases whose data class is EmptyOpeningPhaseData skip parsing, so any text after
            // their ';' is ignored.
            if (openingPhaseType.getDataClass().equals(EmptyOpeningPhaseData.class)) {
                phaseData = new EmptyOpeningPhaseData();
            } else {
                ConfigurationTokenizer tokenizer = new ConfigurationTokenizer(data, ";");
                // Like the engine adapter, the first object token is tokenized again so the reader
                // sees the fields inside the braces.
                tokenizer = new ConfigurationTokenizer(tokenizer.nextTokenAsObject(), ";");
                phaseData = (OpeningPhaseData) reader.unserializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, openingPhaseType.getDataClass(), tokenizer);
            }
            OpeningPhase phase = new OpeningPhase(openingPhaseType, phaseData);
            list.add(phase);
            // The index advances only after a phase has been added, keeping it in step with the
            // PhaseType position of the next entry.
            index++;
        }
        return list;
    }

    @Override
    public List<String> serialize(ConfigurationWriter context, OpeningAnimation value) throws ErrorException {
        List<String> serialized = new ArrayList<>();
        // No count check is made here, so the list holds as many entries as the animation has
        // phases.
        for (OpeningPhase phase : value) {
            try {
                // Phases with empty data are still written as "ID;{...}" with whatever their data
                // serializes to, which loading then ignores.
                serialized.add(String.format("%s;{%s}",
                        phase.getType().getId(),
                        context.serializeObject(ConfigurationUtilities.GENERIC_SERIALIZATION, phase.getData().getClass(), phase.getData(), false, false)));
            } catch (Exception ex) {
                // Any failure while serializing a phase is rethrown as ErrorException, keeping
                // only the message.
                throw new ErrorException(ex.getMessage());
            }
        }
        return serialized;
    }
}
