/*
 * Maps potion effect types to and from their names through the Effects helper, which does the
 * lookup on read and the naming on write.
 */
package com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.defaults;

import com.norsavo.phoenixcrates.lib.common.utils.configuration.adapter.ConfigAdapter;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.exceptions.WarningException;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationReader;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.handlers.ConfigurationWriter;
import com.norsavo.phoenixcrates.sdk.compat.Effects;

import java.lang.reflect.Type;

import org.bukkit.potion.PotionEffectType;

/**
 * A potion effect type written by its name ("SPEED"); old names are read too.
 */
public class BukkitPotionEffectTypeAdapter extends ConfigAdapter<PotionEffectType, String> {

    @Override
    public PotionEffectType deserialize(ConfigurationReader reader, Type type, Object object) throws WarningException {
        // The value goes to Effects through String.valueOf without trimming, and an empty match
        // becomes a WarningException quoting it.
        return Effects.match(String.valueOf(object)).orElseThrow(() -> new WarningException("Unknown potion effect \"" + object + "\""));
    }

    @Override
    public String serialize(ConfigurationWriter writer, PotionEffectType object) {
        // Writes whatever name Effects gives for the type, so both the read and write forms depend
        // on that helper.
        return Effects.name(object);
    }
}
