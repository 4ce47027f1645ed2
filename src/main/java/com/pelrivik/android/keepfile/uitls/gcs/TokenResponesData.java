package com.pelrivik.android.keepfile.uitls.gcs;

/**
 * The data part of the /file/token reply: the upload token and its expiry, whether the file is already stored
 * (exist == 1), and where it goes (domain + "/" + path).
 */
public class TokenResponesData {
    String token;
    long expire;
    int exist;
    String domain;
    String path;

    public String getToken() {
        return token;
    }

    public long getExpire() {
        return expire;
    }

    public int getExist() {
        return exist;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "TokenResponesData{" +
                "token='" + token + '\'' +
                ", expire=" + expire +
                ", exist=" + exist +
                ", domain='" + domain + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
