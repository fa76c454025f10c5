/*
 * Lists the selectable idle particle effects for a crate. Each constant pairs the
 * IdleEffectAnimation subclass that draws it with a short description, a Material used as its
 * icon, and a premium flag. Lombok's @Getter on the enum generates getters for all four fields, so
 * callers read them as getTarget(), getDescription(), getIcon() and isPremium().
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle;

import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleAstroidEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleCircleEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleConicalSpiralEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleDefaultEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleDeltoidEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleDiamondEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleFlowerEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleNinjaStarEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdlePulseEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleQuatrefoilEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleSpiralEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleSquareEffect;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.effects.IdleStarEffect;

import lombok.Getter;

import org.bukkit.Material;

/**
 * Enumerates available IDLE (crate idle ambient) particle effects.
 */
@Getter
public enum IdleEffectType {
    /**
     * Arguments follow the constructor order: implementing class, description, icon, premium. Four
     * constants are non-premium (DEFAULT, CIRCLE, STAR, SQUARE), and the other nine set premium to
     * true.
     */
    DEFAULT(IdleDefaultEffect.class, "Simple particle spawn at offset", Material.TORCH, false),
    DELTOID(IdleDeltoidEffect.class, "Triangular curved shape", Material.ARROW, true),
    ASTROID(IdleAstroidEffect.class, "Four-cusped hypocycloid", Material.FIREWORK_STAR, true),
    FLOWER(IdleFlowerEffect.class, "Petal-like flower pattern", Material.POPPY, true),
    CIRCLE(IdleCircleEffect.class, "Particles orbit in a flat circle", Material.ENDER_PEARL, false),
    QUATREFOIL(IdleQuatrefoilEffect.class, "Four-lobed clover shape", Material.FERN, true),
    DIAMOND(IdleDiamondEffect.class, "Diamond-shaped outline", Material.DIAMOND, true),
    STAR(IdleStarEffect.class, "Five-pointed star pattern", Material.GLOWSTONE_DUST, false),
    NINJA_STAR(IdleNinjaStarEffect.class, "Spinning shuriken pattern", Material.PRISMARINE_SHARD, true),
    SQUARE(IdleSquareEffect.class, "Square frame around the crate", Material.IRON_BARS, false),
    SPIRAL(IdleSpiralEffect.class, "Ascending helix spiral", Material.NETHER_STAR, true),
    CONICAL_SPIRAL(IdleConicalSpiralEffect.class, "Cone-shaped rising spiral", Material.END_ROD, true),
    PULSE(IdlePulseEffect.class, "Expanding ring pulse", Material.HEART_OF_THE_SEA, true);

    /**
     * Holds a Class object, not an instance, so whoever uses it must create the effect from it.
     * The bounded wildcard ensures every value is a subclass of IdleEffectAnimation.
     */
    private Class<? extends IdleEffectAnimation> target;
    private String description;
    private Material icon;
    private boolean premium;

    /**
     * Enum constructors are implicitly private, so these fields are set only here, once per
     * constant, when the enum class initialises.
     */
    IdleEffectType(final Class<? extends IdleEffectAnimation> target, final String description, final Material icon, final boolean premium) {
        this.target = target;
        this.description = description;
        this.icon = icon;
        this.premium = premium;
    }
}
