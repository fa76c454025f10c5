/*
 * Indexes values by block position, grouped by world name and then by 16×16 chunk, so a lookup
 * scans only one chunk's list. add replaces any entry at the same coordinates, and remove drops a
 * chunk's list once it is empty. The nested maps are concurrent and each chunk list is
 * copy-on-write, so get and inChunk can iterate without locking while other threads add or remove
 * entries.
 */
package com.norsavo.phoenixcrates.managers.crates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.RequiredArgsConstructor;

import org.bukkit.World;
import org.bukkit.block.Block;

public final class CrateBlockIndex<T> {
    private final Map<String, Map<Long, List<Entry<T>>>> worlds = new ConcurrentHashMap<>();

    public static long chunkKey(int chunkX, int chunkZ) {
        // Packs chunkX into the high 32 bits and chunkZ into the low 32; the mask stops a negative
        // chunkZ from sign-extending over the X half, e.g. (1, -1) gives 0x00000001FFFFFFFF.
        return (((long) chunkX) << 32) ^ (chunkZ & 0xffffffffL);
    }

    public void add(String world, int x, int y, int z, T value) {
        // Removing first keeps at most one entry per coordinate, so adding at an occupied block
        // replaces its value instead of duplicating it.
        remove(world, x, y, z);
        // x >> 4 is an arithmetic shift, so block -1 falls in chunk -1 rather than 0, matching
        // floor division by 16.
        worlds.computeIfAbsent(world, ignored -> new ConcurrentHashMap<>())
                .computeIfAbsent(chunkKey(x >> 4, z >> 4), ignored -> new CopyOnWriteArrayList<>())
                .add(new Entry<>(x, y, z, value));
    }

    public void remove(String world, int x, int y, int z) {
        Map<Long, List<Entry<T>>> chunks = worlds.get(world);
        if (chunks == null) return;
        long key = chunkKey(x >> 4, z >> 4);
        List<Entry<T>> entries = chunks.get(key);
        if (entries == null) return;
        entries.removeIf(entry -> entry.x == x && entry.y == y && entry.z == z);
        if (entries.isEmpty()) {
            // Only drops the key while it still maps to this same list, and removing it lets
            // hasAny report false once no chunk in the world holds entries.
            chunks.remove(key, entries);
        }
    }

    public void clear() {
        worlds.clear();
    }

    public boolean hasAny(World world) {
        Map<Long, List<Entry<T>>> chunks = worlds.get(world.getName());
        return chunks != null && !chunks.isEmpty();
    }

    /**
     * Returns null when the world, the chunk or the exact block has no entry.
     */
    public T get(Block block) {
        Map<Long, List<Entry<T>>> chunks = worlds.get(block.getWorld().getName());
        if (chunks == null) return null;
        int x = block.getX();
        int y = block.getY();
        int z = block.getZ();
        List<Entry<T>> entries = chunks.get(chunkKey(x >> 4, z >> 4));
        if (entries == null) return null;
        for (Entry<T> entry : entries) {
            if (entry.x == x && entry.y == y && entry.z == z) {
                return entry.value;
            }
        }
        return null;
    }

    /**
     * Copies the values into a new list; an unknown world or an empty chunk yields an immutable
     * empty list.
     */
    public List<T> inChunk(World world, int chunkX, int chunkZ) {
        Map<Long, List<Entry<T>>> chunks = worlds.get(world.getName());
        if (chunks == null) return Collections.emptyList();
        List<Entry<T>> entries = chunks.get(chunkKey(chunkX, chunkZ));
        if (entries == null || entries.isEmpty()) return Collections.emptyList();
        List<T> values = new ArrayList<>(entries.size());
        for (Entry<T> entry : entries) {
            values.add(entry.value);
        }
        return values;
    }

    /**
     * Coordinates are compared field by field in remove and get rather than through equals.
     */
    @RequiredArgsConstructor
    private static final class Entry<T> {
        private final int x;
        private final int y;
        private final int z;
        private final T value;
    }
}
