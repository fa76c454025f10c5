// Stand-in for the ModelEngine API: a model made from a blueprint, attached to a modeled entity. Its animation
// handler is of the R4 type, which is also the R3 type (see com.ticxo.modelengine.api.animation.AnimationHandler).
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.api.animation.BlueprintAnimation;
import com.ticxo.modelengine.api.animation.handler.AnimationHandler;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;
import com.ticxo.modelengine.api.animation.property.SimpleProperty;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class ActiveModel {

    private final ModelBlueprint blueprint;
    private final Map<String, IAnimationProperty> playing = new LinkedHashMap<>();
    private final Set<UUID> hiddenFrom = ConcurrentHashMap.newKeySet();
    private final AnimationHandler animationHandler = new Handler();
    private ModeledEntity modeledEntity;
    private boolean hitboxVisible = true;
    private double scale = 1D;
    private boolean glowing;
    private int glowColor = 0xFFFFFF;
    private boolean destroyed;

    public ActiveModel(ModelBlueprint blueprint) {
        this.blueprint = blueprint;
    }

    public ModelBlueprint getBlueprint() {
        return blueprint;
    }

    public AnimationHandler getAnimationHandler() {
        return animationHandler;
    }

    public ModeledEntity getModeledEntity() {
        return modeledEntity;
    }

    void setModeledEntity(ModeledEntity modeledEntity) {
        this.modeledEntity = modeledEntity;
    }

    public void setHitboxVisible(boolean visible) {
        this.hitboxVisible = visible;
    }

    public boolean isHitboxVisible() {
        return hitboxVisible;
    }

    /**
     * Scale, glow and hitbox visibility are only stored and read back in this stub, while
     * ModelEngine applies them to the model its viewers see.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    public double getScale() {
        return scale;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public void setGlowColor(int rgb) {
        this.glowColor = rgb;
    }

    public boolean isGlowing() {
        return glowing;
    }

    public int getGlowColor() {
        return glowColor;
    }

    /** R3: show the model to a player again after hideFromPlayer. */
    public void showToPlayer(Player player) {
        // Showing and hiding only edit the set of hidden player ids here; ModelEngine also spawns
        // or despawns the model for that player.
        hiddenFrom.remove(player.getUniqueId());
    }

    /** R3: stop showing the model to a player. */
    public void hideFromPlayer(Player player) {
        hiddenFrom.add(player.getUniqueId());
    }

    public boolean isHiddenFrom(UUID player) {
        return hiddenFrom.contains(player);
    }

    public void destroy() {
        destroyed = true;
        synchronized (playing) {
            playing.clear();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** One server tick: advances the playing animations and drops the finished ones. */
    public void tick() {
        synchronized (playing) {
            playing.values().removeIf(property -> {
                if (property instanceof SimpleProperty) ((SimpleProperty) property).tick();
                return property.isFinished();
            });
        }
    }

    private final class Handler implements AnimationHandler {

        @Override
        public IAnimationProperty getAnimation(String name) {
            synchronized (playing) {
                return playing.get(name);
            }
        }

        @Override
        public void playAnimation(IAnimationProperty property, boolean force) {
            synchronized (playing) {
                if (force || !playing.containsKey(property.getName())) playing.put(property.getName(), property);
            }
        }

        @Override
        public IAnimationProperty playAnimation(String name, double lerpIn, double lerpOut, double speed, boolean force) {
            // lerpIn and lerpOut are ignored in this stub, while ModelEngine uses them to fade the
            // animation in and out.
            BlueprintAnimation animation = blueprint.getAnimations().get(name);
            if (animation == null || destroyed) {
                return null;
            }
            // the stand-in's blueprints only hold R3 animation objects (a subtype of the R4 type)
            IAnimationProperty property = new SimpleProperty((com.ticxo.modelengine.api.animation.blueprint.BlueprintAnimation) animation, speed);
            playAnimation(property, force);
            return getAnimation(name);
        }

        @Override
        public void stopAnimation(String name) {
            synchronized (playing) {
                playing.remove(name);
            }
        }

        @Override
        public void forceStopAllAnimations() {
            synchronized (playing) {
                playing.clear();
            }
        }
    }
}
