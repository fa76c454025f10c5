package com.norsavo.phoenixcrates.managers.crates.hologram;

import com.norsavo.phoenixcrates.api.crate.hologram.Hologram;
import com.norsavo.phoenixcrates.managers.crates.Crate;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Base for a crate's hologram; subclasses do the rendering and lifecycle work, and this class only
 * keeps the crate, which Lombok's constructor takes and its getter exposes.
 */
@AllArgsConstructor
@Getter
public abstract class CrateHologram implements Hologram {
    protected final Crate crate;

    /**
     * Shows the hologram to a viewer.
     */
    @Override
    public abstract void show(Player viewer);

    /**
     * Hides the hologram from a viewer.
     */
    @Override
    public abstract void hide(Player viewer);

    /**
     * Moves the hologram to the provided location.
     */
    @Override
    public abstract void moveTo(Location location);

    /**
     * Applies the current hologram properties.
     */
    public abstract void applyStyle();

    /**
     * Refreshes the rendered hologram.
     */
    @Override
    public abstract void refresh();

    /**
     * Removes the hologram.
     */
    @Override
    public abstract void despawn();
}
