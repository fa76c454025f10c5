/*
 * Pairs an idle effect shape type with its particle settings as one serializable config value;
 * with no settings given, it is a circle using the default data.
 */
package com.norsavo.phoenixcrates.managers.crates.animations.idle;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Serializable
public class IdleEffect {
    @ConfigField
    private IdleEffectType type = IdleEffectType.CIRCLE;
    @ConfigField
    private IdleEffectData data = new IdleEffectData();

    @Override
    public IdleEffect clone() {
        // The data is cloned as well, so changing the copy's settings leaves this instance's data
        // untouched.
        return new IdleEffect(type, data.clone());
    }
}
