/*
 * Gives the executing player a potion effect from three arguments: effect name, duration in
 * seconds and amplifier. Both numbers are parsed before the effect name is looked up.
 */
package com.norsavo.phoenixcrates.actions.executors;

import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;
import com.norsavo.phoenixcrates.sdk.compat.Effects;

import java.util.Optional;

import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PotionEffectAction extends Action {

    public PotionEffectAction(String[] arguments) {
        super("POTION_EFFECT", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        // Duration is read in seconds, and any negative value is treated as an unlimited duration.
        int duration = Integer.valueOf(getArgument(1));

        if (duration < 0) {
            duration = Integer.MAX_VALUE;
        } else {
            // Converts seconds to server ticks at 20 per second, so 5 becomes 100.
            duration *= 20;
        }

        // Parsed before the effect lookup, so a non-numeric amplifier throws NumberFormatException
        // even when the effect name is unknown.
        int amplifier = Integer.valueOf(getArgument(2));

        Optional<PotionEffectType> optional = Effects.match(getArgument(0));
        if (!optional.isPresent()) {
            // An effect name that Effects.match cannot resolve is skipped silently.
            return;
        }

        // The two false flags mean the effect is not ambient and shows no particles.
        PotionEffect effect = new PotionEffect(optional.get(), duration, amplifier, false, false);
        executor.getPlayer().addPotionEffect(effect);
    }

    @Override
    public String getArgumentsSyntax() {
        return "<effect>; <duration>; <amplifier>";
    }

}
