package com.norsavo.phoenixcrates.sdk.compat;

import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Sounds by their constant name, played through their keys so names the server renamed still
 * play.
 */
public final class Sounds {

    private Sounds() {
    }

    /**
     * The key of the server's sound whose constant name is the given one
     * ("ENTITY_PLAYER_LEVELUP" gives "entity.player.levelup"), if there is one.
     */
    public static Optional<String> match(String name) {
        String constant = Names.constant(name);
        if (constant == null) return Optional.empty();
        for (Sound sound : Registry.SOUNDS) {
            if (Names.constantOf(sound.getKey()).equals(constant)) return Optional.of(sound.getKey().getKey());
        }
        return Optional.empty();
    }

    /**
     * Plays the sound (a key or a constant name) to the player at their location.
     */
    public static void play(Player player, String sound, float volume, float pitch) {
        play(player, player.getLocation(), sound, volume, pitch);
    }

    /**
     * Plays the sound (a key or a constant name) to the player at the location.
     */
    public static void play(Player player, Location location, String sound, float volume, float pitch) {
        String key = sound.contains(".") || sound.contains(":") ? sound : match(sound).orElse(null);
        if (key != null) player.playSound(location, key, volume, pitch);
    }
}
