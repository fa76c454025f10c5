package com.norsavo.phoenixcrates.lib.common.nms.interfaces.entity;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Color;

/**
 * A fake display entity (1.19.4 and newer): how it faces the viewer, its light, glow, shadow,
 * size and the client-side interpolation of its changes. Setters mark the metadata changed.
 */
public interface FakeDisplayEntity extends FakeEntity {

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    /**
     * @return the light override, or null when the display takes the light of where it is
     */
    Brightness getBrightness();

    /**
     * @param brightness the light override, null to clear it
     */
    void setBrightness(Brightness brightness);

    Color getGlowColorOverride();

    void setGlowColorOverride(Color color);

    int getInterpolationDuration();

    void setInterpolationDuration(int duration);

    int getInterpolationDelay();

    void setInterpolationDelay(int delay);

    int getTeleportDuration();

    void setTeleportDuration(int duration);

    float getViewRange();

    void setViewRange(float range);

    float getShadowRadius();

    void setShadowRadius(float radius);

    float getShadowStrength();

    void setShadowStrength(float strength);

    float getDisplayWidth();

    void setDisplayWidth(float width);

    float getDisplayHeight();

    void setDisplayHeight(float height);

    /**
     * Replaces the translation, rotations and scale the display is drawn with.
     */
    default void setTransformation(DisplayTransformation transformation) {
        throw new NotImplementedException("Still not implemented on this version");
    }

    /**
     * How the display turns towards the viewer.
     */
    enum Billboard {
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER
    }

    /**
     * A light override: block light and sky light, each from 0 to 15.
     */
    class Brightness {

        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() {
            return blockLight;
        }

        public int getSkyLight() {
            return skyLight;
        }
    }
}
