package com.cybeto.sdk.common.communication;

import java.io.IOException;

/**
 * A failed request with its HTTP status code, 0 when no status was read.
 */
public class Bee7HttpClientException extends IOException {

    private final int statusCode;

    public Bee7HttpClientException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
