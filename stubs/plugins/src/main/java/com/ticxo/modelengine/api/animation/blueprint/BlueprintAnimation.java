// Stand-in for the ModelEngine API, R3 generation: an animation of a blueprint. A subtype of the R4 type, so the
// blueprint animations the stand-in makes are both (see com.ticxo.modelengine.api.animation.BlueprintAnimation).
package com.ticxo.modelengine.api.animation.blueprint;

public class BlueprintAnimation extends com.ticxo.modelengine.api.animation.BlueprintAnimation {

    public BlueprintAnimation(String name, double length, com.ticxo.modelengine.api.animation.BlueprintAnimation.LoopMode loopMode) {
        super(name, length, loopMode);
    }
}
