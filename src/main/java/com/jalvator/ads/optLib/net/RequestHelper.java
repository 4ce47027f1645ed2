/*
 * Subscribes to an observable through ResponseTransformer, which ties the subscription to the
 * owner's lifecycle and delivers results on the main thread. Each item goes to onSuccess, and any
 * error goes to onError after passing through ApiException.handleException.
 */
package com.jalvator.ads.optLib.net;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class RequestHelper {
    public static <T> void subscribe(Observable<T> observable, LifecycleOwner owner, ICallback<T> listener) {
        observable.compose(ResponseTransformer.create(owner))
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        // With a null listener the request still runs, but its results are
                        // dropped.
                        if (listener != null) {
                            listener.onSuccess(t);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) {
                            listener.onError(ApiException.handleException(throwable));
                        }
                    }
                });
    }
}
