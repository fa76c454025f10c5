package com.norsavo.phoenixcrates.api.crate;

import org.bukkit.Material;

/**
 * Block used for a crate. getData returns Object, so check isDataBase64 and isDataByte before
 * casting it.
 */
public interface CrateBlockType {

    /**
     * Returns the material of the crate block.
     *
     * @return The material of the crate block.
     */
    Material getBukkitMaterial();

    /**
     * Returns the data of the crate block.
     *
     * @return The data of the crate block.
     */
    Object getData();

    /**
     * Returns whether the data is a Base64 String.
     *
     * @return Whether the data is a Base64 String.
     */
    boolean isDataBase64();

    /**
     * Returns whether the data is a byte.
     *
     * @return Whether the data is a byte.
     */
    boolean isDataByte();

}
