package com.norsavo.phoenixcrates.registries.rewards;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Context object passed to each pipeline stage during computation.
 *
 * <p>The context carries:
 * <ul>
 *   <li>{@link #getTarget()} — the object being computed for (e.g. a {@code BaseReward})
 *   <li>{@link #metadata()} — a flat key/value map available to all stages in the pipeline
 * </ul>
 *
 * @param <T> the type of the target object
 * @see PipelineRegistry
 */
public final class PipelineContext<T> {

    // --- Fields ---

    private final T target;
    private final Map<String, Object> metadata;

    // --- Constructor ---

    private PipelineContext(T target) {
        this.target = target;
        // LinkedHashMap keeps entries in insertion order, so metadata() lists them in the order
        // stages put them. Putting an existing key again replaces the value but keeps its first
        // position.
        this.metadata = new LinkedHashMap<String, Object>();
    }

    /**
     * Creates a new context wrapping {@code target} with an empty metadata map.
     *
     * @param target the object being computed for
     * @param <T> the type of the target
     * @return a new {@link PipelineContext}
     */
    public static <T> PipelineContext<T> of(T target) {
        return new PipelineContext<T>(target);
    }

    // --- Public Accessors ---

    /**
     * Returns the target object this context is computing a value for.
     *
     * @return the target, may be {@code null}
     */
    public T getTarget() {
        return target;
    }

    /**
     * Stores an arbitrary metadata value under {@code key}.
     *
     * <p>Values stored here are readable by any subsequent pipeline stage in the same computation.
     *
     * @param key the metadata key (must not be {@code null})
     * @param value the value to store (may be {@code null})
     * @return {@code this} for fluent chaining
     */
    public PipelineContext<T> put(String key, Object value) {
        // Null keys are rejected, so has and get never meet a null key. Null values are allowed
        // and count as present.
        metadata.put(Objects.requireNonNull(key, "key"), value);
        return this;
    }

    /**
     * Returns {@code true} if a metadata entry for {@code key} has been set (even if null).
     *
     * @param key the metadata key to check
     * @return whether the key is present in the metadata map
     */
    public boolean has(String key) {
        return metadata.containsKey(key);
    }

    /**
     * Retrieves a metadata value as an {@link Object}.
     *
     * @param key the metadata key
     * @return the stored value (may be {@code null})
     * @throws IllegalStateException if the key has not been populated
     */
    public Object get(String key) {
        final String checkedKey = Objects.requireNonNull(key, "key");
        // Testing containsKey rather than the result of get separates an absent key, which throws,
        // from a key stored with null, which returns null.
        if (!metadata.containsKey(checkedKey)) {
            throw new IllegalStateException("Pipeline metadata key '" + checkedKey + "' is not populated");
        }
        return metadata.get(checkedKey);
    }

    /**
     * Retrieves a metadata value cast to the given {@code type}.
     *
     * <p>This form performs both null-checking and {@code ClassCastException} prevention.
     *
     * @param key the metadata key
     * @param type the expected type of the stored value
     * @param <V> the type parameter matching {@code type}
     * @return the value cast to {@code type}, never {@code null}
     * @throws IllegalStateException if the key is absent, the stored value is null, or the stored
     *     value is not of type {@code type}
     */
    public <V> V get(String key, Class<V> type) {
        final String checkedKey = Objects.requireNonNull(key, "key");
        final Class<V> checkedType = Objects.requireNonNull(type, "type");
        if (!metadata.containsKey(checkedKey)) {
            throw new IllegalStateException("Pipeline metadata key '" + checkedKey + "' is not populated");
        }
        final Object value = metadata.get(checkedKey);
        // Unlike the one-argument get, a key stored with null fails here, so this form never
        // returns null.
        if (value == null) {
            throw new IllegalStateException("Pipeline metadata key '" + checkedKey + "' is null");
        }
        // isInstance checks only the raw class. Any List passes for List.class whatever its
        // elements, so a wrong element type shows up later as a ClassCastException in the caller.
        if (!checkedType.isInstance(value)) {
            throw new IllegalStateException(
                    "Pipeline metadata key '"
                            + checkedKey
                            + "' is not of type "
                            + checkedType.getName()
                            + " (was "
                            + value.getClass().getName()
                            + ")");
        }
        return checkedType.cast(value);
    }

    /**
     * Returns a read-only view of the internal metadata map.
     *
     * @return an unmodifiable {@link Map} of all current metadata entries
     */
    public Map<String, Object> metadata() {
        // This is a wrapper over the live map, not a copy, so it reflects entries put after it was
        // returned.
        return Collections.unmodifiableMap(metadata);
    }
}
