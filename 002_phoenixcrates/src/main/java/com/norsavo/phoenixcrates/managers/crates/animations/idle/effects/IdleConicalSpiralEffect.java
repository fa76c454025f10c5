/*
 * Builds a rising cone of particles: each pass draws a ring whose height is theta and whose radius
 * shrinks as theta grows. delta (the start angle) and theta both persist across ticks and advance
 * twice per tick. The ring therefore climbs 0.1 blocks per tick and jumps back to the base once
 * theta passes 4.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleConicalSpiralEffect extends IdleEffectAnimation {

    private double delta, theta;

    public IdleConicalSpiralEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                // At theta 0 the radius is sin(1.6)·1.5 ≈ 1.5; at theta 4 the argument is about
                // 3.14, so the radius is nearly zero and the cone closes to a point.
                double mult = MathUtil.sin(theta * 0.385 + 1.6) * 1.5;
                double x = MathUtil.sin(p) * mult;
                double z = MathUtil.cos(p) * mult;

                display(center.clone().add(x, theta, z));
                t += steps;
            }
            delta += 0.10471975511965977;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
            theta += 0.05;
            if (theta > 4) theta = 0;
        }
    }

}
