/*
 * Media data of a native ad, offering two accessors: a request object of the imported VastRequest
 * type and a content Uri.
 */
package com.jalvator.ads.adapter.kwai.nativead;

import android.net.Uri;

import com.explorestack.iab.vast.VastRequest;

public class NativeMediaData {
    public VastRequest getVastRequest() {
        throw new NullPointerException();
    }

    public Uri getUri() {
        throw new NullPointerException();
    }
}
