package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.model;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegBlueprintAnimation;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegModelBlueprint;
import com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.animation.MegBlueprintAnimationImpl;
import com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.entity.MegHitboxImpl;
import com.ticxo.modelengine.api.animation.blueprint.BlueprintAnimation;
import com.ticxo.modelengine.api.generator.Hitbox;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;

/**
 * Wraps a ModelEngine 3 blueprint. The casts name the R3 animation and hitbox types, which the
 * blueprint's getters hold.
 */
@Getter
public class MegModelBlueprintImpl implements MegModelBlueprint {

    private final ModelBlueprint object;

    protected MegModelBlueprintImpl(ModelBlueprint object) {
        this.object = Objects.requireNonNull(object);
    }

    /**
     * A new map on every call, so edits to it never reach the blueprint.
     */
    @Override
    public Map<String, MegBlueprintAnimation> getAnimations() {
        Map<String, MegBlueprintAnimation> animations = new HashMap<>();
        this.object.getAnimations().forEach((name, animation) ->
                animations.put(name, new MegBlueprintAnimationImpl((BlueprintAnimation) animation)));
        return animations;
    }

    /**
     * Null when the blueprint has no main hitbox.
     */
    @Override
    public MegHitboxImpl getMainHitbox() {
        return this.object.getMainHitbox() == null ? null : new MegHitboxImpl((Hitbox) this.object.getMainHitbox());
    }
}
