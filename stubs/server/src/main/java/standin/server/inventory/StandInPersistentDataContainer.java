// Stand-in server: a map-backed PersistentDataContainer (values kept as their primitive form).
package standin.server.inventory;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInPersistentDataContainer implements PersistentDataContainer {
    private static final PersistentDataAdapterContext CONTEXT = StandInPersistentDataContainer::new;

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StandInPersistentDataContainer() {
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // Null arguments throw NullPointerException here, where Bukkit's server throws
        // IllegalArgumentException.
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(value, "value");
        values.put(key, copyOf(type.toPrimitive(value, CONTEXT)));
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        Object raw = values.get(key);
        return raw != null && type.getPrimitiveType().isInstance(raw);
    }

    @Override
    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object raw = values.get(key);
        if (raw == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(raw)) {
            throw new IllegalArgumentException("The value under " + key + " is a " + raw.getClass().getSimpleName()
                    + ", not a " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(copyOf(raw)), CONTEXT);
    }

    @Override
    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C defaultValue) {
        // A stored value of another primitive type gives the default here, while Bukkit's server
        // throws IllegalArgumentException, as get does.
        C value = has(key, type) ? get(key, type) : null;
        return value == null ? defaultValue : value;
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values.keySet()));
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public void copyTo(PersistentDataContainer other, boolean replace) {
        StandInPersistentDataContainer target = (StandInPersistentDataContainer) other;
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            if (replace || !target.values.containsKey(entry.getKey())) {
                target.values.put(entry.getKey(), copyOf(entry.getValue()));
            }
        }
    }

    @Override
    public PersistentDataAdapterContext getAdapterContext() {
        return CONTEXT;
    }

    /** A deep copy, so that the copy of an item does not share its data with the original. */
    public StandInPersistentDataContainer copy() {
        StandInPersistentDataContainer copy = new StandInPersistentDataContainer();
        copyTo(copy, true);
        return copy;
    }

    /** The raw values by key string, for serialization and display. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey().toString(), value instanceof StandInPersistentDataContainer
                    ? ((StandInPersistentDataContainer) value).toMap() : value);
        }
        return map;
    }

    private static Object copyOf(Object value) {
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        if (value instanceof long[]) {
            return ((long[]) value).clone();
        }
        if (value instanceof StandInPersistentDataContainer) {
            return ((StandInPersistentDataContainer) value).copy();
        }
        return value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StandInPersistentDataContainer)) {
            return false;
        }
        Map<NamespacedKey, Object> theirs = ((StandInPersistentDataContainer) other).values;
        if (!values.keySet().equals(theirs.keySet())) {
            return false;
        }
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            if (!Objects.deepEquals(entry.getValue(), theirs.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Map.Entry<NamespacedKey, Object> entry : values.entrySet()) {
            hash += entry.getKey().hashCode() ^ Arrays.deepHashCode(new Object[]{entry.getValue()});
        }
        return hash;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
