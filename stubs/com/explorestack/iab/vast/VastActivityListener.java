// Stand-in for the IAB MRAID/VAST player library (com.explorestack.iab), not the real one: the VAST
// player callbacks the Kwai adapter implements.
package com.explorestack.iab.vast;

import android.content.Context;

import com.explorestack.iab.utils.IabClickCallback;
import com.explorestack.iab.vast.activity.VastActivity;

public interface VastActivityListener {

    void onVastShown(VastActivity activity, VastRequest request);

    void onVastClick(VastActivity activity, VastRequest request, IabClickCallback callback, String url);

    void onVastComplete(VastActivity activity, VastRequest request);

    void onVastDismiss(VastActivity activity, VastRequest request, boolean isComplete);

    void onVastError(Context context, VastRequest request, int error);
}
