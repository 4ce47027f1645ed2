/*
 * Holds the reply to a /file/token request as Gson fills it: a numeric code, which callers treat
 * as success only when it is 0, and the data payload describing the token and upload target.
 */
package com.pelrivik.android.keepfile.uitls.gcs;

public class TokenRespones {
    int code;
    TokenResponesData data;

    public int getCode() {
        return code;
    }

    public TokenResponesData getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(TokenResponesData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "TokenRespones{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
