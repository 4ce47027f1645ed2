package com.pelrivik.android.keepfile.ui.unlock.finger.aosp;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import java.lang.ref.WeakReference;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Helper for accessing features in {@link android.hardware.fingerprint.FingerprintManager}
 * on API level 23.
 */
@TargetApi(23)
@RequiresApi(23)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class FingerprintManagerCompatApi23 {

  /**
   * Request authentication of a crypto object. This call warms up the fingerprint hardware
   * and starts scanning for a fingerprint. It terminates when {@code
   * AuthenticationCallback#onAuthenticationError(int, CharSequence)} or {@code
   * AuthenticationCallback#onAuthenticationSucceeded(AuthenticationResultInternal)} is called, at
   * which point the object is no longer valid. The operation can be canceled by using the
   * provided cancel object.
   * @param crypto object associated with the call or null if none required.
   * @param flags optional flags.
   * @param cancel an object that can be used to cancel and clean up the operation.
   * @param callback an object to receive authentication events.
   * @param handler an optional handler for events.
   */
  public static void authenticate(
      Context context, CryptoObject crypto, int flags,
      Object cancel, AuthenticationCallback callback, Handler handler) {
    // With no fingerprint service this returns without starting a scan and without any callback,
    // so the caller is never told.
    FingerprintManager manager = getFingerprintManager(context);
    if (manager != null) {
      // The framework takes cancel before flags, the reverse of this method's order. cancel must
      // be an android.os.CancellationSignal or null, or the cast throws ClassCastException.
      manager.authenticate(
          toFrameworkCryptoObject(crypto), (CancellationSignal) cancel,
          flags, wrapCallback(callback), handler);
    }
  }

  /**
   * Return true if this device supports a fingerprint sensor
   *
   * @param context application context
   */
  public static boolean isHardwareDetected(Context context) {
    // False both when the service is missing and when the sensor is absent.
    FingerprintManager manager = getFingerprintManager(context);
    return manager != null && manager.isHardwareDetected();
  }

  /**
   * Return true if there is at least one finger enrolled
   *
   * @param context application context
   */
  public static boolean hasEnrolledFingerprints(Context context) {
    // False when the service is missing, even if fingerprints exist.
    FingerprintManager manager = getFingerprintManager(context);
    return manager != null && manager.hasEnrolledFingerprints();
  }

  /**
   * Callback structure provided to {@link FingerprintManagerCompatApi23#authenticate(Context,
   * CryptoObject, int, Object, AuthenticationCallback, Handler)}.
   */
  public abstract static class AuthenticationCallback {

    /**
     * Called when an unrecoverable error has been encountered and the operation is complete.
     * No further callbacks will be made on this object.
     * @param errMsgId an integer identifying the error message
     * @param errString a human-readable error string that can be shown in UI
     */
    public void onAuthenticationError(int errMsgId, CharSequence errString) { }

    /**
     * Called when a recoverable error has been encountered during authentication. The help
     * string is provided to give the user guidance for what went wrong.
     * @param helpMsgId an integer identifying the error message
     * @param helpString a human-readable string that can be shown in UI
     */
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) { }

    /**
     * Called when a fingerprint is recognized.
     * @param result an object containing authentication-related data
     */
    public void onAuthenticationSucceeded(AuthenticationResultInternal result) { }

    /**
     * Called when a fingerprint is valid but not recognized.
     */
    public void onAuthenticationFailed() { }
  }

  /**
   * A wrapper class for the crypto objects supported by FingerprintManager. Currently the
   * framework supports {@link Signature}, {@link Cipher} and {@link Mac} objects.
   */
  public static class CryptoObject {

    /**
     * At most one of these is non-null, since each constructor sets one field and nulls the rest.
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
   * Carries the crypto object from a successful match. It is null when the scan ran without one.
   */
  public static final class AuthenticationResultInternal {

    private CryptoObject cryptoObject;


    public AuthenticationResultInternal(CryptoObject cryptoObject) {
      this.cryptoObject = cryptoObject;
    }

    public CryptoObject getCryptoObject() {
      return cryptoObject;
    }
  }

  /**
   * getSystemService returns null when the device has no fingerprint service, and every caller
   * here checks for that before use.
   */
  private static android.hardware.fingerprint.FingerprintManager getFingerprintManager(
      Context context) {
    return (android.hardware.fingerprint.FingerprintManager)
        context.getSystemService(Context.FINGERPRINT_SERVICE);
  }

  /**
   * Checked in the order cipher, signature, mac. A framework object holding none of them maps to
   * null.
   */
  private static CryptoObject toCompatCryptoObject(
      FingerprintManager.CryptoObject crypto) {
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
   * Same order. Null, or a wrapper holding nothing, yields null, and the framework then
   * authenticates with no crypto object.
   */
  private static FingerprintManager.CryptoObject toFrameworkCryptoObject(
      CryptoObject crypto) {
    if (crypto == null) {
      return null;
    } else if (crypto.getCipher() != null) {
      return new FingerprintManager.CryptoObject(crypto.getCipher());
    } else if (crypto.getSignature() != null) {
      return new FingerprintManager.CryptoObject(crypto.getSignature());
    } else if (crypto.getMac() != null) {
      return new FingerprintManager.CryptoObject(crypto.getMac());
    } else {
      return null;
    }
  }

  /**
   * The framework holds the returned adapter, but the adapter holds the caller's callback only
   * weakly. Events that arrive after that callback is collected are dropped without notice.
   */
  private static FingerprintManager.AuthenticationCallback wrapCallback(final AuthenticationCallback callback) {
    final WeakReference<AuthenticationCallback> callbackRef = new WeakReference<AuthenticationCallback>(callback);
    return new FingerprintManager.AuthenticationCallback() {
      @Override
      public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (callbackRef.get() != null)
          callbackRef.get().onAuthenticationError(errMsgId, errString);
      }

      @Override
      public void onAuthenticationFailed() {
        if (callbackRef.get() != null)
          callbackRef.get().onAuthenticationFailed();
      }

      @Override
      public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        if (callbackRef.get() != null)
          callbackRef.get().onAuthenticationHelp(helpMsgId, helpString);
      }

      @Override
      public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The framework reports a null crypto object when the scan was started without one, and
        // that null passes through as a null compat object.
        if (callbackRef.get() != null)
          callbackRef.get().onAuthenticationSucceeded(new AuthenticationResultInternal(
              toCompatCryptoObject(result.getCryptoObject())));
      }
    };
  }
}
