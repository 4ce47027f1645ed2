// Stand-in for the Mintegral SDK's banner size, not the real one: written from the Mintegral adapter's calls.
package com.mbridge.msdk.out;

public class BannerSize {

    /**
     * The stand-in banner takes its parent's width and its text's height, whatever the size.
     */
    public BannerSize(int sizeType, int width, int height) {
    }
}
