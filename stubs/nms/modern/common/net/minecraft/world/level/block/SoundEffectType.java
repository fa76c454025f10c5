// Stand-in for the Minecraft server internals (compile-only, 1.17 and newer): SoundEffectType, only the members the plug-in calls.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEffect;

public class SoundEffectType {
    public SoundEffect aA;

    public SoundEffect aD;

    public SoundEffect getStepSound() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public SoundEffect getPlaceSound() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public SoundEffect getFallSound() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float getVolume() { throw new UnsupportedOperationException("compile-only stand-in"); }

    public float getPitch() { throw new UnsupportedOperationException("compile-only stand-in"); }
}
