// Stand-in for the IAB MRAID/VAST player library (com.explorestack.iab), not the real one: the video
// type the Kwai adapter displays.
package com.explorestack.iab.vast;

public enum VideoType {
    NonRewarded
}
