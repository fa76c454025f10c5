/*
 * Registry of crate engine types, built as an enum that can be extended at runtime. The four
 * built-in types register during class initialisation and take ordinals 0 to 3. External engine
 * types are added later under their normalized names. VALUES keeps insertion order, so values()
 * lists the built-ins first and then externals in the order they were registered. values() and
 * external() create missing external types, while valueOf() only looks types up and throws when
 * nothing matches.
 */
package com.norsavo.phoenixcrates.managers.crates.engine;

import com.google.common.collect.ImmutableList;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.engine.bettermodel.BetterModelEngine;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelEngineType;
import com.norsavo.phoenixcrates.managers.crates.engine.external.ExternalModelEngines;
import com.norsavo.phoenixcrates.managers.crates.engine.modelengine.ModelEngineEngine;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_block.VanillaBlockEngine;
import com.norsavo.phoenixcrates.managers.crates.engine.vanilla_model.VanillaModelEngine;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.NonNull;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.ApiStatus;

/**
 * Crate Engine Class template
 * <p>
 * This uses a ordinal system to make enums extendible
 */
@Getter
public abstract class EngineType implements com.norsavo.phoenixcrates.api.crate.engine.EngineType {
    /**
     * Counter handed to each new type; external registrations increment it only while holding the
     * VALUES lock.
     */
    private static int NEXT_ORDINAL;
    /**
     * Keyed by getName(). Putting a name that is already present would replace its instance, so
     * runtime callers check for it first.
     */
    private static final Map<String, EngineType> VALUES = new LinkedHashMap<>();

    public static final EngineType VANILLA_BLOCK = init(new VanillaBlockEngine(NEXT_ORDINAL++));
    public static final EngineType VANILLA_MODEL = init(new VanillaModelEngine(NEXT_ORDINAL++));
    public static final EngineType MODEL_ENGINE = init(new ModelEngineEngine(NEXT_ORDINAL++));
    public static final EngineType BETTER_MODEL = init(new BetterModelEngine(NEXT_ORDINAL++));

    /**
     * Registers the type and returns the same instance, so the static fields above can be declared
     * in one expression. It takes no lock itself, so runtime callers wrap it in
     * synchronized(VALUES).
     */
    private static EngineType init(EngineType type) {
        VALUES.put(type.getName(), type);
        return type;
    }

    public static List<EngineType> values() {
        // Names are fetched before taking the lock. Each name not yet registered becomes a new
        // external type; with only the four built-ins present, the first one gets ordinal 4.
        List<String> registeredNames = ExternalModelEngines.registeredNames();
        synchronized (VALUES) {
            for (String name : registeredNames) {
                if (!VALUES.containsKey(name)) {
                    init(new ExternalModelEngineType(NEXT_ORDINAL++, name));
                }
            }
            // Returns a copy, so later registrations never change a list already handed out.
            return ImmutableList.copyOf(VALUES.values());
        }
    }

    public static EngineType valueOf(@NonNull String typeName) {
        synchronized (VALUES) {
            EngineType engineType = VALUES.get(typeName);
            if (engineType == null) {
                // The second lookup uses the normalized name, which is the form external types are
                // stored under.
                engineType = VALUES.get(ExternalModelEngines.normalize(typeName));
            }
            if (engineType == null) {
                throw new IllegalArgumentException("No engine type " + typeName + ".");
            }
            return engineType;
        }
    }

    public static EngineType external(@NonNull String engineName) {
        String name = ExternalModelEngines.normalize(engineName);
        // The normalized name is checked before anything is registered, so an invalid name never
        // enters VALUES.
        if (!ExternalModelEngines.isValidName(name)) {
            throw new IllegalArgumentException("Invalid external engine name " + engineName + ".");
        }
        synchronized (VALUES) {
            EngineType existing = VALUES.get(name);
            // A repeated name returns the existing instance, so each name maps to exactly one type
            // object.
            if (existing != null) {
                return existing;
            }
            return init(new ExternalModelEngineType(NEXT_ORDINAL++, name));
        }
    }

    private final int ordinal;

    protected EngineType(int ordinal) {
        this.ordinal = ordinal;
    }
    
    public abstract String getName();
    public abstract ItemStack getDisplayItem();

    public abstract EngineData createEmptyData();

    public abstract EngineDisplayComponent createDisplayComponent(Crate crate);
    public abstract EngineDisplayComponent createDisplayComponent(Crate crate, Player player);

    public abstract boolean isInstalled();
    public abstract boolean isAvailable();

    @Deprecated
    @ApiStatus.ScheduledForRemoval
    public boolean isSoon() {
        return false;
    }

    /**
     * Cloning is blocked so each registered type stays a single instance, as enum constants do.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    @Override
    public String toString() {
        return getName();
    }
}
