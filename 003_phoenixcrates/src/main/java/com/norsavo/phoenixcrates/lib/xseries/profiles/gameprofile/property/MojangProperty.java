package com.norsavo.phoenixcrates.lib.xseries.profiles.gameprofile.property;

import com.mojang.authlib.properties.Property;
import com.norsavo.phoenixcrates.lib.xseries.AbstractReferencedClass;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Represents property from Mojang.
 */
public abstract class MojangProperty extends AbstractReferencedClass<Property> {

    /**
     * This is the wrapped authlib property that object() returns.
     */
    protected final Property object;

    protected MojangProperty(Property object) {
        this.object = object;
    }

    @Override
    public final Property object() {
        return object;
    }

    /**
     * Gets the name of this property.
     *
     * @return the name of this property.
     */
    public abstract @NonNull String name();

    /**
     * Gets the value of this property.
     *
     * @return the value of this property.
     */
    public abstract @NonNull String value();

    /**
     * Gets the signature of this property.
     *
     * @return the signature of this property or <code>null</code> if it is not signed.
     */
    public abstract @Nullable String signature();

    /**
     * Copies this property.
     *
     * @return a new property.
     */
    public final @NonNull Property copy() {
        // The copy is built through the abstract accessors, so subclasses decide its values; a
        // null signature yields an unsigned property.
        return new Property(name(), value(), signature());
    }
}
