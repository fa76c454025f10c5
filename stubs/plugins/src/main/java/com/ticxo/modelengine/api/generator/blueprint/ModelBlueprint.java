// Stand-in for the ModelEngine API: a loaded model: its animations by name and its main hitbox (null when the model
// has none). The animations and hitbox are R3 objects, which are also the R4 types.
package com.ticxo.modelengine.api.generator.blueprint;

import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.entity.Hitbox;

import java.util.Collections;
import java.util.Map;

public class ModelBlueprint {

    private final String name;
    private final Map<String, BlueprintAnimation> animations;
    private final Hitbox mainHitbox;

    public ModelBlueprint(String name, Map<String, BlueprintAnimation> animations, Hitbox mainHitbox) {
        this.name = name;
        this.animations = animations;
        this.mainHitbox = mainHitbox;
    }

    public String getName() {
        return name;
    }

    public Map<String, BlueprintAnimation> getAnimations() {
        return Collections.unmodifiableMap(animations);
    }

    public Hitbox getMainHitbox() {
        return mainHitbox;
    }
}
