/*
 * Base class for idle crate particle shapes. The constructor copies an effect's type and settings
 * into mutable fields, clamps the particle count, and works out the angular step and the crate's
 * center. Subclasses implement tick to find positions and call display. display picks color data
 * to suit the particle kind and shows the particle to nearby players that the owning animation
 * does not ignore.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle;

import com.google.common.collect.Lists;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.PropertyType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.ParticleData;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.DustColorTransitionData;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.NoteColor;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color.RegularColor;
import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.utility.ColorUtil;
import com.norsavo.phoenixcrates.lib.common.utils.utility.MathUtil;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.IdleCrateAnimation;

import java.awt.Color;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.entity.Player;

@Getter
public abstract class IdleEffectAnimation {
    protected final IdleCrateAnimation animation;
    protected final Crate crate;
    @Setter protected ParticleEffect particle;
    @Setter protected Color color;
    @Setter protected double offsetX;
    @Setter protected double offsetY;
    @Setter protected double offsetZ;
    @Setter protected double velocity;
    @Setter protected double spread;
    @Setter protected IdleEffectType type;
    @Setter protected int amount;
    protected final Location center;
    @Setter protected double steps;

    @Deprecated
    public static IdleEffectAnimation createEffect(IdleCrateAnimation animation, IdleEffect data) throws Exception {
        // Looks up a public constructor taking (IdleCrateAnimation, IdleEffect) on the type's
        // target class and invokes it. A missing constructor or a failing invocation is thrown to
        // the caller.
        return data.getType().getTarget().getConstructor(IdleCrateAnimation.class, IdleEffect.class).newInstance(animation, data);
    }

    public IdleEffectAnimation(IdleCrateAnimation animation, IdleEffect effect) {
        this.animation = animation;
        this.crate = this.animation.getCrate();

        this.type = effect.getType();
        this.particle = effect.getData().getParticle();
        this.color = effect.getData().getColor();
        this.offsetX = effect.getData().getOffsetX();
        this.offsetY = effect.getData().getOffsetY();
        this.offsetZ = effect.getData().getOffsetZ();
        this.velocity = effect.getData().getVelocity();
        this.spread = effect.getData().getSpread();
        this.amount = effect.getData().getAmount();
        // Clamps amount to the range 1..10, so the division below never divides by zero. For
        // example, amount 4 gives steps = 2π/4 ≈ 1.571 radians between points.
        if (this.amount <= 0) amount = 1;
        if (this.amount > 10) amount = 10;
        this.steps = Math.PI * 2 / this.amount;
        // Adds half a block on each axis to reach the middle of the crate's block. The location is
        // cloned first because Location.add changes the object it is called on.
        this.center = crate.getLocation().clone().add(0.5, 0.5, 0.5);
    }

    public void display(Location location) {
        ParticleData particleData = null;

        // The order of the checks matters. Block particles get no color. NOTE is built from the
        // RGB parts. Dust particles other than REDSTONE fade from the color to a copy darkened by
        // 0.5. Other colorable particles use the color as it is. Anything else leaves particleData
        // null.
        if (particle.hasProperty(PropertyType.REQUIRES_BLOCK)) {
            // Block particles get no color data
        } else if (particle == ParticleEffect.NOTE) {
            particleData = new NoteColor(color.getRed(), color.getGreen(), color.getBlue());
        } else if (!particle.equals(ParticleEffect.REDSTONE) && particle.hasProperty(PropertyType.DUST)) {
            particleData = new DustColorTransitionData(color, ColorUtil.darkenColor(color, 0.5), 1.0F);
        } else if (particle.hasProperty(PropertyType.COLORABLE)) {
            particleData = new RegularColor(color);
        }

        // Copies the crate's nearby players into a new list, so removing the ignored players does
        // not alter the crate's own collection.
        List<Player> audience = Lists.newArrayList(this.crate.getNearbyPlayers());
        audience.removeAll(this.animation.getIgnoredPlayers());
        // Each axis gets its offset plus its own separate random jitter within ±spread, so with
        // spread 0 the particle sits exactly at location plus the offsets.
        particle.display(location.clone().add(offsetX + randomSpread(), offsetY + randomSpread(), offsetZ + randomSpread()), (float) 0, (float) 0, (float) 0, (float) velocity, 0, particleData, audience);

    }

    private double randomSpread() {
        return MathUtil.random(-spread, spread);
    }
    

    // Tick method for updating the shape's position
    public abstract void tick();
}
