package com.norsavo.phoenixcrates.managers;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.facades.KeyFacade;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.keys.Key;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns the registry of named crate groups, a small group layer that sits on top of the crate types.
 * The registry is stored in <b>groups.yml</b>; a crate type names its group itself, and
 * {@link #load()} adopts any group named by a loaded type, so the two stay in agreement.
 * <p>
 * The methods here are primitives: they change the registry and the member crate types.
 */
public class CrateGroups {

    private static final String FILE = "groups.yml";
    private static final String KEY = "groups";

    /**
     * The group value reserved to mean "no group". Refusing it as a name keeps a group and "no
     * group" distinct.
     */
    private static final String RESERVED = "none";

    /**
     * A group name is a short lowercase token made of letters, digits, {@code '_'} and {@code '-'}.
     */
    private static final Pattern VALID_NAME = Pattern.compile("[a-z0-9_-]{1,48}");

    private final PhoenixCrates plugin;
    private final CratesManager cratesManager;

    // Concurrent so the asynchronous save can read it while the server thread changes it.
    private final Set<String> names = new ConcurrentSkipListSet<>();

    /**
     * Used only by save, so that writers on the async pool take turns on groups.yml.
     */
    private final Object writeLock = new Object();

    public CrateGroups(PhoenixCrates plugin, CratesManager cratesManager) {
        this.plugin = plugin;
        this.cratesManager = cratesManager;
    }

    private File file() {
        return new File(plugin.getDataFolder(), FILE);
    }

    /**
     * Loads groups.yml, then adopts any group a crate type names: a group used by a crate is a group
     * that exists, even if it was never written to the registry.
     */
    public void load() {
        // Clearing first means a reload drops groups that were removed from the file.
        names.clear();
        File file = file();
        if (file.isFile()) {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            for (String name : yaml.getStringList(KEY)) {
                // File entries are normalised but not run through isValidName, so a hand-written
                // entry is kept as it stands.
                String group = normalize(name);
                if (!group.isEmpty()) names.add(group);
            }
        }
        adopt(namesInUse(cratesManager.getRegisteredTypes()));
    }

    /**
     * Adds every non-empty name from {@code groups} to the registry and saves if any was new. Used by
     * {@link #load()} to pull in groups named by crate types.
     *
     * @return how many groups were newly adopted
     */
    public int adopt(Collection<String> groups) {
        int added = 0;
        for (String name : groups) {
            String group = normalize(name);
            // add returns false for a name already present, so only new names count. For example,
            // ["Red", "red ", ""] adds 1.
            if (group.isEmpty() || !names.add(group)) continue;
            added++;
        }
        if (added > 0) {
            plugin.getLogger().info("Added " + added + " crate group(s) used by crates to groups.yml");
            save();
        }
        return added;
    }

    public List<String> all() {
        // A copy in the skip-list's sorted order, so the result is alphabetical, not in creation
        // order.
        return new ArrayList<>(names);
    }

    public boolean exists(String group) {
        return names.contains(normalize(group));
    }

    /**
     * Registers a new group. Returns {@code false} for a malformed or reserved name, or a group that
     * already exists.
     */
    public boolean create(String group) {
        String name = normalize(group);
        // Validation runs after normalising: " Red " becomes "red" and is accepted, while "none"
        // is refused.
        if (!isValidName(name) || !names.add(name)) return false;
        save();
        return true;
    }

    /**
     * Removes the group and detaches it from every crate type that named it.
     *
     * @return how many crate types were detached
     */
    public int delete(String group) {
        String name = normalize(group);
        // Members are collected before the name is removed. Types are detached even when the name
        // was never registered; the file is saved only if the registry held it.
        List<CrateType> members = members(name);
        for (CrateType type : members) {
            // The empty group means "no group", and members never matches it.
            type.setGroup("");
            cratesManager.queueTypeSave(type);
        }
        if (names.remove(name)) save();
        return members.size();
    }

    /**
     * Renames the group and re-labels every member.
     *
     * @return {@code false} if {@code newName} is malformed, reserved, unchanged or already taken, or
     * the group does not exist
     */
    public boolean rename(String group, String newName) {
        String from = normalize(group);
        String to = normalize(newName);
        // Comparing normalised names treats "Red" to "red" as unchanged.
        if (from.equals(to) || !isValidName(to) || !names.contains(from) || names.contains(to)) return false;
        for (CrateType type : members(from)) {
            type.setGroup(to);
            cratesManager.queueTypeSave(type);
        }
        // The registry is updated only after every member has been re-labelled, followed by a
        // single save.
        names.remove(from);
        names.add(to);
        save();
        return true;
    }

    /**
     * The registered crate types that belong to the group, in registration order. An empty name has
     * no members.
     */
    public List<CrateType> members(String group) {
        String name = normalize(group);
        List<CrateType> members = new ArrayList<>();
        // Types with no group all carry "", so without this check they would form one implicit
        // group.
        if (name.isEmpty()) return members;
        for (CrateType type : cratesManager.getRegisteredTypes()) {
            // The stored group is normalised too, so a type saved with "Red" belongs to "red".
            if (name.equals(normalize(type.getGroup()))) members.add(type);
        }
        return members;
    }

    /**
     * Marks a crate type as a member of {@code group}, creating the group on first use. An empty
     * group detaches the crate instead.
     */
    public void assign(CrateType type, String group) {
        String name = normalize(group);
        if (!name.isEmpty() && !exists(name)) create(name);
        type.setGroup(name);
        cratesManager.queueTypeSave(type);
    }

    /**
     * Sets every member of the group enabled or disabled, queueing one save per changed member.
     *
     * @return how many members actually changed state
     */
    public int setEnabled(String group, boolean enabled) {
        int changed = 0;
        for (CrateType type : members(group)) {
            // Members already in the target state are skipped, so the count and the queued saves
            // cover only real changes.
            if (type.isEnabled() == enabled) continue;
            cratesManager.setTypeEnabled(type, enabled);
            cratesManager.queueTypeSave(type);
            changed++;
        }
        return changed;
    }

    /**
     * Sets every member's hologram hidden or shown, re-rendering their placed crates and queueing a
     * save per changed member.
     *
     * @return how many members actually changed state
     */
    public int setHologramsHidden(String group, boolean hidden) {
        int changed = 0;
        for (CrateType type : members(group)) {
            if (type.getHologramProperties().isHidden() == hidden) continue;
            type.getHologramProperties().setHidden(hidden);
            // Each placed crate is respawned so the change shows at once, not on the next spawn.
            for (Crate crate : cratesManager.getCratesByType(type)) {
                crate.respawnHologram();
            }
            cratesManager.queueTypeSave(type);
            changed++;
        }
        return changed;
    }

    public int countEnabled(String group) {
        int enabled = 0;
        for (CrateType type : members(group)) {
            if (type.isEnabled()) enabled++;
        }
        return enabled;
    }

    public int countHidden(String group) {
        int hidden = 0;
        for (CrateType type : members(group)) {
            if (type.getHologramProperties().isHidden()) hidden++;
        }
        return hidden;
    }

    /**
     * The enabled keys any member accepts, de-duplicated and in first-seen order. A key shared by two
     * members counts once.
     */
    public List<Key> keys(String group) {
        Set<Key> keys = new LinkedHashSet<>();
        for (CrateType type : members(group)) {
            for (Key key : KeyFacade.getCrateKeys(type)) {
                // Null and disabled keys are left out. The LinkedHashSet drops a key repeated
                // across members.
                if (key != null && key.isEnabled()) keys.add(key);
            }
        }
        return new ArrayList<>(keys);
    }

    /**
     * Every placed crate that belongs to the group: each member's crates, concatenated.
     */
    public List<Crate> placed(String group) {
        List<Crate> placed = new ArrayList<>();
        for (CrateType type : members(group)) {
            placed.addAll(cratesManager.getCratesByType(type));
        }
        return placed;
    }

    /** Writes the registry off the server thread, serialised so two saves can't interleave. */
    private void save() {
        // The snapshot is taken inside the task, so each save writes the registry as it is when
        // the task runs.
        plugin.getScheduler().runAsync(() -> {
            synchronized (writeLock) {
                YamlConfiguration yaml = new YamlConfiguration();
                yaml.set(KEY, new ArrayList<>(names));
                try {
                    yaml.save(file());
                } catch (IOException e) {
                    // A failed write is only logged; the in-memory registry keeps its changes.
                    plugin.getLogger().error("Could not save groups.yml", e);
                }
            }
        });
    }

    /** Every non-empty group named by the given types, in first-seen order. */
    public static List<String> namesInUse(Collection<CrateType> types) {
        Set<String> used = new LinkedHashSet<>();
        for (CrateType type : types) {
            String group = normalize(type.getGroup());
            if (!group.isEmpty()) used.add(group);
        }
        return new ArrayList<>(used);
    }

    /** Whether {@code group} may name a group — a non-empty lowercase token, not the reserved word. */
    public static boolean isValidName(String group) {
        // Null is refused. The pattern caps a name at 48 characters and accepts only lowercase, so
        // callers normalise first.
        return group != null && VALID_NAME.matcher(group).matches() && !RESERVED.equals(group);
    }

    /** Lowercases and trims a name; a missing name becomes the empty string. */
    public static String normalize(String group) {
        // Locale.ROOT keeps the lowercasing independent of the server's default locale.
        return group == null ? "" : group.trim().toLowerCase(Locale.ROOT);
    }
}
