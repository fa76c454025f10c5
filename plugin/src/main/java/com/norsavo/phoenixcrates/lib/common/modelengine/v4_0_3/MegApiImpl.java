/*
 * Adapts ModelEngine 4.0.0 to 4.0.7 to MegApi. The generator and registry wrappers come from the
 * v4_0_9 package, and the entity and model wrappers from this one. createDummyModel places and
 * turns a dummy, attaches the model to a modeled entity built on it, and returns a two-part
 * compound with no armor stand or plugin involved. The handlers re-fire ModelEngine's events as
 * the neutral ones.
 */
package com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.MegApi;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegDummy;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegEntityCompound;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event.MegBaseEntityInteractEvent;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.event.MegModelRegistrationEvent;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity.MegBaseEntityImpl;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity.MegDummyImpl;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity.MegEntityCompoundImpl;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.entity.MegModeledEntityImpl;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_3.model.MegActiveModelImpl;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.model.MegModelGeneratorImpl;
import com.norsavo.phoenixcrates.lib.common.modelengine.v4_0_9.model.MegModelRegistryImpl;
import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.entity.Dummy;
import com.ticxo.modelengine.api.events.BaseEntityInteractEvent;
import com.ticxo.modelengine.api.events.ModelRegistrationEvent;
import com.ticxo.modelengine.api.generator.ModelGenerator;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;

/**
 * ModelEngine 4.0.0 to 4.0.7: models on dummies, and ModelEngine's events passed on as the
 * version-neutral events.
 */
public class MegApiImpl implements MegApi {

    @Override
    public MegModelGeneratorImpl getModelGenerator() {
        // A fresh wrapper on each call; no state is kept in this class.
        return new MegModelGeneratorImpl(ModelEngineAPI.getAPI().getModelGenerator());
    }

    @Override
    public MegModelRegistryImpl getModelRegistry() {
        return new MegModelRegistryImpl(ModelEngineAPI.getAPI().getModelRegistry());
    }

    @Override
    public MegEntityCompound createDummyModel(String modelId, Location location) {
        // An unknown model id returns null before the dummy exists.
        ActiveModel activeModel = ModelEngineAPI.createActiveModel(modelId);
        if (activeModel == null) {
            return null;
        }
        // Dummy is generic in this API, so a wildcard instance is used.
        Dummy<?> dummy = new Dummy<>();
        MegDummy megDummy = new MegDummyImpl(dummy);
        // Position first, then body and head yaw from the same location; pitch is left untouched.
        megDummy.setLocation(location);
        megDummy.setYBodyRot(location.getYaw());
        megDummy.setYHeadRot(location.getYaw());
        ModeledEntity modeledEntity = ModelEngineAPI.createModeledEntity(dummy);
        // true is passed as the hitbox-override flag.
        modeledEntity.addModel(activeModel, true);
        // The compound holds only the model and the modeled entity, since no extra object was
        // created here.
        return new MegEntityCompoundImpl(new MegActiveModelImpl(activeModel), new MegModeledEntityImpl(modeledEntity));
    }

    @EventHandler
    public void onModelRegistration(ModelRegistrationEvent event) {
        // FINISHED maps to FINAL; any other phase maps to LOADING.
        Bukkit.getPluginManager().callEvent(new MegModelRegistrationEvent(event.getPhase() == ModelGenerator.Phase.FINISHED
                ? MegModelRegistrationEvent.Phase.FINAL : MegModelRegistrationEvent.Phase.LOADING));
    }

    /**
     * Wraps the base entity anew each time. An action name missing from the neutral enum makes
     * valueOf throw IllegalArgumentException.
     */
    @EventHandler
    public void onBaseEntityInteract(BaseEntityInteractEvent event) {
        // The actions share their names with the version-neutral ones.
        Bukkit.getPluginManager().callEvent(new MegBaseEntityInteractEvent(event.getPlayer(),
                new MegBaseEntityImpl(event.getBaseEntity()),
                MegBaseEntityInteractEvent.Action.valueOf(event.getAction().name()), event.getSlot()));
    }
}
