/*
 * Reads a yaml list into an EnumSet of the field's enum type through CollectionElements, and
 * writes the set back as a list of constant names.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.collections;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.lib.common.utils.typeresolver.TypeResolver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A set of enum constants written as a yaml list of their names.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EnumSetCollectionAdapter extends ConfigAdapter<EnumSet, List> {

    @Override
    public EnumSet deserialize(ConfigurationReader reader, Type type, Object object) throws ErrorException {
        Class elementClass = TypeResolver.resolveClass(CollectionElements.elementType(type));
        // EnumSet.noneOf needs the enum class, so a non-enum element type, including the String
        // fallback for a raw EnumSet, is an ErrorException, not a warning.
        if (!elementClass.isEnum()) throw new ErrorException("Expected \"Enum\" elements for an EnumSet, founded \"" + elementClass.getSimpleName() + "\"");
        EnumSet set = EnumSet.noneOf(elementClass);
        // Unreadable elements were already logged and left out by CollectionElements, and repeated
        // names collapse into one constant.
        set.addAll(CollectionElements.read(reader, type, object));
        return set;
    }

    @Override
    public List serialize(ConfigurationWriter writer, EnumSet object) {
        List<String> names = new ArrayList<>();
        // An EnumSet iterates in declaration order, so names are written in that order whatever
        // order the yaml had.
        for (Object constant : object) names.add(((Enum) constant).name());
        return names;
    }
}
