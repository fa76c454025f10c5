/*
 * Adapts a ModelEngine 4 blueprint to the version-neutral MegModelBlueprint. Each call builds new
 * wrappers around what the blueprint returns: a name-keyed animation map, and the main hitbox or
 * null. Lombok's class-level @Getter also adds getObject for the wrapped blueprint.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.model;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegBlueprintAnimation;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegModelBlueprint;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.animation.MegBlueprintAnimationImpl;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity.MegHitboxImpl;
import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

@Getter
public class MegModelBlueprintImpl implements MegModelBlueprint {

    private final ModelBlueprint object;

    protected MegModelBlueprintImpl(ModelBlueprint object) {
        // requireNonNull makes a null blueprint fail here with a NullPointerException instead of
        // on the first getter call.
        this.object = Objects.requireNonNull(object);
    }

    /**
     * A new map on every call, so edits to it never reach the blueprint.
     */
    @Override
    public Map<String, MegBlueprintAnimation> getAnimations() {
        Map<String, MegBlueprintAnimation> animations = new HashMap<>();
        // This version types the map values as BlueprintAnimation, so each entry is wrapped
        // without a cast; a blueprint without animations gives an empty map.
        for (Map.Entry<String, BlueprintAnimation> entry : this.object.getAnimations().entrySet()) {
            animations.put(entry.getKey(), new MegBlueprintAnimationImpl(entry.getValue()));
        }
        return animations;
    }

    /**
     * Null when the blueprint has no main hitbox.
     */
    @Override
    public MegHitboxImpl getMainHitbox() {
        // The null test comes first because a wrapper is never made for a missing hitbox.
        return this.object.getMainHitbox() == null ? null : new MegHitboxImpl(this.object.getMainHitbox());
    }
}
