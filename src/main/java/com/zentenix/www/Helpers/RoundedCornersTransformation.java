package com.zentenix.www.Helpers;

/**
 * Corner radius and margin for a rounded profile photo; its callers only construct it.
 */
public class RoundedCornersTransformation {
    private int radius;
    private int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }
}
