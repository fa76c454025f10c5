// Stand-in for the Bukkit API: the contents of a plug-in's plugin.yml.
package org.bukkit.plugin;

import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        Object loaded;
        try {
            loaded = new Yaml().load(reader);
        } catch (RuntimeException e) {
            throw new InvalidDescriptionException(e, "plugin.yml is not valid YAML");
        }
        if (!(loaded instanceof Map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        this.map = (Map<String, Object>) loaded;
        if (getName() == null) throw new InvalidDescriptionException("name is not defined");
        if (getMain() == null) throw new InvalidDescriptionException("main is not defined");
        // Bukkit instead accepts spaces and turns them into underscores. It rejects names with
        // characters other than letters, digits, spaces, underscores, dots and hyphens, and it
        // also fails when version is missing.
        if (getName().contains(" ")) throw new InvalidDescriptionException("name '" + getName() + "' contains a space");
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("version", version);
        map.put("main", main);
    }

    private String string(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    private List<String> list(String key) {
        Object value = map.get(key);
        if (value == null) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        // A single scalar value becomes a one-item list here. Bukkit rejects a value that is not a
        // list for these keys as being of the wrong type.
        if (value instanceof Iterable) for (Object o : (Iterable<?>) value) out.add(String.valueOf(o));
        else out.add(value.toString());
        return Collections.unmodifiableList(out);
    }

    @SuppressWarnings("unchecked")
    private <V> Map<String, V> section(String key) {
        Object value = map.get(key);
        if (!(value instanceof Map)) return Collections.emptyMap();
        Map<String, V> out = new LinkedHashMap<>();
        ((Map<Object, Object>) value).forEach((k, v) -> out.put(String.valueOf(k), (V) (v == null ? new LinkedHashMap<>() : v)));
        return out;
    }

    public String getName() {
        return string("name");
    }

    public String getVersion() {
        return string("version");
    }

    public String getMain() {
        return string("main");
    }

    public String getDescription() {
        return string("description");
    }

    public String getWebsite() {
        return string("website");
    }

    public String getPrefix() {
        return string("prefix");
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (map.get("author") != null) authors.add(string("author"));
        authors.addAll(list("authors"));
        return Collections.unmodifiableList(authors);
    }

    public List<String> getDepend() {
        return list("depend");
    }

    public List<String> getSoftDepend() {
        return list("softdepend");
    }

    public List<String> getLoadBefore() {
        return list("loadbefore");
    }

    /** Command name to its settings (description, usage, aliases, permission, permission-message). */
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /** Permission node to its settings (description, default, children), as written in plugin.yml. */
    public Map<String, Map<String, Object>> getPermissions() {
        // Bukkit's getPermissions returns a list of Permission objects built from this section.
        // Here the raw nested maps come back, and a node with a null value gets an empty map.
        return section("permissions");
    }
}
