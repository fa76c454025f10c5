/*
 * Reads a yaml list into a HashSet through CollectionElements and writes the set back as a list.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.collections;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A set written as a yaml list.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class SetCollectionAdapter extends ConfigAdapter<Set, List> {

    @Override
    public Set deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException {
        // A HashSet drops duplicates and does not keep the yaml order; a raw Set type reads its
        // elements as String.
        return new HashSet<>(CollectionElements.read(reader, type, object));
    }

    @Override
    public List serialize(ConfigurationWriter writer, Set object) {
        // Elements are written in HashSet iteration order, so writing the set may reorder the
        // list.
        return new ArrayList<>(object);
    }
}
