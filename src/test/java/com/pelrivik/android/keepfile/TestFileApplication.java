package com.pelrivik.android.keepfile;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application as Robolectric runs it (it picks Test + the manifest's Application by name). Robolectric's
 * device has no Google Play services: binding to its advertising-id service fails, as it does on such a device,
 * instead of connecting with no binder.
 */
public class TestFileApplication extends FileApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
