/*
 * Draws a five-lobed rosette of particles from x = 6·sin p + sin 6p and z = 6·cos p + cos 6p,
 * scaled by a third. The radius squared works out to 37 + 12·cos 5p, which gives five bulges. It
 * runs two passes per tick and rotates by π/40 per pass through the persistent delta.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleFlowerEffect extends IdleEffectAnimation {

    private double delta;

    public IdleFlowerEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {

        double k = 7.0f;
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                double x = (k - 1) * MathUtil.sin(p) + MathUtil.sin((k - 1) * p);
                double z = (k - 1) * MathUtil.cos(p) + MathUtil.cos((k - 1) * p);
                // Dividing by 3 keeps the radius between 5/3 and 7/3 blocks; p = 0 gives z = 7/3 ≈
                // 2.33.
                display(center.clone().add(x / 3, .1, z / 3));
                t += steps;
            }
            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }

}
