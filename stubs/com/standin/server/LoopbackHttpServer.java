package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in support: what the stand-in servers in stubs/ share, a JDK HttpServer on 127.0.0.1 that hands every
 * request under contextPath to handle. S is the server's own class, so that new XServer(port).start() chains.
 */
public abstract class LoopbackHttpServer<S extends LoopbackHttpServer<S>> {

    private final int requestedPort;
    private final String contextPath;
    private HttpServer server;

    /** port 0 picks a free one. */
    protected LoopbackHttpServer(int port, String contextPath) {
        this.requestedPort = port;
        this.contextPath = contextPath;
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    @SuppressWarnings("unchecked")
    public S start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext(contextPath, this::handle);
        server.start();
        return (S) this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }
}
