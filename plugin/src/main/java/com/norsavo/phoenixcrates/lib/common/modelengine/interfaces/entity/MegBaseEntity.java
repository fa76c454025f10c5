package com.norsavo.phoenixcrates.lib.common.modelengine.interfaces.entity;

import java.util.UUID;

/**
 * What a modeled entity's models are attached to.
 */
public interface MegBaseEntity {

    UUID getUniqueId();

    /**
     * The object the base stands for, typed as Object since it differs between versions.
     */
    Object getOriginal();
}
