// Stand-in for the Bukkit API: turns "==" maps into objects (static deserialize/valueOf(Map) or a Map constructor).
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new ConcurrentHashMap<>();

    private ConfigurationSerialization() {
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        registerClass(clazz, getAlias(clazz));
        registerClass(clazz, clazz.getName());
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        aliases.put(alias, clazz);
    }

    public static void unregisterClass(String alias) {
        aliases.remove(alias);
    }

    public static String getAlias(Class<? extends ConfigurationSerializable> clazz) {
        SerializableAs as = clazz.getAnnotation(SerializableAs.class);
        return as != null ? as.value() : clazz.getName();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = aliases.get(alias);
        if (clazz != null) return clazz;
        try {
            // Unlike Bukkit, whose lookup consults only the registered aliases, an unregistered
            // name is tried here as a class name through Class.forName.
            Class<?> found = Class.forName(alias);
            if (ConfigurationSerializable.class.isAssignableFrom(found)) return (Class<? extends ConfigurationSerializable>) found;
        } catch (ClassNotFoundException ignored) {
        }
        return null;
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null) throw new IllegalArgumentException("Args doesn't contain type key ('" + SERIALIZED_TYPE_KEY + "')");
        Class<? extends ConfigurationSerializable> clazz = getClassByAlias(alias.toString());
        if (clazz == null) throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        return deserializeObject(args, clazz);
    }

    public static ConfigurationSerializable deserializeObject(Map<String, ?> args, Class<? extends ConfigurationSerializable> clazz) {
        try {
            for (String name : new String[]{"deserialize", "valueOf"}) {
                try {
                    Method method = clazz.getDeclaredMethod(name, Map.class);
                    if (Modifier.isStatic(method.getModifiers()) && clazz.isAssignableFrom(method.getReturnType())) {
                        return (ConfigurationSerializable) method.invoke(null, args);
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
            Constructor<? extends ConfigurationSerializable> constructor = clazz.getConstructor(Map.class);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure here, including the lack of a Map constructor, throws
            // IllegalArgumentException. Bukkit returns null instead, and logs when the call itself
            // fails.
            throw new IllegalArgumentException("Could not deserialize " + clazz.getName(), e);
        }
    }
}
