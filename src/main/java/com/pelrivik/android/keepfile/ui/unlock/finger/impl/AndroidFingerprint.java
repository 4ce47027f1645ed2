/*
 * Connects the fingerprint manager, reached through a compat wrapper, to BaseFingerprint. The
 * constructor records whether hardware exists and whether fingerprints are enrolled.
 * startAuthentication makes a new CancellationSignal for each scan and maps the manager's success,
 * miss and error callbacks onto notifySucceed, onAttemptFailed and notifyFailed.
 * cancelAuthentication cancels the latest signal. Exceptions go to the exception listener instead
 * of propagating.
 */
package com.pelrivik.android.keepfile.ui.unlock.finger.impl;

import android.app.Activity;

import androidx.core.os.CancellationSignal;

import com.pelrivik.android.keepfile.ui.unlock.finger.aosp.FingerprintManagerCompat;
import com.pelrivik.android.keepfile.ui.unlock.finger.base.BaseFingerprint;

/**
 * <p>
 * Android系统指纹实现类
 */

public class AndroidFingerprint extends BaseFingerprint {

    private FingerprintManagerCompat fingerprintManager;

    private CancellationSignal cancellationSignal;

    public AndroidFingerprint(Activity activity, FingerprintIdentifyExceptionListener exceptionListener) {
        super(activity, exceptionListener);

        // If this throws, fingerprintManager may stay null and both flags stay false, so
        // isAvailable reports false.
        try {
            fingerprintManager = FingerprintManagerCompat.from(activity);
            setHardwareDetected(fingerprintManager.isHardwareDetected());
            setEnrolled(fingerprintManager.hasEnrolledFingerprints());
        } catch (Throwable throwable) {
            reportException(throwable);
        }
    }

    @Override
    protected void cancelAuthentication() {
        try {
            // The signal is null until the first startAuthentication.
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        } catch (Throwable throwable) {
            reportException(throwable);
        }
    }


    @Override
    protected void startAuthentication() {
        try {
            // A CancellationSignal stays cancelled once cancelled, so each scan needs a new one;
            // the field keeps the latest one for cancelAuthentication.
            cancellationSignal = new CancellationSignal();
            // No crypto object and no flags are passed, so the callback only reports whether a
            // finger matched.
            fingerprintManager.authenticate(
                    null,
                    0,
                    cancellationSignal,
                    new FingerprintManagerCompat.AuthenticationCallback() {

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            notifySucceed();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            // A miss is only counted; the base class decides whether it ends the
                            // session.
                            onAttemptFailed();
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            // Errors end the session at once and are not counted as attempts; an
                            // error that arrives after cancel is dropped by the cancelled check in
                            // notifyFailed.
                            notifyFailed();
                        }
                    },
                    null);
        } catch (Throwable throwable) {
            reportException(throwable);
            // A failure to start counts as a final failure, so the listener still gets onFailed.
            notifyFailed();
        }
    }

    @Override
    protected boolean shouldRetry() {
        // Because this is false, no new authenticate call is made after a miss.
        return false;
    }
}
