/*
 * Immutable triple of red, green and blue multipliers for one colour temperature. The values are
 * stored as given, with no range check.
 */
package com.tordatra.objectremover.Subfile;

/**
 * One colour temperature preset: the multipliers, 0..255, that AdjustActivity applies to R, G and B.
 */
public class TempPreset {
    private final int red, green, blue;

    public TempPreset(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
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
