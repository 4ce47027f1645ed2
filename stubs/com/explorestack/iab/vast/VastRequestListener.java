// Stand-in for the IAB MRAID/VAST player library (com.explorestack.iab), not the real one: the VAST load
// callbacks the Kwai adapter implements.
package com.explorestack.iab.vast;

import android.content.Context;

public interface VastRequestListener {

    void onVastLoaded(VastRequest request);

    void onVastError(Context context, VastRequest request, int error);
}
