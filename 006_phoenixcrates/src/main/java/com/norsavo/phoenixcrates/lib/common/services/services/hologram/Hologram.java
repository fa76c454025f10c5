/*
 * Shared hologram definition that fans out to one packet-based view per player, so the same lines
 * and style are rendered separately for each viewer after passing through a per-player parser.
 * spawn marks the hologram live and, by default, shows it to every player in its world. show and
 * hide then create or tear down a player's PacketHologram, kept in a UUID-keyed map that each
 * method touching the views locks. Line, position and style changes reach existing views through
 * refreshLines, teleport and refreshStyle. show and hide throw until spawn has succeeded, and
 * despawn drops every view and the ignore set.
 */
package com.norsavo.phoenixcrates.lib.common.services.services.hologram;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.utils.version.ServerVersion;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Location;
import org.bukkit.entity.Player;

@Getter
@Setter
public class Hologram {

    private final ServerPlugin plugin;
    private Location location;
    /**
     * One view per viewer, keyed by player UUID. Check-then-act sequences lock on this map even
     * though it is concurrent, so two threads cannot both create a view for one player.
     */
    private final Map<UUID, PacketHologram> packetHolograms = new ConcurrentHashMap<>();

    /**
     * The default parser returns the lines unchanged. A replacement gets a fresh copy on each call
     * (see getParserdLines), so it may edit that array in place.
     */
    private HologramParser parser = (player, lines) -> lines;

    private int despawnRange;
    private double lineGap;
    private FakeDisplayEntity.Billboard billboard;
    private int textOpacity;
    private boolean seeThrough;
    private boolean shadow;
    private float scale;
    private Color backgroundColor;

    private String[] lines;
    /**
     * Holds players removed through hide. show takes a player back out, and despawn empties it.
     */
    @Setter(AccessLevel.NONE)
    private Set<Player> ignoredPlayers;

    @Setter(AccessLevel.NONE)
    private boolean spawned;

    public Hologram(ServerPlugin plugin) {
        this.ignoredPlayers = ConcurrentHashMap.newKeySet();
        this.despawnRange = 10;
        this.lines = new String[0];
        this.lineGap = 0.3D;
        this.billboard = null;
        this.textOpacity = 255;
        this.seeThrough = false;
        this.shadow = true;
        this.backgroundColor = new Color(0, 0, 0, 64);
        this.plugin = plugin;
    }

    public boolean spawn(Location location) {
        return spawn(location, true);
    }

    /**
     * Returns false with no side effects when the location has no world or the hologram is already
     * spawned. With show false nobody sees it until show is called per player.
     */
    public boolean spawn(Location location, boolean show) {
        if(location.getWorld() == null) {
            return false;
        }

        if(this.spawned) {
            return false;
        }

        this.spawned = true;
        this.location = location;
        if(show) {
            location.getWorld().getPlayers().forEach(this::show);
        }
        return true;
    }

    public void despawn() {
        if(!this.spawned) return;
        this.spawned = false;
        synchronized (this.packetHolograms) {
            this.packetHolograms.values().forEach(PacketHologram::despawn);
            this.packetHolograms.clear();
        }
        this.ignoredPlayers.clear();
    }

    /**
     * Throws before spawn. A player who already has a view is left as is, so repeated calls are
     * no-ops.
     */
    public void show(Player player) {
        if(!this.spawned) {
            throw new IllegalArgumentException("Can not show to player! Hologram not created!");
        }

        synchronized (this.packetHolograms) {
            if(this.packetHolograms.containsKey(player.getUniqueId())) {
                return;
            }

            this.ignoredPlayers.remove(player);

            // The view is built for the current server version and given this player's parsed
            // lines before it spawns, so the first packets already carry the text.
            PacketHologram packetHologram = preparePacketHologram(player);
            packetHologram.setLines(getParserdLines(player));
            packetHologram.spawn();
            this.packetHolograms.put(player.getUniqueId(), packetHologram);
        }
    }

    public void hide(Player player) {
        if(!this.spawned) {
            throw new IllegalArgumentException("Can not hide to player! Hologram not created!");
        }

        synchronized (this.packetHolograms) {
            // A player without a view returns early. Otherwise the view leaves the map before its
            // despawn, so refresh loops no longer reach it.
            PacketHologram packetHologram = this.packetHolograms.remove(player.getUniqueId());
            if(packetHologram == null) {
                return;
            }

            this.ignoredPlayers.add(player);

            packetHologram.despawn();
        }
    }

    public void setLines(String... lines) {
        // Arrays inherit Object.hashCode, so this compares identity hashes, not contents. Passing
        // the same array instance again returns early, while a new array with equal contents still
        // triggers a refresh.
        if(this.lines.hashCode() == lines.hashCode()) {
            return;
        }

        this.lines = lines;
        refreshLines();
    }

    public void setLines(Collection<String> lines) {
        setLines(lines.toArray(new String[]{}));
    }

    public void addLine(int pos, String line) {
        // Inserts at pos, where 0 is the top and length appends. ArrayUtils.add returns a new
        // array and throws IndexOutOfBoundsException when pos is outside 0..length.
        this.lines = (String[]) ArrayUtils.add(this.lines, pos, line);
        refreshLines();
    }

    public void addLine(String line) {
        addLine(this.lines.length, line);
    }

    public void teleport(Location location) {
        if(this.location.equals(location)) {
            return;
        }

        Location oldLocation = this.location.clone();
        this.location = location.clone();

        synchronized (this.packetHolograms) {
            // A world change cannot be sent as a move, so every view is destroyed and the hologram
            // is re-shown to the new world's players. Within one world each view is moved in
            // place.
            if(!oldLocation.getWorld().equals(location.getWorld())) {
                for (PacketHologram holo : this.packetHolograms.values()) {
                    holo.despawn();
                }
                this.packetHolograms.clear();

                location.getWorld().getPlayers().forEach(this::show);
            } else {
                for (PacketHologram holo : this.packetHolograms.values()) {
                    holo.teleport(location);
                }
            }
        }
    }

    public void refreshLines() {
        synchronized (this.packetHolograms) {
            for (PacketHologram holo : this.packetHolograms.values()) {
                // Offline viewers keep their entry but are skipped, so no packets are built for
                // them.
                if(!holo.getPlayer().isOnline()) {
                    continue;
                }

                holo.setLines(getParserdLines(holo.getPlayer()));
            }
        }
    }

    /**
     * Rebuilds every view so a changed style (gap, billboard, opacity, shadow, background, scale)
     * shows.
     */
    public void refreshStyle() {
        synchronized (this.packetHolograms) {
            for (PacketHologram holo : this.packetHolograms.values()) {
                holo.despawn();
                holo.spawn();
            }
        }
    }

    protected String[] getParserdLines(Player player) {
        // The parser gets a copy, so it can rewrite entries for one player without altering the
        // shared lines other players see.
        return parser.accept(player, Arrays.copyOf(lines, lines.length));
    }

    protected PacketHologram preparePacketHologram(Player player) {
        // Servers at or above v1_19_R5 get the display-entity view, older ones the legacy view.
        return ServerVersion.isGreaterEqualThan(ServerVersion.v1_19_R5)
                ? new ModernPacketHologram(this, player)
                : new LegacyPacketHologram(this, player);
    }

    public interface HologramParser {
        String[] accept(Player player, String[] lines);
    }
}
