/*
 * Chooses a config adapter for a Java type. An annotated class gets a new instance of the adapter
 * its Adaptable annotation names. Otherwise the registered adapters are searched in insertion
 * order, and the first one whose first type argument accepts the type wins. The constructor seeds
 * thirteen built-in adapters and registerAdapter appends more after them, so a built-in adapter
 * wins whenever both match.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.BukkitColorAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.BukkitLocationAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.BukkitPotionEffectTypeAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.BukkitVectorAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.BukkitWorldAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.ComplexMaterialAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.JavaColorAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.SlotCompoundAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.XMaterialAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.XSoundAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.collections.EnumSetCollectionAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.collections.LinkedHashSetCollectionAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults.collections.SetCollectionAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.typeresolver.TypeResolver;
import com.norsavo.phoenixcrates.lib.common.utils.typeresolver.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdaptersFactory {
    /**
     * Insertion order decides which adapter getAdapter picks first, and the set also serves as the
     * lock for lookups and registration.
     */
    private Set<ConfigAdapter<?, ?>> adapters = new LinkedHashSet<>();

    public AdaptersFactory() {
        adapters.add(new SlotCompoundAdapter());
        adapters.add(new XMaterialAdapter());
        adapters.add(new XSoundAdapter());
        adapters.add(new ComplexMaterialAdapter());
        adapters.add(new JavaColorAdapter());
        adapters.add(new BukkitColorAdapter());

        adapters.add(new BukkitLocationAdapter());
        adapters.add(new BukkitWorldAdapter());
        adapters.add(new BukkitVectorAdapter());
        adapters.add(new BukkitPotionEffectTypeAdapter());

        // The EnumSet and LinkedHashSet adapters are checked before the general Set adapter, so
        // those narrower collection types reach their own adapter first.
        adapters.add(new EnumSetCollectionAdapter());
        adapters.add(new LinkedHashSetCollectionAdapter());
        adapters.add(new SetCollectionAdapter());
    }

    /**
     * For an annotated class this builds a new adapter instance just to answer the check.
     */
    public boolean haveAdapter(Type type) {
        return getAdapter(type) != null;
    }

    public ConfigAdapter getAdapter(Type type) {
        if (type instanceof Class) {
            Class<?> clazz = (Class<?>) type;
            Adaptable adaptableAnnotation = clazz.getAnnotation(Adaptable.class);
            if (adaptableAnnotation != null) {
                Class<? extends ConfigAdapter> adapterClass = adaptableAnnotation.adapter();

                try {
                    // A new instance is created on every call through the no-arg constructor; if
                    // that fails, the trace is printed and the search falls through to the
                    // registered adapters.
                    return adapterClass.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized (adapters) {
            for (ConfigAdapter<?, ?> adapter : adapters) {
                // Only the direct superclass's type arguments are read, so every adapter in the
                // set must directly extend a parameterized class, or this cast throws
                // ClassCastException.
                ParameterizedType adapterType = ((ParameterizedType) adapter.getClass().getGenericSuperclass());
                Type firstArg = adapterType.getActualTypeArguments()[0];
                if (TypeToken.isAssignableFrom(firstArg, type)) return adapter;
            }
        }
        return null;
    }

    /**
     * Register a new config adapter
     *
     * @param adapter the adapter to register
     * @return the current adapter factory
     */
    public AdaptersFactory registerAdapter(ConfigAdapter<?, ?> adapter) throws ErrorException {
        // Unlike getAdapter, this resolves ConfigAdapter's type arguments through the whole class
        // hierarchy with TypeResolver.
        ParameterizedType adapterType = (ParameterizedType) TypeResolver.reify(ConfigAdapter.class, adapter.getClass());
        Type firstArg = adapterType.getActualTypeArguments()[0];
        // Only a plain interface Class as the target type is rejected; other generic forms are
        // accepted unchecked.
        if (firstArg instanceof Class && ((Class) firstArg).isInterface())
            throw new ErrorException("Interfaces are not allowed, use abstract classes instead");

        synchronized (adapters) {
            adapters.add(adapter);
        }
        return this;
    }

    public Set<ConfigAdapter<?, ?>> getAdapters() {
        // The live set is returned, so additions made through it skip the lock and the interface
        // check.
        return adapters;
    }
}
