/*
 * Traces a four-pointed outline of particles whose coordinates are sin p + sin³ p and cos p + cos³
 * p, 0.4 blocks below the center. The curve is drawn twice per tick. delta is kept between ticks
 * and turns the curve by π/40 per pass.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleDiamondEffect extends IdleEffectAnimation {

    private double delta;

    public IdleDiamondEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                double cosP = MathUtil.cos(p);
                double sinP = MathUtil.sin(p);
                // The cube pulls the diagonals in: at p = 0 the point is 1 + 1 = 2 blocks out,
                // while at p = π/4 each axis is 0.707 + 0.354 ≈ 1.06, about 1.5 blocks from
                // center.
                double x = sinP + Math.pow(sinP, 3);
                double z = cosP + Math.pow(cosP, 3);

                display(center.clone().add(x, .1, z));
                t += steps;
            }
            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }

}
