package com.norsavo.phoenixcrates.configurations.crates;

import com.norsavo.phoenixcrates.internal.FacingDirection;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.ConfigField;
import com.norsavo.phoenixcrates.lib.common.utils.configuration.annotations.Serializable;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.bukkit.Location;

/**
 * One placed crate in locations.yml: world name, block coordinates and the direction the crate
 * faces, stored as one serialized line. Two locations are equal when they name the same block, so
 * the value read back from a crate's Location finds the entry it was stored under whatever its
 * facing.
 */
@Getter
@ToString
@Serializable
@NoArgsConstructor
@AllArgsConstructor
public class CrateLocation {

    @ConfigField
    private String world;
    @ConfigField
    private int x;
    @ConfigField
    private int y;
    @ConfigField
    private int z;
    /**
     * Entries written without a facing keep this one.
     */
    @ConfigField
    private FacingDirection face = FacingDirection.SOUTH;

    /**
     * The block the location is in; the facing is left at its default.
     */
    public static CrateLocation from(Location location) {
        return new CrateLocation(location.getWorld().getName(), location.getBlockX(), location.getBlockY(),
                location.getBlockZ(), FacingDirection.SOUTH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CrateLocation)) return false;
        CrateLocation other = (CrateLocation) o;
        return x == other.x && y == other.y && z == other.z && Objects.equals(world, other.world);
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z);
    }
}
