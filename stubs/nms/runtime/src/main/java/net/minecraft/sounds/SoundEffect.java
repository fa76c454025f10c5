// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): a sound.
package net.minecraft.sounds;

import org.bukkit.Sound;

public class SoundEffect {
    private final Sound sound;

    public SoundEffect(Sound sound) {
        this.sound = sound;
    }

    public Sound getSound() {
        return sound;
    }
}
