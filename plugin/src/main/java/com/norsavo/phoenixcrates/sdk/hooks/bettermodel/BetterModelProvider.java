package com.norsavo.phoenixcrates.sdk.hooks.bettermodel;

import com.norsavo.phoenixcrates.sdk.platforms.server.ServerPlugin;
import com.norsavo.phoenixcrates.sdk.platforms.server.hooks.ServerHook;

import java.util.ArrayList;
import java.util.List;

import kr.toxicity.model.api.BetterModel;
import kr.toxicity.model.api.data.renderer.ModelRenderer;
import kr.toxicity.model.api.event.PluginEndReloadEvent;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Models through the BetterModel API. Requests made before BetterModel finished loading its models
 * wait until it has.
 */
public class BetterModelProvider extends ServerHook implements Listener {

    private final List<Runnable> queuedRequests = new ArrayList<>();
    private volatile boolean modelsLoaded;

    protected BetterModelProvider() {
    }

    private ServerPlugin getPlugin() {
        return getHookRegistry().getPlugin();
    }

    @Override
    public void init() {
    }

    @Override
    public void load() {
        getPlugin().getEventBus().registerListener(this);
        // BetterModel may have finished before the listener was registered.
        this.modelsLoaded = BetterModel.isReady();
    }

    @Override
    public void unload() {
        getPlugin().getEventBus().unregisterListener(this);
        this.modelsLoaded = false;
        synchronized (this.queuedRequests) {
            this.queuedRequests.clear();
        }
    }

    @Override
    public void reload() {
        unload();
        load();
    }

    @EventHandler
    public void onModelsLoad(PluginEndReloadEvent event) {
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
        return new ArrayList<>(BetterModel.modelKeys());
    }

    /**
     * Empty for an unknown model id.
     */
    public List<String> animationKeys(String modelId) {
        return BetterModel.model(modelId)
                .map(renderer -> (List<String>) new ArrayList<>(renderer.animationKeys()))
                .orElseGet(ArrayList::new);
    }

    /**
     * A model that stays where it is placed; null for an unknown model id.
     */
    public BetterModelDisplay createStaticDisplay(String modelId, Location location) {
        ModelRenderer renderer = BetterModel.model(modelId).orElse(null);
        return renderer == null ? null : new BetterModelDisplay(renderer, renderer.create(location));
    }
}
