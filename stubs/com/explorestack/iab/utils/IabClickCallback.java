// Stand-in for the IAB MRAID/VAST player library (com.explorestack.iab), not the real one: the Kwai
// adapter only receives this click callback.
package com.explorestack.iab.utils;

public interface IabClickCallback {
}
