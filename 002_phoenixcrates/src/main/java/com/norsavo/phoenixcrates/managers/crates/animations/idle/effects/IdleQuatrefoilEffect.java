/*
 * Traces a closed curve of particles 0.4 blocks below the center, built from cubed sines and
 * cosines whose arguments shift by ±cos p and ±sin p. Two passes per tick each rotate the figure
 * by π/40 through the persistent delta, which wraps below 2π.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleQuatrefoilEffect extends IdleEffectAnimation {

    private double delta;

    public IdleQuatrefoilEffect(IdleCrateAnimation animation, IdleEffect effect) {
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
                // This has the same form as IdleNinjaStarEffect but uses offsets of ±cos p instead
                // of ±2·cos p. At p = 0 it gives x = sin³(−1) + sin³(1) = 0 and z = 2.
                double x = Math.pow(MathUtil.sin(p - cosP), 3) + Math.pow(MathUtil.sin(p + cosP), 3);
                double z = Math.pow(MathUtil.cos(p - sinP), 3) + Math.pow(MathUtil.cos(p + sinP), 3);
                display(center.clone().add(x, .1, z));
                t += steps;
            }
            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }

}
