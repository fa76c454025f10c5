/*
 * Plays a sound to the executing player. Volume and pitch default to 1 when they are absent. A
 * name containing ":" or "." is passed straight to Bukkit as a lowercase resource key. Any other
 * name is uppercased and resolved through the Sounds compatibility lookup, which is skipped
 * quietly when it finds nothing.
 */
package com.norsavo.phoenixcrates.actions.executors;

import com.norsavo.phoenixcrates.lib.common.utils.actions.Action;
import com.norsavo.phoenixcrates.lib.common.utils.actions.ActionExecutor;
import com.norsavo.phoenixcrates.lib.common.utils.actions.exceptions.ActionExecutionException;
import com.norsavo.phoenixcrates.sdk.compat.Sounds;

import java.util.Locale;
import java.util.Optional;

import org.bukkit.entity.Player;

public class SoundAction extends Action {

    public SoundAction(String[] arguments) {
        super("SOUND", arguments);
    }

    @Override
    public void execute(ActionExecutor executor) throws ActionExecutionException {
        Player player = executor.getPlayer();

        // Trimmed so spaces around the argument separator do not end up in the sound key.
        String sound = getArgument(0).trim();
        float volume = Float.parseFloat(getArgument(1, "1"));
        float pitch = Float.parseFloat(getArgument(2, "1"));

        // Namespaced or dotted sound key - play directly
        if (sound.contains(":") || sound.contains(".")) {
            // Lowercased with Locale.ENGLISH so locale-specific case rules, such as the Turkish
            // dotless i, cannot change the key.
            player.playSound(player.getLocation(), sound.toLowerCase(Locale.ENGLISH), volume, pitch);
            return;
        }

        // Uppercased to the constant-style name that Sounds.match is given, again with
        // Locale.ENGLISH.
        Optional<String> optional = Sounds.match(sound.toUpperCase(Locale.ENGLISH));
        if (optional.isPresent()) {
            Sounds.play(player, optional.get(), volume, pitch);
        }
    }

    @Override
    public String getArgumentsSyntax() {
        return "<sound>; <volume>; <pitch>";
    }
}
