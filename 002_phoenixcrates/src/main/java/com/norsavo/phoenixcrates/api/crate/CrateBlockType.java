/*
 * Exposes a Bukkit material with an attached data object and two flags describing that data's
 * form.
 */
package com.norsavo.phoenixcrates.api.crate;

import org.bukkit.Material;
import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Experimental
public interface CrateBlockType {

    Material getBukkitMaterial();

    boolean isDataBase64();

    boolean isDataByte();

    Object getData();
}
