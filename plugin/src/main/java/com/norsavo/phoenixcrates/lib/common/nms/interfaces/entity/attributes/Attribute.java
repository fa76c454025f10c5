package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes;

import java.util.List;

/**
 * An attribute of a fake living entity (see FakeLivingEntity.getAttribute): a base value, and
 * modifiers that change it into the current value.
 */
public interface Attribute {

    double getBaseValue();

    void setBaseValue(double baseValue);

    /**
     * The base value with every modifier applied.
     */
    double getValue();

    List<AttributeModifier> getModifiers();

    void addModifier(AttributeModifier modifier);

    void removeModifier(AttributeModifier modifier);

    /**
     * @return false when the entity has no such attribute
     */
    boolean isValid();
}
