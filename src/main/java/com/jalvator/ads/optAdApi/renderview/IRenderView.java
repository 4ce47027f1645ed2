package com.jalvator.ads.optAdApi.renderview;

/**
 * A shown ad as the app holds it. The app calls destroy when the page that shows the ad goes away.
 */
public interface IRenderView {
    void destroy();
}
