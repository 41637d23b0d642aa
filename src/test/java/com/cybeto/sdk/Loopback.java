package com.cybeto.sdk;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.robolectric.RuntimeEnvironment;

/** Loopback servers and the backend setting for the cross-promotion tests. */
public class Loopback {

    /** A JDK server on 127.0.0.1, answering every path with the handler. */
    public static HttpServer serve(HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void reply(HttpExchange ex, int code, String location, byte[] body) throws IOException {
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }

    /** A loopback URL where nothing listens. */
    public static String deadUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** Points the publisher (0), advertiser (1) and event (2) backends at the URL. */
    public static void setBackend(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Bee7CommConf", 0).edit()
                .putString("Bee7_BackendUrl_0", url).putString("Bee7_BackendUrl_1", url)
                .putString("Bee7_BackendUrl_2", url).commit();
    }

    /** The query parameter of a recorded "METHOD /path?query\nbody" request. */
    public static String param(String request, String name) {
        return Uri.parse("http://h" + request.split(" |\n")[1]).getQueryParameter(name);
    }

    public static String body(String request) {
        return request.substring(request.indexOf('\n') + 1);
    }
}
