// Stand-in for the ModelEngine API: the loaded blueprints by model id.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.api.generator.blueprint.ModelBlueprint;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ModelRegistry {

    private final Map<String, ModelBlueprint> blueprints = new LinkedHashMap<>();

    public Set<String> getKeys() {
        return Collections.unmodifiableSet(blueprints.keySet());
    }

    /** Null for an unknown model id. */
    public ModelBlueprint get(String id) {
        return id == null ? null : blueprints.get(id);
    }

    public void register(ModelBlueprint blueprint) {
        blueprints.put(blueprint.getName(), blueprint);
    }

    public void clear() {
        blueprints.clear();
    }
}
