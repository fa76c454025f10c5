// Stand-in for the ModelEngine API, R4 generation: a model's hitbox size in blocks. The R3 type generator.Hitbox
// extends it, so one blueprint serves both generations.
package com.ticxo.modelengine.api.entity;

public class Hitbox {

    private final double width;
    private final double height;
    private final double eyeHeight;

    public Hitbox(double width, double height, double eyeHeight) {
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getEyeHeight() {
        return eyeHeight;
    }
}
