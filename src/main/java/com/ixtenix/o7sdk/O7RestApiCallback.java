package com.ixtenix.o7sdk;

/**
 * Gets the answer of O7SDK.o7RestApi: the HTTP status and body, or status 0 and the error text.
 */
public interface O7RestApiCallback {

    void onResponse(int httpResponseStatus, String httpResponseContent);
}
