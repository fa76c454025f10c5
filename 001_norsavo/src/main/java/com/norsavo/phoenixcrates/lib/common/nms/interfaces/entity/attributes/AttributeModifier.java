package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.attributes;

import java.util.UUID;

/**
 * Represents a modifier for an {@link Attribute}.
 * This class defines the properties of an attribute modifier, including its unique identifier,
 * name, value, and the operation used to apply the modifier to the attribute.
 */
public class AttributeModifier {

    /**
     * All fields are final and assigned once in the constructor. No null check is made, so a null
     * id, name or operation is stored and returned as given.
     */
    private final UUID uniqueId;
    private final String name;
    private final double value;
    private final Operation operation;

    /**
     * Constructs a new attribute modifier.
     *
     * @param uniqueId  The unique identifier of this modifier.
     * @param name      The name of the modifier.
     * @param value     The value of the modifier.
     * @param operation The operation that will occur on the {@link Attribute}.
     */
    public AttributeModifier(UUID uniqueId, String name, double value, Operation operation) {
        this.uniqueId = uniqueId;
        this.name = name;
        this.value = value;
        this.operation = operation;
    }

    /**
     * Retrieves the unique identifier of this modifier.
     *
     * @return The unique identifier.
     */
    public UUID getUniqueId() {
        return this.uniqueId;
    }

    /**
     * Retrieves the name of this modifier.
     *
     * @return The name of the modifier.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Retrieves the value of this modifier.
     *
     * @return The value of the modifier.
     */
    public double getValue() {
        return this.value;
    }

    /**
     * Retrieves the operation that will occur on the {@link Attribute}.
     *
     * @return The operation being used.
     */
    public Operation getOperation() {
        return this.operation;
    }

    /**
     * The operation that will occur on the attribute.
     */
    public enum Operation {
        /**
         * These names match Bukkit's AttributeModifier.Operation constants, so valueOf by name
         * maps between the two. Reordering them changes ordinal().
         */
        ADD_NUMBER,
        ADD_SCALAR,
        MULTIPLY_SCALAR_1;
    }
}
