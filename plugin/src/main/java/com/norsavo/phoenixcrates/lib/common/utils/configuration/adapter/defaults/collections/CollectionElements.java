/*
 * Turns a yaml value into a list of deserialized elements for the set adapters: it finds the
 * element type from the set's generic type, picks one conversion path for that type and applies it
 * to each element, leaving out elements that raise WarningException.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.collections;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the elements of a yaml list for the set adapters, each as the set's element type.
 */
final class CollectionElements {

    private CollectionElements() {
    }

    static Type elementType(Type setType) {
        // A raw set type has no type argument, so elements fall back to String; Set<XMaterial>
        // gives XMaterial.
        return setType instanceof ParameterizedType ? ((ParameterizedType) setType).getActualTypeArguments()[0] : String.class;
    }

    /**
     * The yaml list (or single value) read element by element; elements that can't be read are
     * logged and left out.
     */
    static List<Object> read(ConfigurationReader reader, Type setType, Object yaml) throws ErrorException {
        Type elementType = elementType(setType);
        // A lone scalar is wrapped as a one-element list, so "STONE" reads like ["STONE"].
        Collection<?> raw = yaml instanceof Collection ? (Collection<?>) yaml : List.of(yaml);
        List<Object> elements = new ArrayList<>();
        // The adapter is looked up once for all elements; without one, types with config fields go
        // through toComplexObject and all others through toPrimitiveObject.
        ConfigAdapter adapter = reader.getAdaptersFactory().getAdapter(elementType);
        for (Object value : raw) {
            try {
                if (adapter != null) elements.add(adapter.deserialize(reader, elementType, value));
                else if (ConfigurationUtilities.containsConfigFields(elementType)) elements.add(reader.toComplexObject(elementType, null, value));
                else elements.add(reader.toPrimitiveObject(elementType, value));
            } catch (WarningException e) {
                // Only WarningException is caught per element, so ["STONE", "FOO", "DIRT"] for
                // XMaterial gives two elements and one warning, while an ErrorException ends the
                // whole read.
                reader.getLogger().warningAndFlush(reader.getCachedLoggedPath(), e.getMessage() + ". Ignoring element.");
            }
        }
        return elements;
    }
}
