package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces;

import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity.MegEntityCompound;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegModelGenerator;
import com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.model.MegModelRegistry;

import org.bukkit.Location;
import org.bukkit.event.Listener;

/**
 * What one ModelEngine version adapter offers: its loader and registry, and placing a model.
 * Implementations are also the listener that turns ModelEngine's events into
 * MegModelRegistrationEvent and MegBaseEntityInteractEvent.
 */
public interface MegApi extends Listener {

    MegModelGenerator getModelGenerator();

    MegModelRegistry getModelRegistry();

    /**
     * A model of the blueprint on an entity-less base at the location, turned to the location's
     * yaw; null for an unknown model id.
     */
    MegEntityCompound createDummyModel(String modelId, Location location);
}
