package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegBlueprintAnimation;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegHitbox;

import java.util.Map;

/**
 * A loaded model definition.
 */
public interface MegModelBlueprint {

    /**
     * The blueprint's animations by name.
     */
    Map<String, MegBlueprintAnimation> getAnimations();

    /**
     * Null when the blueprint has no main hitbox.
     */
    MegHitbox getMainHitbox();
}
