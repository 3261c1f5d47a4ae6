/*
 * Holds an immutable width and height pair, with two shared presets; equals and hashCode both
 * compare only the two sizes, so a freshly built pair, such as one from
 * PassbackItem.getAdDimension, matches a preset with the same sizes.
 */
package com.elbelor.sdk;

/**
 * Width and height of an ad placement in dp. Two dimensions with the same sizes are equal.
 */
public final class AdDimension {

    public static final AdDimension BANNER = new AdDimension(320, 50);
    public static final AdDimension MEDIUM_RECTANGLE = new AdDimension(300, 250);

    private final int placementWidth;
    private final int placementHeight;

    public AdDimension(int placementWidth, int placementHeight) {
        this.placementWidth = placementWidth;
        this.placementHeight = placementHeight;
    }

    public int getPlacementWidth() {
        return placementWidth;
    }

    public int getPlacementHeight() {
        return placementHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also makes a null argument return false.
        if (!(o instanceof AdDimension)) {
            return false;
        }
        AdDimension that = (AdDimension) o;
        return placementWidth == that.placementWidth && placementHeight == that.placementHeight;
    }

    @Override
    public int hashCode() {
        // Multiplying the width by 31 keeps swapped sizes apart: 320 by 50 gives 31*320+50 = 9970,
        // while 50 by 320 gives 1870.
        return 31 * placementWidth + placementHeight;
    }
}
