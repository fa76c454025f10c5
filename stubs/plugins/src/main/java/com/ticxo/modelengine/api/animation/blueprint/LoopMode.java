// Stand-in for the ModelEngine API, R3 generation: what an animation does at its end.
package com.ticxo.modelengine.api.animation.blueprint;

public enum LoopMode {
    ONCE, HOLD, LOOP
}
