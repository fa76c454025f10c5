package com.norsavo.phoenixcrates.api.crate.engine.model;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides integration with external model/animation plugins for crate rendering.
 *
 * <p>Implementations are exposed through Bukkit's services manager.</p>
 */
@ApiStatus.Experimental
public interface CrateModelEngine {

    /**
     * Registers a model engine in Bukkit's services manager for the given plugin.
     */
    static void register(@NotNull Plugin owner, @NotNull CrateModelEngine engine) {
        // Registered at Normal priority. When several engines are registered, Bukkit's services
        // manager returns the highest priority one, so an engine registered above Normal shadows
        // this one.
        Bukkit.getServicesManager().register(CrateModelEngine.class, engine, owner, ServicePriority.Normal);
    }

    /**
     * Unregisters a model engine from Bukkit's services manager.
     */
    static void unregister(@NotNull CrateModelEngine engine) {
        // Removes only this engine instance and leaves other registered engines in place. Call it
        // on shutdown so lookups stop returning an engine that no longer works.
        Bukkit.getServicesManager().unregister(CrateModelEngine.class, engine);
    }

    /**
     * @return the engine name
     */
    @NotNull String getName();

    /**
     * @return {@code true} when the engine is ready to render models
     */
    boolean isReady();

    /**
     * Executes callback when engine is ready.
     */
    void whenReady(@NotNull Runnable callback);

    /**
     * @return known model identifiers exposed by this engine
     */
    @NotNull Collection<String> getModelIds();

    /**
     * @return known animation identifiers for a model
     */
    @NotNull Collection<String> getAnimationIds(@NotNull String modelId);

    /**
     * @return {@code true} when the model identifier can be spawned by this engine
     */
    boolean hasModel(@NotNull String modelId);

    /**
     * Spawns a model instance.
     *
     * @param spawn model spawn definition
     * @return spawned model, or {@code null} when spawn failed
     */
    @Nullable CrateModel spawn(@NotNull CrateModelSpawn spawn);

}
