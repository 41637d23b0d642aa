package com.cybeto.sdk.common;

/**
 * A transport failure while the device is online and proxying is enabled: the caller retries on
 * the fallback URL.
 */
public class ServerNetworkingException extends Exception {

    public ServerNetworkingException(Throwable cause) {
        super(cause);
    }
}
