/*
 * Moves a 1.5-block particle ring up and down between the lowered center and 4 blocks above it.
 * delta turns the start angle by about 0.105 rad per pass, and theta holds the height; both are
 * kept across ticks. flipflop records the direction, with true meaning downward.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleSpiralEffect extends IdleEffectAnimation {

    private double delta, theta;
    private boolean flipflop;

    public IdleSpiralEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                double x = MathUtil.sin(p) * 1.5;
                double z = MathUtil.cos(p) * 1.5;

                display(center.clone().add(x, theta, z));
                t += steps;
            }
            delta += 0.10471975511965977;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
            // The height changes by 0.1 per pass, or 0.2 per tick. On crossing 0 or 4 it is
            // clamped to that bound and the direction flips, so the ring never goes past either
            // end.
            if (flipflop) {
                theta -= .1;
                if (theta < 0) {
                    theta = 0;
                    flipflop = !flipflop;
                }
            } else {
                theta += .1;
                if (theta > 4) {
                    theta = 4;
                    flipflop = !flipflop;
                }
            }
        }
    }

}
