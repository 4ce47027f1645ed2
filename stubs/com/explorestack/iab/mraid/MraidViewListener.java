// Stand-in for the IAB MRAID/VAST player library (com.explorestack.iab), not the real one: the MRAID
// view callbacks the Kwai adapter implements.
package com.explorestack.iab.mraid;

import com.explorestack.iab.utils.IabClickCallback;

public interface MraidViewListener {

    void onLoaded(MraidView view);

    void onShown(MraidView view);

    void onError(MraidView view, int error);

    void onOpenBrowser(MraidView view, String url, IabClickCallback callback);

    void onExpand(MraidView view);

    void onClose(MraidView view);

    void onPlayVideo(MraidView view, String url);
}
