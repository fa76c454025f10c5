/*
 * Lists the selectable idle effect shapes. Each one ties together the IdleEffectAnimation subclass
 * to build, a short description, an icon material and a premium flag.
 * IdleEffectAnimation.createEffect reads target to build the animation by reflection, so every
 * target class needs a public constructor taking IdleCrateAnimation and IdleEffect.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle;

import com.norsavo.phoenixcrates.lib.xseries.XMaterial;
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

@Getter
public enum IdleEffectType {
    /**
     * DEFAULT, CIRCLE, STAR and SQUARE are the four entries not marked premium; the other nine
     * have the flag set.
     */
    DEFAULT(IdleDefaultEffect.class, "Simple particle spawn at offset", XMaterial.TORCH, false),
    DELTOID(IdleDeltoidEffect.class, "Triangular curved shape", XMaterial.ARROW, true),
    ASTROID(IdleAstroidEffect.class, "Four-cusped hypocycloid", XMaterial.FIREWORK_STAR, true),
    FLOWER(IdleFlowerEffect.class, "Petal-like flower pattern", XMaterial.POPPY, true),
    /**
     * CIRCLE is the type an IdleEffect gets when no type is set.
     */
    CIRCLE(IdleCircleEffect.class, "Particles orbit in a flat circle", XMaterial.ENDER_PEARL, false),
    QUATREFOIL(IdleQuatrefoilEffect.class, "Four-lobed clover shape", XMaterial.FERN, true),
    DIAMOND(IdleDiamondEffect.class, "Diamond-shaped outline", XMaterial.DIAMOND, true),
    STAR(IdleStarEffect.class, "Five-pointed star pattern", XMaterial.GLOWSTONE_DUST, false),
    NINJA_STAR(IdleNinjaStarEffect.class, "Spinning shuriken pattern", XMaterial.PRISMARINE_SHARD, true),
    SQUARE(IdleSquareEffect.class, "Square frame around the crate", XMaterial.IRON_BARS, false),
    SPIRAL(IdleSpiralEffect.class, "Ascending helix spiral", XMaterial.NETHER_STAR, true),
    CONICAL_SPIRAL(IdleConicalSpiralEffect.class, "Cone-shaped rising spiral", XMaterial.END_ROD, true),
    PULSE(IdlePulseEffect.class, "Expanding ring pulse", XMaterial.HEART_OF_THE_SEA, true);

    /**
     * Only getters are generated for these fields, so each constant keeps the values given in its
     * declaration.
     */
    private Class<? extends IdleEffectAnimation> target;
    private String description;
    private XMaterial icon;
    private boolean premium;

    /**
     * Arguments are stored as given, with no checks. The parameter type alone ensures that target
     * extends IdleEffectAnimation; a matching constructor is only looked up later, when
     * createEffect runs.
     */
    IdleEffectType(final Class<? extends IdleEffectAnimation> target, final String description, final XMaterial icon, final boolean premium) {
        this.target = target;
        this.description = description;
        this.icon = icon;
        this.premium = premium;
    }
}
