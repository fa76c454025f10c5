/*
 * Holds the particle settings of an idle effect as a serializable config value. The defaults are a
 * red REDSTONE particle, amount 1, offset 1 up and 2 along z, with no spread or velocity.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle;

import com.norsavo.phoenixcrates.lib.common.utils.ParticleEffect;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;

import java.awt.Color;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Serializable
public class IdleEffectData {
    @ConfigField
    protected ParticleEffect particle = ParticleEffect.REDSTONE;
    @ConfigField
    protected Color color = Color.RED;
    @ConfigField
    protected double offsetX = 0d;
    @ConfigField
    protected double offsetY = 1d;
    @ConfigField
    protected double offsetZ = 2d;
    @ConfigField
    protected double spread = 0d;
    @ConfigField
    protected double velocity = 0d;
    @ConfigField
    protected int amount = 1;

    @Override
    public IdleEffectData clone() {
        // Builds a new Color with the same RGBA values, so the clone and the original never share
        // one Color instance.
        return new IdleEffectData(particle, new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha()), offsetX, offsetY, offsetZ, spread, velocity, amount);
    }
}
