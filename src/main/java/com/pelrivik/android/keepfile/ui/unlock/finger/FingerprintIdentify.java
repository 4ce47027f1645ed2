/*
 * Wraps the platform fingerprint sensor and decides once, at construction, whether it can be used.
 * The constructor keeps the sensor as hardwareFingerprint when hardware is detected, and also as
 * activeFingerprint when a fingerprint is enrolled. authenticate and resume act only when
 * activeFingerprint exists and reports available, while cancel needs only that it exists.
 */
package com.pelrivik.android.keepfile.ui.unlock.finger;

import android.app.Activity;

import com.pelrivik.android.keepfile.ui.unlock.finger.base.BaseFingerprint;
import com.pelrivik.android.keepfile.ui.unlock.finger.impl.AndroidFingerprint;

/**
 * 指纹识别封装类
 */
public class FingerprintIdentify {
  /**
   * Null unless hardware was found and enrolled at construction; it is not re-evaluated later.
   */
  private BaseFingerprint activeFingerprint;
  private BaseFingerprint hardwareFingerprint;

  public FingerprintIdentify(Activity activity, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
    BaseFingerprint fingerprint = new AndroidFingerprint(activity, exceptionListener);

    if (fingerprint.isHardwareDetected()) {
      hardwareFingerprint = fingerprint;

      if (hardwareFingerprint.isEnrolled()) {
        activeFingerprint = hardwareFingerprint;
      }
    }
  }

  /**
   * Returns without any callback when not ready, so the listener hears nothing in that case.
   */
  public void authenticate(int maxAvailableTimes, BaseFingerprint.FingerprintIdentifyListener identifyListener) {
    if (!isReady()) {
      return;
    }

    activeFingerprint.authenticate(maxAvailableTimes, identifyListener);
  }

  /**
   * 指纹识别是否已经就绪可以开始识别
   * 例如：指纹传感器可用、用户录入了至少一枚指纹信息
   */
  public boolean isReady() {
    return activeFingerprint != null && activeFingerprint.isAvailable();
  }

  /**
   * 指纹传感器（硬件）是否存在
   */
  public boolean isHardwareDetected() {
    // Falls back to querying the hardware again, so this can be true even when isReady is false.
    return isReady() || (hardwareFingerprint != null && hardwareFingerprint.isHardwareDetected());
  }

  /**
   * 用户是否录入了至少一枚指纹
   */
  public boolean hasEnrolledFingerprints() {
    return isReady() || (hardwareFingerprint != null && hardwareFingerprint.isEnrolled());
  }

  public void resume() {
    if (!isReady()){
      return;
    }
    activeFingerprint.resume();
  }

  /**
   * Unlike resume, this runs even when the sensor is not currently available.
   */
  public void cancel() {
    if (activeFingerprint != null) {
      activeFingerprint.cancel();
    }
  }
}
