// Stand-in for the CraftBukkit type CraftSound of version v1_16_R3, compile-only: the members the plug-in's
// v1_16_R3 code calls, as signatures (native: no body); never loaded at run time.
package org.bukkit.craftbukkit.v1_16_R3;

import net.minecraft.server.v1_16_R3.SoundEffect;
import org.bukkit.Sound;

public class CraftSound {
    public static native Sound getBukkit(SoundEffect effect);
}
