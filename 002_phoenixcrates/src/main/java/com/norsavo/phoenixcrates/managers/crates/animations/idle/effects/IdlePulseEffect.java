/*
 * Emits amount concentric particle rings that grow outward from the lowered center and restart
 * near zero once they pass 1.5 blocks. The shared delta sets the base radius and advances π/40 per
 * tick. Ring i adds an offset of (i−1)·1.5/i and is wrapped by normalizeDelta into 0 to 1.5.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdlePulseEffect extends IdleEffectAnimation {

    private double delta;

    public IdlePulseEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        if (delta > 2.5d) {
            delta = 1.0;
        }

        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= amount; i++) {
            // Offsets are 0 for ring 1, 0.75 for ring 2 and 1.0 for ring 3, so the rings sit apart
            // within one 1.5 cycle.
            double deltaTemp = normalizeDelta(delta + ((i - 1) * (1.5 / i)));
            if (deltaTemp == 0) {
                // A zero radius would divide by zero in the step below.
                deltaTemp = Math.PI / 40d;
            }

            double t = 0;
            while (t <= Math.PI * 2) {
                double p = t;
                double x = MathUtil.sin(p) * deltaTemp;
                double z = MathUtil.cos(p) * deltaTemp;
                display(center.clone().add(x, .1, z));
                // A step of π/(15r) keeps points about π/15 ≈ 0.21 blocks apart on any ring: r =
                // 1.5 gives about 46 points and r = 0.5 about 16.
                t += Math.PI / (deltaTemp * 15d);
            }
        }
        delta += Math.PI / 40d;
        delta = normalizeDelta(delta);
    }

    /**
     * Wraps a value into 0 to 1.5 by whole steps of 1.5: 3.2 becomes 0.2, −0.4 becomes 1.1, and
     * 1.5 itself is kept.
     */
    private double normalizeDelta(double delta) {
        if (delta > 1.50) {
            while (delta > 1.5d) {
                delta -= 1.5;
            }
        } else if (delta < 0) {
            while (delta < 0) {
                delta += 1.5;
            }
        }

        return delta;
    }

}
