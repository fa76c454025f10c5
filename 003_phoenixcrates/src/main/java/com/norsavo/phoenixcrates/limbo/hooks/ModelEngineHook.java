/*
 * Static bridge to ModelEngine that defers work until models are registered and plays one-shot
 * animations. initialize() must run first: it stores the plugin, starts ModelEngine and registers
 * a listener whose FINAL-phase handler drains QUEUED_REQUESTS through the scheduler and sets
 * MODELS_LOADED. whenModelsAvailable() either runs a task at once or adds it to that queue, and
 * playAnimationOnce() polls an animation every tick to fire a completion callback.
 */
package com.norsavo.phoenixcrates.limbo.hooks;

import com.norsavo.phoenixcrates.PhoenixCrates;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.animation.MegAnimationProperty;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.enums.MegLoopMode;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event.MegModelRegistrationEvent;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegActiveModel;
import com.norsavo.phoenixcrates.limbo.hooks.modelengine.ModelEngine;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

@Deprecated
public class ModelEngineHook {
    private static PhoenixCrates PLUGIN;
    /**
     * Both the adding and the draining code lock this list, so a task cannot be added while the
     * list is being iterated and cleared.
     */
    private static final List<Runnable> QUEUED_REQUESTS = new ArrayList<>();
    private static boolean MODELS_LOADED;

    public static void initialize(PhoenixCrates plugin) throws ClassNotFoundException {
        PLUGIN = plugin;
        ModelEngine.initialize(plugin.getOriginal());

        plugin.getEventBus().registerListener(new Listener() {
            @EventHandler
            public void onModelsLoad(MegModelRegistrationEvent event) {
                if(event.getPhase() == MegModelRegistrationEvent.Phase.FINAL) {
                    plugin.getScheduler().runSync(() -> {
                        synchronized (QUEUED_REQUESTS) {
                            QUEUED_REQUESTS.forEach(Runnable::run);
                            QUEUED_REQUESTS.clear();
                        }
                    });
                    // The flag is set on the listener's thread right after handing the drain to
                    // runSync, so later calls to whenModelsAvailable run directly instead of
                    // queueing.
                    MODELS_LOADED = true;
                }
            }
        });

        // Covers the case where the model generator finished before this listener was registered,
        // so callers need not wait on a FINAL event.
        if(ModelEngine.getApi().getModelGenerator() != null && ModelEngine.getApi().getModelGenerator().isInitialized())
            MODELS_LOADED = true;
    }

    public static void playAnimationOnce(MegActiveModel activeModel, String animationId, Runnable whenFinish) {
        // A missing model or id returns silently without running whenFinish.
        if(activeModel == null || animationId == null)
            return;
        Validate.isTrue(PLUGIN.isEnabled(), "Plugin is not enabled");

        activeModel.getAnimationHandler().forceStopAllAnimations();
        activeModel.getAnimationHandler().playAnimation(animationId, 0, 1, 1, true);

        // Starts after one tick and repeats every tick until one of the branches below cancels it.
        new BukkitRunnable() {
            @Override
            public void run() {
                MegAnimationProperty property = activeModel.getAnimationHandler().getAnimation(animationId);

                // No property under this id counts as finished: the callback runs and polling
                // stops.
                if(property == null) {
                    if(whenFinish != null)
                        whenFinish.run();
                    cancel();
                    return;
                }

                // Properties that are not simple match no branch, so the task keeps polling.
                if(property.isSimpleProperty()) {
                    if(property.getBlueprintAnimation().getLoopMode().equals(MegLoopMode.LOOP)) {
                        if(property.getTime() < property.getBlueprintAnimation().getLength()) {
                            if(whenFinish != null)
                                whenFinish.run();
                            cancel();
                        }
                    } else {
                        if (property.isFinished()) {
                            if (whenFinish != null)
                                whenFinish.run();
                            cancel();
                        }
                    }
                }
            }
        }.runTaskTimer(PLUGIN.getOriginal(), 1, 1);
    }

    public static void whenModelsAvailable(Runnable runnable) {
        Validate.isTrue(isModelEngineAvailable(), "Model Engine not available");

        // With models loaded the task runs right away on the calling thread.
        if(MODELS_LOADED)
            runnable.run();
        else synchronized (QUEUED_REQUESTS) {
            QUEUED_REQUESTS.add(runnable);
        }
    }

    private static boolean isModelEngineAvailable() {
        Validate.isTrue(PLUGIN != null, "Hook not initialized");
        return PLUGIN.isModelEngineAvailable();
    }

    public static boolean areModelsLoaded() {
        return MODELS_LOADED;
    }
}
