// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the hands.
package net.minecraft.world;

public enum EnumHand {
    MAIN_HAND, OFF_HAND
}
