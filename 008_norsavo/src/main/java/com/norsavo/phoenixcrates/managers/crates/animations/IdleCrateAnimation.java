/*
 * Runs a crate's idle effects only while at least one nearby player is not on the ignored list.
 * Each tick rebuilds the audience from the crate's nearby players minus the ignored ones, then
 * ticks every effect in the order it was added.
 */
package com.norsavo.phoenixcrates.managers.crates.animations;

import com.norsavo.phoenixcrates.managers.crates.Crate;
import com.norsavo.phoenixcrates.managers.crates.animations.idle.IdleEffectAnimation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;

@Getter
public class IdleCrateAnimation {
    protected final Crate crate;
    private final List<IdleEffectAnimation> effects;
    private final List<Player> ignoredPlayers;
    private final List<Player> audience;

    public IdleCrateAnimation(Crate crate) {
        this.effects = new ArrayList<>();
        this.ignoredPlayers = new ArrayList<>();
        this.audience = new ArrayList<>();
        this.crate = crate;
    }

    public void tick() {
        // Rebuilt from scratch every tick, so the audience getter reflects the latest tick.
        audience.clear();
        List<Player> nearby = crate.getNearbyPlayers();
        if (ignoredPlayers.isEmpty()) {
            audience.addAll(nearby);
        } else {
            for (Player player : nearby) {
                if (!ignoredPlayers.contains(player)) {
                    audience.add(player);
                }
            }
        }
        // With no viewers, no effect is ticked, so effects make no progress until someone is
        // nearby.
        if (audience.isEmpty()) {
            return;
        }
        for (int i = 0; i < effects.size(); i++) {
            effects.get(i).tick();
        }
    }

    public void addEffect(IdleEffectAnimation effect) {
        effects.add(effect);
    }

    /**
     * Contents are copied into this class's own list, so later changes to the argument are not
     * seen.
     */
    public void setIgnoredPlayers(Collection<Player> ignoredPlayers) {
        this.ignoredPlayers.clear();
        this.ignoredPlayers.addAll(ignoredPlayers);
    }

    /**
     * Returns true when there are no effects; returns false if any effect's particle field name
     * equals NONE, ignoring case.
     */
    public boolean isValid() {
        for (IdleEffectAnimation effect : effects) {
            if (effect.getParticle().getFieldName().equalsIgnoreCase("NONE")) {
                return false;
            }
        }
        return true;
    }
}
