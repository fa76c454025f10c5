/*
 * Describes a crate's block material plus extra data, with flags saying whether that data is
 * Base64 or byte form.
 */
package com.norsavo.phoenixcrates.internal.others.crate;

import org.bukkit.Material;

public interface CrateBlockType {

    Material getBukkitMaterial();
    Object getData();
    boolean isDataBase64();
    boolean isDataByte();

}
