package com.norsavo.phoenixcrates.registries;

import com.norsavo.phoenixcrates.editor.EditorFacade.EditorLayout;
import com.norsavo.phoenixcrates.internal.Key;
import com.norsavo.phoenixcrates.managers.crates.CrateType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Three independent maps keyed by Key, and one key may appear in all of them. They are plain
 * HashMaps, and no method here takes a lock.
 */
public final class EditorRegistry {

    /**
     * Registry of all additional editor layouts. The key is the type of information that will be presented.
     */
    private static final Map<Key, Function<EditorLayout, EditorLayout>> REGISTRY = new HashMap<>();

    /**
     * Registry of crate-scoped additional editor layouts. The key is the type of information and the function
     * receives the selected crate type alongside the parent editor.
     */
    private static final Map<Key, BiFunction<CrateType, EditorLayout, EditorLayout>> CRATE_SCOPED_REGISTRY = new HashMap<>();

    /**
     * Registry of rarity group editor layouts. The key is the type of information. Factories receive
     * the selected crate type, a rarity group identifier, a display name, and the parent editor.
     */
    private static final Map<Key, RarityGroupFactory> RARITY_GROUP_REGISTRY = new HashMap<>();

    /**
     * Registers an additional editor layout. The key is the type of information that will be presented.
     * The function receives the parent's layout, make your changes and return (it can be the same instance).
     *
     * @param key The key of the information.
     * @param function The function that will generate the layout.
     */
    public static void register(Key key, Function<EditorLayout, EditorLayout> function) {
        // Replaces any function already registered for the key. A one-argument lambda selects this
        // overload, while a two-argument lambda selects the crate-scoped one.
        REGISTRY.put(key, function);
    }

    /**
     * Gets the additional layout for the key.
     *
     * @param key The key of the information.
     * @param parentLayout The parent layout.
     * @return The additional layout for the key, or {@code null} if there is no additional layout for the key.
     */
    @Nullable
    public static EditorLayout get(Key key, EditorLayout parentLayout) {
        // Also returns null when the registered function itself returns null.
        Function<EditorLayout, EditorLayout> function = REGISTRY.get(key);
        return function != null ? function.apply(parentLayout) : null;
    }

    /**
     * Registers a crate-scoped additional editor layout. The key is the type of information that will be presented.
     * The function receives the selected crate type and parent's layout, make your changes and return
     * (it can be the same instance).
     *
     * @param key The key of the information.
     * @param function The function that will generate the layout.
     */
    public static void register(Key key, BiFunction<CrateType, EditorLayout, EditorLayout> function) {
        // Stored apart from the unscoped map, so registering here leaves an unscoped entry for the
        // same key in place.
        CRATE_SCOPED_REGISTRY.put(key, function);
    }

    /**
     * Gets the crate-scoped additional layout for the key.
     *
     * @param key The key of the information.
     * @param crateType The selected crate type.
     * @param parentLayout The parent layout.
     * @return The additional layout for the key, or {@code null} if there is no additional layout for the key.
     */
    @Nullable
    public static EditorLayout get(Key key, CrateType crateType, EditorLayout parentLayout) {
        BiFunction<CrateType, EditorLayout, EditorLayout> function = CRATE_SCOPED_REGISTRY.get(key);
        return function != null ? function.apply(crateType, parentLayout) : null;
    }

    /**
     * Registers a rarity group additional editor layout.
     *
     * @param key The key of the information.
     * @param factory The factory that will generate the layout.
     */
    public static void registerRarityGroup(Key key, RarityGroupFactory factory) {
        RARITY_GROUP_REGISTRY.put(key, factory);
    }

    /**
     * Gets the rarity group additional layout for the key.
     *
     * @param key The key of the information.
     * @param crateType The selected crate type.
     * @param rarityIdentifier The rarity group identifier.
     * @param rarityDisplayName The rarity group display name.
     * @param parentLayout The parent layout.
     * @return The additional layout for the key, or {@code null} if there is no additional layout for the key.
     */
    @Nullable
    public static EditorLayout getRarityGroup(Key key, CrateType crateType, String rarityIdentifier,
            String rarityDisplayName, EditorLayout parentLayout) {
        RarityGroupFactory factory = RARITY_GROUP_REGISTRY.get(key);
        return factory != null
                ? factory.create(crateType, rarityIdentifier, rarityDisplayName, parentLayout)
                : null;
    }

    /**
     * Unregisters the additional layout for the key.
     *
     * @param key The key of the information.
     */
    public static void unregister(Key key) {
        // Clears the key from all three maps at once. No single registry can be removed on its
        // own.
        REGISTRY.remove(key);
        CRATE_SCOPED_REGISTRY.remove(key);
        RARITY_GROUP_REGISTRY.remove(key);
    }

    /**
     * Checks if there is an additional layout for the key.
     *
     * @param key The key of the information.
     * @return {@code true} if there is an additional layout for the key, {@code false} otherwise.
     */
    public static boolean isRegistered(Key key) {
        // True if any of the three maps has the key, so a true result does not say which getter
        // will return a layout.
        return REGISTRY.containsKey(key)
                || CRATE_SCOPED_REGISTRY.containsKey(key)
                || RARITY_GROUP_REGISTRY.containsKey(key);
    }

    /**
     * Called on every getRarityGroup lookup, with the arguments passed through unchanged.
     */
    @FunctionalInterface
    public interface RarityGroupFactory {
        EditorLayout create(CrateType crateType, String rarityIdentifier, String rarityDisplayName,
                EditorLayout parentLayout);
    }

}
