/*
 * Stand-in for the game's backend servers (the company SDK's and the cross-promotion SDK's), which
 * are not rebuilt here. It listens on loopback only. A GET or POST of a path answers 200 with the
 * file at that path under its data folder (the query string is ignored), else 200 with the body
 * "OK". Each request line and body is printed and kept.
 */
package com.ixtenix.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    private final HttpServer server;
    private final File dataFolder;
    /** "METHOD /path?query" and, after a line break, the body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private BackendServer(File dataFolder, int port) throws IOException {
        this.dataFolder = dataFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 takes a free one. */
    public static BackendServer start(File dataFolder, int port) throws IOException {
        return new BackendServer(dataFolder, port);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        System.out.println("backend: " + line + (body.isEmpty() ? "" : " " + body));
        requests.add(line + "\n" + body);

        File file = new File(dataFolder, exchange.getRequestURI().getPath());
        byte[] answer = file.isFile() && file.getCanonicalPath().startsWith(dataFolder.getCanonicalPath())
                ? Files.readAllBytes(file.toPath()) : "OK".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
