package com.pelrivik.android.keepfile.ui.unlock.finger.aosp;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.os.CancellationSignal;

import java.lang.ref.WeakReference;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Helper for accessing features in {@link android.hardware.fingerprint.FingerprintManager}.
 */
public final class FingerprintManagerCompat {

  /**
   * One shared implementation serves every instance, and each call passes that instance's own
   * context.
   */
  private static final FingerprintManagerCompatImpl IMPL;
  private Context context;

  static {
    IMPL = new Api23FingerprintManagerCompatImpl();
  }

  private FingerprintManagerCompat(Context context) {
    this.context = context;
  }

  /**
   * Builds a new wrapper on every call and keeps the context as given.
   */
  public static FingerprintManagerCompat from(Context context) {
    return new FingerprintManagerCompat(context);
  }

  /**
   * Return true if this device supports a fingerprint sensor
   */
  public boolean isHardwareDetected() {
    return IMPL.isHardwareDetected(context);
  }

  /**
   * Return true if there is at least one fingerprint enrolled
   */
  public boolean hasEnrolledFingerprints() {
    return IMPL.hasEnrolledFingerprints(context);
  }

  /**
   * Request authentication of a crypto object. This call warms up the fingerprint hardware
   * and starts scanning for a fingerprint. It terminates when
   * {@link AuthenticationCallback#onAuthenticationError(int, CharSequence)}
   * or {@link AuthenticationCallback#onAuthenticationSucceeded(AuthenticationResult)} is called, at
   * which point the object is no longer valid. The operation can be canceled by using the
   * provided cancel object.
   *
   * @param crypto        A crypto object that will be associated with the given fingerprint manager
   *                      operation
   * @param flags         Optional flags
   * @param cancel        An object that can be used to cancel authentication
   * @param callback      An object to receive authentication events
   * @param handler       An optional handler to handle authentication events
   */
  public void authenticate(@Nullable CryptoObject crypto, int flags,
                           @Nullable CancellationSignal cancel, @NonNull AuthenticationCallback callback, @Nullable Handler handler) {
    IMPL.authenticate(context, crypto, flags, cancel, callback, handler);
  }

  /**
   * A wrapper class for the crypto objects supported by FingerprintManager. Currently the
   * framework supports {@link Signature}, {@link Cipher} and {@link Mac} objects.
   */
  public static class CryptoObject {

    /**
     * Each constructor sets one field and leaves the other two null, so at most one getter returns
     * a non-null value.
     */
    private final Signature mSignature;
    private final Cipher mCipher;
    private final Mac mMac;

    public CryptoObject(Signature signature) {
      mSignature = signature;
      mCipher = null;
      mMac = null;
    }

    public CryptoObject(Cipher cipher) {
      mCipher = cipher;
      mSignature = null;
      mMac = null;
    }

    public CryptoObject(Mac mac) {
      mMac = mac;
      mCipher = null;
      mSignature = null;
    }

    /**
     * Get {@link Signature} object.
     * @return {@link Signature} object or null if this doesn't contain one.
     */
    public Signature getSignature() {
      return mSignature;
    }

    /**
     * Get {@link Cipher} object.
     * @return {@link Cipher} object or null if this doesn't contain one.
     */
    public Cipher getCipher() {
      return mCipher;
    }

    /**
     * Get {@link Mac} object.
     * @return {@link Mac} object or null if this doesn't contain one.
     */
    public Mac getMac() {
      return mMac;
    }
  }

  /**
   * Container for callback data from {@link FingerprintManagerCompat#authenticate(CryptoObject,
   * int, CancellationSignal, AuthenticationCallback, Handler)}.
   */
  public static final class AuthenticationResult {
    public AuthenticationResult(CryptoObject cryptoObject) {
    }
  }

  /**
   * Callback structure provided to {@link FingerprintManagerCompat#authenticate(CryptoObject,
   * int, CancellationSignal, AuthenticationCallback, Handler)}. Users of {@link
   * FingerprintManagerCompat#authenticate(CryptoObject, int, CancellationSignal,
   * AuthenticationCallback, Handler)} must provide an implementation of this for listening to
   * fingerprint events.
   */
  public abstract static class AuthenticationCallback {
    /**
     * Called when an unrecoverable error has been encountered and the operation is complete.
     * No further callbacks will be made on this object.
     * @param errMsgId An integer identifying the error message
     * @param errString A human-readable error string that can be shown in UI
     */
    public void onAuthenticationError(int errMsgId, CharSequence errString) { }

    /**
     * Called when a recoverable error has been encountered during authentication. The help
     * string is provided to give the user guidance for what went wrong.
     * @param helpMsgId An integer identifying the error message
     * @param helpString A human-readable string that can be shown in UI
     */
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) { }

    /**
     * Called when a fingerprint is recognized.
     * @param result An object containing authentication-related data
     */
    public void onAuthenticationSucceeded(AuthenticationResult result) { }

    /**
     * Called when a fingerprint is valid but not recognized.
     */
    public void onAuthenticationFailed() { }
  }

  /**
   * Implementation-specific internal interface for FingerprintManager APIs.
   */
  private interface FingerprintManagerCompatImpl {

    /**
     * Implementations keep no state and receive the context on every call.
     */
    boolean isHardwareDetected(Context context);

    boolean hasEnrolledFingerprints(Context context);

    void authenticate(Context context, CryptoObject crypto, int flags,
                      CancellationSignal cancel, AuthenticationCallback callback,
                      Handler handler);
  }

  /**
   * API 23 implementation
   */
  private static class Api23FingerprintManagerCompatImpl implements FingerprintManagerCompatImpl {

    @RequiresApi(api = 23)
    @Override
    public boolean isHardwareDetected(Context context) {
      return FingerprintManagerCompatApi23.isHardwareDetected(context);
    }

    @RequiresApi(api = 23)
    @Override
    public boolean hasEnrolledFingerprints(Context context) {
      return FingerprintManagerCompatApi23.hasEnrolledFingerprints(context);
    }

    @RequiresApi(api = 23)
    @Override
    public void authenticate(Context context, CryptoObject crypto, int flags,
                             CancellationSignal cancel, AuthenticationCallback callback,
                             Handler handler) {
      // The compat cancellation signal is unwrapped to its framework object, and a null cancel
      // stays null. The caller's callback is wrapped before it reaches the framework.
      FingerprintManagerCompatApi23.authenticate(context, toApi23CryptoObject(crypto),
          flags,
          cancel != null ? cancel.getCancellationSignalObject() : null,
          wrapCallback(callback), handler);
    }

    /**
     * Checked in the order cipher, signature, mac. A null input, or a CryptoObject built around a
     * null, maps to null, and the operation then runs with no crypto object.
     */
    private static FingerprintManagerCompatApi23.CryptoObject toApi23CryptoObject(
        CryptoObject crypto) {
      if (crypto == null) {
        return null;
      } else if (crypto.getCipher() != null) {
        return new FingerprintManagerCompatApi23.CryptoObject(crypto.getCipher());
      } else if (crypto.getSignature() != null) {
        return new FingerprintManagerCompatApi23.CryptoObject(crypto.getSignature());
      } else if (crypto.getMac() != null) {
        return new FingerprintManagerCompatApi23.CryptoObject(crypto.getMac());
      } else {
        return null;
      }
    }

    /**
     * Same order and null handling as toApi23CryptoObject, converting in the other direction.
     */
    static CryptoObject toCompatCryptoObject(
        FingerprintManagerCompatApi23.CryptoObject crypto) {
      if (crypto == null) {
        return null;
      } else if (crypto.getCipher() != null) {
        return new CryptoObject(crypto.getCipher());
      } else if (crypto.getSignature() != null) {
        return new CryptoObject(crypto.getSignature());
      } else if (crypto.getMac() != null) {
        return new CryptoObject(crypto.getMac());
      } else {
        return null;
      }
    }

    /**
     * The caller's callback is held only through a weak reference. Error, help and failure events
     * are dropped silently once nothing else holds that callback, so the caller must keep its own
     * reference while scanning.
     */
    private static FingerprintManagerCompatApi23.AuthenticationCallback wrapCallback(final
                                                                                     AuthenticationCallback callback) {
      final WeakReference<AuthenticationCallback> callbackRef = new WeakReference<AuthenticationCallback>(callback);
      return new FingerprintManagerCompatApi23.AuthenticationCallback() {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
          if (callbackRef.get() != null)
            callbackRef.get().onAuthenticationError(errMsgId, errString);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
          if (callbackRef.get() != null)
            callbackRef.get().onAuthenticationHelp(helpMsgId, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompatApi23.AuthenticationResultInternal result) {
          if (callbackRef.get() != null)
            callback.onAuthenticationSucceeded(new AuthenticationResult(
                toCompatCryptoObject(result.getCryptoObject())));
        }

        @Override
        public void onAuthenticationFailed() {
          if (callbackRef.get() != null)
            callbackRef.get().onAuthenticationFailed();
        }
      };
    }
  }
}
