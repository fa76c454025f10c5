/*
 * Draws a three-cusped curve of particles around the crate from x = 2·sin p − sin 2p and z = 2·cos
 * p + cos 2p, 0.4 blocks below the center. Two passes per tick each rotate the curve by π/40
 * through the persistent delta, which wraps below 2π.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleDeltoidEffect extends IdleEffectAnimation {

    private double delta;

    public IdleDeltoidEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        double k = 3.0f;
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                double x = (k - 1) * MathUtil.sin(p) - MathUtil.sin((k - 1) * p);
                double z = (k - 1) * MathUtil.cos(p) + MathUtil.cos((k - 1) * p);

                // No scaling is applied: at p = 0, z = 2 + 1 = 3, so the cusps reach 3 blocks out
                // and the inner corners 1 block.
                display(center.clone().add(x, .1, z));
                t += steps;
            }
            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }

}
