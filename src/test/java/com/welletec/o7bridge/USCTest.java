/*
 * Checks that USC posts a restore payload to the backend with a signature, then passes the answer,
 * or the connection error, to Unity as "status:text".
 */
package com.welletec.o7bridge;

import static com.ixtenix.TestSupport.await;
import static com.ixtenix.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixtenix.TestSupport;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.o7sdk.O7SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class USCTest {

    @Test
    public void restorePostsThePayloadAndUnityGetsTheAnswer() throws Exception {
        Activity activity = TestSupport.activity();
        BackendServer server = TestSupport.backend(activity);
        USC.setMonitor("Restore");

        USC.restoreStateForApp("restore/state", "magic", "1", "{\"coins\":5}");
        await(() -> unity().size() == 1);
        assertEquals(List.of("Restore.RestoreResponse(200:OK)"), unity());
        // The signature is the SHA-1 of the payload followed by the second argument, as 40
        // lowercase hex digits; %040x keeps the leading zeros that BigInteger would drop.
        String signature = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1")
                .digest("{\"coins\":5}magic".getBytes(StandardCharsets.UTF_8))));
        assertEquals(List.of("POST /restore/state?udid=" + O7SDK.getUDIDHash(activity)
                + "&forceOverwriteMode=1&signature=" + signature + "\n{\"coins\":5}"), server.requests);

        server.stop();
        // With the server stopped the request cannot connect, so the status is expected as 0 and
        // the text to begin with the ConnectException.
        USC.restoreStateForApp("restore/state", "magic", "1", "{}");
        await(() -> unity().size() == 2);
        assertTrue(unity().get(1), unity().get(1).startsWith("Restore.RestoreResponse(0:java.net.ConnectException"));
    }
}
