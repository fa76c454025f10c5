/*
 * Draws a five-cusped star of particles from x = 4·sin p − sin 4p and z = 4·cos p + cos 4p, 0.4
 * blocks below the center. Each tick runs two passes, and the persistent delta rotates the star by
 * π/40 after each one, wrapping below 2π.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleStarEffect extends IdleEffectAnimation {

    private double delta;

    public IdleStarEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        double k = 5.0f;
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                double x = (k - 1) * MathUtil.sin(p) - MathUtil.sin((k - 1) * p);
                double z = (k - 1) * MathUtil.cos(p) + MathUtil.cos((k - 1) * p);
                // Dividing by 2.5 puts the tips 2 blocks out (p = 0 gives z = 5 / 2.5) and the
                // inner corners 3 / 2.5 = 1.2 blocks out.
                display(center.clone().add(x / 2.5, .1, z / 2.5));
                t += steps;
            }
            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }

}
