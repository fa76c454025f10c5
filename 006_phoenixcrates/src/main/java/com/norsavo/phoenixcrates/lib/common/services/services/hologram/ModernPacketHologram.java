/*
 * Renders one hologram for a single player by sending packets for fake text display entities, one
 * entity per non-empty line, with empty lines kept only as vertical spacing. Public methods hand
 * their work to executeOnEntityThread, which runs it at once or, on Folia, on the scheduler at the
 * current location. The Internal methods hold the logic and re-check the spawned flag when they
 * run. Spawning needs the player in the same world and within the hologram's despawn range, and a
 * later teleport into range can spawn a view that was skipped. Style values are read from the
 * owning Hologram each time entities are built or updated.
 */
package com.norsavo.phoenixcrates.lib.common.services.services.hologram;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeEntityType;
import com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity.FakeTextDisplayEntity;
import com.norsavo.phoenixcrates.lib.common.utils.Utilities;
import com.norsavo.phoenixcrates.sdk.platforms.server.internal.ServerUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Hologram implementation using modern entity display
 */
@Getter
public class ModernPacketHologram implements PacketHologram {

    private final Hologram hologram;
    private final Player player;
    private Location location;
    /**
     * Entities in creation order, bottom line first. While spawned it holds one entry per
     * non-empty line, which updateInternal asserts.
     */
    private final List<FakeTextDisplayEntity> textDisplays = new CopyOnWriteArrayList<>();
    /**
     * Last lines received. They are stored even while unspawned, so the next spawn uses them.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    /**
     * Set only by spawnInternal and cleared only by despawnInternal. It stays false when the
     * viewer was out of range at spawn time.
     */
    private boolean spawned;

    protected ModernPacketHologram(Hologram hologram, Player player) {
        this.hologram = hologram;
        this.player = player;
        this.location = hologram.getLocation().clone();
    }

    public void setLines(String... newLines) {
        setLines(Arrays.asList(newLines));
    }

    public void setLines(List<String> newLines) {
        // List hashCode is content-based, so an identical line list returns before any packet
        // work.
        if(this.lines.hashCode() == newLines.hashCode()) {
            return;
        }

        this.lines.clear();
        this.lines.addAll(newLines);

        if(!spawned) {
            return;
        }

        executeOnEntityThread(() -> {
            // Re-checked because on Folia a despawn may run between scheduling and execution.
            if (!spawned) {
                return;
            }

            int neededEntities = countNeededTextDisplays(lines);
            // The same entity count lets texts and positions be rewritten in place. Otherwise, for
            // example when an empty line becomes non-empty, the whole set is destroyed and
            // rebuilt.
            if (textDisplays.size() == neededEntities) {
                updateInternal();
            } else {
                despawnInternal();
                spawnInternal();
            }
        });
    }

    public void spawn() {
        executeOnEntityThread(this::spawnInternal);
    }

    private void spawnInternal() {
        if(spawned || !canViewerSee()) {
            return;
        }
        spawned = true;
        synchronized (textDisplays) {
            textDisplays.clear();

            Location temp = location.clone();

            float scale = hologram.getScale();
            // Builds bottom-up from the anchor. With lines A, empty, B, gap 0.3 and scale 1, B
            // sits at the anchor, the cursor rises 0.3, the empty line adds 0.13, and A lands 0.43
            // above the anchor.
            for (int i = this.lines.size() - 1; i >= 0; i--) {
                String line = this.lines.get(i);

                if (line.length() > 0) {
                    FakeTextDisplayEntity textDisplay = (FakeTextDisplayEntity) Utilities.getNMSFactory().
                            createFakeEntity(hologram.getPlugin(), FakeEntityType.TEXT_DISPLAY, temp);
                    textDisplay.setText(line);
                    if (hologram.getBillboard() != null) {
                        textDisplay.setBillboard(hologram.getBillboard());
                    }

                    textDisplay.setTextOpacity((byte) hologram.getTextOpacity());
                    textDisplay.setSeeThrough(hologram.isSeeThrough());
                    textDisplay.setShadowed(hologram.isShadow());
                    textDisplay.setScale(scale);

                    if (hologram.getBackgroundColor() != null) {
                        textDisplay.setBackgroundColor(hologram.getBackgroundColor());
                    }

                    // The spawn packet goes first and metadata second, so the client has the
                    // entity before its text and style arrive.
                    textDisplay.prepareSpawnPacket().sendPacket(player);
                    textDisplay.prepareMetadataPacket().sendPacket(player);

                    this.textDisplays.add(textDisplay);
                }

                if (i > 0) {
                    double offset = (line.length() == 0 ? 0.13 : hologram.getLineGap()) * scale;
                    temp.add(0, offset, 0);
                }
            }
        }
    }

    public void teleport(Location newLocation) {
        Location target = newLocation.clone();
        executeOnEntityThread(() -> teleportInternal(target));
    }

    private void teleportInternal(Location newLocation) {
        // An unspawned view just records the target and spawns if the player is now in range,
        // which lets a view skipped for distance appear later.
        if(!spawned) {
            location = newLocation.clone();
            if (canViewerSee(newLocation)) {
                spawnInternal();
            }
            return;
        }

        synchronized (textDisplays) {
            for (FakeTextDisplayEntity textDisplay : this.textDisplays) {
                // Each display keeps its offset from the old anchor: its position minus the old
                // location, applied again to the new one.
                Location diff = textDisplay.getLocation().subtract(location);
                Location displayLoc = newLocation.clone().add(diff);
                textDisplay.setPosition(displayLoc.getX(), displayLoc.getY(), displayLoc.getZ());
                textDisplay.prepareTeleportPacket().sendPacket(player);
            }
        }
        // The anchor is updated only after every display has moved, because the loop needs the old
        // anchor to compute offsets.
        location = newLocation.clone();
    }

    public void despawn() {
        executeOnEntityThread(this::despawnInternal);
    }

    private void despawnInternal() {
        if(!spawned) return;

        spawned = false;

        synchronized (textDisplays) {
            for(FakeTextDisplayEntity textDisplay : textDisplays) {
                textDisplay.prepareDestroyPacket().sendPacket(player);
            }
            textDisplays.clear();
        }
    }

    private void update() {
        executeOnEntityThread(this::updateInternal);
    }

    private void updateInternal() {
        if(!spawned) {
            return;
        }

        synchronized (textDisplays) {
            // Throws IllegalArgumentException if the count of non-empty lines changed. setLines
            // avoids this by rebuilding when the counts differ.
            Validate.isTrue(countNeededTextDisplays(lines) == textDisplays.size(),
                    "Amount of needed text displays dont match with the amount of text displays available");

            Location temp = location.clone();

            // Walks top-down from the anchor plus the sum of all gaps minus 0.6, stepping down by
            // each line's gap, or 0.13 for empty lines. With A, empty, B and gap 0.3 the sum is
            // 0.73, so A sits 0.13 above the anchor and B sits 0.30 below it.
            double offset = 0;
            for(String line : lines) {
                offset += line.length() == 0 ? 0.13 : hologram.getLineGap();
            }

            temp.add(0, offset - 0.6, 0);

            int t = 0;
            for (int i = 0; i < this.lines.size(); i++) {
                String line = this.lines.get(i);

                if (line.length() > 0) {
                    // Entities are reassigned by index to lines in top-down order, so an entity
                    // may take a different line than it spawned with. Text and position are
                    // therefore both resent.
                    FakeTextDisplayEntity textDisplay = textDisplays.get(t);
                    textDisplay.setText(line);
                    textDisplay.setPosition(temp.getX(), temp.getY(), temp.getZ());
                    if (hologram.getBillboard() != null) {
                        textDisplay.setBillboard(hologram.getBillboard());
                    }

                    textDisplay.setTextOpacity((byte) hologram.getTextOpacity());
                    textDisplay.setSeeThrough(hologram.isSeeThrough());
                    textDisplay.setShadowed(hologram.isShadow());

                    if (hologram.getBackgroundColor() != null) {
                        textDisplay.setBackgroundColor(hologram.getBackgroundColor());
                    }

                    textDisplay.prepareMetadataPacket().sendPacket(player);
                    textDisplay.prepareTeleportPacket().sendPacket(player);
                    t++;
                }

                temp.subtract(0, line.length() == 0 ? 0.13 : hologram.getLineGap(), 0);
            }
        }
    }

    private void executeOnEntityThread(Runnable runnable) {
        // Off Folia the work runs synchronously on the caller's thread.
        if (!ServerUtilities.isFoliaServer()) {
            runnable.run();
            return;
        }

        Location schedulerLocation = location;
        // With no location or no world the task is dropped without running.
        if (schedulerLocation == null || schedulerLocation.getWorld() == null) {
            return;
        }

        hologram.getPlugin().getScheduler().runSync(schedulerLocation.clone(), runnable);
    }

    private int countNeededTextDisplays(List<String> lines) {
        int amount = 0;
        for(String line : lines) {
            if(line.length() > 0) {
                amount++;
            }
        }
        return amount;
    }

    public boolean canViewerSee() {
        return canViewerSee(this.location);
    }

    private boolean canViewerSee(Location location) {
        // The world check comes first because Bukkit's Location.distance throws for locations in
        // different worlds.
        return location.getWorld().equals(player.getWorld()) &&
                player.getLocation().distance(location) <= hologram.getDespawnRange();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ModernPacketHologram)) {
            return false;
        }
        ModernPacketHologram casted = (ModernPacketHologram) obj;
        // Views are equal when they target the same player at the same anchor location.
        return this.player.getUniqueId().equals(casted.player.getUniqueId())
                && this.location.equals(casted.location);
    }
}
