// Stand-in for the ModelEngine API: the registry and generator of the running ModelEngine, and making models.
package com.ticxo.modelengine.api;

import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.generator.ModelGenerator;
import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModelRegistry;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.util.ArrayList;
import java.util.List;

public class ModelEngineAPI {

    private static ModelEngineAPI api;

    private final ModelRegistry modelRegistry = new ModelRegistry();
    private final ModelGenerator modelGenerator = new ModelGenerator();
    private final List<ModeledEntity> modeledEntities = new ArrayList<>();

    /** Null while ModelEngine is not running. */
    public static ModelEngineAPI getAPI() {
        return api;
    }

    public static void setAPI(ModelEngineAPI instance) {
        api = instance;
    }

    public ModelRegistry getModelRegistry() {
        return modelRegistry;
    }

    public ModelGenerator getModelGenerator() {
        return modelGenerator;
    }

    /** A new model of the blueprint; null for an unknown model id. */
    public static ActiveModel createActiveModel(String modelId) {
        ModelBlueprint blueprint = api == null ? null : api.modelRegistry.get(modelId);
        return blueprint == null ? null : new ActiveModel(blueprint);
    }

    public static ModeledEntity createModeledEntity(BaseEntity<?> base) {
        ModeledEntity entity = new ModeledEntity(base);
        synchronized (api.modeledEntities) {
            api.modeledEntities.add(entity);
        }
        return entity;
    }

    /** The modeled entities not destroyed yet. */
    public List<ModeledEntity> getModeledEntities() {
        synchronized (modeledEntities) {
            modeledEntities.removeIf(ModeledEntity::isDestroyed);
            return new ArrayList<>(modeledEntities);
        }
    }
}
