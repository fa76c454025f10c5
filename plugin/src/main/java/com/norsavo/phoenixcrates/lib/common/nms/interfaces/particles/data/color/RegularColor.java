package com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color;

import com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.ParticleData;

import java.awt.Color;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The colour of a colourable particle, as red, green and blue from 0 to 255.
 */
public class RegularColor extends ParticleData {

    private final int red;
    private final int green;
    private final int blue;

    public RegularColor(Color color) {
        this(color.getRed(), color.getGreen(), color.getBlue());
    }

    public RegularColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * A colour with each component drawn at random.
     */
    public static RegularColor random() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        return new RegularColor(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
