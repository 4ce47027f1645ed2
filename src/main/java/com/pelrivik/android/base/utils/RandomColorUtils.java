package com.pelrivik.android.base.utils;

import android.graphics.Color;

import java.util.Random;

public class RandomColorUtils {
    private static final Random RANDOM = new Random();

    /**
     * An opaque light color (each channel 180-255), used as an image placeholder.
     */
    public static int getRandomColor() {
        return Color.rgb(180 + RANDOM.nextInt(76), 180 + RANDOM.nextInt(76), 180 + RANDOM.nextInt(76));
    }
}
