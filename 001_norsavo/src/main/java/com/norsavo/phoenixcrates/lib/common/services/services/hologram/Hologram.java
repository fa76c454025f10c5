package com.norsavo.phoenixcrates.lib.common.services.services.hologram;

import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Hologram {

    private final ServerPlugin plugin;
    private Location location;
    private final Map<UUID, PacketHologram> packetHolograms = new ConcurrentHashMap<>();
    /**
     * The default parser returns the lines unchanged.
     */
    private HologramParser parser = (player, raw) -> raw;
    /**
     * Viewers farther than this many blocks, or in another world, get no stands (see
     * PacketHologram.canViewerSee).
     */
    private int despawnRange = 10;
    private String[] lines = new String[0];
    /**
     * Players hidden via hide(). show() takes a player out again, and despawn() empties the set.
     */
    private Set<Player> ignoredPlayers = ConcurrentHashMap.newKeySet();
    private boolean spawned;

    public Hologram(ServerPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean spawn(Location location) {
        return spawn(location, true);
    }

    public boolean spawn(Location location, boolean show) {
        // Without a world nothing can be shown, so spawning is refused and the state stays
        // unspawned.
        if (location.getWorld() == null) {
            return false;
        }

        // A second spawn is refused. Use teleport() to move a spawned hologram.
        if (spawned) {
            return false;
        }

        spawned = true;

        this.location = location;

        //Tries to immediately show the hologram to all players in the world
        if (show) {
            // Reaches only players already in that world. Others need a later show().
            location.getWorld().getPlayers().forEach(player -> show(player));
        }

        return true;
    }

    /**
     * Method for despawning the hologram
     */
    public void despawn() {
        // If the hologram is not spawned or already despawned be ignored
        if (!spawned) {
            return;
        }
        spawned = false;

        // Despawn all holograms to the players
        synchronized (packetHolograms) {
            packetHolograms.values().forEach(PacketHologram::despawn);
            packetHolograms.clear();
        }

        // Clear the ignored players
        ignoredPlayers.clear();
    }

    /**
     * Method for showing the hologram to a player
     *
     * @param player An online player
     */
    public void show(Player player) {
        // show() and hide() throw before spawn() or after despawn().
        if (!spawned) {
            throw new IllegalArgumentException("Can not show to player! Hologram not created!");
        }

        synchronized (packetHolograms) {
            // If the packet hologram is already created to that player, ignore
            if (packetHolograms.containsKey(player.getUniqueId())) {
                return;
            }

            ignoredPlayers.remove(player);

            PacketHologram packetHologram = new PacketHologram(this, player);
            packetHologram.setLines(getParserdLines(player));
            // If the player is out of range, this sends nothing. The entry is still stored, so a
            // later teleport can spawn it.
            packetHologram.spawn();

            packetHolograms.put(player.getUniqueId(), packetHologram);
        }
    }

    /**
     * Method for hiding a hologram to a player
     *
     * @param player An online player
     */
    public void hide(Player player) {
        if (!spawned) {
            throw new IllegalArgumentException("Can not hide to player! Hologram not created!");
        }

        synchronized (packetHolograms) {
            PacketHologram packetHologram = packetHolograms.remove(player.getUniqueId());
            if (packetHologram == null) {
                return;
            }

            ignoredPlayers.add(player);

            packetHologram.despawn();
        }
    }

    /**
     * Set the lines to the hologram
     *
     * @param lines New hologram lines
     */
    public void setLines(String... lines) {
        if (this.lines.hashCode() == lines.hashCode()) {
            return;
        }

        this.lines = lines;
        refreshLines();
    }

    /**
     * Set the lines to the hologram
     *
     * @param lines Collection with new lines
     */
    public void setLines(Collection<String> lines) {
        setLines(lines.toArray(new String[0]));
    }

    /**
     * Add new line to the hologram
     *
     * @param pos  Position of the line
     * @param line Content of the line
     */
    public void addLine(int pos, String line) {
        // pos must be 0..lines.length. ArrayUtils.add throws IndexOutOfBoundsException otherwise.
        lines = (String[]) ArrayUtils.add(lines, pos, line);
        refreshLines();
    }

    /**
     * Add line to the bottom of the hologram
     *
     * @param line Content of the line
     */
    public void addLine(String line) {
        addLine(lines.length, line);
    }

    /**
     * Method to teleport the hologram
     *
     * @param location New location
     */
    public void teleport(Location location) {
        // If the new location is equals to the old, just ignore
        if (this.location.equals(location)) {
            return;
        }

        // If the new location is in another world than the old hologram, we destroy all packets and show again in the new world
        Location oldLocation = this.location.clone();
        // Cloned so later changes to the caller's Location do not move the hologram.
        this.location = location.clone();

        synchronized (packetHolograms) {
            // show() re-enters the packetHolograms monitor, which Java allows. It also takes the
            // player out of ignoredPlayers, so hidden players in the new world see the hologram
            // again.
            if (!oldLocation.getWorld().equals(location.getWorld())) {
                for (PacketHologram holo : packetHolograms.values()) {
                    holo.despawn();
                }
                packetHolograms.clear();
                location.getWorld().getPlayers().forEach(player -> show(player));
                // If the worlds are equals, we just teleport all packet holograms
            } else {
                for (PacketHologram holo : packetHolograms.values()) {
                    holo.teleport(location);
                }
            }

        }
    }

    /**
     * Method that refresh all lines to the packet holograms
     */
    public void refreshLines() {
        synchronized (packetHolograms) {
            for (PacketHologram holo : packetHolograms.values()) {
                // Offline players are skipped, but their entries stay in the map.
                if(!holo.getPlayer().isOnline()){
                    continue;
                }
                holo.setLines(getParserdLines(holo.getPlayer()));
            }
        }
    }

    /**
     * Method that pass all hologram lines by hologram parser
     */
    protected String[] getParserdLines(Player player) {
        // Passes a copy so a parser that edits the array in place cannot change the stored lines.
        return parser.accept(player, Arrays.copyOf(lines, lines.length));
    }

    public ServerPlugin getPlugin() {
        return plugin;
    }

    public Location getLocation() {
        return location;
    }

    public Map<UUID, PacketHologram> getPacketHolograms() {
        return packetHolograms;
    }

    public HologramParser getParser() {
        return parser;
    }

    public int getDespawnRange() {
        return despawnRange;
    }

    public String[] getLines() {
        return lines;
    }

    public Set<Player> getIgnoredPlayers() {
        return ignoredPlayers;
    }

    public boolean isSpawned() {
        return spawned;
    }


    public interface HologramParser {

        String[] accept(Player player, String[] lines);

    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setParser(HologramParser parser) {
        this.parser = parser;
    }

    public void setDespawnRange(int despawnRange) {
        this.despawnRange = despawnRange;
    }

}
