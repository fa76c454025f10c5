/*
 * Lays particles along a closed curve 0.4 blocks below the center. x and z are each the sum of two
 * sines or cosines whose arguments are shifted by ±sin p or ±cos p, scaled by 1.5. The curve is
 * drawn twice per tick and turns by π/40 per pass through the persistent delta.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle.effects;

import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import org.bukkit.Location;

public class IdleSquareEffect extends IdleEffectAnimation {

    private double delta;

    public IdleSquareEffect(IdleCrateAnimation animation, IdleEffect effect) {
        super(animation, effect);
    }

    @Override
    public void tick() {
        Location center = this.center.clone().subtract(0, .5, 0);

        for (int i = 1; i <= 2; i++) {
            double t = 0;
            while (t <= Math.PI * 2) {
                double p = delta + t;
                double sinP = MathUtil.sin(p);
                double cosP = MathUtil.cos(p);
                double mult1 = MathUtil.sin(p - sinP) + MathUtil.sin(p + sinP);
                double mult2 = MathUtil.cos(p - cosP) + MathUtil.cos(p + cosP);

                // At p = 0, mult1 = sin 0 + sin 0 = 0 and mult2 = 2·cos 1 ≈ 1.08, so the point
                // lands about 1.62 blocks out along z.
                display(center.clone().add(mult1 * 1.5, .1, mult2 * 1.5));
                t += steps;
            }

            delta += Math.PI / 40d;
            if (delta >= Math.PI * 2) delta -= Math.PI * 2;
        }
    }

}
