// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): an entity's metadata. c() lists every\n// value as it is now, b() the values changed since the last listing.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

public class DataWatcher {
    private final Entity entity;
    private Map<String, Object> listed = new LinkedHashMap<>();

    public DataWatcher(Entity entity) {
        this.entity = entity;
    }

    /**
     * Every value.
     */
    public synchronized List<b<?>> c() {
        Map<String, Object> now = entity.metadata();
        listed = now;
        List<b<?>> values = new ArrayList<>();
        now.forEach((name, value) -> values.add(new b<>(name, value)));
        return values;
    }

    /**
     * The values changed since the last listing.
     */
    public synchronized List<b<?>> b() {
        Map<String, Object> now = entity.metadata();
        List<b<?>> values = new ArrayList<>();
        now.forEach((name, value) -> {
            if (!Objects.equals(listed.get(name), value)) values.add(new b<>(name, value));
        });
        listed = now;
        return values;
    }

    /**
     * One metadata value.
     */
    public static final class b<T> {
        private final String name;
        private final T value;

        public b(String name, T value) {
            this.name = name;
            this.value = value;
        }

        public String name() {
            return name;
        }

        public T value() {
            return value;
        }

        @Override
        public String toString() {
            return name + "=" + value;
        }
    }
}
