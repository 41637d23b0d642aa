/*
 * Opens one HttpURLConnection per call and applies the method, timeouts, headers and an optional
 * UTF-8 body. It then wraps the connection in MyHttpResponse, whose constructor reads the status.
 * The caller owns the returned response and must call closeConnection; on failure the connection
 * is closed here instead.
 */
package com.ixtenix.funnetworks.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Plain HttpURLConnection requests. Redirects are not followed.
 */
public class RESTClient {

    public enum RequestType {
        GET, POST
    }

    /**
     * Sends the request and returns the open answer. A transport failure appends its message to
     * errorMesg and is thrown.
     */
    public static MyHttpResponse getResponse(String url, String data, RequestType type, String agent,
                                             StringBuilder errorMesg, int timeout,
                                             Map<String, String> headers) throws IOException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(type.name());
            // A 3xx status reaches the caller unchanged instead of being followed.
            connection.setInstanceFollowRedirects(false);
            // The value is in milliseconds and is used for both connecting and reading;
            // EventTracker's 10000 allows 10 s for each.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (agent != null) {
                connection.setRequestProperty("User-Agent", agent);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // With null data no body is sent, as for GET. setDoOutput must come before
            // getOutputStream.
            if (data != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data.getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
            // Reading the status here sends the request, so a connect or read timeout throws
            // inside this try.
            return new MyHttpResponse(connection);
        } catch (IOException e) {
            // The connection is still null when new URL or openConnection threw.
            if (connection != null) {
                connection.disconnect();
            }
            if (errorMesg != null) {
                errorMesg.append(e.getMessage());
            }
            throw e;
        }
    }
}
