/*
 * Checks how Bee7HttpClient decodes replies from a loopback server that labels every reply as
 * gzip. A real gzip body is decoded, and a 404 with no body gives null content. A plain body under
 * the gzip label, and a port with no listener, each throw a Bee7HttpClientException with status
 * code 0.
 */
package com.cybeto.sdk.common.communication;

import static com.cybeto.sdk.Loopback.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Bee7HttpClientTest {

    @Test
    public void gzipIsDecodedErrorsWithoutBodyHaveNoContentAndFailuresHaveCodeZero() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("hello".getBytes());
        }
        HttpServer server = serve(ex -> {
            // The header is set on every path, so /plain sends text that cannot be unzipped.
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
            if (ex.getRequestURI().getPath().equals("/none")) {
                reply(ex, 404, null, null);
            } else {
                reply(ex, 200, null, ex.getRequestURI().getPath().equals("/gz") ? zipped.toByteArray() : "plain".getBytes());
            }
        });
        Bee7HttpClient client = new Bee7HttpClient();
        try {
            Bee7HttpClient.HttpResponse response = client.execute(new Bee7HttpClient.HttpRequest(url(server) + "/gz"));
            assertEquals(200, response.getStatusCode());
            assertEquals("hello", response.getContentString());
            response = client.execute(new Bee7HttpClient.HttpRequest(url(server) + "/none"));
            assertEquals(404, response.getStatusCode());
            assertNull(response.getContentString());
            // Both failures, a body that cannot be decoded and a refused connection, throw with
            // status code 0, whereas the real 404 above is returned rather than thrown.
            for (String bad : new String[]{url(server) + "/plain", deadUrl()}) {
                assertEquals(0, assertThrows(Bee7HttpClientException.class,
                        () -> client.execute(new Bee7HttpClient.HttpRequest(bad))).getStatusCode());
            }
        } finally {
            server.stop(0);
        }
    }
}
