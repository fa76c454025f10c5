/*
 * Holds one normalized spawn request for a model engine. The constructor rejects a null location
 * or model id, fixes scale and view distance to usable values, and clones the location, so the
 * stored request can't be changed from outside.
 */
package com.norsavo.phoenixcrates.api.crate.engine.model;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable model spawn request for a {@link CrateModelEngine}.
 */
@Getter
@ApiStatus.Experimental
public final class CrateModelSpawn {

    private final Location location;
    private final String modelId;
    private final double scale;
    private final int viewDistance;
    private final Player viewer;
    private final CrateModelClickHandler clickHandler;

    public CrateModelSpawn(@NotNull Location location, @NotNull String modelId, double scale, int viewDistance,
                           @Nullable Player viewer, @Nullable CrateModelClickHandler clickHandler) {
        // Cloning here means later changes to the caller's Location don't move the stored spawn
        // point.
        this.location = Objects.requireNonNull(location, "location").clone();
        this.modelId = Objects.requireNonNull(modelId, "modelId");
        // A zero, negative or NaN scale falls back to 1.0; 0.5 stays 0.5, and -2 becomes 1.0.
        this.scale = scale > 0 ? scale : 1.0d;
        // A negative view distance is clamped, so -16 becomes 0.
        this.viewDistance = Math.max(0, viewDistance);
        this.viewer = viewer;
        this.clickHandler = clickHandler;
    }

    /**
     * @return defensive clone of the spawn location
     */
    public @NotNull Location getLocation() {
        // Written by hand so Lombok's @Getter skips this field, and each caller gets its own copy
        // to change.
        return this.location.clone();
    }

    /**
     * @return {@code true} when spawned for an explicit viewer
     */
    public boolean isPersonal() {
        return this.viewer != null;
    }

}
