// Stand-in for the Minecraft 1.20.1 server internals (runtime, used by the plug-in's v1_20_R2 code): the sounds of a block. The stand-in gives every\n// block the sounds of stone.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEffect;

import org.bukkit.Material;
import org.bukkit.Sound;

public class SoundEffectType {
    private static final SoundEffectType STONE = new SoundEffectType(Sound.BLOCK_STONE_BREAK, Sound.BLOCK_STONE_STEP,
            Sound.BLOCK_STONE_PLACE, Sound.BLOCK_STONE_HIT, Sound.BLOCK_STONE_FALL);

    /**
     * The break sound.
     */
    public final SoundEffect aA;

    /**
     * The hit sound.
     */
    public final SoundEffect aD;

    private final SoundEffect step;
    private final SoundEffect place;
    private final SoundEffect fall;

    public SoundEffectType(Sound breakSound, Sound step, Sound place, Sound hit, Sound fall) {
        this.aA = new SoundEffect(breakSound);
        this.step = new SoundEffect(step);
        this.place = new SoundEffect(place);
        this.aD = new SoundEffect(hit);
        this.fall = new SoundEffect(fall);
    }

    public static SoundEffectType forBlock(Material material) {
        return STONE;
    }

    public SoundEffect getStepSound() {
        return step;
    }

    public SoundEffect getPlaceSound() {
        return place;
    }

    public SoundEffect getFallSound() {
        return fall;
    }

    public float getVolume() {
        return 1.0F;
    }

    public float getPitch() {
        return 1.0F;
    }
}
