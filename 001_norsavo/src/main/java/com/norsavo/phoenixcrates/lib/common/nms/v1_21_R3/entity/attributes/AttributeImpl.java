/*
 * Adapts a Bukkit attribute instance to the plugin's Attribute interface. Modifiers are converted
 * in both directions by copying the unique ID, name, amount and operation, and operations are
 * matched by enum constant name. The wrapped instance may be null; every method then returns a
 * neutral result (0, an empty list, or no action), and isValid lets callers tell that case apart.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R3.entity.attributes;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AttributeImpl implements Attribute {

    /**
     * Shared read-only list returned when there is no instance, so callers cannot add to it.
     */
    private static final List<AttributeModifier> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>());

    private final org.bukkit.attribute.AttributeInstance instance;

    public AttributeImpl(org.bukkit.attribute.AttributeInstance instance) {
        this.instance = instance;
    }

    @Override
    public double getBaseValue() {
        if (instance == null)
            return 0;
        return instance.getBaseValue();
    }

    @Override
    public void setBaseValue(double baseValue) {
        if (instance == null)
            return;
        instance.setBaseValue(baseValue);
    }

    @Override
    public List<AttributeModifier> getModifiers() {
        if (instance == null)
            return EMPTY_LIST;
        // Builds a fresh list on each call; Enum.valueOf throws IllegalArgumentException if a
        // Bukkit operation name has no constant of the same name.
        return instance.getModifiers().stream().map(a -> new AttributeModifier(a.getUniqueId(), a.getName(), a.getAmount(), AttributeModifier.Operation.valueOf(a.getOperation().name()))).collect(Collectors.toList());
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (instance == null)
            return;
        instance.addModifier(new org.bukkit.attribute.AttributeModifier(modifier.getUniqueId(), modifier.getName(), modifier.getValue(), org.bukkit.attribute.AttributeModifier.Operation.valueOf(modifier.getOperation().name())));
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        if (instance == null)
            return;
        // Look up the matching bukkit modifier by its unique ID
        org.bukkit.attribute.AttributeModifier bukkitModifier = instance.getModifiers().stream().filter(t -> t.getUniqueId().equals(modifier.getUniqueId())).findFirst().orElse(null);
        // Only the first modifier with that ID is removed; an unknown ID leaves the instance
        // unchanged.
        if (bukkitModifier == null)
            return;
        instance.removeModifier(bukkitModifier);
    }

    @Override
    public double getValue() {
        return (instance == null) ? 0 : instance.getValue();
    }

    @Override
    public boolean isValid() {
        return instance != null;
    }

    public org.bukkit.attribute.AttributeInstance getInstance() {
        return instance;
    }
}
