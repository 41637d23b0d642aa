/*
 * Runs AdvertiserBackendCommunication.fetchConfig against a loopback server whose reply status the
 * test can change. A 404 is expected as a RejectedException, and a 500 as a
 * Bee7HttpClientException that carries that code.
 */
package com.cybeto.sdk.advertiser;

import static com.cybeto.sdk.Loopback.*;
import static org.junit.Assert.*;

import com.cybeto.sdk.common.communication.Bee7HttpClientException;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertiserBackendCommunicationTest {

    @Test
    public void notFoundIsRejectedAndOtherErrorsAreRethrown() throws Exception {
        // An AtomicInteger lets the handler, which runs on the server's thread, see the status the
        // test sets later.
        AtomicInteger status = new AtomicInteger(404);
        HttpServer server = serve(ex -> reply(ex, status.get(), null, null));
        try {
            setBackend(url(server));
            AdvertiserBackendCommunication abc = new AdvertiserBackendCommunication(RuntimeEnvironment.getApplication(), "key", "agent", false);
            assertThrows(AdvertiserBackendCommunication.RejectedException.class, () -> abc.fetchConfig("ad-1", 0, false, null));
            status.set(500);
            assertEquals(500, assertThrows(Bee7HttpClientException.class, () -> abc.fetchConfig("ad-1", 0, false, null)).getStatusCode());
        } finally {
            // Stops the server even when an assertion fails, so its port is released.
            server.stop(0);
        }
    }
}
