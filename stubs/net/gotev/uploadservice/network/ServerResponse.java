package net.gotev.uploadservice.network;

/** Stand-in for Android Upload Service 4.x: the server's answer to an upload. */
public class ServerResponse {
    private final int code;
    private final byte[] body;

    public ServerResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }
}
