/*
 * Base class for idle crate effects: the constructor copies an IdleEffect's particle, colour,
 * offsets, velocity, spread and amount, limits amount to 1–10, and derives the angular step and
 * the crate's block centre for subclasses. Subclasses implement tick() and call display(location),
 * which jitters the position on each axis and attaches colour data from resolveParticleData. That
 * data is memoized until the particle or colour field is reassigned.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle;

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

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;

@Getter
@Setter
public abstract class IdleEffectAnimation {

    protected final IdleCrateAnimation animation;
    protected final Crate crate;

    protected ParticleEffect particle;
    protected Color color;

    protected double offsetX;
    protected double offsetY;
    protected double offsetZ;

    protected double velocity;
    protected double spread;

    protected IdleEffectType type;
    protected int amount;

    private ParticleData cachedData;
    private ParticleEffect cachedDataParticle;
    private Color cachedDataColor;
    private boolean cachedDataResolved;

    @Deprecated
    public static IdleEffectAnimation createEffect(IdleCrateAnimation animation, IdleEffect data) throws Exception {
        // Looks up the (IdleCrateAnimation, IdleEffect) constructor on the type's target class by
        // reflection, so a target without that constructor throws here.
        return (IdleEffectAnimation) data.getType().getTarget().getConstructor(IdleCrateAnimation.class, IdleEffect.class).newInstance(animation, data);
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
        // Amounts of zero or below become 1 and amounts above 10 become 10, so the division below
        // never divides by zero.
        if (amount <= 0)
            amount = 1;
        if (amount > 10) {
            amount = 10;
        }
        // The angle between points on a full circle, e.g. amount 4 gives 2π/4 ≈ 1.571 radians.
        this.steps = (2 * Math.PI) / amount;

        // Cloned before adding 0.5 on each axis, so the crate's own location is not shifted while
        // the centre of its block is taken.
        this.center = this.crate.getLocation().clone().add(0.5, 0.5, 0.5);
    }

    public void display(Location location) {
        ParticleData particleData = resolveParticleData();
        particle.display(
                location.clone().add(offsetX + this.randomSpread(), offsetY + this.randomSpread(), offsetZ + this.randomSpread()),
                0.0f, 0.0f, 0.0f,
                (float) this.velocity,
                0,
                particleData,
                this.animation.getAudience());
    }

    private ParticleData resolveParticleData() {
        // The identity comparison (==) means a new but equal Color rebuilds the data, and
        // cachedDataResolved is needed because a null cachedData is a valid cached result.
        if (cachedDataParticle == particle && cachedDataColor == color && cachedDataResolved) {
            return cachedData;
        }

        ParticleData particleData = null;
        // Particles that require a block get no data, so null is passed.
        if (!particle.hasProperty(PropertyType.REQUIRES_BLOCK)) {
            if (particle == ParticleEffect.NOTE) {
                particleData = new NoteColor(color.getRed(), color.getGreen(), color.getBlue());
            } else if (!particle.equals(ParticleEffect.REDSTONE) && particle.hasProperty(PropertyType.DUST)) {
                particleData = new DustColorTransitionData(color, ColorUtil.darkenColor(color, 0.5), 1.0f);
            } else if (particle.hasProperty(PropertyType.COLORABLE)) {
                particleData = new RegularColor(color);
            }
        }

        cachedData = particleData;
        cachedDataParticle = particle;
        cachedDataColor = color;
        cachedDataResolved = true;
        return particleData;
    }

    private double randomSpread() {
        // Called once per axis in display, so each axis gets its own offset within [-spread,
        // spread].
        return MathUtil.random(-spread, spread);
    }

    /**
     * Assigned in the constructor even though it is declared here, so it is ready before any
     * tick().
     */
    protected final Location center;
    protected double steps;

    public abstract void tick();
}
