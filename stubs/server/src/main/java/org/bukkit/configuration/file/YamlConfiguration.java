// Stand-in for the Bukkit API: a YAML file configuration; parsing and dumping are done by snakeyaml.
package org.bukkit.configuration.file;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(Integer.MAX_VALUE);
        dump.setSplitLines(false);
        LoaderOptions load = new LoaderOptions();
        load.setMaxAliasesForCollections(Integer.MAX_VALUE);
        load.setCodePointLimit(Integer.MAX_VALUE);
        return new Yaml(load, dump);
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions(this);
        return (YamlConfigurationOptions) options;
    }

    /** The data as YAML, after the options' header as "# " comment lines. */
    @Override
    public String saveToString() {
        StringBuilder header = new StringBuilder();
        if (options().header() != null) {
            for (String line : options().header().split("\\r?\\n", -1)) header.append(line.isEmpty() ? "#" : "# " + line).append('\n');
            header.append('\n');
        }
        Map<String, Object> data = toPlain(this);
        return data.isEmpty() ? header.toString() : header + yaml().dump(data);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        // Only the map is cleared and refilled. The options' header stays as it was and every
        // comment in the text is dropped, whereas Bukkit reads the leading comment lines back into
        // the header.
        map.clear();
        if (input == null) return;
        if (!(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        fill((Map<?, ?>) input, this);
    }

    private void fill(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = entry.getValue();
            if (value instanceof Map && !((Map<?, ?>) value).containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                fill((Map<?, ?>) value, section.createSection(key));
            } else {
                section.set(key, fromPlain(value));
            }
        }
    }

    /** Turns "==" maps back into objects, recursively. */
    @SuppressWarnings("unchecked")
    private static Object fromPlain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> copy.put(String.valueOf(k), fromPlain(v)));
            if (copy.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                // A "==" alias that resolves to no class makes deserializeObject throw
                // IllegalArgumentException. That exception escapes both loadFromString and
                // loadConfiguration, and it leaves the map partly filled. Bukkit wraps this
                // failure, so its loadFromString throws InvalidConfigurationException and its
                // loadConfiguration logs it.
                Object object = ConfigurationSerialization.deserializeObject(copy);
                return object == null ? copy : object;
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<Object>) value) copy.add(fromPlain(o));
            return copy;
        }
        return value;
    }

    /** Turns sections and serializable objects into maps and lists snakeyaml can write. */
    private static Map<String, Object> toPlain(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) out.put(key, toPlain(section.get(key)));
        return out;
    }

    private static Object toPlain(Object value) {
        if (value instanceof ConfigurationSection) return toPlain((ConfigurationSection) value);
        if (value instanceof ConfigurationSerializable) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(((ConfigurationSerializable) value).getClass()));
            ((ConfigurationSerializable) value).serialize().forEach((k, v) -> out.put(k, toPlain(v)));
            return out;
        }
        if (value instanceof Map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> out.put(k, toPlain(v)));
            return out;
        }
        if (value instanceof Iterable && !(value instanceof List && isPlainList((List<?>) value))) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Iterable<?>) value) out.add(toPlain(o));
            return out;
        }
        if (value instanceof Enum) return ((Enum<?>) value).name();
        return value;
    }

    private static boolean isPlainList(List<?> list) {
        for (Object o : list) {
            if (o instanceof ConfigurationSection || o instanceof ConfigurationSerializable || o instanceof Map || o instanceof Iterable || o instanceof Enum) return false;
        }
        return list.getClass() == ArrayList.class;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }
}
