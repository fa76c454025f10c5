/*
 * Fills Java objects from Bukkit YAML sections by reflection, driven by field annotations.
 * readConfiguration builds a new object from a whole file and injectYamlSection fills an existing
 * one. Both send each field to readObject, which tries a registered adapter first, then a nested
 * annotated class (toComplexObject), a List (readList), a Map (readMap), and finally a scalar
 * (toPrimitiveObject). Classes marked serializable are read from one string through
 * unserializeObject and a ConfigurationTokenizer. A WarningException keeps the field's preset
 * value and logs a warning, while an ErrorException ends the read; cachedLoggedPath follows the
 * walk so each log line names the YAML path being read.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.Configuration;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationTokenizer;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.ConfigurationUtilities;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.AdaptersFactory;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.ErrorException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningMissingArgumentException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.logger.BukkitYamlLogger;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.logger.ConfigYamlLogger;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.parser.ConfigurationFieldParser;
import com.norsavo.phoenixcrates.lib.common.utils.typeresolver.TypeResolver;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Walk state lives on the instance and is never reset between reads: rootObject keeps the first
 * injected object, and cachedLoggedPath keeps the last path touched.
 */
public class ConfigurationReader {
    private final AdaptersFactory adaptersFactory;
    /**
     * Identity by default; every enum, ItemStack and scalar result of toPrimitiveObject passes
     * through this parser, so a replacement set through setFieldParser can post-process those
     * values.
     */
    private ConfigurationFieldParser fieldParser = (o) -> o;
    /**
     * Every warning and error goes through this logger, and setSilent forwards to it.
     */
    public ConfigYamlLogger logger = new BukkitYamlLogger();
    /**
     * Absolute dotted YAML path of the value most recently being read. Nested reads overwrite it
     * and nothing restores it on return, so a warning raised after a nested read reports the
     * deepest key visited.
     */
    private String cachedLoggedPath;
    /**
     * Set only by the first injectYamlSection call on this reader; later calls leave it unchanged.
     */
    private Object rootObject;


    /**
     * Uses a fresh AdaptersFactory, so only the adapters that factory provides are available.
     */
    public ConfigurationReader() {
        this(new AdaptersFactory());
    }

    /**
     * The factory decides which types are read through adapters instead of the built-in handling
     * below.
     */
    public ConfigurationReader(AdaptersFactory adaptersFactory) {
        this.adaptersFactory = adaptersFactory;
    }

    /**
     * Reads the whole file as a new instance of clazz, starting from the root section. No default
     * object is passed, so clazz needs a public no-arg constructor. A missing-argument warning
     * still returns the partly built object if it is a Configuration. Other warnings, and all
     * errors, return null after logging.
     */
    @SuppressWarnings("unchecked")
    public <T extends Configuration> T readConfiguration(YamlConfiguration yaml, Class<T> clazz){
        try {
            // The empty path addresses the root section itself, so the top-level keys map onto
            // clazz's fields.
            T configuration = (T)toComplexObject(clazz, null, yaml.getConfigurationSection(""));
            return configuration;
        } catch (WarningMissingArgumentException e) {
            logWarning(e);
            // A partial object that is not a Configuration falls through to the null return.
            if (e.getBuildedObject() instanceof Configuration) return (T) e.getBuildedObject();
        } catch (WarningException e) {
            logWarning(e);
        } catch (ErrorException e) {
            // The error is logged against the last cached path, which is the field or key being
            // read when it failed.
            logger.errorAndFlush(cachedLoggedPath, e.getMessage());
        }
        return null;
    }

    /**
     * Fills the given object in place and returns that same object. Current field values act as
     * defaults and stay in place when the YAML lacks a value or holds a bad one. A class with no
     * config fields is only warned about and returned unchanged.
     */
    @SuppressWarnings("unchecked")
    public <T> T injectYamlSection(ConfigurationSection section, T object){
        // The first injected object is recorded once, for code that later reads getRootObject.
        if (rootObject == null) rootObject = object;
        Class<?> clazz = object.getClass();
        List<Field> fields = ConfigurationUtilities.getConfigFields(clazz);
        if (fields.isEmpty()){
            logger.warningAndFlush(cachedLoggedPath, "Expected \"Complex Object\", founded \""+clazz.getSimpleName()+"\".");
            return object;
        }
        try {
            for (Field field : fields) {
                // Needed so private annotated fields can be read and written.
                field.setAccessible(true);
                // The preset value decides whether a missing key is worth a warning, and it is
                // passed down as the object to fill when the field is a nested complex type.
                Object fieldValue = field.get(object);
                String fieldPath = ConfigurationUtilities.extractFieldPath(field);
                ConfigField annotation = ConfigurationUtilities.getFieldAnnotation(field);
                // The primary path goes first, followed by the legacy paths in declared order. For
                // example, path "delay" with legacy {"wait","time"} gives ["delay","wait","time"].
                List<String> paths = Lists.newArrayList(annotation.legacyPaths());
                paths.add(0, fieldPath);

                // Paths are tried in order, and the first one that reads successfully ends the
                // loop. A missing key or a warning moves on to the next path, and if every path
                // fails the field keeps its preset value.
                for (String relativePath : paths) {
                    Object sectionYamlValue = section.get(relativePath);
                    // Only the primary path updates the cached path, so warnings about legacy
                    // paths are reported at the primary path's location.
                    if (relativePath.equalsIgnoreCase(fieldPath)) {
                        cachedLoggedPath = getAbsolutePath(section, relativePath);
                    }
                    // A missing key is logged only when the field already has a value; a null
                    // field with no YAML is skipped silently. With legacy paths, each missing path
                    // logs the "looking for legacy paths" message.
                    if (sectionYamlValue == null) {
                        if (fieldValue != null) {
                            if (paths.size() == 1) {
                                logger.warningAndFlush(cachedLoggedPath, "Can't find yaml for \""+fieldPath+"\". Ignoring yaml value and using predefined value.");
                            } else logger.warningAndFlush(cachedLoggedPath, "Can't find yaml for \""+relativePath+"\". Looking for legacy paths. "+(annotation.legacyPaths().length == 0 ? "" : Arrays.toString(annotation.legacyPaths())));
                        }
                        continue;
                    }
                    // A value found under a legacy path is still stored in the field, but the use
                    // of the old key is logged.
                    if (!relativePath.equalsIgnoreCase(fieldPath)) {
                        logger.warningAndFlush(cachedLoggedPath, "Founded legacy path \""+relativePath+"\". Using as \""+fieldPath+"\".");
                    }
                    try {
                        // The generic type is passed so that List and Map fields can find their
                        // element types.
                        field.set(object, readObject(annotation, field.getGenericType(), fieldValue, sectionYamlValue));
                        break;
                    } catch (WarningMissingArgumentException ex) {
                        logWarning(ex);
                        // A partly built value is stored and ends the search. Without one, the
                        // loop goes on to the next legacy path.
                        if (ex.getBuildedObject() != null) {
                            field.set(object, ex.getBuildedObject());
                            break;
                        }
                    } catch (WarningException ex) {
                        logWarning(ex);
                    }
                }
            }
        }
        catch (ErrorException | IllegalArgumentException | IllegalAccessException e) {
            // Any error stops all remaining fields, but fields already set keep their new values,
            // and the object is still returned.
            logger.errorAndFlush(cachedLoggedPath, e.getMessage());
        }
        return object;
    }



    /**
     * Adapters are checked first, so an adapter overrides the built-in handling even for annotated
     * classes. Exceptions from an adapter are rethrown with the adapter's class name added to the
     * message, and a missing-argument warning keeps its partial object. Anything that is not
     * complex, a List or a Map is read as a scalar.
     */
    private Object readObject(ConfigField configField, @NonNull Type type, Object defaultValue, @NonNull Object yamlValue) throws WarningException, ErrorException {
        Class<?> clazz = TypeResolver.resolveClass(type);
        if (adaptersFactory.haveAdapter(type)) {
            try {
                Object adaptedObject = adaptersFactory.getAdapter(type).deserialize(this, type, yamlValue);
                return adaptedObject;
            } catch (WarningMissingArgumentException e) {
                throw new WarningMissingArgumentException("When using \""+clazz.getSimpleName()+"\" adapter. "+e.getMessage() , e.getBuildedObject());
            } catch (WarningException e) {
                throw new WarningException("When using \""+clazz.getSimpleName()+"\" adapter. "+e.getMessage());
            } catch (ErrorException e) {
                throw new ErrorException("When using \""+clazz.getSimpleName()+"\" adapter. "+e.getMessage());
            }
        }
        // For a nested annotated class, defaultValue is filled in place when present, so its
        // fields without YAML keep their values.
        if (ConfigurationUtilities.containsConfigFields(clazz)) {
            Object complexObject = toComplexObject(type, defaultValue, yamlValue);
            return complexObject;
        }
        else if (List.class.isAssignableFrom(clazz)) {
            // A List or Map field needs its type arguments to read elements; a raw List or Map is
            // an error, not a warning.
            if (!(type instanceof ParameterizedType))
                throw new ErrorException( "Expected ParameterizedType for class \""+clazz.getSimpleName()+"\"");
            List<Object> list = readList(configField, (ParameterizedType) type, yamlValue);
            return list;
        }
        else if (Map.class.isAssignableFrom(clazz)) {
            if (!(type instanceof ParameterizedType))
                throw new ErrorException( "Expected ParameterizedType for class \""+clazz.getSimpleName()+"\"");
            Map<Object, Object> map = readMap(configField, (ParameterizedType) type, yamlValue);
            return map;
        } else if (yamlValue instanceof ConfigurationSection) throw new WarningException( "Expected \""+clazz.getSimpleName()+"\", founded \"Yaml Section\"");
            Object primitiveObject = toPrimitiveObject(clazz, yamlValue);
            return primitiveObject;
    }

    /**
     * The element type is the first type argument. Nested List or Map elements need a section and
     * read each child as one element. A compact field turns a single string into a one-element
     * list. A section or YAML list reads each entry with readObject. Any other value is a warning.
     * Section keys are dropped, and elements come out in getKeys order.
     */
    private List<Object> readList(ConfigField configField, @NonNull ParameterizedType type, @NonNull Object yamlValue) throws WarningException, ErrorException {
        List<Object> list = new ArrayList<>();
        Type argumentType = type.getActualTypeArguments()[0];
        if (argumentType instanceof ParameterizedType) {
            if (!(yamlValue instanceof ConfigurationSection))
                throw new WarningException( "Expected \"Yaml Section\", founded \""+yamlValue.getClass().getSimpleName()+"\"");
            final String paramId = "%%__FILE_HASH__%%";
            ConfigurationSection section = (ConfigurationSection) yamlValue;
            ParameterizedType paramArgType = (ParameterizedType) argumentType;
            // The raw type of the nested element decides between readList and readMap below.
            Class<?> paramArgClazz = (Class<?>) paramArgType.getRawType();
            if (List.class.isAssignableFrom(paramArgClazz))
                for (String key : section.getKeys(false)) {
                    // Each child key becomes the logged path before it is read, so warnings name
                    // the exact entry.
                    cachedLoggedPath = getAbsolutePath(section, key);
                    Object keyYamlValue = section.get(key);
                    try {
                        Object keyObject = readList(configField, paramArgType, keyYamlValue);
                        // Elements must not be null; a null result raises NullPointerException
                        // instead of one of the warnings caught below.
                        Objects.requireNonNull(keyObject);
                        list.add(keyObject);
                    } catch (WarningMissingArgumentException ex) {
                        logWarning(ex);
                        // A failed element is dropped unless it carries a partly built object, so
                        // the list can end up shorter than the YAML.
                        if (ex.getBuildedObject() != null) list.add(ex.getBuildedObject());
                    } catch (WarningException ex) {
                        logWarning(ex);
                    }
                }
            else if (Map.class.isAssignableFrom(paramArgClazz))
                for (String key : section.getKeys(false)) {
                    cachedLoggedPath = getAbsolutePath(section, key);
                    Object keyYamlValue = section.get(key);
                    try {
                        Object keyObject = readMap(configField, paramArgType, keyYamlValue);
                        Objects.requireNonNull(keyObject);
                        list.add(keyObject);
                    } catch (WarningMissingArgumentException ex) {
                        logWarning(ex);
                        if (ex.getBuildedObject() != null) list.add(ex.getBuildedObject());
                    } catch (WarningException ex) {
                        logWarning(ex);
                    }
                }
            else throw new ErrorException("Expected \"List\" or \"Map\" as ParameterizedType, founded \""+paramArgClazz.getSimpleName()+"\"");
        }
        else if (configField != null && configField.compact() &&
                !(yamlValue instanceof Collection) &&
                !(yamlValue instanceof MemorySection)){
            // Only a string can be expanded into a compact list; a number or boolean here is a
            // warning.
            if (!(yamlValue instanceof String))
                throw new WarningException( "Expected \"String\" for compacted list, founded \""+yamlValue.getClass().getSimpleName()+"\"");
            Object simplifiedObject = toPrimitiveObject(argumentType, yamlValue);
            // With discardEmptyLines, an empty string gives an empty list instead of [""]; values
            // that are not strings are always kept.
            if (!configField.discardEmptyLines() || !(simplifiedObject instanceof String)  || ((String)simplifiedObject).length() != 0) {
                list.add(simplifiedObject);
            }
        }
        else if (yamlValue instanceof ConfigurationSection)
            for (String key : ((ConfigurationSection)yamlValue).getKeys(false)) {
                ConfigurationSection section = (ConfigurationSection) yamlValue;
                cachedLoggedPath = getAbsolutePath(section, key);
                Object keyYamlValue = section.get(key);
                try {
                    Object keyObject = readObject(configField, argumentType, null, keyYamlValue);
                    Objects.requireNonNull(keyObject);
                    // discardEmptyLines drops only empty strings. Other elements, including empty
                    // lists, are kept.
                    if (!configField.discardEmptyLines() || !(keyObject instanceof String)  || ((String)keyObject).length() != 0) list.add(keyObject);
                } catch (WarningMissingArgumentException ex) {
                    logWarning(ex);
                    if (ex.getBuildedObject() != null) list.add(ex.getBuildedObject());
                } catch (WarningException ex) {
                    logWarning(ex);
                }
            }
        else if (yamlValue instanceof Collection)
            for (Object key : ((Collection<?>)yamlValue))
                try {
                    Object keyObject = readObject(configField, argumentType, null, key);
                    Objects.requireNonNull(keyObject);
                    if (!configField.discardEmptyLines() || !(keyObject instanceof String)  || ((String)keyObject).length() != 0) list.add(keyObject);
                } catch (WarningMissingArgumentException ex) {
                    logWarning(ex);
                    if (ex.getBuildedObject() != null) list.add(ex.getBuildedObject());
                } catch (WarningException ex) {
                    logWarning(ex);
                }
        else throw new WarningException( "Expected \"Yaml Section\" or \"Yaml List\", founded \""+yamlValue.getClass().getSimpleName()+"\"");
        return list;
    }

    /**
     * Joins a section's path and a child key with a dot, and leaves the root section unprefixed.
     * For example, section "crates.basic" and key "delay" give "crates.basic.delay", and the root
     * with "delay" gives "delay".
     */
    private String getAbsolutePath(ConfigurationSection section, String relative){
        if (section.getCurrentPath().length() == 0) return relative;
        else return section.getCurrentPath()+"."+relative;
    }

    /**
     * Keys may only be String, Integer or enum classes; any other key type is an error. The YAML
     * must be a section, and each child key becomes one map entry. LinkedHashMap keeps the
     * section's key order. Enum keys are upper-cased before lookup, so "common" matches a constant
     * COMMON, and Integer keys are parsed with Integer.valueOf.
     */
    private Map<Object, Object> readMap(ConfigField configField, @NonNull ParameterizedType type, @NonNull Object yamlValue) throws ErrorException, WarningException {
        Map<Object, Object> map = new LinkedHashMap<>();
        Type keyArgumentType = type.getActualTypeArguments()[0];
        Type originalValueArgumentType = type.getActualTypeArguments()[1];
        // Two copies of the value type are kept: valueArgumentType may be swapped for an adapter's
        // YAML-side type to choose the branch below, while the original is still needed by
        // readObject in the plain branch.
        Type valueArgumentType = type.getActualTypeArguments()[1];
        if (!(keyArgumentType instanceof ParameterizedType) && keyArgumentType instanceof Class<?>) {
            if (((Class)keyArgumentType).equals(String.class) ||
                    ((Class)keyArgumentType).equals(Integer.class) ||
                    Enum.class.isAssignableFrom(((Class)keyArgumentType))) {
                // A null result means there is no adapter for the value type, and the declared
                // value type is used as it is.
                ConfigAdapter adapter = adaptersFactory.getAdapter(valueArgumentType);
                if (adapter != null) {
                    // The second type argument of ConfigAdapter, as implemented by the adapter's
                    // class, is the shape the value takes in YAML. That shape decides whether each
                    // child is read as a list, a map or a plain value.
                    ParameterizedType adapterType = (ParameterizedType)TypeResolver.reify(ConfigAdapter.class, adapter.getClass());
                    Type serializationType = adapterType.getActualTypeArguments()[1];
                    valueArgumentType = serializationType;
                }
                if (valueArgumentType instanceof ParameterizedType){
                    if (!(yamlValue instanceof ConfigurationSection))
                        throw new WarningException( "Expected \"Yaml Section\", founded \""+yamlValue.getClass().getSimpleName()+"\"");
                    ConfigurationSection section = (ConfigurationSection) yamlValue;
                    ParameterizedType paramArgType = (ParameterizedType) valueArgumentType;
                    Class<?> paramArgClazz = (Class<?>) paramArgType.getRawType();
                    if (List.class.isAssignableFrom(paramArgClazz))
                        for (String key : section.getKeys(false)) {
                            cachedLoggedPath = getAbsolutePath(section, key);
                            Object keyYamlValue = section.get(key);
                            try {
                                // With an adapter, the raw child value goes straight to the
                                // adapter together with its YAML-side type; without one, the child
                                // is read as a typed list.
                                Object keyObject = adapter != null ?
                                        adapter.deserialize(this, valueArgumentType, keyYamlValue) :
                                        readList(configField, paramArgType, keyYamlValue);
                                Objects.requireNonNull(keyObject);
                                Class<?> keyArgumentClazz = ((Class) keyArgumentType);
                                Object keyForMap = Enum.class.isAssignableFrom((keyArgumentClazz)) ? Enum.valueOf((Class<? extends Enum>) ((Class) keyArgumentType), key.toUpperCase()) :
                                        keyArgumentClazz.equals(Integer.class) ? Integer.valueOf(key) : key;
                                map.put(keyForMap, keyObject);
                            } catch (WarningMissingArgumentException ex) {
                                logWarning(ex);
                                // On a missing-argument warning, the partial value is stored under
                                // the raw String key instead of the converted key.
                                if (ex.getBuildedObject() != null) map.put(key, ex.getBuildedObject());
                            } catch (WarningException ex) {
                                logWarning(ex);
                            }
                        }
                    else if (Map.class.isAssignableFrom(paramArgClazz))
                        for (String key : section.getKeys(false)) {
                            cachedLoggedPath = getAbsolutePath(section, key);
                            Object keyYamlValue = section.get(key);
                            try {
                                // Map-shaped values are always read with readMap, even when an
                                // adapter was found for the value type.
                                Object keyObject = readMap(configField, paramArgType, keyYamlValue);
                                Objects.requireNonNull(keyObject);
                                Class<?> keyArgumentClazz = ((Class) keyArgumentType);
                                Object keyForMap = Enum.class.isAssignableFrom((keyArgumentClazz)) ?  Enum.valueOf((Class<? extends Enum>) ((Class) keyArgumentType), key.toUpperCase()) :
                                        keyArgumentClazz.equals(Integer.class) ? Integer.valueOf(key) : key;
                                map.put(keyForMap, keyObject);
                            } catch (WarningMissingArgumentException ex) {
                                logWarning(ex);
                                if (ex.getBuildedObject() != null) map.put(key, ex.getBuildedObject());
                            } catch (WarningException ex) {
                                logWarning(ex);
                            }
                        }
                    else
                        throw new ErrorException("Expected \"List\" or \"Map\" as ParameterizedType, founded \""+paramArgClazz.getSimpleName()+"\"");
                } else {
                    // Plain values: each child is read through readObject with the declared value
                    // type, so readObject applies any adapter itself.
                    if (!(yamlValue instanceof ConfigurationSection))
                        throw new WarningException("Expected \"Yaml Section\", founded \""+yamlValue.getClass().getSimpleName()+"\"");
                    ConfigurationSection section = (ConfigurationSection) yamlValue;
                    for (String key : section.getKeys(false)) {
                        cachedLoggedPath = getAbsolutePath(section, key);
                        Object keyYamlValue = section.get(key);
                        try {
                            Object keyObject = readObject(configField, originalValueArgumentType, null, keyYamlValue);
                            Objects.requireNonNull(keyObject);
                            Class<?> keyArgumentClazz = ((Class) keyArgumentType);
                            Object keyForMap = Enum.class.isAssignableFrom((keyArgumentClazz)) ? Enum.valueOf((Class<? extends Enum>) ((Class) keyArgumentType), key.toUpperCase()) :
                                    keyArgumentClazz.equals(Integer.class) ? Integer.valueOf(key) : key;
                            map.put(keyForMap, keyObject);
                        } catch (WarningMissingArgumentException ex) {
                            logWarning(ex);
                            if (ex.getBuildedObject() != null) map.put(key, ex.getBuildedObject());
                        } catch (WarningException ex) {
                            logWarning(ex);
                        }
                    }
                }
                // Only reached for an allowed key type; every other key type falls through to the
                // error below.
                return map;
            }
        }
        throw new ErrorException("Expected \"String\", \"Integer\" or \"Enum\" key for a Map, founded \""+keyArgumentType.getTypeName()+"\"");
    }

    /**
     * Only raw classes are accepted. A class marked serializable must come as one string, which
     * unserializeObject splits with the annotation's separator. Any other class needs a section:
     * defaultValue, or a new instance from the public no-arg constructor, is filled field by field
     * with the same path and legacy-path lookup as injectYamlSection.
     */
    public Object toComplexObject(Type type, Object defaultValue, Object yamlValue)
            throws WarningException, ErrorException {
        if (type instanceof ParameterizedType)
            throw new ErrorException("Expected \"Variable Type\", founded \""+type.getTypeName()+"\"");
        Class<?> clazz = (Class<?>)type;
        try {
            if (ConfigurationUtilities.isSerializable(clazz)) {
                // A serializable class given a section or number is a warning, so the caller keeps
                // its preset value.
                if (!(yamlValue instanceof String))
                    throw new WarningException("Expected \"String\" for serialization, founded \""+yamlValue.getClass().getSimpleName()+"\"");
                Serializable serializableAnnotation = ConfigurationUtilities.getSerializableAnnotation(clazz);
                // The tokenizer splits the string with the separator that extractSafeSeparator
                // returns for the annotation.
                return unserializeObject(serializableAnnotation, type, new ConfigurationTokenizer((String)yamlValue, ConfigurationUtilities.extractSafeSeparator(serializableAnnotation)));
            }
            // The constructor runs before the field check, so it runs even for a class that later
            // fails as having no config fields.
            Object instance = defaultValue == null ? clazz.getConstructor().newInstance() : defaultValue;
            List<Field> fields = ConfigurationUtilities.getConfigFields(clazz);
            // No config fields here is an error, unlike injectYamlSection, which only warns.
            if (fields.size() == 0)
                throw new ErrorException("Expected \"Complex Object\", founded \""+yamlValue.getClass().getSimpleName()+"\"");
            if (!(yamlValue instanceof ConfigurationSection))
                throw new WarningException("Expected \"Yaml Section\" for \"Complex Object\", founded \""+yamlValue.getClass().getSimpleName()+"\"");
            ConfigurationSection section = (ConfigurationSection) yamlValue;

            // Same per-field lookup as injectYamlSection: primary path first, then legacy paths,
            // stopping at the first value that reads. The difference is that errors here are
            // thrown to the caller instead of logged.
            for (Field field : fields) {
                field.setAccessible(true);
                Object fieldValue = field.get(instance);
                String fieldPath = ConfigurationUtilities.extractFieldPath(field);
                ConfigField annotation = ConfigurationUtilities.getFieldAnnotation(field);
                List<String> paths = Lists.newArrayList(annotation.legacyPaths());
                paths.add(0, fieldPath);

                for (String relativePath : paths) {
                    Object sectionYamlValue = section.get(relativePath);
                    if (relativePath.equalsIgnoreCase(fieldPath)) {
                        cachedLoggedPath = getAbsolutePath(section, relativePath);
                    }
                    if (sectionYamlValue == null) {
                        if (fieldValue != null) {
                            if (paths.size() == 1) {
                                logger.warningAndFlush(cachedLoggedPath, "Can't find yaml for \""+fieldPath+"\". Ignoring yaml value and using predefined value.");
                            } else logger.warningAndFlush(cachedLoggedPath, "Can't find yaml for \""+relativePath+"\". Looking for legacy paths. "+(annotation.legacyPaths().length == 0 ? "" : Arrays.toString(annotation.legacyPaths())));
                        }
                        continue;
                    }
                    if (!relativePath.equalsIgnoreCase(fieldPath)) {
                        logger.warningAndFlush(cachedLoggedPath, "Founded legacy path \""+relativePath+"\". Using as \""+fieldPath+"\".");
                    }
                    try {
                        field.set(instance, readObject(annotation, field.getGenericType(), fieldValue, sectionYamlValue));
                        break;
                    } catch (WarningMissingArgumentException ex) {
                        logWarning(ex);
                        if (ex.getBuildedObject() != null) {
                            field.set(instance, ex.getBuildedObject());
                            break;
                        }
                    } catch (WarningException ex) {
                        logWarning(ex);
                    }
                }
            }
            return instance;
        } catch (InvocationTargetException | InstantiationException | NoSuchMethodException e) {
            // Any failure to build the instance gets this message, including an exception thrown
            // inside the constructor.
            throw new ErrorException("No default constructor was found for \""+clazz.getSimpleName()+"\"");
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new ErrorException(e.getMessage());
        }
    }

    /**
     * Fills a new instance by taking tokens in the order getConfigFields returns the fields, one
     * token per field. A class with no config fields is converted from the tokenizer's whole
     * string as a scalar. If the tokens run out, the partly filled instance is thrown inside a
     * missing-argument warning. For example, three fields and two tokens give "Expected 3
     * arguments, founded 2 argument(s)".
     */
    public Object unserializeObject(Serializable serializableAnnotation, Type type, ConfigurationTokenizer tokenizer) throws WarningException, ErrorException {
        Class<?> clazz = (Class<?>)type;
        List<Field> fields = ConfigurationUtilities.getConfigFields(clazz);
        if (fields.size() == 0) return toPrimitiveObject(type, tokenizer.getStr());
        try {
            Object instance = clazz.getConstructor().newInstance();
            // Counts the fields filled so far, for the missing-argument message.
            int i = 0;
            for (Field field : fields) {
                if (!ConfigurationUtilities.isConfigField(field)) continue;
                field.setAccessible(true);
                if (!tokenizer.hasToken())
                    throw new WarningMissingArgumentException("Expected "+fields.size()+" arguments, founded "+i+" argument(s)", instance);
                // A parameterized field is filled with an ArrayList of its first type argument.
                // All of its elements come from one array token, which is split again with the
                // same separator.
                if (field.getGenericType() instanceof ParameterizedType) {
                    ParameterizedType parameterizedType = (ParameterizedType)field.getGenericType();
                    Type argumentType = parameterizedType.getActualTypeArguments()[0];
                    if (argumentType instanceof ParameterizedType)
                        throw new ErrorException("Expected \"Variable Type\", founded \"Parameterized Type\"");
                    else if (argumentType instanceof ParameterizedType && !List.class.isAssignableFrom((Class<?>)parameterizedType.getRawType()))
                        throw new ErrorException("Only allowed \"List\", founded \""+parameterizedType.getRawType().getClass().getSimpleName()+"\"");
                    // Null when no adapter is registered for the element type; then elements are
                    // read as nested objects or scalars.
                    ConfigAdapter adapter = adaptersFactory.getAdapter(argumentType);
                    List<Object> list = new ArrayList<>();
                    // One array token is consumed for the whole list, however many elements it
                    // holds.
                    ConfigurationTokenizer arrayTokenizer = new ConfigurationTokenizer(tokenizer.nextTokenAsArray(), tokenizer.getSeparator());
                    while (arrayTokenizer.hasToken()){
                        try {
                            if (adapter != null){
                                // Each element is first unserialized as the adapter's YAML-side
                                // type, and that result is passed to the adapter to build the
                                // element.
                                ParameterizedType adapterType = (ParameterizedType)TypeResolver.reify(ConfigAdapter.class, adapter.getClass());
                                Type serializationType = adapterType.getActualTypeArguments()[1];
                                list.add(adapter.deserialize(this, serializationType, unserializeObject(serializableAnnotation, serializationType, new ConfigurationTokenizer(arrayTokenizer.nextToken(), tokenizer.getSeparator()))));
                            } else if (ConfigurationUtilities.containsConfigFields(argumentType))
                                list.add(unserializeObject(serializableAnnotation, argumentType, new ConfigurationTokenizer(arrayTokenizer.nextTokenAsObject(), tokenizer.getSeparator())));
                            else list.add(toPrimitiveObject(argumentType, arrayTokenizer.nextToken()));
                        } catch (WarningMissingArgumentException ex) {
                            logWarning(ex);
                            if (ex.getBuildedObject() != null) list.add(ex.getBuildedObject());
                        } catch (WarningException ex) {
                            logWarning(ex);
                        }
                    }
                    // The list replaces the field even when some elements were dropped for
                    // warnings.
                    field.set(instance, list);
                } else {
                    try {
                        // For a single field, an adapter whose YAML-side type is complex takes a
                        // whole object token. Otherwise the adapter takes one plain token.
                        ConfigAdapter adapter = adaptersFactory.getAdapter(field.getGenericType());
                        if (adapter != null) {
                            ParameterizedType adapterType = (ParameterizedType)TypeResolver.reify(ConfigAdapter.class, adapter.getClass());
                            Type serializationType = adapterType.getActualTypeArguments()[1];
                            if (ConfigurationUtilities.containsConfigFields(serializationType))
                                field.set(instance, adapter.deserialize(this, serializationType, unserializeObject(serializableAnnotation, serializationType, new ConfigurationTokenizer(tokenizer.nextTokenAsObject(), tokenizer.getSeparator()))));
                            else field.set(instance, adapter.deserialize(this, serializationType, unserializeObject(serializableAnnotation, serializationType, new ConfigurationTokenizer(tokenizer.nextToken(), tokenizer.getSeparator()))));
                        } else if (ConfigurationUtilities.containsConfigFields(field.getGenericType()))
                            field.set(instance, unserializeObject(serializableAnnotation, field.getGenericType(), new ConfigurationTokenizer(tokenizer.nextTokenAsObject(), tokenizer.getSeparator())));
                        else field.set(instance, toPrimitiveObject(field.getGenericType(), tokenizer.nextToken()));
                    } catch (WarningMissingArgumentException ex) {
                        // A failed field keeps the constructor's value unless a partial object
                        // came back. Either way, the loop moves on to the next field.
                        logWarning(ex);
                        if (ex.getBuildedObject() != null) field.set(instance, ex.getBuildedObject());
                    } catch (WarningException ex) {
                        logWarning(ex);
                    }
                }
                // Counts every field that consumed a token, including those whose value failed
                // with a warning.
                ++i;
            }
            return instance;
        } catch (InvocationTargetException | InstantiationException | NoSuchMethodException e) {
            throw new ErrorException("No default constructor was found for \""+clazz.getSimpleName()+"\"");
        } catch (IllegalArgumentException | IllegalAccessException e) {
            throw new ErrorException(e.getMessage());
        }
    }

    /**
     * Converts a scalar by parsing its toString(), and passes every result through fieldParser.
     * Only boxed classes are matched: an int field fails Integer.class.isAssignableFrom and falls
     * through to the final error. Enum names are matched as written here, unlike map keys, which
     * are upper-cased first.
     */
    public Object toPrimitiveObject(Type type, Object object) throws ErrorException, WarningException {
        if (type instanceof ParameterizedType)
            throw new ErrorException("Expected \"Variable Type\", founded \"Parameterized Type\"");
        Class<?> clazz = TypeResolver.resolveClass(type);
        if (ConfigurationUtilities.containsConfigFields(clazz))
            throw new ErrorException("Can't convert \"Complex Object\" to \"Primitive Type\"");
        if (Enum.class.isAssignableFrom(clazz)) {
            // Enum constants can only be named by a string; a number or other value is a warning.
            if (!(object instanceof String))throw new WarningException("Expected \"String\" for \"Enum\", founded \""+clazz.getSimpleName()+"\"");
            return fieldParser.parse(Enum.valueOf((Class<? extends Enum>) clazz, object.toString()));
        }else if (ItemStack.class.isAssignableFrom(clazz)){
            // ItemStack values are passed on as given, with no conversion.
            return fieldParser.parse(object);
        } else {
            try {
                if (Boolean.class.isAssignableFrom(clazz)) {
                    // parseBoolean never fails, so any text other than "true" in any case becomes
                    // false without a warning.
                    return fieldParser.parse(Boolean.parseBoolean(object.toString()));
                } else if (Integer.class.isAssignableFrom(clazz)) {
                    if (object instanceof Double) {
                        // A YAML decimal for an Integer field is truncated toward zero, so 2.9
                        // gives 2 and -2.9 gives -2; parseInt alone would reject "2.9".
                        return fieldParser.parse((int) Double.parseDouble(object.toString()));
                    }
                    return fieldParser.parse(Integer.parseInt(object.toString()));
                } else if (Long.class.isAssignableFrom(clazz)) {
                    return fieldParser.parse(Long.parseLong(object.toString()));
                } else if (BigInteger.class.isAssignableFrom(clazz)) {
                    return fieldParser.parse(new BigInteger(object.toString()));
                } else if (Double.class.isAssignableFrom(clazz)) {
                    return fieldParser.parse(Double.parseDouble(object.toString()));
                } else if (Short.class.isAssignableFrom(clazz)) {
                    return fieldParser.parse(Short.parseShort(object.toString()));
                } else if (Float.class.isAssignableFrom(clazz)) {
                    return fieldParser.parse(Float.parseFloat(object.toString()));
                } else if (String.class.isAssignableFrom(clazz)) {
                    return fieldParser.parse(object.toString());
                }
            } catch (Exception e) {
                // A value that does not parse is only a warning, so the caller keeps its preset
                // value. For example, "abc" for an Integer field is such a warning.
                throw new WarningException("Expected \"" + clazz.getSimpleName() + "\", founded \"" + object.getClass().getSimpleName() + "\"");
            }
        }
        // Reached for any class with no matching branch above, such as primitive types or classes
        // with neither config fields nor an adapter.
        throw new ErrorException("Unknown object class \""+clazz.getSimpleName()+"\", perhaps don't have any config fields or any adapter?");
    }


    /**
     * The suffix depends on the warning type: a missing-argument warning means the remaining
     * values are filled from presets, and any other warning means the whole value is ignored.
     */
    private void logWarning(WarningException ex) {
        if (ex instanceof WarningMissingArgumentException) {
            logger.warningAndFlush(cachedLoggedPath, ex.getMessage() + ". Filling the rest with predefined value.");
        } else {
            logger.warningAndFlush(cachedLoggedPath, ex.getMessage() + ". Ignoring yaml value and using predefined value.");
        }
    }

    public void setSilent(boolean state){
        logger.setSilent(state);
    }

    public AdaptersFactory getAdaptersFactory() {
        return adaptersFactory;
    }

    public ConfigurationFieldParser getFieldParser() {
        return fieldParser;
    }

    public ConfigYamlLogger getLogger() {
        return logger;
    }

    /**
     * Gives adapters, which receive this reader in deserialize, the current path so their own
     * messages point at the same YAML location.
     */
    public String getCachedLoggedPath() {
        return cachedLoggedPath;
    }

    public Object getRootObject() {
        return rootObject;
    }

    /**
     * Takes effect for conversions that run after the call; values already read are not re-parsed.
     */
    public void setFieldParser(ConfigurationFieldParser fieldParser) {
        this.fieldParser = fieldParser;
    }

    public void setLogger(ConfigYamlLogger logger) {
        this.logger = logger;
    }
}
