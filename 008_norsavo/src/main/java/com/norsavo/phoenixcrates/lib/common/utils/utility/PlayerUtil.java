/*
 * Static helpers that apply one action to a player or to every player in a collection: sending a
 * clickable link, playing a sound, sending messages, and checking whether a player has any of
 * several permissions. Sounds given as strings go through Sounds.play, while Sound enum values go
 * directly to Player.playSound.
 */
package com.norsavo.phoenixcrates.lib.common.utils.utility;

import com.norsavo.phoenixcrates.sdk.compat.Sounds;
import com.norsavo.phoenixcrates.sdk.utilities.Colors;

import java.util.Collection;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class PlayerUtil {

    /**
     * Only static helpers, so no instance is ever created.
     */
    private PlayerUtil() {
    }

    public static void sendClickableLink(Player player, String message, String url) {
        // Closes the open inventory first so the chat line can be seen and clicked.
        player.closeInventory();

        BaseComponent[] components = TextComponent.fromLegacyText(Colors.replaceColorCodes(message));

        // Every component gets the same OPEN_URL event, so clicking any coloured fragment of the
        // message opens the link.
        for (BaseComponent component : components) {
            component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        }

        player.spigot().sendMessage(components);
    }

    public static void playSound(Location location, Collection<? extends Player> players, String sound, float volume, float pitch) {
        players.forEach(p -> Sounds.play(p, location, sound, volume, pitch));
    }

    public static void playSound(Location location, Collection<? extends Player> players, Sound sound, float volume, float pitch) {
        players.forEach(p -> p.playSound(location, sound, volume, pitch));
    }

    public static void playSound(Collection<? extends Player> players, Sound sound, float volume, float pitch) {
        // Each player hears the sound at their own location, not at a shared point.
        players.forEach(p -> p.playSound(p.getLocation(), sound, volume, pitch));
    }

    public static void playSound(Collection<? extends Player> players, String sound, float volume, float pitch) {
        players.forEach(p -> Sounds.play(p, sound, volume, pitch));
    }

    public static void sendMessage(Collection<? extends Player> players, String... message) {
        // The whole varargs array goes to each player, so every string arrives as its own chat
        // line.
        players.forEach(p -> p.sendMessage(message));
    }

    /**
     * Stops at the first permission the player holds. An empty list returns false.
     */
    public static boolean haveSomePermission(Player player, String... permissions) {
        for (String permission : permissions) {
            if (player.hasPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean haveSomePermission(Player player, Collection<String> permissions) {
        // Copies the collection into an array so it reuses the varargs check.
        return haveSomePermission(player, permissions.toArray(new String[0]));
    }
}
