package com.cybeto.sdk.publisher;

/**
 * An app offer could not be started: the server's status code, the reason and the URL that failed.
 */
public class AppOfferStartException extends Exception {

    private final int statusCode;
    private final String reason;
    private final String url;

    public AppOfferStartException(String message, int statusCode, String reason, String url) {
        super(message);
        this.statusCode = statusCode;
        this.reason = reason;
        this.url = url;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
