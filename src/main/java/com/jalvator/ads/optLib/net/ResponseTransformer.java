/*
 * Applies shared behaviour to request observables: the Disposable of each subscription is
 * collected, errors are turned into ApiException, the work is subscribed on the io scheduler and
 * results are observed on the main thread. When created with a LifecycleOwner, it registers as
 * that owner's observer and disposes every collected subscription at ON_DESTROY, so no callback
 * arrives after that.
 */
package com.jalvator.ads.optLib.net;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ResponseTransformer<T> implements ObservableTransformer<T, T>, LifecycleObserver {
    /**
     * Once disposed, a CompositeDisposable disposes anything added later straight away, so a
     * subscription made after ON_DESTROY is cancelled immediately.
     */
    final CompositeDisposable disposables = new CompositeDisposable();

    public static <T> ResponseTransformer<T> create(LifecycleOwner lifecycleOwner) {
        ResponseTransformer<T> result = new ResponseTransformer<>();
        // Without an owner, nothing ever disposes the collected subscriptions.
        if (lifecycleOwner != null) {
            Lifecycle lifecycle = lifecycleOwner.getLifecycle();
            lifecycle.addObserver(result);
        }
        return result;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    @NonNull
    public ObservableSource<T> apply(@NonNull Observable<T> upstream) {
        return upstream.doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                disposables.add(disposable);
            }
        })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(@NonNull Throwable throwable) throws Exception {
                        // Errors from upstream become ApiException here, before they reach the
                        // subscriber's error consumer.
                        return Observable.error(ApiException.handleException(throwable));
                    }
                })
                .flatMap(new Function<T, ObservableSource<T>>() {
                    @Override
                    public ObservableSource<T> apply(@NonNull T response) throws Exception {
                        // Re-emits each response unchanged.
                        return Observable.just(response);
                    }
                })
                .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }
}
