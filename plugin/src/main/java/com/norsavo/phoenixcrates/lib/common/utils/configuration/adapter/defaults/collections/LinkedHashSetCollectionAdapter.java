/*
 * Reads a yaml list into a LinkedHashSet through CollectionElements and writes it back as a list
 * in the same order.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.collections;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * An ordered set written as a yaml list, in its order.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LinkedHashSetCollectionAdapter extends ConfigAdapter<LinkedHashSet, List> {

    @Override
    public LinkedHashSet deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException {
        // Insertion order keeps each first occurrence, so ["b", "a", "b"] becomes [b, a].
        return new LinkedHashSet<>(CollectionElements.read(reader, type, object));
    }

    @Override
    public List serialize(ConfigurationWriter writer, LinkedHashSet object) {
        // Copying to an ArrayList writes elements in set order, so the yaml order survives a read
        // and write, less duplicates.
        return new ArrayList<>(object);
    }
}
