/*
 * Static, mutable values shared process-wide: a load counter starting at 0, a retry limit of 5 and
 * a timeout of 15 seconds.
 */
package com.jalvator.ads.adapter.kwai;

public class KwaiConstant {

    public static int loadCount = 0;
    public static int maxRetries = 5;
    public static int timeoutSeconds = 15;

}
