/*
 * Finds the annotated config fields of a class by reflection, orders them and caches the list per
 * class for the configuration reader and writer. It also gives the rules they share: how a field
 * name becomes a yaml path, which separator a serializable type uses, which types yaml keeps as
 * they are, and how paths are joined.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.LoadFirst;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixcrates.lib.common.utils.typeresolver.TypeResolver;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection helpers shared by the configuration reader and writer.
 */
public final class ConfigurationUtilities {

    /**
     * The plain serialization settings (";" separator) for callers that read a class without
     * its own annotation.
     */
    public static final Serializable GENERIC_SERIALIZATION = Generic.class.getAnnotation(Serializable.class);

    /**
     * Used whenever the Serializable annotation is missing or its separator is null or empty.
     */
    private static final String DEFAULT_SEPARATOR = ";";
    /**
     * Filled once per class through computeIfAbsent; the stored lists cannot be modified, so
     * callers can share them.
     */
    private static final Map<Class<?>, List<Field>> FIELDS_CACHE = new ConcurrentHashMap<>();

    private ConfigurationUtilities() {
    }

    /**
     * The config fields of the class and its superclasses, superclass fields first; fields marked
     * LoadFirst come before all others.
     */
    public static List<Field> getConfigFields(Class<?> clazz) {
        return FIELDS_CACHE.computeIfAbsent(clazz, c -> {
            List<Class<?>> hierarchy = new ArrayList<>();
            // Each class is inserted at the front, so for B extends A the list becomes [A, B] and
            // superclass fields come first.
            for (Class<?> current = c; current != null && current != Object.class; current = current.getSuperclass()) {
                hierarchy.add(0, current);
            }
            List<Field> first = new ArrayList<>();
            List<Field> rest = new ArrayList<>();
            for (Class<?> current : hierarchy) {
                for (Field field : current.getDeclaredFields()) {
                    // Static fields and fields without ConfigField are skipped.
                    if (!isConfigField(field)) continue;
                    (field.isAnnotationPresent(LoadFirst.class) ? first : rest).add(field);
                }
            }
            // LoadFirst fields from every level come before all other fields, and each group keeps
            // the superclass-first order.
            first.addAll(rest);
            return Collections.unmodifiableList(first);
        });
    }

    public static boolean isConfigField(Field field) {
        return field.isAnnotationPresent(ConfigField.class) && !Modifier.isStatic(field.getModifiers());
    }

    public static boolean containsConfigFields(Type type) {
        // A type that cannot be resolved to a class counts as having no config fields.
        Class<?> clazz = TypeResolver.resolveClass(type);
        return clazz != null && !getConfigFields(clazz).isEmpty();
    }

    public static ConfigField getFieldAnnotation(Field field) {
        return field.getAnnotation(ConfigField.class);
    }

    /**
     * The annotation's path, or the field name in kebab case: "displayName" gives "display-name".
     */
    public static String extractFieldPath(Field field) {
        ConfigField annotation = getFieldAnnotation(field);
        // An empty annotation path means the path is derived from the field name.
        if (annotation != null && !annotation.path().isEmpty()) return annotation.path();
        StringBuilder path = new StringBuilder();
        for (char c : field.getName().toCharArray()) {
            // Each uppercase letter starts a new segment, so "maxHTTPSize" gives
            // "max-h-t-t-p-size"; a leading capital adds no hyphen, so "Name" gives "name".
            if (Character.isUpperCase(c)) {
                if (path.length() > 0) path.append('-');
                path.append(Character.toLowerCase(c));
            } else {
                path.append(c);
            }
        }
        return path.toString();
    }

    public static boolean isSerializable(Class<?> clazz) {
        return getSerializableAnnotation(clazz) != null;
    }

    /**
     * The annotation of the class or of its nearest annotated superclass.
     */
    public static Serializable getSerializableAnnotation(Class<?> clazz) {
        // Only the superclass chain is searched, not interfaces.
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            Serializable annotation = current.getAnnotation(Serializable.class);
            if (annotation != null) return annotation;
        }
        return null;
    }

    public static String extractSafeSeparator(Serializable serializable) {
        // null annotation, null separator and "" all fall back to ";".
        if (serializable == null || serializable.separator() == null || serializable.separator().isEmpty())
            return DEFAULT_SEPARATOR;
        return serializable.separator();
    }

    public static boolean isAbstractClass(Class<?> clazz) {
        // Interfaces count as abstract as well.
        return clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers());
    }

    /**
     * Values yaml stores as they are: primitives, their wrappers, strings and numbers.
     */
    public static boolean isPrimitiveType(Class<?> clazz) {
        // Every Number subclass matches, so AtomicInteger is treated as a plain value too.
        return clazz.isPrimitive() || clazz == String.class || clazz == Boolean.class || clazz == Character.class
                || Number.class.isAssignableFrom(clazz) || clazz == BigInteger.class || clazz == BigDecimal.class;
    }

    /**
     * "a" and "b" give "a.b"; an empty parent gives "b".
     */
    public static String joinPath(String parent, String child) {
        // A null or empty side gives the other side unchanged; when both are empty the child is
        // returned.
        if (parent == null || parent.isEmpty()) return child;
        if (child == null || child.isEmpty()) return parent;
        return parent + "." + child;
    }

    /**
     * Carries the annotation's default values for GENERIC_SERIALIZATION; it is not used for
     * anything else.
     */
    @Serializable
    private static final class Generic {
    }
}
