/*
 * Supplies the string key used to encrypt the feedback auth token. The key is stored
 * Base64-encoded and decoded on each call.
 */
package com.syvitia.common.feedback;

import android.util.Base64;

public class TicketFeedbackConst {
    static String getKey() {
        return decodeBase64("aWdnLmNvbUB6U3pOUjJhWQ");
    }

    public static String decodeBase64(String source) {
        String result = "";
        try {
            result = new String(Base64.decode(source.getBytes("UTF-8"), Base64.NO_PADDING));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If decoding fails, the exception is printed and an empty string comes back, never null.
        return result;
    }
}
