/*
 * Shows one hologram to a single player through client-side armor stands sent as packets, with one
 * invisible, small, named marker stand for each non-empty line. spawn builds the stands from the
 * stored lines and location, stacking them downward from a top height derived from the total
 * height of all lines. setLines either renames and moves the existing stands through update or,
 * when the number of non-empty lines changes, despawns and respawns. The spawned flag and the
 * armorstands list are shared state, and spawn, teleport, despawn and update synchronize on that
 * list.
 */
package com.norsavo.phoenixcrates.lib.common.services.services.hologram;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeArmorStandEntity;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class LegacyPacketHologram implements PacketHologram {

    @Getter
    private final Hologram hologram;

    @Getter
    private final Player player;

    @Getter
    private Location location;

    @Getter
    private final List<FakeArmorStandEntity> armorstands = new CopyOnWriteArrayList<>();

    @Getter
    private final List<String> lines = new CopyOnWriteArrayList<>();

    @Getter
    private boolean spawned;

    protected LegacyPacketHologram(Hologram hologram, Player player) {
        this.hologram = hologram;
        this.player = player;
        this.location = hologram.getLocation().clone();
    }

    @Override
    public void setLines(String... newLines) {
        this.setLines(Arrays.asList(newLines));
    }

    @Override
    public void setLines(List<String> newLines) {
        // Skips the work when the hash codes match, as they do for any list holding the same lines
        // in the same order.
        if (lines.hashCode() == newLines.hashCode()) return;
        lines.clear();
        lines.addAll(newLines);
        // The lines are stored even when not spawned, so a later spawn uses them.
        if (!spawned) return;
        // For example, ["A","","B"] needs 2 stands: ["C","","D"] then reuses them through update,
        // while ["A","B","C"] forces a respawn.
        int neededArmorstands = this.countNeededArmorstands(newLines);
        if (armorstands.size() == neededArmorstands) this.update();
        else {
            this.despawn();
            this.spawn();
        }
    }

    @Override
    public void spawn() {
        if (spawned || !this.canViewerSee()) return;
        spawned = true;
        synchronized (armorstands) {
            this.armorstands.clear();
            Location temp = location.clone();
            // With a line gap of 0.25 and lines ["A","","B"], the offset is 0.25+0.13+0.25=0.63,
            // so the top sits 0.03 above the location. A goes there, and B goes 0.38 lower.
            double offset = 0D;
            for (String line : lines)
                offset += line.length() == 0 ? 0.13 : this.hologram.getLineGap();
            temp.add(0, (offset) - 0.6, 0);

            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // An empty line gets no stand but still takes 0.13 of height.
                if (line.length() > 0) {
                    FakeArmorStandEntity stand = (FakeArmorStandEntity) Utilities.getNMSFactory().createFakeEntity(this.hologram.getPlugin(), FakeEntityType.ARMOR_STAND, temp);
                    stand.setCustomNameVisible(true);
                    stand.setCustomName(line);
                    stand.setInvisible(true);
                    stand.setSmall(true);
                    stand.setGravity(false);
                    stand.setMarker(true);
                    stand.prepareSpawnPacket().sendPacket(player);
                    // The metadata packet follows the spawn packet so that it refers to an entity
                    // the client already has.
                    stand.prepareMetadataPacket().sendPacket(player);
                    armorstands.add(stand);
                }
                temp.subtract(0, line.length() == 0 ? 0.13 : this.hologram.getLineGap(), 0);
            }
        }
    }

    @Override
    public void teleport(Location newLocation) {
        // While not spawned, only the stored location moves, and the hologram appears if the new
        // spot is in range.
        if (!spawned) {
            this.location = newLocation.clone();
            if (this.canViewerSee(newLocation)) this.spawn();
            return;
        }
        synchronized (armorstands) {
            for (FakeArmorStandEntity stand : armorstands) {
                // This is each stand's offset from the old location, which is why this.location is
                // only replaced after the loop.
                Location diff = stand.getLocation().subtract(this.location);
                Location standLoc = newLocation.clone().add(diff);
                stand.setPosition(standLoc.getX(), standLoc.getY(), standLoc.getZ());
                stand.prepareTeleportPacket().sendPacket(player);
            }
        }
        this.location = newLocation.clone();
    }

    @Override
    public void despawn() {
        if (!spawned) return;
        spawned = false;
        synchronized (armorstands) {
            for (FakeArmorStandEntity stand : armorstands)
                stand.prepareDestroyPacket().sendPacket(player);
            // Clearing the list lets the next spawn start with fresh stands.
            armorstands.clear();
        }
    }

    private void update() {
        if (!spawned) return;
        synchronized (armorstands) {
            // The caller must keep the stand count equal to the number of non-empty lines, or this
            // throws.
            Validate.isTrue(this.countNeededArmorstands(this.lines) == armorstands.size(), "Amount of needed armorstands dont match with the amount of armorstands available");
            Location temp = this.location.clone();
            double offset = 0D;
            for (String line : lines)
                offset += line.length() == 0 ? 0.13 : this.hologram.getLineGap();

            temp.add(0, (offset) - 0.6, 0);
            int t = 0;
            for (int i = 0; i < this.lines.size(); i++) {
                String line = this.lines.get(i);
                if (line.length() > 0) {
                    // t advances only on non-empty lines, so the k-th stand carries the k-th
                    // non-empty line.
                    FakeArmorStandEntity stand = armorstands.get(t);
                    stand.setCustomName(line);
                    stand.setPosition(temp.getX(), temp.getY(), temp.getZ());
                    stand.prepareMetadataPacket().sendPacket(player);
                    stand.prepareTeleportPacket().sendPacket(player);
                    t++;
                }
                temp.subtract(0, line.length() == 0 ? 0.13 : this.hologram.getLineGap(), 0);
            }
        }
    }

    private int countNeededArmorstands(List<String> lines) {
        int amount = 0;
        for (String line : lines)
            if (line.length() > 0) amount++;
        return amount;
    }

    @Override
    public boolean canViewerSee() {
        return this.canViewerSee(this.location);
    }

    private boolean canViewerSee(Location location) {
        // The world check runs first, which keeps distance from being computed between locations
        // in different worlds.
        return location.getWorld().equals(player.getWorld()) && player.getLocation().distance(location) <= this.hologram.getDespawnRange();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LegacyPacketHologram)) return false;
        LegacyPacketHologram casted = (LegacyPacketHologram) obj;
        // Two holograms are equal when they share the viewer's UUID and location, whatever their
        // lines.
        return this.player.getUniqueId().equals(casted.player.getUniqueId()) && this.location.equals(casted.location);
    }
}
