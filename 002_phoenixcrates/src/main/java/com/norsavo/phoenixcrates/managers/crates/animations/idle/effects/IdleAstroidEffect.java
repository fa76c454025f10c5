/*
 * Draws a four-cusped curve of particles around the crate on each tick, using the inherited
 * center, steps and display members. Each tick traces the whole curve twice. The delta field is
 * kept between ticks and turns the curve by π/40 after each pass, so it turns π/20 per tick and
 * stays below 2π.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleAstroidEffect extends IdleEffectAnimation {

    private double delta;

    public IdleAstroidEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        double k = 4.0f;
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                double x = (k - 1) * MathUtil.sin(p) - MathUtil.sin((k - 1) * p);
                double z = (k - 1) * MathUtil.cos(p) + MathUtil.cos((k - 1) * p);
                // Dividing by k/2 halves the size, so the cusps sit 2 blocks out (p = 0 gives z =
                // 3 + 1 = 4, then 4 / 2) and the inner corners 1 block out. The 0.1 rise over the
                // 0.5 drop leaves the curve 0.4 blocks below center.
                display(center.clone().add(x / (k / 2), .1, z / (k / 2)));
                t += steps;
            }
            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }

}
