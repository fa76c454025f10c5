// Stand-in for the ModelEngine API: a base entity with the models attached to it.
package com.ticxo.modelengine.api.model;

import com.ticxo.modelengine.api.entity.BaseEntity;
import com.ticxo.modelengine.api.entity.Dummy;
import com.ticxo.modelengine.api.entity.RangeManager;
import com.ticxo.modelengine.api.nms.entity.wrapper.LookController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModeledEntity {

    private final BaseEntity<?> base;
    private final Map<String, ActiveModel> models = new LinkedHashMap<>();
    private final RangeManager ownRangeManager = new RangeManager();
    private boolean destroyed;

    public ModeledEntity(BaseEntity<?> base) {
        this.base = base;
    }

    public BaseEntity<?> getBase() {
        return base;
    }

    /** R3: the base's look controller. */
    public LookController getLookController() {
        return base.getLookController();
    }

    /** R3: the players the model is spawned for. */
    public RangeManager getRangeManager() {
        return base instanceof Dummy ? ((Dummy<?>) base).getRangeManager() : ownRangeManager;
    }

    /**
     * Attaches a model, replacing one of the same blueprint. The hitbox flag says whether the model's hitbox becomes
     * the entity's; the stand-in keeps no entity hitbox apart from the model's.
     */
    public void addModel(ActiveModel model, boolean overrideHitbox) {
        ActiveModel previous = models.put(model.getBlueprint().getName(), model);
        if (previous != null && previous != model) previous.destroy();
        model.setModeledEntity(this);
    }

    public Map<String, ActiveModel> getModels() {
        return Collections.unmodifiableMap(models);
    }

    public void destroy() {
        destroyed = true;
        models.values().forEach(ActiveModel::destroy);
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
