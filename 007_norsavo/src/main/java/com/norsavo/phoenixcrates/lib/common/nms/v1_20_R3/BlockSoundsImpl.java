/*
 * Mutable holder for a block's break, hit, step, place and fall sounds plus one volume and pitch,
 * with Lombok generating accessors and a no-arg constructor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.v1_20_R3;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.BlockSounds;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.bukkit.Sound;

@Getter
@Setter
@NoArgsConstructor
public class BlockSoundsImpl implements BlockSounds {

    private Sound breakSound, hitSound, stepSound, placeSound, fallSound;
    private float volume, pitch;
}
