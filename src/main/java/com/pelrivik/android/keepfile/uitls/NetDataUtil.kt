/*
 * Sends feedback through DataManager on an io thread and reports the outcome to an
 * OnFeedbackListener on the main thread. Success and failure each go to their own handler, which
 * calls onSuccess or onFailure and then onComplete.
 */
package com.pelrivik.android.keepfile.uitls

import android.content.Context

import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.keepfile.data.DataManager
import com.pelrivik.android.keepfile.data.net.model.FeedbackModel
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object NetDataUtil {
    /**
     * onSuccess or onFailure reports the result, followed by onComplete, unless the subscription
     * ends first.
     */
    fun submitFeedback(model: FeedbackModel, context: Context?, onFeedbackListener: OnFeedbackListener) {
        val observable = DataManager.getInstance().sendFeedback(model)
        // Only RxAppCompatActivity contexts offer bindToLifecycle; any other context, including
        // null, skips this step.
        if (context is RxAppCompatActivity) {
            observable.compose(context.bindToLifecycle())
        }
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<ResponseModel<*>> { response -> onFeedbackSuccess(onFeedbackListener, response) },
                Consumer<Throwable> { e -> onFeedbackError(onFeedbackListener, e) })
    }

    /**
     * The response body is not inspected, so any emitted response counts as success.
     */
    private fun onFeedbackSuccess(onFeedbackListener: OnFeedbackListener, responseModel: ResponseModel<*>?) {
        onFeedbackListener.onSuccess()
        onFeedbackListener.onComplete()
    }

    /**
     * Prints the stack trace, then reports failure; the error itself is not passed to the
     * listener.
     */
    private fun onFeedbackError(onFeedbackListener: OnFeedbackListener, throwable: Throwable) {
        throwable.printStackTrace()
        onFeedbackListener.onFailure()
        onFeedbackListener.onComplete()
    }

    interface OnFeedbackListener {
        fun onSuccess()

        fun onFailure()

        fun onComplete()
    }
}
