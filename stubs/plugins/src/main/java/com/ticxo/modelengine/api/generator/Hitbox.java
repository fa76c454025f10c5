// Stand-in for the ModelEngine API, R3 generation: a model's hitbox size (a subtype of the R4 entity.Hitbox).
package com.ticxo.modelengine.api.generator;

public class Hitbox extends com.ticxo.modelengine.api.entity.Hitbox {

    public Hitbox(double width, double height, double eyeHeight) {
        super(width, height, eyeHeight);
    }
}
