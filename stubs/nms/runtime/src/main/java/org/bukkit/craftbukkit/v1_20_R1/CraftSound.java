// Stand-in for CraftBukkit 1.20.1 (org.bukkit.craftbukkit.v1_20_R1, runtime): converts sounds from NMS to Bukkit.
package org.bukkit.craftbukkit.v1_20_R1;

import net.minecraft.sounds.SoundEffect;

import org.bukkit.Sound;

public final class CraftSound {

    private CraftSound() {
    }

    public static Sound getBukkit(SoundEffect sound) {
        return sound == null ? null : sound.getSound();
    }
}
