package com.norsavo.phoenixcrates.lib.common.services.services.hologram;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PacketHologram {

    private final Hologram hologram;
    private final Player player;
    private Location location;
    private final List<FakeArmorStandEntity> armorstands = new CopyOnWriteArrayList<>();
    private final List<String> lines = new CopyOnWriteArrayList<>();
    private boolean spawned;

    protected PacketHologram(Hologram hologram, Player player) {
        this.hologram = hologram;
        this.player = player;
        // Own copy: moving the hologram's Location does not shift this one until teleport() is
        // called.
        this.location = hologram.getLocation().clone();
    }

    /**
     * Set lines to the packet hologram
     *
     * @param newLines New lines
     */
    public void setLines(String... newLines) {
        setLines(Arrays.asList(newLines));
    }

    /**
     * Set lines to the packet hologram
     *
     * @param newLines List with new lines
     */
    public void setLines(List<String> newLines) {
        // If the lines are equals to the current, do not accept
        if (lines.hashCode() == newLines.hashCode()) {
            return;
        }

        // Lines are stored even while unspawned, so a later spawn() uses them.
        this.lines.clear();
        this.lines.addAll(newLines);

        // If the packet hologram is not spawned yet, just register the lines and ignore
        if (!spawned) {
            return;
        }

        // If the amount of current armorstands differs (greater or less) from the needed amount, we spawn all again
        int neededArmorstands = countNeededArmorstands(newLines);
        // Stands exist only for non-empty lines. With the same count, the stands are reused and
        // renamed in place. Otherwise all are rebuilt.
        if (armorstands.size() == neededArmorstands) {
            update();
        } else {
            despawn();
            spawn();
        }
    }

    /**
     * Method to spawn the packet hologram
     */
    public void spawn() {
        // If the packet is already spawned, ignore
        // We also ensure that if the player can not see the packet hologram, we ignore the spawn until it can
        if (spawned || !canViewerSee()) {
            return;
        }

        spawned = true;
        synchronized (armorstands) {
            // Clear all armorstands only to ensure the list is empty when we add
            armorstands.clear();

            // Create a clone of the main location to use as copy to the armorstands
            Location temp = this.location.clone();

            // We need to adjust the position based in the text lines
            double offset = 0;
            for (String line : lines) {
                // An empty line takes 0.13 of height, a text line 0.3. For "A", "", "B" the offset
                // is 0.73, so "A" sits 0.13 above the base and "B" sits 0.3 below it.
                offset += line.length() == 0 ? 0.13 : 0.3;
            }

            temp.add(0, offset - 0.6, 0);

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);

                // If the line is not empty
                if (line.length() > 0) {
                    FakeArmorStandEntity stand = (FakeArmorStandEntity) Utilities.getNMSFactory().createFakeEntity(hologram.getPlugin(), FakeEntityType.ARMOR_STAND, temp);
                    // Basic stand armor information
                    stand.setCustomNameVisible(true);
                    stand.setCustomName(line);
                    stand.setInvisible(true);
                    stand.setSmall(true);
                    stand.setGravity(false);
                    stand.setMarker(true);

                    // The spawn packet goes first, because the metadata packet refers to the
                    // entity it creates.
                    stand.prepareSpawnPacket().sendPacket(player);
                    stand.prepareMetadataPacket().sendPacket(player);

                    armorstands.add(stand);
                }

                // We subtract the position to the second armorstand
                temp.subtract(0, line.length() == 0 ? 0.13 : 0.3, 0);
            }
        }
    }

    /**
     * Method for teleport the packet hologram
     *
     * @param newLocation New location
     */
    public void teleport(Location newLocation) {
        // If we are not spawned, just store the new location
        if (!spawned) {
            // While unspawned, only the location is stored. Stands appear only if the player is in
            // range of the new location.
            location = newLocation.clone();
            // We are only spawning when the player can see the hologram
            // Otherwise the stands will spawn when the player is able to see again
            if (canViewerSee(newLocation)) {
                spawn();
            }
            return;
        }

        // We are storing the difference from the main location to the position of the armorstand
        // and apply the same to the new location
        synchronized (armorstands) {
            for (FakeArmorStandEntity stand : armorstands) {
                // Each stand's offset is taken from the old base, so location must be updated only
                // after this loop.
                Location diff = stand.getLocation().subtract(location);
                Location standLoc = newLocation.clone().add(diff);
                stand.setPosition(standLoc.getX(), standLoc.getY(), standLoc.getZ());
                stand.prepareTeleportPacket().sendPacket(player);
            }
        }
        location = newLocation.clone();
    }

    /**
     * Despawn the packet hologram from the player
     */
    public void despawn() {
        // If the hologram is already despawned, just ignore
        if (!spawned) {
            return;
        }

        spawned = false;
        synchronized (armorstands) {
            for (FakeArmorStandEntity stand : armorstands) {
                stand.prepareDestroyPacket().sendPacket(player);
            }
            // Cleared so the next spawn() starts from an empty list.
            armorstands.clear();
        }
    }

    /**
     * Method for update the lines of the packet hologram
     */
    private void update() {
        // If we are not spawned, just ignore
        if (!spawned) {
            return;
        }

        synchronized (armorstands) {
            // The t-th stand belongs to the t-th non-empty line. A count mismatch throws
            // IllegalArgumentException.
            Validate.isTrue(countNeededArmorstands(lines) == armorstands.size(), "Amount of needed armorstands dont match with the amount of armorstands available");

            Location temp = this.location.clone();

            // We need to adjust the position based in the text lines
            double offset = 0;
            for (String line : lines) {
                offset += line.length() == 0 ? 0.13 : 0.3;
            }
            temp.add(0, offset - 0.6, 0);

            int t = 0;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.length() > 0) {
                    // t counts only non-empty lines, while i counts every line.
                    FakeArmorStandEntity stand = armorstands.get(t);
                    stand.setCustomName(line);
                    stand.setPosition(temp.getX(), temp.getY(), temp.getZ());
                    stand.prepareMetadataPacket().sendPacket(player);
                    stand.prepareTeleportPacket().sendPacket(player);
                    t++;
                }
                // We subtract the position to the second armorstand
                temp.subtract(0, line.length() == 0 ? 0.13 : 0.3, 0);
            }
        }
    }

    /**
     * Method to count how many needed armorstands based in the amount of available texts
     *
     * @param lines Text lines
     * @return Number of needed armorstands
     */
    private int countNeededArmorstands(List<String> lines) {
        int amount = 0;
        for (String line : lines) {
            if (line.length() > 0) {
                amount++;
            }
        }
        return amount;
    }

    public boolean canViewerSee() {
        return canViewerSee(location);
    }

    /**
     * Method to check if a player (this packet hologram owner) is within the despawn range configured in the hologram.
     *
     * @param location Location to compare
     * @return Returns true if the player can see, false if not
     */
    private boolean canViewerSee(Location location) {
        // The world check comes first because Location.distance throws IllegalArgumentException
        // across worlds. Range is in blocks, inclusive.
        return location.getWorld().equals(player.getWorld()) && (player.getLocation().distance(location) <= hologram.getDespawnRange());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PacketHologram)) {
            return false;
        }

        PacketHologram casted = (PacketHologram) obj;
        // Two copies are equal when they share player UUID and current location.
        return player.getUniqueId().equals(casted.player.getUniqueId()) && location.equals(casted.location);
    }

    public Hologram getHologram() {
        return hologram;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getLocation() {
        return location;
    }

    public List<FakeArmorStandEntity> getArmorstands() {
        return armorstands;
    }

    public List<String> getLines() {
        return lines;
    }

    public boolean isSpawned() {
        return spawned;
    }
}
