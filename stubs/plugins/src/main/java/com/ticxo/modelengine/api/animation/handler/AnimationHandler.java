// Stand-in for the ModelEngine API, R4 generation: an active model's animation player. Same members as the R3 type it
// extends (see com.ticxo.modelengine.api.animation.AnimationHandler).
package com.ticxo.modelengine.api.animation.handler;

public interface AnimationHandler extends com.ticxo.modelengine.api.animation.AnimationHandler {
}
