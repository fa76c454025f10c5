package com.norsavo.phoenixcrates.lib.common.utils.version;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the running server version's implementation of a version-independent type. The
 * implementation of {@code Foo} is {@code lib.common.nms.<ServerVersion>.[<key>.]FooImpl}, e.g.
 * {@code lib.common.nms.v1_20_R2.NMSFactoryImpl} or {@code lib.common.nms.v1_20_R2.item.ItemBuilderImpl}.
 */
public final class ClassNMSLoader {

    private static final String NMS_PACKAGE = "com.norsavo.phoenixcrates.lib.common.nms";

    /**
     * Constructors already looked up, by implementation class name and parameter types.
     */
    private static final Map<String, Constructor<?>> CONSTRUCTORS = new ConcurrentHashMap<>();

    private ClassNMSLoader() {
    }

    /**
     * Creates the implementation that lies in the version's own package, with its no-argument
     * constructor.
     */
    public static <T> T load(Class<T> type) {
        return load(type, null, new Class<?>[0], new Object[0]);
    }

    /**
     * Creates the implementation that lies in the version's sub-package {@code key}, with its
     * one-argument constructor.
     */
    public static <T> T load(Class<T> type, String key, Class<?> argumentType, Object argument) {
        return load(type, key, new Class<?>[] {argumentType}, new Object[] {argument});
    }

    /**
     * Creates the implementation that lies in the version's sub-package {@code key} (none when
     * null), with the constructor taking {@code argumentTypes}.
     *
     * @throws IllegalStateException when the version has no such implementation or it cannot be
     *                               created
     */
    public static <T> T load(Class<T> type, String key, Class<?>[] argumentTypes, Object[] arguments) {
        String className = NMS_PACKAGE + "." + ServerVersion.getCurrent().name() + "."
                + (key == null || key.isEmpty() ? "" : key + ".") + type.getSimpleName() + "Impl";
        try {
            Constructor<?> constructor = CONSTRUCTORS.get(cacheKey(className, argumentTypes));
            if (constructor == null) {
                constructor = Class.forName(className, true, ClassNMSLoader.class.getClassLoader())
                        .asSubclass(type).getDeclaredConstructor(argumentTypes);
                constructor.setAccessible(true);
                CONSTRUCTORS.put(cacheKey(className, argumentTypes), constructor);
            }
            return type.cast(constructor.newInstance(arguments));
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Could not create " + className, e.getCause());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("No " + type.getSimpleName() + " for server version "
                    + ServerVersion.getCurrent().name() + " (" + className + ")", e);
        }
    }

    private static String cacheKey(String className, Class<?>[] argumentTypes) {
        StringBuilder builder = new StringBuilder(className);
        for (Class<?> argumentType : argumentTypes) {
            builder.append(',').append(argumentType.getName());
        }
        return builder.toString();
    }
}
