package com.pelrivik.android.keepfile.et

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Work upstream of this runs on the io scheduler, and every emission is delivered on the Android
 * main thread.
 */
private fun <T> Observable<T>.applyIoToMain(): ObservableSource<T> = this.subscribeOn(
    Schedulers.io()
)
    .observeOn(AndroidSchedulers.mainThread())

/**
 * Same as applyIoToMain, but subscription work runs on Schedulers.newThread() instead of io.
 */
private fun <T> Observable<T>.applyNewThreadToMain(): ObservableSource<T> = this.subscribeOn(
    Schedulers.newThread()
)
    .observeOn(AndroidSchedulers.mainThread())

class RxJavaEt {
    companion object {
        /**
         * A new transformer is built on each call so each use keeps its own type parameter T.
         */
        fun <T> getIo2MainObsT(): ObservableTransformer<T, T> {
            return ObservableTransformer { it.applyIoToMain() }
        }

        fun <T> newThreadToMainTransformer(): ObservableTransformer<T, T> {
            return ObservableTransformer { it.applyNewThreadToMain() }
        }

        /**
         * The Android main-thread scheduler, for observeOn before work that touches views.
         */
        fun scheduler(): Scheduler = AndroidSchedulers.mainThread()
    }
}
