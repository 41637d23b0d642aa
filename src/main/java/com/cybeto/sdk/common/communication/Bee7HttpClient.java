/*
 * Sends an HTTP GET or POST through RESTClient and gathers the status code and body into a small
 * response object. Callers build an HttpRequest with URL, method, agent, headers and an optional
 * JSON body, then hand it to execute. execute forwards the body, agent, headers and connection
 * timeout, unwraps a gzip body, reads the stream fully into bytes and closes the connection. Any
 * exception inside execute is rethrown as Bee7HttpClientException, and HttpResponse keeps the raw
 * bytes for decoding later.
 */
package com.cybeto.sdk.common.communication;

import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.publisher.AppOfferStartException;
import com.ixtenix.funnetworks.util.MyHttpResponse;
import com.ixtenix.funnetworks.util.RESTClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class Bee7HttpClient {

    String TAG = getClass().getName();

    private int connectionTimeout;
    private int soTimeout;

    public enum HttpMethod {
        GET, POST
    }

    public Bee7HttpClient() {
        // Default value 10 * 1000 = 10000, which execute passes to RESTClient as its connection
        // timeout argument.
        connectionTimeout = 1000 * 10;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * Returns null when the request or its URL is null, and a bare HttpResponse with status 0 and
     * null bytes when RESTClient gives back null.
     */
    public HttpResponse execute(HttpRequest request) throws IOException, AppOfferStartException {
        Logger.debug(TAG, "execute request");
        try {

            HttpResponse httpResponse = null;

            if (request != null && request.getUrl() != null) {
                StringBuilder errorMesg = new StringBuilder();

                String data = request.getJsonEntity();
                // A POST with no entity sends an empty string, so POST always carries a body; a
                // GET keeps null data.
                if (data == null && request.getHttpMethod() == HttpMethod.POST) {
                    data = "";
                }

                MyHttpResponse myHttpResponse = RESTClient.getResponse(request.getUrl().toString(),
                        data, (request.getHttpMethod() == HttpMethod.POST ? RESTClient.RequestType.POST : RESTClient.RequestType.GET), request.getAgent(), errorMesg, connectionTimeout, request.getHeaderParameters()
                );

                httpResponse = new HttpResponse();

                if (myHttpResponse != null) {
                    try {
                        httpResponse.setStatusCode(myHttpResponse.getResponseCode());

                        if (myHttpResponse.getResponse() != null) {

                            InputStream inputStream = myHttpResponse.getResponse();

                            final String contentEncoding = myHttpResponse.getHeaderContentEncoding();
                            // The match ignores case, so "GZIP" also decompresses; any other
                            // encoding is read as raw bytes.
                            if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                                inputStream = new GZIPInputStream(inputStream);
                            }

                            httpResponse.setByteArray(readBytes(inputStream));
                        }
                    } finally {
                        // Runs even when reading or decompressing throws, so the connection is
                        // closed before the exception reaches the outer catch.
                        myHttpResponse.closeConnection();
                    }
                }

                Logger.debug(TAG, "Done");
            }

            return httpResponse;

        } catch (Exception e) {
            // Every exception, IOException included, becomes this type with code 0; only the
            // message is carried over.
            throw new Bee7HttpClientException(0, e.getMessage());
        }
    }

    /**
     * Reads until the stream reports end, at most 1024 bytes per call, so a 2500-byte body takes
     * at least three reads of up to 1024, 1024 and 452 bytes; the stream is left open for the
     * caller to close.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        // read bytes from the input stream into the byte array
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    public static class HttpRequest {

        private Map<String, String> headerParameters;
        private final URL url;
        private HttpMethod httpMethod;
        private String jsonEntity;
        private String agent;

        public HttpRequest(String url) throws MalformedURLException {
            this(url, HttpMethod.GET, null);
        }

        /**
         * A null agent is replaced by getDefaultAgent, so getAgent never returns null from this
         * constructor path unless Utils.getPlatform does.
         */
        public HttpRequest(String url, HttpMethod httpMethod, String agent) throws MalformedURLException {
            // A malformed string throws here, before the header map or any other field is set.
            this.url = new URL(url);
            headerParameters = new HashMap<String, String>();
            this.httpMethod = httpMethod;
            this.agent = agent;
            if (agent == null) {
                this.agent = getDefaultAgent();
            }
        }

        public void setHeader(String name, String value) {
            this.headerParameters.put(name, value);
        }

        public String getMethod() {
            return httpMethod.toString();
        }

        public HttpMethod getHttpMethod() {
            return this.httpMethod;
        }

        public URL getUrl() {
            return this.url;
        }

        /**
         * Returns the live map that setHeader fills, and execute hands this same map to
         * RESTClient.
         */
        public Map<String, String> getHeaderParameters() {
            return headerParameters;
        }

        public void setEntity(String entity) {
            this.jsonEntity = entity;
        }

        public String getJsonEntity() {
            return this.jsonEntity;
        }

        public String getAgent() {
            return agent;
        }

        /**
         * Reads the http.agent system property and falls back to Utils.getPlatform when it is
         * missing, when reading it throws, or when it exceeds 10000 characters; the fallback sits
         * in finally so it also covers the exception case.
         */
        protected String getDefaultAgent() {
            String agent = null;
            final int maxAgent = 10000;

            try {
                agent = System.getProperty("http.agent");
            } catch (Exception e) {
                Logger.debug("HttpRequest", e, "Exception retrieving user agent: {0}", e.getMessage());
            } finally {
                if (agent == null || agent.length() > maxAgent) {
                    // we could not get User Agent, use device platform
                    agent = Utils.getPlatform();
                }
            }
            return agent;
        }
    }

    /**
     * Until execute sets them, statusCode stays 0 and byteArray stays null.
     */
    public static class HttpResponse {

        private int statusCode;
        private byte[] byteArray;

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public byte[] getByteArray() {
            return byteArray;
        }

        public void setByteArray(byte[] byteArray) {
            this.byteArray = byteArray;
        }

        public String getContentString() {
            // Decodes with the platform default charset; null when no body was read.
            return byteArray == null ? null : new String(byteArray);
        }
    }

}
