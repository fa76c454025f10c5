package com.norsavo.phoenixcrates.managers.crates.engine;

import com.norsavo.phoenixcrates.api.crate.animation.PhaseType;
import com.norsavo.phoenixcrates.managers.crates.Crate;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Generated;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public abstract class EngineDisplayComponent {

    public static final Map<UUID, Crate> LOOKUP_MAP = new ConcurrentHashMap<>();

    protected final Crate crate;
    protected boolean loaded;

    public EngineDisplayComponent(Crate crate) {
        this.crate = crate;
    }

    public abstract void create(boolean updateBlock);

    public abstract void destroy(boolean updateBlock);

    public abstract void update();

    public void tick() {
    }

    public abstract void show(List<Player> list);

    public abstract void hide(List<Player> list);

    public abstract void playAnimation(PhaseType phase);

    public abstract boolean isPlayingAnimation(PhaseType phase);

    public abstract double getDisplayHeight();

    public boolean playOnce(String name, Runnable callback) {
        return false;
    }

    public void playLoop(String name) {
    }

    public double getAnimationLength(String name) {
        return -1.0;
    }

    public Material getBlockMaterial() {
        return crate.getType().getBlockType().getBukkitMaterial();
    }

    @Generated
    public Crate getCrate() {
        return this.crate;
    }

    @Generated
    public boolean isLoaded() {
        return this.loaded;
    }
}
