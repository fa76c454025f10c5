// Stand-in for the ModelEngine API, R4 generation: an animation of a blueprint (name, length in seconds, loop mode).
// The R3 type animation.blueprint.BlueprintAnimation extends this one, so one blueprint serves both generations.
package com.ticxo.modelengine.api.animation;

public class BlueprintAnimation {

    public enum LoopMode { ONCE, HOLD, LOOP }

    public enum OverrideMode { NONE, OVERRIDE }

    private final String name;
    private final double length;
    private final LoopMode loopMode;

    public BlueprintAnimation(String name, double length, LoopMode loopMode) {
        this.name = name;
        this.length = length;
        this.loopMode = loopMode;
    }

    public String getName() {
        return name;
    }

    public double getLength() {
        return length;
    }

    public LoopMode getLoopMode() {
        return loopMode;
    }
}
