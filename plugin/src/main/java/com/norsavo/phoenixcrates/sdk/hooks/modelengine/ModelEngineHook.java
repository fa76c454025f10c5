package com.norsavo.phoenixcrates.sdk.hooks.modelengine;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegEntityCompound;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event.MegBaseEntityInteractEvent;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event.MegModelRegistrationEvent;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegModelBlueprint;
import com.norsavo.phoenixcrates.limbo.hooks.modelengine.ModelEngine;
import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Models through the ModelEngine adapter of the installed release (limbo.hooks.modelengine.ModelEngine).
 * Requests made before ModelEngine finished loading its models wait until it has.
 */
public class ModelEngineHook extends ServerHook implements Listener {

    /**
     * Told about every hit or use of a model's base entity; leftClick is true for a hit.
     */
    @FunctionalInterface
    public interface InteractionListener {
        void onInteract(Player player, UUID baseEntityUuid, boolean leftClick);
    }

    private final List<Runnable> queuedRequests = new ArrayList<>();
    private final List<InteractionListener> interactionListeners = new CopyOnWriteArrayList<>();
    private volatile boolean modelsLoaded;

    protected ModelEngineHook() {
    }

    private ServerPlugin getPlugin() {
        return getHookRegistry().getPlugin();
    }

    @Override
    public void init() {
    }

    @Override
    public void load() throws Exception {
        ModelEngine.initialize(getPlugin().getOriginal());
        getPlugin().getEventBus().registerListener(this);
        // ModelEngine may have finished before the listener was registered, so no FINAL event
        // would come.
        if (ModelEngine.getApi().getModelGenerator().isInitialized()) {
            this.modelsLoaded = true;
        }
    }

    @Override
    public void unload() {
        getPlugin().getEventBus().unregisterListener(this);
        ModelEngine.release();
        this.modelsLoaded = false;
        synchronized (this.queuedRequests) {
            this.queuedRequests.clear();
        }
    }

    @Override
    public void reload() throws Exception {
        unload();
        load();
    }

    @EventHandler
    public void onModelsLoad(MegModelRegistrationEvent event) {
        if (event.getPhase() != MegModelRegistrationEvent.Phase.FINAL) {
            return;
        }
        this.modelsLoaded = true;
        // The waiting requests run on the main thread, in the order they came.
        getPlugin().getScheduler().runSync(() -> {
            List<Runnable> requests;
            synchronized (this.queuedRequests) {
                requests = new ArrayList<>(this.queuedRequests);
                this.queuedRequests.clear();
            }
            requests.forEach(Runnable::run);
        });
    }

    @EventHandler
    public void onModelInteract(MegBaseEntityInteractEvent event) {
        // Off-hand events repeat the main-hand ones, and a use is reported both as INTERACT and
        // INTERACT_ON, so only the main hand's ATTACK and INTERACT_ON count.
        if (event.getSlot().name().equalsIgnoreCase("OFF_HAND")
                || event.getAction() == MegBaseEntityInteractEvent.Action.INTERACT) {
            return;
        }
        boolean leftClick = event.getAction() == MegBaseEntityInteractEvent.Action.ATTACK;
        UUID baseEntityUuid = event.getBaseEntity().getUniqueId();
        for (InteractionListener listener : this.interactionListeners) {
            listener.onInteract(event.getPlayer(), baseEntityUuid, leftClick);
        }
    }

    public void addInteractionListener(InteractionListener listener) {
        this.interactionListeners.add(listener);
    }

    public boolean areModelsLoaded() {
        return this.modelsLoaded;
    }

    /**
     * Runs the request at once, on the caller's thread, when the models are loaded; otherwise once
     * they are.
     */
    public void whenModelsAvailable(Runnable request) {
        if (this.modelsLoaded) {
            request.run();
            return;
        }
        synchronized (this.queuedRequests) {
            this.queuedRequests.add(request);
        }
    }

    public List<String> modelKeys() {
        return new ArrayList<>(ModelEngine.getApi().getModelRegistry().getAllBlueprintId());
    }

    public boolean hasBlueprint(String modelId) {
        return ModelEngine.getApi().getModelRegistry().getBlueprint(modelId) != null;
    }

    /**
     * Empty for an unknown model id.
     */
    public List<String> animationKeys(String modelId) {
        MegModelBlueprint blueprint = ModelEngine.getApi().getModelRegistry().getBlueprint(modelId);
        return blueprint == null ? new ArrayList<>() : new ArrayList<>(blueprint.getAnimations().keySet());
    }

    /**
     * A model that stays where it is placed, turned to the location's yaw, with its hitbox hidden.
     * A model for a single viewer (viewer not null) is shown and hidden by its owner through
     * forceSpawn and removeViewer. Null for an unknown model id.
     */
    public ModelEngineDisplay createStaticDisplay(String modelId, Location location, Player viewer) {
        MegEntityCompound compound = ModelEngine.getApi().createDummyModel(modelId, location);
        if (compound == null) {
            return null;
        }
        compound.getActiveModel().setHitboxVisible(false);
        return new ModelEngineDisplay(compound, getPlugin().getScheduler());
    }
}
