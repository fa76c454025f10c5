// Stand-in for the Bukkit API: a display entity (text, item or block) with a transformation.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    int getInterpolationDuration();

    void setInterpolationDuration(int duration);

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

    int getInterpolationDelay();

    void setInterpolationDelay(int ticks);

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    Color getGlowColorOverride();

    void setGlowColorOverride(Color color);

    Brightness getBrightness();

    void setBrightness(Brightness brightness);

    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }

    /** Block and sky light levels (0-15) a display is rendered with. */
    final class Brightness {
        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15) throw new IllegalArgumentException("Block brightness out of range: " + blockLight);
            if (skyLight < 0 || skyLight > 15) throw new IllegalArgumentException("Sky brightness out of range: " + skyLight);
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() {
            return blockLight;
        }

        public int getSkyLight() {
            return skyLight;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Brightness && ((Brightness) o).blockLight == blockLight && ((Brightness) o).skyLight == skyLight;
        }

        @Override
        public int hashCode() {
            return 31 * blockLight + skyLight;
        }
    }
}
