// Stand-in for the Minecraft server type SoundEffectType of version v1_16_R3, compile-only: the members the plug-in's
// v1_16_R3 code calls, as signatures (native: no body); never loaded at run time.
package net.minecraft.server.v1_16_R3;

public class SoundEffectType {
    public SoundEffect breakSound;
    public SoundEffect hitSound;
    public native SoundEffect getStepSound();
    public native SoundEffect getPlaceSound();
    public native SoundEffect getFallSound();
    public native float getVolume();
    public native float getPitch();
}
