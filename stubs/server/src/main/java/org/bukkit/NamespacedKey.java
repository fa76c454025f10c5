// Stand-in for the Bukkit API: a "namespace:key" identifier.
package org.bukkit;

import org.bukkit.plugin.Plugin;

import java.util.Locale;
import java.util.regex.Pattern;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    public static final String BUKKIT = "bukkit";
    private static final Pattern VALID_NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern VALID_KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !VALID_NAMESPACE.matcher(namespace).matches()) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (key == null || !VALID_KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        // Only the two patterns are checked here. Bukkit also rejects a key whose "namespace:key"
        // form is longer than 32767 characters.
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return 47 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NamespacedKey)) return false;
        NamespacedKey other = (NamespacedKey) obj;
        return namespace.equals(other.namespace) && key.equals(other.key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** Parses "namespace:key" or "key" (namespace of the plugin, else minecraft); null when not valid. */
    public static NamespacedKey fromString(String string, Plugin defaultNamespace) {
        // In this stub, null or empty input returns null. Bukkit throws IllegalArgumentException
        // for both.
        if (string == null || string.isEmpty()) return null;
        String[] components = string.split(":", 3);
        if (components.length > 2) return null;
        String key = components.length == 2 ? components[1] : "";
        if (components.length == 1) {
            String value = components[0];
            if (value.isEmpty() || !VALID_KEY.matcher(value).matches()) return null;
            return defaultNamespace != null ? new NamespacedKey(defaultNamespace, value) : minecraft(value);
        }
        if (components.length == 2 && !VALID_KEY.matcher(key).matches()) return null;
        String namespace = components[0];
        if (namespace.isEmpty()) return defaultNamespace != null ? new NamespacedKey(defaultNamespace, key) : minecraft(key);
        if (!VALID_NAMESPACE.matcher(namespace).matches()) return null;
        return new NamespacedKey(namespace, key);
    }

    public static NamespacedKey fromString(String key) {
        return fromString(key, null);
    }
}
