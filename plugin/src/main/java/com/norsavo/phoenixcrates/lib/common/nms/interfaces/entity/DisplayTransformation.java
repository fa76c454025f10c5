package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * How a display entity is drawn relative to its position: translated, turned by the left rotation,
 * then scaled (no right rotation). Setters return this transformation.
 */
public class DisplayTransformation {

    private final Vector3f translation = new Vector3f();
    private final Quaternionf leftRotation = new Quaternionf();
    private final Vector3f scale = new Vector3f(1F, 1F, 1F);

    /**
     * No translation, no rotation and a scale of 1.
     */
    public static DisplayTransformation identity() {
        return new DisplayTransformation();
    }

    public DisplayTransformation setTranslation(float x, float y, float z) {
        translation.set(x, y, z);
        return this;
    }

    public DisplayTransformation setScale(float x, float y, float z) {
        scale.set(x, y, z);
        return this;
    }

    /**
     * Sets the left rotation from a quaternion.
     */
    public DisplayTransformation setLeftRotation(float x, float y, float z, float w) {
        leftRotation.set(x, y, z, w);
        return this;
    }

    /**
     * Sets the left rotation as a turn of angle radians about the axis (x, y, z).
     */
    public DisplayTransformation setLeftRotationAxisAngle(double angle, float x, float y, float z) {
        leftRotation.set(new AxisAngle4f((float) angle, x, y, z));
        return this;
    }

    public Vector3f getTranslation() {
        return new Vector3f(translation);
    }

    public Quaternionf getLeftRotation() {
        return new Quaternionf(leftRotation);
    }

    public Vector3f getScale() {
        return new Vector3f(scale);
    }
}
