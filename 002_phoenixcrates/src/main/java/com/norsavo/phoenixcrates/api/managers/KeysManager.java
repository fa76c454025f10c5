package com.norsavo.phoenixcrates.api.managers;

import com.norsavo.phoenixcrates.api.key.Key;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Range;

/**
 * Lookup of registered keys. The count is never negative, and getKeyByIdentifier returns null for
 * an unknown identifier, so callers must check the result before use.
 */
public interface KeysManager {
    /**
     * Retrieves a list of all registered keys managed by the keys manager.
     *
     * @return A list containing all registered keys.
     */
    @NotNull List<? extends Key> getRegisteredKeys();

    /**
     * Retrieves the total number of registered keys managed by the keys manager.
     *
     * @return The total number of registered keys.
     */
    @Range(from = 0, to = Integer.MAX_VALUE) int countRegisteredKeys();

    /**
     * Retrieves a set of all key identifiers known to the keys manager.
     *
     * @return A set containing the key identifiers.
     */
    @NotNull Set<String> getKeysIdentifier();

    /**
     * Retrieves a key by its identifier from the keys manager.
     *
     * @param keyIdentifier The identifier of the key to retrieve.
     * @return The key object associated with the given identifier if found, otherwise null.
     */
    @Nullable Key getKeyByIdentifier(String keyIdentifier);
}
