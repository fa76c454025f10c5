package com.norsavo.phoenixcrates.sdk.hooks.modelengine;

import com.norsavo.phoenixcrates.api.sdk.scheduler.Task;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationHandler;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegEntityCompound;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegHitbox;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;
import com.norsavo.phoenixcrates.sdk.platforms.server.components.ServerScheduler;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * One placed ModelEngine model: its visibility, size and animations.
 */
public class ModelEngineDisplay {

    private final MegEntityCompound compound;
    private final ServerScheduler scheduler;
    private volatile boolean destroyed;

    protected ModelEngineDisplay(MegEntityCompound compound, ServerScheduler scheduler) {
        this.compound = compound;
        this.scheduler = scheduler;
    }

    private MegAnimationHandler animations() {
        return this.compound.getActiveModel().getAnimationHandler();
    }

    /**
     * The id of the base entity, as ModelEngine's interaction events report it.
     */
    public UUID getBaseUniqueId() {
        return this.compound.getModeledEntity().getBase().getUniqueId();
    }

    public void setRenderRadius(int radius) {
        this.compound.getModeledEntity().setRenderRadius(radius);
    }

    public void setScale(double scale) {
        this.compound.getActiveModel().setScale(scale);
    }

    public void forceSpawn(Player player) {
        this.compound.getModeledEntity().forceSpawn(player);
    }

    public void removeViewer(Player player) {
        this.compound.getModeledEntity().removePlayer(player);
    }

    public void showToPlayer(Player player) {
        this.compound.getActiveModel().showToPlayer(player);
    }

    public void hideFromPlayer(Player player) {
        this.compound.getActiveModel().hideFromPlayer(player);
    }

    public boolean hasMainHitbox() {
        return this.compound.getActiveModel().getBlueprint().getMainHitbox() != null;
    }

    /**
     * Throws NullPointerException for a model without main hitbox; check hasMainHitbox first.
     */
    public double getEyeHeight() {
        MegHitbox hitbox = this.compound.getActiveModel().getBlueprint().getMainHitbox();
        return hitbox.getEyeHeight();
    }

    /**
     * Loops the animation until it is stopped; a missing animation or "none" plays nothing.
     */
    public void playLoopAnimation(String animation) {
        if (animation == null || animation.equalsIgnoreCase("none") || this.destroyed) {
            return;
        }
        animations().playAnimation(animation, 0, 0, 1, true);
        MegAnimationProperty property = animations().getAnimation(animation);
        if (property != null) {
            property.setForceLoopMode(MegLoopMode.LOOP);
        }
    }

    public void stopAnimation(String animation) {
        if (animation != null && !this.destroyed) {
            animations().stopAnimation(animation);
        }
    }

    /**
     * Stops every animation, plays this one once and runs whenFinish (if any) once it has ended,
     * was stopped, or the model was destroyed. The end is checked every tick on the scheduler of
     * the given location. An animation the model does not have ends at once.
     */
    public void playAnimationOnce(String animation, Location location, Runnable whenFinish) {
        Runnable finish = whenFinish == null ? () -> { } : whenFinish;
        if (animation == null || this.destroyed) {
            finish.run();
            return;
        }
        animations().forceStopAllAnimations();
        animations().playAnimation(animation, 0, 1, 1, true);
        MegAnimationProperty property = animations().getAnimation(animation);
        if (property == null) {
            finish.run();
            return;
        }
        property.setForceLoopMode(MegLoopMode.ONCE);
        Task[] watcher = new Task[1];
        watcher[0] = this.scheduler.scheduleSync(location, () -> {
            MegAnimationProperty playing = this.destroyed ? null : animations().getAnimation(animation);
            if (playing == null || playing.isFinished()) {
                watcher[0].cancel();
                finish.run();
            }
        }, 1L, 1L);
    }

    public void destroy() {
        this.destroyed = true;
        this.compound.getActiveModel().destroy();
        this.compound.getModeledEntity().destroy();
        this.compound.release();
    }
}
