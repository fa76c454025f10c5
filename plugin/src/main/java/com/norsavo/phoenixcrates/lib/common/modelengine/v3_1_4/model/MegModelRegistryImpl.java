/*
 * Presents ModelEngine 3's model registry through the version-neutral interface. It passes the id
 * set through unchanged and wraps each blueprint it finds in this version's MegModelBlueprintImpl.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v3_1_4.model;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegModelRegistry;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.ModelRegistry;

import java.util.Objects;
import java.util.Set;

public class MegModelRegistryImpl implements MegModelRegistry {

    private final ModelRegistry modelRegistry;

    public MegModelRegistryImpl(ModelRegistry modelRegistry) {
        this.modelRegistry = Objects.requireNonNull(modelRegistry);
    }

    @Override
    public Set<String> getAllBlueprintId() {
        // The key set is returned as ModelEngine gives it, without wrapping.
        return this.modelRegistry.getKeys();
    }

    /**
     * Null for an unknown model id.
     */
    @Override
    public MegModelBlueprintImpl getBlueprint(String modelId) {
        ModelBlueprint blueprint = this.modelRegistry.get(modelId);
        // A miss stays null rather than reaching the wrapper, whose constructor rejects null with
        // requireNonNull.
        return blueprint == null ? null : new MegModelBlueprintImpl(blueprint);
    }
}
