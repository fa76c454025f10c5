// Stand-in for the Bukkit API: an immutable firework burst, made with the builder.
package org.bukkit;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FireworkEffect implements ConfigurationSerializable {
    public enum Type {
        BALL, BALL_LARGE, STAR, BURST, CREEPER
    }

    private final boolean flicker;
    private final boolean trail;
    private final List<Color> colors;
    private final List<Color> fadeColors;
    private final Type type;

    private FireworkEffect(boolean flicker, boolean trail, List<Color> colors, List<Color> fadeColors, Type type) {
        if (colors.isEmpty()) throw new IllegalStateException("Cannot make FireworkEffect without any color");
        this.flicker = flicker;
        this.trail = trail;
        this.colors = Collections.unmodifiableList(colors);
        this.fadeColors = Collections.unmodifiableList(fadeColors);
        this.type = type;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasFlicker() {
        return flicker;
    }

    public boolean hasTrail() {
        return trail;
    }

    public List<Color> getColors() {
        return colors;
    }

    public List<Color> getFadeColors() {
        return fadeColors;
    }

    public Type getType() {
        return type;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("flicker", flicker);
        map.put("trail", trail);
        map.put("colors", colors);
        map.put("fade-colors", fadeColors);
        map.put("type", type.name());
        return map;
    }

    public static ConfigurationSerializable deserialize(Map<String, Object> map) {
        // A missing or non-boolean flicker or trail entry reads as false, and a colors or
        // fade-colors entry that is not Iterable is skipped. Bukkit casts these entries directly,
        // so such maps fail there instead of loading with defaults.
        Builder builder = builder().flicker(Boolean.TRUE.equals(map.get("flicker"))).trail(Boolean.TRUE.equals(map.get("trail")))
                .with(Type.valueOf(String.valueOf(map.get("type"))));
        if (map.get("colors") instanceof Iterable) builder.withColor((Iterable<?>) map.get("colors"));
        if (map.get("fade-colors") instanceof Iterable) builder.withFade((Iterable<?>) map.get("fade-colors"));
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FireworkEffect)) return false;
        FireworkEffect that = (FireworkEffect) o;
        return flicker == that.flicker && trail == that.trail && type == that.type && colors.equals(that.colors) && fadeColors.equals(that.fadeColors);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(flicker, trail, colors, fadeColors, type);
    }

    @Override
    public String toString() {
        return "FireworkEffect{type=" + type + ", colors=" + colors + ", fadeColors=" + fadeColors + ", flicker=" + flicker + ", trail=" + trail + '}';
    }

    public static final class Builder {
        private boolean flicker;
        private boolean trail;
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type = Type.BALL;

        Builder() {
        }

        public Builder with(Type type) {
            if (type == null) throw new IllegalArgumentException("Cannot have null type");
            this.type = type;
            return this;
        }

        public Builder withFlicker() {
            return flicker(true);
        }

        public Builder flicker(boolean flicker) {
            this.flicker = flicker;
            return this;
        }

        public Builder withTrail() {
            return trail(true);
        }

        public Builder trail(boolean trail) {
            this.trail = trail;
            return this;
        }

        public Builder withColor(Color color) {
            if (color == null) throw new IllegalArgumentException("Cannot have null color");
            colors.add(color);
            return this;
        }

        public Builder withColor(Color... colors) {
            return withColor(Arrays.asList(colors));
        }

        public Builder withColor(Iterable<?> colors) {
            // Each element is cast to Color, so a non-Color element fails here with
            // ClassCastException, while Bukkit checks each element and throws
            // IllegalArgumentException. A null element passes the cast and is then rejected by the
            // single-colour overload.
            for (Object color : colors) withColor((Color) color);
            return this;
        }

        public Builder withFade(Color color) {
            if (color == null) throw new IllegalArgumentException("Cannot have null color");
            fadeColors.add(color);
            return this;
        }

        public Builder withFade(Color... colors) {
            return withFade(Arrays.asList(colors));
        }

        public Builder withFade(Iterable<?> colors) {
            // Same as withColor(Iterable): a non-Color element gives ClassCastException here
            // rather than Bukkit's IllegalArgumentException.
            for (Object color : colors) withFade((Color) color);
            return this;
        }

        public FireworkEffect build() {
            return new FireworkEffect(flicker, trail, new ArrayList<>(colors), new ArrayList<>(fadeColors), type);
        }
    }
}
