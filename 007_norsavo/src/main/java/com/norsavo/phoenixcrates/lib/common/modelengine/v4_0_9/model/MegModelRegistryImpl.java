/*
 * Looks up ModelEngine blueprints by id and wraps each hit as a MegModelBlueprintImpl.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.model;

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
        // The registry's key set is returned directly, with no copy made here.
        return this.modelRegistry.getKeys();
    }

    @Override
    public MegModelBlueprintImpl getBlueprint(String modelId) {
        ModelBlueprint blueprint = (ModelBlueprint)this.modelRegistry.get(modelId);
        // An unknown id returns null instead of throwing. A found blueprint gets a new wrapper on
        // every lookup.
        return blueprint == null ? null : new MegModelBlueprintImpl(blueprint);
    }
}
