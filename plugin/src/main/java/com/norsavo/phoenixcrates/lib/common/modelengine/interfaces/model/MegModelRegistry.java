package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model;

import java.util.Set;

/**
 * The loaded blueprints by model id.
 */
public interface MegModelRegistry {

    Set<String> getAllBlueprintId();

    /**
     * Null for an unknown model id.
     */
    MegModelBlueprint getBlueprint(String modelId);
}
