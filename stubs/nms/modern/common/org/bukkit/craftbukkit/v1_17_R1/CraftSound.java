// Stand-in for CraftBukkit (compile-only, v1_17_R1): CraftSound, only the members the plug-in calls.
package org.bukkit.craftbukkit.v1_17_R1;

import net.minecraft.sounds.SoundEffect;
import org.bukkit.Sound;

public class CraftSound {
    public static Sound getBukkit(SoundEffect sound) { throw new UnsupportedOperationException("compile-only stand-in"); }
}
