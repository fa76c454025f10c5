/*
 * Draws a closed curve of particles in which each axis sums two cubed sines or cosines whose
 * arguments are bent by ±2·cos p or ±2·sin p. The figure is traced twice per tick at 0.4 blocks
 * below the center. The persistent delta turns it by π/40 after each pass, wrapping below 2π.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleNinjaStarEffect extends IdleEffectAnimation {

    private double delta;

    public IdleNinjaStarEffect(IdleCrateAnimation animation, IdleEffect effect) {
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
                // At p = 0: x = sin³(−2) + sin³(2) = 0 and z = cos³(0) + cos³(0) = 2, so this
                // point lies 2 blocks out.
                double x = Math.pow(MathUtil.sin(p - cosP * 2), 3) + Math.pow(MathUtil.sin(p + cosP * 2), 3);
                double z = Math.pow(MathUtil.cos(p - sinP * 2), 3) + Math.pow(MathUtil.cos(p + sinP * 2), 3);
                display(center.clone().add(x, .1, z));
                t += steps;
            }
            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }

}
