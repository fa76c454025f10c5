/*
 * Pairs an RGB colour with an index into a fixed 25-entry colour table, picking the entry nearest
 * to that colour. Either constructor computes the index once, by a linear scan measuring
 * straight-line distance in red-green-blue space, and getNote reads it back; the colour itself
 * goes to RegularColor.
 */
package com.norsavo.phoenixcrates.lib.common.nms.interfaces.particles.data.color;

import java.awt.Color;

public class NoteColor extends RegularColor {

    /**
     * Array position is the value returned as the note, so results run from 0 to 24; reordering or
     * inserting entries changes the note existing colours map to.
     */
    private static final Color[] COLORS = {
            Color.decode("#77D700"),
            Color.decode("#95C000"),
            Color.decode("#B2A500"),
            Color.decode("#CC8600"),
            Color.decode("#E26500"),
            Color.decode("#F34100"),
            Color.decode("#FC1E00"),
            Color.decode("#FE000F"),
            Color.decode("#F70033"),
            Color.decode("#E8005A"),
            Color.decode("#CF0083"),
            Color.decode("#AE00A9"),
            Color.decode("#8600CC"),
            Color.decode("#5B00E7"),
            Color.decode("#2D00F9"),
            Color.decode("#020AFE"),
            Color.decode("#0037F6"),
            Color.decode("#0068E0"),
            Color.decode("#009ABC"),
            Color.decode("#00C68D"),
            Color.decode("#00E958"),
            Color.decode("#00FC21"),
            Color.decode("#1FFC00"),
            Color.decode("#59E800"),
            Color.decode("#94C100")
    };

    /**
     * The strict comparison keeps the first of equally near entries, so ties resolve to the lower
     * index. For example, a target of #77D700 is at distance 0 from entry 0 and returns 0.
     */
    public static int calculateNote(Color targetColor) {
        int closestIndex = 0;
        double minDistance = Double.MAX_VALUE;

        for (int i = 0; i < COLORS.length; i++) {
            double distance = calculateColorDistance(targetColor, COLORS[i]);
            if (distance < minDistance) {
                minDistance = distance;
                closestIndex = i;
            }
        }

        return closestIndex;
    }

    /**
     * Alpha is ignored. The squared sum is int arithmetic and peaks at 3 × 255² = 195075, well
     * inside int range.
     */
    private static double calculateColorDistance(Color color1, Color color2) {
        int red1 = color1.getRed();
        int green1 = color1.getGreen();
        int blue1 = color1.getBlue();

        int red2 = color2.getRed();
        int green2 = color2.getGreen();
        int blue2 = color2.getBlue();

        double distance = Math.sqrt((red2 - red1) * (red2 - red1) +
                (green2 - green1) * (green2 - green1) +
                (blue2 - blue1) * (blue2 - blue1));

        return distance;
    }

    private final int note;

    public NoteColor(Color color) {
        super(color);
        this.note = calculateNote(color);
    }

    public NoteColor(int red, int green, int blue) {
        super(red, green, blue);
        // java.awt.Color rejects components outside 0–255 with IllegalArgumentException.
        this.note = calculateNote(new Color(red, green, blue));
    }

    public int getNote() {
        return note;
    }
}
