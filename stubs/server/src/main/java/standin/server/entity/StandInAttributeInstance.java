// Stand-in server: an entity's value of one attribute (base value plus modifiers).
package standin.server.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandInAttributeInstance implements AttributeInstance {
    private final Attribute attribute;
    private final double defaultValue;
    private final List<AttributeModifier> modifiers = new ArrayList<>();
    private double baseValue;

    public StandInAttributeInstance(Attribute attribute, double defaultValue) {
        this.attribute = attribute;
        this.defaultValue = defaultValue;
        this.baseValue = defaultValue;
    }

    @Override
    public Attribute getAttribute() {
        return attribute;
    }

    @Override
    public double getBaseValue() {
        return baseValue;
    }

    @Override
    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers);
    }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.contains(modifier)) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.add(modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
    }

    /** Base, plus ADD_NUMBER, times (1 + sum of ADD_SCALAR), times each (1 + MULTIPLY_SCALAR_1). */
    @Override
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        double scalar = 1;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) scalar += m.getAmount();
        value *= scalar;
        for (AttributeModifier m : modifiers) if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) value *= 1 + m.getAmount();
        // Unlike the real server, which clamps the result to the range each attribute allows, this
        // stub returns the sum and products unclamped.
        return value;
    }

    @Override
    public double getDefaultValue() {
        return defaultValue;
    }
}
