/*
 * Turns a Configuration object into YAML. computeYamlPaths walks its config fields by reflection
 * into an ordered map from dotted paths to storable values, and writeConfiguration applies that
 * map to a YamlConfiguration after deleting entries that are no longer produced. Lists, maps,
 * adapter-converted values and objects with config fields are recursed into; leaf values pass
 * through simplifyObject, and classes marked Serializable collapse into a single string through
 * serializeObject. Wherever a type has an adapter in the AdaptersFactory it is tried first, and an
 * adapter result equal to its input counts as no conversion. cachedLoggedPath is overwritten on
 * every recursive call, so a failure can be logged with the path being processed.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.logger.BukkitYamlLogger;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.logger.ConfigYamlLogger;
import com.norsavo.phoenixcrates.lib.common.utils.typeresolver.TypeResolver;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class ConfigurationWriter {
    private final Configuration configuration;
    private final AdaptersFactory adaptersFactory;

    /**
     * Public and replaceable through setLogger; failures in computeYamlPaths are reported through
     * it.
     */
    public ConfigYamlLogger logger = new BukkitYamlLogger();

    /**
     * Path of the most recently entered computeYamlPaths call, read when an error is logged.
     */
    private String cachedLoggedPath;

    public ConfigurationWriter(Configuration configuration) {
        this(configuration, new AdaptersFactory());
    }

    public ConfigurationWriter(Configuration configuration, AdaptersFactory adaptersFactory) {
        this.configuration = configuration;
        this.adaptersFactory = adaptersFactory;
    }

    public void writeConfiguration(YamlConfiguration yaml) {
        // Only leaf paths currently in the YAML, so stale values can be found key by key.
        Set<String> yamlPaths = getYamlPaths(yaml);
        Set<String> toClear = new HashSet<>();
        Set<String> toClearPaths = new HashSet<>();

        Map<String, Object> toWrite = computeYamlPaths();
        // Computing failed and was already logged, so the YAML is left untouched.
        if (toWrite == null) {
            // Fail
            return;
        }

        // Every existing leaf that the configuration no longer produces is stale.
        for (String path : yamlPaths) {
            if (!toWrite.containsKey(path)) {
                toClear.add(path);
            }
        }

        Set<String> exceptions = new HashSet<>();

        // A stale path's parent can be cleared as a whole only if no written path has the same
        // parent, compared ignoring case; otherwise the stale leaf becomes an exception and is
        // cleared alone. For a top-level key, the parent is the key itself.
        for (String path : new HashSet<>(toClear)) {
            boolean can = true;
            for (String writePath : toWrite.keySet()) {
                can &= !getParentPath(writePath).equalsIgnoreCase(getParentPath(path));
            }
            if (can) {
                toClearPaths.add(getParentPath(path));
            } else {
                exceptions.add(path);
            }
        }

        // An exception sits beside written content, so its nearest ancestor marked for whole
        // clearing is unmarked. Example: writing a.b.d while a.b.c and a.z are stale makes a.b.c
        // an exception (shared parent a.b) and marks a for a.z; walking up from a.b.c finds a and
        // unmarks it, so section a, which holds a.b.d, is not wiped.
        for (String path : new HashSet<>(exceptions)) {
            String current = path;
            int index;
            while ((index = current.lastIndexOf('.')) != -1) {
                current = current.substring(0, index);
                if (toClearPaths.contains(current)) {
                    toClearPaths.remove(current);
                    break;
                }
            }
        }

        // Each stale leaf under a section that is still marked is replaced by its nearest marked
        // section, so one set call removes the whole section. Example: with only rewards.keep
        // written and rewards.old.a and rewards.old.b stale, both collapse into rewards.old.
        for (String path : new HashSet<>(toClear)) {
            String current = path;
            int index;
            while ((index = current.lastIndexOf('.')) != -1) {
                current = current.substring(0, index);
                if (toClearPaths.contains(current)) {
                    toClear.remove(path);
                    toClear.add(current);
                    break;
                }
            }
        }

        // Stale leaves and sections are removed by setting them to null, and then every computed
        // value is set.
        toClear.forEach(clearPath -> yaml.set(clearPath, null));
        toWrite.entrySet().forEach(entry -> yaml.set(entry.getKey(), entry.getValue()));
    }

    /**
     * Returns the path up to its last dot, or the path itself when it has no dot: "a.b.c" gives
     * "a.b", and "a" gives "a".
     */
    private static String getParentPath(String path) {
        int index = path.lastIndexOf('.');
        if (index == -1) {
            return path;
        }
        return path.substring(0, index);
    }

    private Set<String> getYamlPaths(YamlConfiguration yaml) {
        Set<String> paths = new HashSet<>();
        // The root section's keys are listed deeply, with full dotted paths at every level;
        // section keys are skipped so only values remain.
        for (String path : yaml.getConfigurationSection("").getKeys(true)) {
            if (yaml.isConfigurationSection(path)) {
                continue;
            }
            paths.add(path);
        }
        return paths;
    }


    /**
     * Internal Use Only!
     * <p>
     * This method will iterate all the configuration fields and retrieve their values and throw them into a map, which is later written into the YAML by {@link #writeConfiguration(YamlConfiguration)}.
     *
     * @return A map containing all the configuration YAML paths and their values, or null if computing failed.
     */
    public Map<String, Object> computeYamlPaths() {
        try {
            // Starts at the root with an empty path and no annotation, typed by the
            // configuration's runtime class.
            return computeYamlPaths("", configuration.getClass(), configuration, null);
        } catch (ErrorException | IllegalArgumentException | IllegalAccessException exception) {
            // Any failure during the walk logs the last entered path with the message and returns
            // null, which makes writeConfiguration abort.
            logger.errorAndFlush(cachedLoggedPath, exception.getMessage());
        }
        return null;
    }

    /**
     * Internal Use Only! Compute the YAML paths of a particular object and their values.
     *
     * @throws ErrorException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public Map<String, Object> computeYamlPaths(String parentPath, @NonNull Type type, @NonNull Object object, ConfigField annotation) throws ErrorException, IllegalArgumentException, IllegalAccessException {
        // Recorded before any work, so an exception further down leaves the most recently entered
        // path here.
        cachedLoggedPath = parentPath;
        // LinkedHashMap keeps paths in visit order, which is the order in which writeConfiguration
        // sets them.
        Map<String, Object> cachedPaths = new LinkedHashMap<>();

        Class<?> clazz = object.getClass();

        if (List.class.isAssignableFrom(clazz)) {
            if (type instanceof ParameterizedType) {
                Type argumentType = ((ParameterizedType) type).getActualTypeArguments()[0];
                // With compact on and exactly one element, the element is stored as a single value
                // instead of a one-item list.
                if (annotation != null && annotation.compact() && object instanceof Collection && ((Collection<?>) object).size() == 1) {
                    Collection<?> list = (Collection<?>) object;
                    cachedPaths.put(parentPath, simplifyObject(list.toArray()[0]));
                } else {
                    Collection<?> collection = (Collection<?>) object;
                    if (collection.isEmpty()) {
                        cachedPaths.put(parentPath, Lists.newArrayList());
                    } else {
                        // The first element is probed to see how the elements serialize; a single
                        // entry at the list's own path means it is a leaf value.
                        List<String> keys = new ArrayList<>(computeYamlPaths(parentPath, argumentType, collection.toArray()[0], annotation).keySet());
                        // Leaf elements are gathered into one YAML list, e.g. [1, 2, 3] at
                        // rewards.amounts. Elements that expand to several paths, or that are
                        // themselves generic, become indexed sections rewards.amounts.0,
                        // rewards.amounts.1 and so on.
                        if (!(argumentType instanceof ParameterizedType) && keys.size() == 1 && keys.get(0).equals(parentPath)) {
                            List<Object> list = new ArrayList<>();
                            for (Object target : collection) {
                                list.addAll(computeYamlPaths(parentPath, argumentType, target, annotation).values());
                            }
                            cachedPaths.put(parentPath, list);
                        } else {
                            int i = 0;
                            for (Object target : collection) {
                                String targetPath = ConfigurationUtilities.joinPath(parentPath, String.valueOf(i++));
                                cachedPaths.putAll(computeYamlPaths(targetPath, argumentType, target, annotation));
                            }
                        }
                    }
                }
            } else {
                if (annotation != null && annotation.compact() && object instanceof Collection && ((Collection<?>) object).size() == 1) {
                    Collection<?> list = (Collection<?>) object;
                    cachedPaths.put(parentPath, simplifyObject(list.toArray()[0]));
                } else {
                    Collection<?> collection = (Collection<?>) object;
                    // A raw list falls back to the first element's runtime class as the element
                    // type.
                    Type argumentType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : getType(collection);
                    if (collection.isEmpty()) {
                        cachedPaths.put(parentPath, Lists.newArrayList());
                    } else {
                        List<String> keys = new ArrayList<>(computeYamlPaths(parentPath, argumentType, collection.toArray()[0], annotation).keySet());
                        if (!(argumentType instanceof ParameterizedType) && keys.size() == 1 && keys.get(0).equals(parentPath)) {
                            List<Object> list = new ArrayList<>();
                            for (Object target : collection) {
                                list.addAll(computeYamlPaths(parentPath, argumentType, target, annotation).values());
                            }
                            cachedPaths.put(parentPath, list);
                        } else {
                            int i = 0;
                            for (Object target : collection) {
                                String targetPath = ConfigurationUtilities.joinPath(parentPath, String.valueOf(i++));
                                cachedPaths.putAll(computeYamlPaths(targetPath, argumentType, target, annotation));
                            }
                        }
                    }
                }
            }
        } else if (Map.class.isAssignableFrom(clazz)) {
            if (type instanceof ParameterizedType) {
                Type keyArgumentType = ((ParameterizedType) type).getActualTypeArguments()[0];
                Type valueArgumentType = ((ParameterizedType) type).getActualTypeArguments()[1];

                // Keys must be a plain String, Integer or enum class, because each key becomes a
                // path segment.
                if (keyArgumentType instanceof ParameterizedType || !(keyArgumentType instanceof Class)) {
                    throw new ErrorException("Expected \"String\", \"Integer\" or \"Enum\" key for a Map, found \"" + keyArgumentType.getTypeName() + "\"");
                }

                if (!((Class<?>) keyArgumentType).equals(String.class) && !((Class<?>) keyArgumentType).equals(Integer.class) && !Enum.class.isAssignableFrom((Class<?>) keyArgumentType)) {
                    throw new ErrorException("Expected \"String\", \"Integer\" or \"Enum\" key for a Map, found \"" + keyArgumentType.getTypeName() + "\"");
                }

                Set<Map.Entry<Object, Object>> entrySet = ((Map<Object, Object>) object).entrySet();

                if (entrySet.isEmpty()) {
                    // An empty map is written as an empty YamlConfiguration, so the key stays as
                    // an empty section instead of vanishing.
                    cachedPaths.put(parentPath, new YamlConfiguration());
                } else {
                    for (Map.Entry<Object, Object> entry : entrySet) {
                        // Enum keys are lowercased from toString, so key RARE becomes segment
                        // rare; other keys use toString unchanged.
                        String key = entry.getKey() instanceof Enum ? entry.getKey().toString().toLowerCase() : entry.getKey().toString();
                        String targetPath = ConfigurationUtilities.joinPath(parentPath, key);

                        cachedPaths.putAll(computeYamlPaths(targetPath, valueArgumentType, entry.getValue(), annotation));
                    }
                }
            } else {
                Set<Map.Entry<Object, Object>> entrySet = ((Map<Object, Object>) object).entrySet();

                if (entrySet.isEmpty()) {
                    cachedPaths.put(parentPath, new YamlConfiguration());
                } else {
                    for (Map.Entry<Object, Object> entry : entrySet) {
                        String key = entry.getKey() instanceof Enum ? entry.getKey().toString().toLowerCase() : entry.getKey().toString();
                        String targetPath = ConfigurationUtilities.joinPath(parentPath, key);

                        // Without generic information, each value is recursed with its own runtime
                        // class as its type.
                        cachedPaths.putAll(computeYamlPaths(targetPath, entry.getValue().getClass(), entry.getValue(), annotation));
                    }
                }
            }
        } else {
            if (adaptersFactory.haveAdapter(type)) {
                ConfigAdapter adapter = adaptersFactory.getAdapter(type);
                Object adaptedResult = adapter.serialize(this, object);
                // An adapter result equal to the input means no conversion, and the object falls
                // through to the field handling below. Otherwise the converted value is recursed
                // using the adapter's second ConfigAdapter type argument as its type.
                if (!adaptedResult.equals(object)) {
                    Type argument = TypeResolver.reify(ConfigAdapter.class, adapter.getClass());
                    Type argumentType = argument instanceof ParameterizedType ? ((ParameterizedType) argument).getActualTypeArguments()[1] : argument;
                    cachedPaths.putAll(computeYamlPaths(parentPath, argumentType, adaptedResult, annotation));
                    return cachedPaths;
                }
            }

            // With no config fields the object is a leaf and must simplify; a Serializable class
            // without fields is rejected.
            List<Field> configFields = ConfigurationUtilities.getConfigFields(clazz);
            boolean serializable = ConfigurationUtilities.isSerializable(clazz);

            if (configFields.isEmpty()) {
                if (serializable) {
                    throw new ErrorException("\"" + clazz.getSimpleName() + "\" is serializable but don't have any configuration fields.");
                }
                cachedPaths.put(parentPath, simplifyObject(object));
            } else {
                if (serializable) {
                    // A Serializable class is stored as one string at its own path instead of one
                    // path per field.
                    String serialized = serializeObject(ConfigurationUtilities.getSerializableAnnotation(clazz), type, object);
                    cachedPaths.put(parentPath, serialized);
                } else {
                    for (Field field : configFields) {
                        field.setAccessible(true);

                        String fieldPath = ConfigurationUtilities.joinPath(parentPath, ConfigurationUtilities.extractFieldPath(field));
                        Object fieldValue = field.get(object);

                        // Null fields produce no path, so writeConfiguration clears whatever the
                        // YAML held there.
                        if (fieldValue != null) {
                            cachedPaths.putAll(computeYamlPaths(fieldPath, field.getGenericType(), fieldValue, field.getAnnotation(ConfigField.class)));
                        }
                    }
                }
            }
        }
        return cachedPaths;
    }

    private Class<?> getType(Collection<?> list) {
        // An empty collection yields Object.class; otherwise the first element's class stands for
        // all elements.
        return list.isEmpty() ? Object.class : Iterables.getFirst(list, null).getClass();
    }

    /**
     * Convert a object to string (with disabled symbols).
     *
     * @param serializable The serializer object.
     * @param type         Configuration type.
     * @param object       The object to serialize.
     * @return The string serialized.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws ErrorException
     */
    public String serializeObject(Serializable serializable, Type type, Object object) throws ErrorException, IllegalArgumentException, IllegalAccessException {
        // Top-level form: no surrounding brackets or braces, and adapters applied.
        return serializeObject(serializable, type, object, false, false);
    }

    /**
     * Convert a object to string.
     *
     * @param serializable   The serializer object.
     * @param type           Configuration type.
     * @param object         The object to serialize.
     * @param includeSymbols If the symbols should be included in the output.
     * @param ignoreAdapters If adapters should be ignored.
     * @return The string serialized.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws ErrorException
     */
    public String serializeObject(Serializable serializable, Type type, Object object, boolean includeSymbols, boolean ignoreAdapters) throws ErrorException, IllegalArgumentException, IllegalAccessException {
        Class<?> clazz = TypeResolver.resolveClass(type);
        // Checked on every recursive call, so a map anywhere inside the object is rejected too.
        if (Map.class.isInstance(object)) {
            throw new ErrorException("Map not allowed for serialization \"" + object.getClass().getSimpleName() + "\"");
        }

        String separator = ConfigurationUtilities.extractSafeSeparator(serializable);

        if (!ignoreAdapters && adaptersFactory.haveAdapter(type)) {
            // Adapter output that differs from the input is serialized again using its runtime
            // class; unchanged output is simplified and printed.
            Object adaptedResult = adaptersFactory.getAdapter(clazz).serialize(this, object);
            if (!adaptedResult.equals(object)) {
                return serializeObject(serializable, adaptedResult.getClass(), adaptedResult, false, false);
            }
            return simplifyObject(adaptedResult).toString();
        }

        if (Collection.class.isInstance(object)) {
            Collection<String> listInString = new ArrayList<>();
            for (Object target : (Collection<?>) object) {
                // Elements are serialized with symbols, so nested lists and objects keep their own
                // brackets or braces; the joined result gets brackets only when this call was
                // asked for symbols.
                listInString.add(serializeObject(serializable, target.getClass(), target, true, false).toString());
            }
            String serializedList = String.join(separator, listInString);
            return includeSymbols ? String.format("[%s]", serializedList) : serializedList;
        }

        List<Field> configFields = ConfigurationUtilities.getConfigFields(clazz);

        // A concrete class without config fields is a leaf and is printed from its simplified
        // form.
        if (!ConfigurationUtilities.isAbstractClass(clazz) && configFields.size() == 0) {
            return simplifyObject(object).toString();
        }

        StringBuilder builder = new StringBuilder();

        if (includeSymbols) {
            builder.append("{");
        }

        if (configFields.size() > 0) {
            for (Field field : configFields) {
                field.setAccessible(true);
                Object fieldValue = field.get(object);

                // A null field still gets its separator, so later fields keep their slots: fields
                // 1, null and x with a "," separator give "1,,x".
                if (fieldValue != null) {
                    builder.append(serializeObject(serializable, field.getGenericType(), fieldValue, true, false));
                }
                builder.append(separator);
            }
            if (builder.length() > 0) {
                // Drops the separator appended after the last field.
                builder.setLength(builder.length() - separator.length());
            }
        }

        if (includeSymbols) {
            builder.append("}");
        }

        return builder.toString();
    }

    /**
     * Convert the object into a simpler form that can be stored directly in YAML.
     *
     * @param object The object to simplify.
     * @return simpler object.
     * @throws ErrorException
     */
    public Object simplifyObject(Object object) throws ErrorException {
        Class<?> clazz = object.getClass();

        // Adapters are applied recursively until one returns a value equal to its input.
        if (adaptersFactory.haveAdapter(clazz)) {
            Object adaptedResult = adaptersFactory.getAdapter(clazz).serialize(this, object);

            if (!adaptedResult.equals(object)) {
                return simplifyObject(adaptedResult);
            }
            object = adaptedResult;
        }

        // ItemStack values, lists, maps and types accepted by isPrimitiveType are returned
        // unchanged for the YAML to store; enums are stored by their toString name.
        if (ItemStack.class.isAssignableFrom(clazz)) {
            return object;
        } else if (List.class.isAssignableFrom(clazz)) {
            return object;
        } else if (Map.class.isAssignableFrom(clazz)) {
            return object;
        } else if (Enum.class.isAssignableFrom(clazz)) {
            return object.toString();
        } else if (ConfigurationUtilities.isPrimitiveType(clazz)) {
            return object;
        }

        // Any other class fails the whole computation through the caller's error handling.
        throw new ErrorException("Class \"" + clazz.getSimpleName() + "\" not allowed, missing config fields or perhaps need an adapter?");
    }

    /**
     * Enabled silent mode.
     *
     * @param state If the state should be enabled.
     */
    public void setSilent(boolean state) {
        // Delegates to whichever logger is current, so a logger installed later through setLogger
        // does not inherit this state.
        logger.setSilent(state);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public AdaptersFactory getAdaptersFactory() {
        return adaptersFactory;
    }

    public ConfigYamlLogger getLogger() {
        return logger;
    }

    public String getCachedLoggedPath() {
        return cachedLoggedPath;
    }

    public void setLogger(ConfigYamlLogger logger) {
        this.logger = logger;
    }
}
