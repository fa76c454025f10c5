// Stand-in for the Bukkit API: EquipmentSlotGroup (a named set of equipment slots).
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class EquipmentSlotGroup implements Predicate<EquipmentSlot> {
    private static final Map<String, EquipmentSlotGroup> BY_NAME = new LinkedHashMap<>();

    public static final EquipmentSlotGroup ANY = get("any", slot -> true, EquipmentSlot.HAND);
    public static final EquipmentSlotGroup MAINHAND = get("mainhand", EquipmentSlot.HAND);
    public static final EquipmentSlotGroup OFFHAND = get("offhand", EquipmentSlot.OFF_HAND);
    public static final EquipmentSlotGroup HAND = get("hand", slot -> slot == EquipmentSlot.HAND || slot == EquipmentSlot.OFF_HAND, EquipmentSlot.HAND);
    public static final EquipmentSlotGroup FEET = get("feet", EquipmentSlot.FEET);
    public static final EquipmentSlotGroup LEGS = get("legs", EquipmentSlot.LEGS);
    public static final EquipmentSlotGroup CHEST = get("chest", EquipmentSlot.CHEST);
    public static final EquipmentSlotGroup HEAD = get("head", EquipmentSlot.HEAD);
    public static final EquipmentSlotGroup ARMOR = get("armor", slot -> slot == EquipmentSlot.FEET || slot == EquipmentSlot.LEGS
            || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.HEAD || slot == EquipmentSlot.BODY, EquipmentSlot.CHEST);
    public static final EquipmentSlotGroup BODY = get("body", EquipmentSlot.BODY);

    private final String key;
    private final Predicate<EquipmentSlot> test;
    private final EquipmentSlot example;

    private EquipmentSlotGroup(String key, Predicate<EquipmentSlot> test, EquipmentSlot example) {
        this.key = key;
        this.test = test;
        this.example = example;
    }

    private static EquipmentSlotGroup get(String key, EquipmentSlot slot) {
        return get(key, candidate -> candidate == slot, slot);
    }

    private static EquipmentSlotGroup get(String key, Predicate<EquipmentSlot> test, EquipmentSlot example) {
        EquipmentSlotGroup group = new EquipmentSlotGroup(key, test, example);
        BY_NAME.put(key, group);
        return group;
    }

    @Override
    public boolean test(EquipmentSlot slot) {
        return test.test(slot);
    }

    public EquipmentSlot getExample() {
        return example;
    }

    public static EquipmentSlotGroup getByName(String name) {
        // A null name gives null in this stub, unlike Bukkit, which throws
        // IllegalArgumentException for a null name.
        return name == null ? null : BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return key;
    }
}
