package com.jalvator.ads.optActualAd;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Relays its own lifecycle to the listener given to setLifeListener, each call made after the super
 * method. While listener is null, every callback only runs the framework behaviour.
 */
public class LifeListenerFragment extends Fragment {

    private LifeListener listener;

    public void setLifeListener(LifeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            listener.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onStop();
        }
    }
}
