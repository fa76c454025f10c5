package com.norsavo.phoenixcrates.managers.crates.hologram.phoenix;

import com.norsavo.phoenixcrates.Crates;
import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.CrateType;
import com.norsavo.phoenixcrates.managers.crates.hologram.CrateHologram;
import com.norsavo.phoenixholograms.api.HologramHandle;
import com.norsavo.phoenixholograms.api.HologramsService;
import com.norsavo.phoenixholograms.api.PhoenixHologramsAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Crate hologram backed by a PhoenixHolograms hologram that a crate type is linked to.
 * The crate the hologram stands over moves and toggles it.
 */
public class PhoenixHologramsHologram extends CrateHologram {

    public static final String PLUGIN_NAME = "PhoenixHolograms";

    /**
     * Compared against distanceSquared, so the real threshold is a distance of 0.01 blocks (0.01
     * squared is 0.0001).
     */
    private static final double MOVE_EPSILON = 0.0001;
    /**
     * Checked on X and on Z separately, so a hologram within 0.01 blocks on both axes counts as
     * standing in the column.
     */
    private static final double COLUMN_EPSILON = 0.01;
    /** Deterministic fallback order: world name, then block X, Y and Z. */
    private static final Comparator<Crate> PLACEMENT_ORDER = Comparator
            .comparing((Crate crate) -> crate.getLocation().getWorld() == null ? "" : crate.getLocation().getWorld().getName())
            .thenComparingInt(crate -> crate.getLocation().getBlockX())
            .thenComparingInt(crate -> crate.getLocation().getBlockY())
            .thenComparingInt(crate -> crate.getLocation().getBlockZ());

    public PhoenixHologramsHologram(Crate crate) {
        super(crate);
    }

    public static boolean isAvailable() {
        // Both checks are needed: the plugin may be enabled while its API is not yet registered.
        return Bukkit.getPluginManager().isPluginEnabled(PLUGIN_NAME) && PhoenixHologramsAPI.get().isPresent();
    }

    public static Optional<HologramsService> service() {
        return isAvailable() ? PhoenixHologramsAPI.get() : Optional.empty();
    }

    /**
     * The crate a type's hologram belongs to: the one its linked hologram stands over,
     * otherwise the first crate in placement order.
     */
    public static Optional<Crate> holder(CrateType type) {
        List<Crate> crates = Crates.getCratesManager().getCratesByType(type);
        // With a linked hologram but no crates of the type, holderOf gets an empty list and the
        // result is empty. Without a usable link, the first crate in placement order holds it.
        return linked(type)
                .map(handle -> holderOf(handle, crates))
                .orElseGet(() -> crates.stream().min(PLACEMENT_ORDER));
    }

    private static Optional<HologramHandle> linked(CrateType type) {
        String identifier = type.getHologramProperties().getLinkedHologram();
        if (identifier == null) {
            return Optional.empty();
        }
        // Yields a handle only when it is valid and owned by this type, so a hologram linked to an
        // NPC or recorded for another type counts as unlinked.
        return service()
                .flatMap(service -> service.getHandle(identifier))
                .filter(HologramHandle::isValid)
                .filter(handle -> ownedBy(handle, type));
    }

    private static Optional<HologramHandle> handle(String hologram) {
        return hologram == null ? Optional.empty() : service().flatMap(service -> service.getHandle(hologram));
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty();
    }

    /** The crate identifier PhoenixHolograms records for a hologram; empty when none is recorded. */
    public static String crateOwner(HologramHandle handle) {
        // Releases of PhoenixHolograms without crate links throw these linkage errors; such a
        // hologram is treated as having no owner.
        try {
            String owner = handle.getLinkedCrate();
            return owner == null ? "" : owner;
        } catch (AbstractMethodError | NoSuchMethodError unsupportedRelease) {
            return "";
        }
    }

    /**
     * Records the owning crate type on the hologram; warns when the installed
     * PhoenixHolograms cannot record it.
     */
    private static void setCrateOwner(HologramHandle handle, String crate) {
        try {
            handle.setLinkedCrate(crate);
        } catch (AbstractMethodError | NoSuchMethodError unsupportedRelease) {
            Crates.getLogger().warn(
                    "PhoenixHolograms is too old to record the crate link of " + handle.getIdentifier()
                            + "; update PhoenixHolograms.");
        }
    }

    /**
     * A hologram belongs to {@code type} when no NPC is linked to it and its recorded
     * owner is either empty or that type.
     */
    public static boolean ownedBy(HologramHandle handle, CrateType type) {
        String owner = crateOwner(handle);
        // Owner identifiers match ignoring case.
        return isBlank(handle.getLinkedNpc()) && (owner.isEmpty() || owner.equalsIgnoreCase(type.getIdentifier()));
    }

    /**
     * Books a hologram for a crate type and drops every other crate type's claim on it:
     * a hologram answers to one caller.
     */
    public static void link(CrateType type, String hologram) {
        String previous = type.getHologramProperties().getLinkedHologram();
        // Relinking the same hologram with different casing keeps its recorded owner.
        if (previous != null && !previous.equalsIgnoreCase(hologram)) {
            release(type, previous);
        }
        if (hologram != null) {
            // Other types lose the claim and are queued for saving; only the type that changed is
            // left for the caller to save.
            for (CrateType other : Crates.getCratesManager().getCrateTypes()) {
                if (other != type && hologram.equalsIgnoreCase(other.getHologramProperties().getLinkedHologram())) {
                    other.getHologramProperties().setLinkedHologram(null);
                    Crates.getCratesManager().queueTypeSave(other);
                }
            }
            handle(hologram).ifPresent(target -> {
                // A hologram linked to an NPC cannot also belong to a crate.
                if (!isBlank(target.getLinkedNpc())) {
                    target.unlinkNpc();
                }
                setCrateOwner(target, type.getIdentifier());
            });
        }
        // Also runs when hologram is null, which unlinks the type.
        type.getHologramProperties().setLinkedHologram(hologram);
    }

    /** Drops {@code type}'s claim on its linked hologram. */
    public static void release(CrateType type) {
        String hologram = type.getHologramProperties().getLinkedHologram();
        if (hologram != null) {
            release(type, hologram);
        }
    }

    private static void release(CrateType type, String hologram) {
        handle(hologram)
                .filter(handle -> type.getIdentifier().equalsIgnoreCase(crateOwner(handle)))
                .ifPresent(handle -> setCrateOwner(handle, ""));
    }

    /**
     * Reconciles the owners recorded on holograms with the links configured on crate types.
     */
    public static void syncLinks() {
        if (!Bukkit.isPrimaryThread()) {
            // Reconciliation runs on the main thread.
            Crates.getScheduler().runSync(PhoenixHologramsHologram::syncLinks);
            return;
        }
        HologramsService service = service().orElse(null);
        if (service == null) {
            return;
        }
        Map<String, CrateType> links = new HashMap<>();
        for (CrateType type : Crates.getCratesManager().getCrateTypes()) {
            String hologram = type.getHologramProperties().getLinkedHologram();
            HologramHandle handle = hologram == null ? null : service.getHandle(hologram).orElse(null);
            // Links to missing or transient holograms are kept as configured and not reconciled.
            if (handle == null || handle.isTransient()) {
                continue;
            }
            // Keys are lower-cased with Locale.ROOT so matching ignores case the same way on every
            // server locale.
            String key = hologram.toLowerCase(Locale.ROOT);
            // When two types name the same hologram, the first in getCrateTypes order keeps it.
            if (!ownedBy(handle, type) || links.containsKey(key)) {
                // Owned elsewhere or already claimed by another type: drop this link.
                type.getHologramProperties().setLinkedHologram(null);
                Crates.getCratesManager().queueTypeSave(type);
                continue;
            }
            links.put(key, type);
            if (crateOwner(handle).isEmpty()) {
                setCrateOwner(handle, type.getIdentifier());
            }
        }
        // Clear recorded owners that no configured link backs.
        for (String identifier : service.getIdentifiers()) {
            HologramHandle handle = service.getHandle(identifier).orElse(null);
            if (handle == null || crateOwner(handle).isEmpty()) {
                continue;
            }
            CrateType owner = links.get(identifier.toLowerCase(Locale.ROOT));
            // A hologram skipped in the first pass, transient ones included, has any recorded
            // owner cleared here.
            if (owner == null || !owner.getIdentifier().equalsIgnoreCase(crateOwner(handle))) {
                setCrateOwner(handle, "");
            }
        }
    }

    /**
     * Whether a hologram at {@code hologram} stands in the same column as
     * {@code crate}'s hologram point; height is ignored.
     */
    private static boolean sitsOn(Crate crate, Location hologram) {
        Location spot = crate.getHologramLocation();
        // Objects.equals also matches two null worlds.
        return Objects.equals(spot.getWorld(), hologram.getWorld())
                && Math.abs(spot.getX() - hologram.getX()) < COLUMN_EPSILON
                && Math.abs(spot.getZ() - hologram.getZ()) < COLUMN_EPSILON;
    }

    /**
     * The crate a hologram stands over, otherwise the first crate in placement order.
     */
    private static Optional<Crate> holderOf(HologramHandle handle, Collection<Crate> crates) {
        Location hologram = handle.getLocation().orElse(null);
        if (hologram != null) {
            for (Crate candidate : crates) {
                // When several crates share the column, the first one in collection order wins.
                if (sitsOn(candidate, hologram)) {
                    return Optional.of(candidate);
                }
            }
        }
        return crates.stream().min(PLACEMENT_ORDER);
    }

    private Optional<HologramHandle> linked() {
        return linked(crate.getType());
    }

    /**
     * The type's hologram, while this crate is the one that owns it. Crates sharing a
     * type all reach the hologram; only the one the hologram sits on moves and toggles it.
     */
    private Optional<HologramHandle> held() {
        return linked().filter(handle -> {
            // Include this crate even if the manager does not list it yet.
            List<Crate> crates = new ArrayList<>(Crates.getCratesManager().getCratesByType(crate.getType()));
            if (!crates.contains(crate)) {
                crates.add(crate);
            }
            // Compared by identity, so an equal but distinct crate object never holds the
            // hologram.
            return holderOf(handle, crates).map(holder -> holder == crate).orElse(false);
        });
    }

    /** Moves the type's linked hologram onto this crate. */
    public void claim() {
        linked().ifPresent(handle -> teleport(handle, anchor(crate)));
    }

    /** The position the type's hologram takes above {@code crate}. */
    public static Location anchor(Crate crate) {
        return spot(crate, crate.getHologramLocation());
    }

    /** {@code reference} lowered by the type's hologram offset. */
    private static Location spot(Crate crate, Location reference) {
        // Cloned so the crate's own location is not changed. Example: reference Y 65.5 with offset
        // 1.0 gives Y 64.5.
        return reference.clone().subtract(0.0, crate.getType().getHologramProperties().getOffset(), 0.0);
    }

    /** Moves a hologram only when it is not already at {@code location}. */
    private static void teleport(HologramHandle handle, Location location) {
        Location current = handle.getLocation().orElse(null);
        // A hologram in another world is always moved.
        if (current != null
                && Objects.equals(current.getWorld(), location.getWorld())
                && current.distanceSquared(location) < MOVE_EPSILON) {
            return;
        }
        handle.teleport(location.clone());
    }

    @Override
    public void show(Player player) {
        held().ifPresent(handle -> handle.setVisibleTo(player, true));
    }

    @Override
    public void hide(Player player) {
        held().ifPresent(handle -> handle.setVisibleTo(player, false));
    }

    @Override
    public void moveTo(Location location) {
        held().ifPresent(handle -> teleport(handle, spot(crate, location)));
    }

    @Override
    public void refresh() {
    }

    @Override
    public void applyStyle() {
    }

    /** The hologram is not deleted by Crates. */
    @Override
    public void despawn() {
    }
}
