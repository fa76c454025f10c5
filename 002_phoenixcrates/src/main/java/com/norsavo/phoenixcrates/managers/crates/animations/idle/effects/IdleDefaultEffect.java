/*
 * Spawns particles at the inherited center itself, with no offset, on every second tick.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

public class IdleDefaultEffect extends IdleEffectAnimation {

    private int delta = 0;

    public IdleDefaultEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        // delta++ tests the old value, so ticks 0, 2, 4 and so on each show amount particles, and
        // odd ticks show none.
        if (delta++ % 2 == 0) {
            for (int i = 0; i < amount; i++) {
                display(center);
            }
        }
    }

}
