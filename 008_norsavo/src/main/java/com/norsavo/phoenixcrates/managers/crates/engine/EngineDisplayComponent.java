/*
 * Abstract base for the object that draws a crate in the world. Subclasses supply its lifecycle
 * (create, update, destroy and an optional per-tick hook), per-player show and hide, and phase
 * animations. The shared crate reference supplies the block material.
 */
package com.norsavo.phoenixcrates.managers.crates.engine;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.managers.crates.Crate;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.bukkit.Material;
import org.bukkit.entity.Player;

@Getter
public abstract class EngineDisplayComponent {
    /**
     * Static and concurrent, so every subclass and thread shares this one map; this class itself
     * never reads or writes it.
     */
    public static final Map<UUID, Crate> LOOKUP_MAP = new ConcurrentHashMap<>();

    protected final Crate crate;
    protected boolean loaded;

    public EngineDisplayComponent(Crate crate) {
        this.crate = crate;
    }

    public abstract void create(boolean setBlock);
    public abstract void destroy(boolean setBlock);
    public abstract void update();
    /**
     * Does nothing by default, so only components that need per-tick work override it.
     */
    public void tick() {}

    public abstract void show(List<Player> players);
    public abstract void hide(List<Player> players);

    public abstract void playAnimation(PhaseType phase);
    public abstract boolean isPlayingAnimation(PhaseType phase);

    public abstract double getDisplayHeight();

    /**
     * Looked up through the crate's type on every call rather than cached.
     */
    public Material getBlockMaterial() {
        return this.crate.getType().getBlockType().getBukkitMaterial();
    }
}
