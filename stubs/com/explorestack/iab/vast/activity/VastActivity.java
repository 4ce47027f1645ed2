// Stand-in for the IAB MRAID/VAST player library (com.explorestack.iab), not the real one: names the
// player to the VastActivityListener. The real player is an activity; the stand-in's is a full-screen
// dialog over the app's activity (com.standin.ads.StandInAd).
package com.explorestack.iab.vast.activity;

public class VastActivity {

    public VastActivity() {
    }
}
