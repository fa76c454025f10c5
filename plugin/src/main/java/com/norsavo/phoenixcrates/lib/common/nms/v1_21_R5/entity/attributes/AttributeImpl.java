/*
 * Adapts a Bukkit AttributeInstance, which may be null, to the plugin's Attribute interface. Every
 * method checks for null first and falls back to 0.0, a no-op, or a shared empty list, so isValid
 * is how a caller tells a missing attribute from a real one whose value is 0.0. Modifiers cross
 * between the two APIs by copying id, name and amount and by mapping the operation through its
 * enum constant name.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_21_R5.entity.attributes;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.Attribute;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes.AttributeModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.attribute.AttributeInstance;

public class AttributeImpl implements Attribute {

    /**
     * Shared and unmodifiable, so a caller cannot change what later calls on a missing instance
     * return. Adding to it throws UnsupportedOperationException.
     */
    private static final List<AttributeModifier> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<>());

    private final AttributeInstance instance;

    public AttributeImpl(AttributeInstance instance) {
        this.instance = instance;
    }

    @Override
    public double getBaseValue() {
        if (instance == null) {
            return 0.0;
        }
        return instance.getBaseValue();
    }

    @Override
    public void setBaseValue(double baseValue) {
        if (instance == null) {
            return;
        }
        instance.setBaseValue(baseValue);
    }

    @Override
    public List<AttributeModifier> getModifiers() {
        if (instance == null) {
            return EMPTY_LIST;
        }
        // Builds a fresh list on every call. Operation.valueOf throws IllegalArgumentException if
        // a Bukkit operation name has no constant of the same name.
        return instance.getModifiers().stream().map(bukkitModifier -> new AttributeModifier(
                bukkitModifier.getUniqueId(),
                bukkitModifier.getName(),
                bukkitModifier.getAmount(),
                AttributeModifier.Operation.valueOf(bukkitModifier.getOperation().name())
        )).collect(Collectors.toList());
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (this.instance == null) {
            return;
        }
        this.instance.addModifier(new org.bukkit.attribute.AttributeModifier(
                modifier.getUniqueId(),
                modifier.getName(),
                modifier.getValue(),
                org.bukkit.attribute.AttributeModifier.Operation.valueOf(modifier.getOperation().name())
        ));
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        if (this.instance == null) {
            return;
        }
        // Matches by unique id only, so a modifier with the same id but a different name or amount
        // is still removed. The first match wins, and no match is a silent no-op.
        org.bukkit.attribute.AttributeModifier bukkitModifier = this.instance.getModifiers().stream()
                .filter(attributeModifier -> attributeModifier.getUniqueId().equals(modifier.getUniqueId()))
                .findFirst()
                .orElse(null);
        if (bukkitModifier == null) {
            return;
        }
        this.instance.removeModifier(bukkitModifier);
    }

    @Override
    public double getValue() {
        return this.instance == null ? 0.0 : this.instance.getValue();
    }

    @Override
    public boolean isValid() {
        return this.instance != null;
    }

    public AttributeInstance getInstance() {
        return instance;
    }
}
