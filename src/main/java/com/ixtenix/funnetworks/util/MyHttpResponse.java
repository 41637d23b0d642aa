package com.ixtenix.funnetworks.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * An open answer of RESTClient: status, body stream and Content-Encoding. closeConnection
 * releases it.
 */
public class MyHttpResponse {

    private final HttpURLConnection connection;
    private final int responseCode;
    private final InputStream response;

    MyHttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        responseCode = connection.getResponseCode();
        // An error status has its body on the error stream.
        response = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public InputStream getResponse() {
        return response;
    }

    public String getHeaderContentEncoding() {
        return connection.getContentEncoding();
    }

    public void closeConnection() {
        connection.disconnect();
    }
}
