/*
 * Static helpers that apply one sound, message or permission check across players. The XSound
 * overloads resolve the Bukkit sound through parseSound once for each player.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

import com.norsavo.phoenixcrates.lib.xseries.XSound;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class PlayerUtil {

    private PlayerUtil() {}

    public static void playSound(Location location, Collection<? extends Player> players, XSound sound, float volume, float pitch) {
        players.forEach(p -> p.playSound(location, sound.parseSound(), volume, pitch));
    }
    
    public static void playSound(Location location, Collection<? extends Player> players, Sound sound, float volume, float pitch) {
        players.forEach(p -> p.playSound(location, sound, volume, pitch));
    }
    
    /**
     * Without a location, each player hears the sound at their own position.
     */
    public static void playSound(Collection<? extends Player> players, Sound sound, float volume, float pitch) {
        players.forEach(p -> p.playSound(p.getLocation(), sound, volume, pitch));
    }
    
    public static void playSound(Collection<? extends Player> players, XSound sound, float volume, float pitch) {
        players.forEach(p -> p.playSound(p.getLocation(), sound.parseSound(), volume, pitch));
    }

    /**
     * Each player receives every string in the varargs array.
     */
    public static void sendMessage(Collection<? extends Player> players, String... message) {
        players.forEach(p -> p.sendMessage(message));
    }

    /**
     * Returns true on the first permission the player has; an empty list gives false.
     */
    public static boolean haveSomePermission(Player player, String... permissions) {
        for(String permission : permissions) {
            if(player.hasPermission(permission)) return true;
        }
        return false;
    }


    public static boolean haveSomePermission(Player player, Collection<String> permissions) {
        // Copies the collection to an array and reuses the varargs check.
        return haveSomePermission(player, permissions.toArray(new String[0]));
    }

}
