/*
 * Receives one request result: the response on success, or an ApiException on failure.
 */
package com.jalvator.ads.optLib.net;

public interface ICallback<T> {
    void onSuccess(T response);

    void onError(ApiException exception);
}
