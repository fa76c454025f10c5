/*
 * Rings the crate with particles on a 1.5-block circle, 0.4 blocks below the inherited center.
 * Each tick draws the ring twice. The delta field persists between ticks and shifts the start
 * angle by π/40 per pass, wrapping below 2π.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleCircleEffect extends IdleEffectAnimation {

    private double delta;

    public IdleCircleEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        // A clone is needed because Bukkit's Location.subtract changes the location it is called
        // on, which would move the shared center on every tick.
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                double x = MathUtil.sin(p) * 1.5;
                double z = MathUtil.cos(p) * 1.5;

                display(center.clone().add(x, .1, z));
                t += steps;
            }
            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }
}
