/*
 * Builds and sends the publisher SDK's REST calls: configuration fetches, reports of queried
 * advertisers, conversions and app metrics, promo impressions, and resolution of click URLs
 * through their redirect chain. Each call builds a query string on top of the base-class common
 * parameters, attaches a JSON body and runs it through the base class's execute. On a
 * ServerNetworkingException a call retries itself once with urlFallback set, and a second failure
 * becomes an IOException. Click resolution first swaps the URL prefix between primary and fallback
 * hosts according to a stored preference, then follows Location headers by hand. The advertising
 * ID given at construction and the lazily computed video capability are the only state this class
 * keeps.
 */
package com.cybeto.sdk.publisher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.cybeto.sdk.common.AbstractBackendCommunication;
import com.cybeto.sdk.common.ServerNetworkingException;
import com.cybeto.sdk.common.communication.Bee7HttpClient.HttpMethod;
import com.cybeto.sdk.common.communication.Bee7HttpClient.HttpRequest;
import com.cybeto.sdk.common.communication.Bee7HttpClient.HttpResponse;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.SharedPreferencesHelper;
import com.cybeto.sdk.common.util.Utils;
import com.cybeto.sdk.publisher.AppMetricsHelper.Result;
import com.cybeto.sdk.publisher.GameWallConfiguration.LayoutType;
import com.cybeto.sdk.publisher.GameWallConfiguration.UnitType;
import com.cybeto.sdk.publisher.PublisherConfiguration.AdvertisersQuery.QueryAdvertiserFields;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PublisherBackendCommunication extends AbstractBackendCommunication {
    private static final String REST_PROD_URL             = "https://api.backend.example";
    private static final String REST_DEV_URL              = "https://sdk-dot-publisher-dot-backend.example";
    private static final String REST_PROD_FALLBACK_URL    = "https://api-proxy.backend.example";
    private static final String REST_DEV_FALLBACK_URL     = "https://dev-proxy.backend.example";
    private static final String REST_TRACKER_DEV_URL = "https://sdk-dot-tracker-dot-backend.example";
    private static final String REST_TRACKER_DEV_FALLBACK_URL = "https://dev.tracker.backend.example";

    /**
     * When any redirect target contains this marker, resolveDeepLink aborts with an IOException
     * instead of returning a URL.
     */
    protected static final String STOP_REDIRECTING_MAGIC = "bee7stopdeeplinking";

    /**
     * Caps the iterations of the resolveDeepLink loop. Each iteration opens at most one
     * connection, so at most this many hops are contacted before the last known URL is returned.
     */
    private static final int MAX_REDIRECTS = 5;

    /**
     * Null means not yet measured. fetchConfig fills it on its first call and reuses it after
     * that, so the hardware probe runs once per instance.
     */
    private Boolean isVideoCapable = null;
    /**
     * Passed to addCommonParams on every request this class builds.
     */
    private final String advertisingId;

    /**
     * The primary base URL is picked between the dev and prod constants by Utils.getBackendUrl.
     * Both fallback hosts go to the base class, which decides which one applies.
     */
    public PublisherBackendCommunication(Context context, String apiKey, String advertisingId, String userAgent, boolean advertisingOptOut) {
        super(Utils.getBackendUrl(context, REST_DEV_URL, REST_PROD_URL, 0),
                REST_PROD_FALLBACK_URL, REST_DEV_FALLBACK_URL, apiKey, userAgent, context, advertisingOptOut);
        this.advertisingId = advertisingId;
    }

    /**
     * POSTs the installed advertiser IDs as a JSON array to the devices endpoint and returns the
     * parsed response. The lastResponseTs value passes the caller's last configuration timestamp
     * to the server. On a 2xx response the returned object is stamped with a library version
     * string. Any failure other than ServerNetworkingException propagates to the caller.
     */
    public JSONObject fetchConfig(Collection<String> installedAdvertiserIds, long lastConfigTimestamp,
                                  boolean urlFallback, Boolean ageGate, Integer ageGateBirthYear, String trackingParams,
                                  Publisher.AppOffersType appOffersType, String storeId, Integer userGender) throws Exception {
        if (isVideoCapable == null) {
            isVideoCapable = new Boolean(Utils.isHardwareVideoCapable());
        }

        StringBuilder uriStringBuilder = new StringBuilder(getRestUrl())
                .append(REST_PUBLISHER_DEVICES_URL);
        // The returned flag is only recorded later, after a 2xx response, so a failed request
        // leaves the stored transition state unchanged.
        boolean transitionedToADID = super.addCommonParams(uriStringBuilder, advertisingId, true);
        uriStringBuilder.append("&lastResponseTs=").append(lastConfigTimestamp);
        // Tri-state encoding: null sends 0, true sends 1 and false sends 2.
        uriStringBuilder.append("&ag=").append(ageGate == null ? "0" : (ageGate.booleanValue() ? "1" : "2"));
        if (ageGateBirthYear != null) {
            uriStringBuilder.append("&agy=").append(ageGateBirthYear.intValue());
        }
        if (userGender != null) {
            uriStringBuilder.append("&agg=").append(userGender.intValue());
        }
        uriStringBuilder.append("&vcd=").append(isVideoCapable);
        if (trackingParams != null) {
            uriStringBuilder.append("&eti=").append(URLEncoder.encode(trackingParams, "UTF-8"));
        }
        if (storeId != null && !TextUtils.isEmpty(storeId)) {
            uriStringBuilder.append("&storeId=").append(URLEncoder.encode(storeId, "UTF-8"));
        }
        if (appOffersType != null) {
            // ANY sends an empty value. Any other type sends its value minus one, so a type whose
            // getValue() is 3 is sent as 2.
            uriStringBuilder.append("&ot=")
                            .append(appOffersType.equals(Publisher.AppOffersType.ANY) ? "" : (appOffersType.getValue() - 1));
        }
        if (isTestModeEnabled()){
            uriStringBuilder.append("&testVendorId=" + super.getTestVendorId());
        }
        uriStringBuilder.append("&dman=").append(URLEncoder.encode(Utils.getManufacturer(), "UTF-8"));
        uriStringBuilder.append("&dpi=").append(Utils.getDeviceDPI(context));
        uriStringBuilder.append("&dheight=").append(Utils.getDeviceDisplayH(context));
        uriStringBuilder.append("&dwidth=").append(Utils.getDeviceDisplayW(context));
        uriStringBuilder.append("&ug=").append(Utils.isAppUpgraded(context));
        String uriString = uriStringBuilder.toString();
        HttpRequest request = new HttpRequest(uriString, HttpMethod.POST, getUserAgent());

        String jsonString = null;
        // With a null or empty collection the body stays null and setJsonBody receives null.
        if (installedAdvertiserIds != null && !installedAdvertiserIds.isEmpty()) {
            JSONArray installedAdvertisersJ = new JSONArray(installedAdvertiserIds);
            jsonString = installedAdvertisersJ.toString();
        }
        setJsonBody(request, jsonString);

        Logger.debug(TAG, "Fetching configuration from {0} with body {1}...", uriString, jsonString);
        JSONObject rootObj = null;
        try {
            HttpResponse response = execute(request);
            rootObj = getJsonBody(response);
            Logger.debug(TAG, "Fetched configuration. Response: {0}", rootObj != null ? rootObj.toString() : "");
            int responseCode = response.getStatusCode();
            // Non-2xx responses are still returned as parsed, without the version stamp and
            // without recording the transition.
            if (responseCode >= 200 && responseCode < 300) {
                if (transitionedToADID) {
                    super.setTransitionedToADID(true);
                }
                rootObj.put("bee7LibVersion", "4.2.6");
            }
        } catch (ServerNetworkingException e) {
            // The first failure re-runs the whole method with urlFallback true. A failure of that
            // second attempt throws IOException, so the recursion goes at most one level deep.
            if (urlFallback) {
                throw new IOException();
            } else {
                Logger.debug(TAG, "Https exception, retrying with fallback url");
                rootObj = fetchConfig(installedAdvertiserIds, lastConfigTimestamp, true, ageGate, ageGateBirthYear, trackingParams, appOffersType, storeId, userGender);
            }
        }
        return rootObj;
    }

    /**
     * Appends tracking parameters to the click URL, normalises its host prefix to match the
     * fallback preference, and then either returns it unchanged (urlFallback true) or follows its
     * redirects. Every resolution error reaches the caller as an AppOfferStartException.
     */
    public String resolveClickUrl(URL clickUrl, int origin, boolean includeApkUrl, Boolean videoOffered,
                                  Pair<Integer, Integer> position, LayoutType layoutType,
                                  UnitType unitType, boolean resolveEnabled, boolean urlFallback, String storeId,
                                  String trackingId) throws IOException, AppOfferStartException {
        // Checked before anything else, so a null URL never reaches addCommonParams or the logger.
        if (clickUrl == null) {
            throw new IOException("Empty clickUrl");
        }

        Logger.debug(TAG, "resolveClickUrl({0})", clickUrl);
        StringBuilder uriBuilder = new StringBuilder(clickUrl.toString());
        // false is passed here where fetchConfig passes true, and the returned transition flag is
        // ignored.
        super.addCommonParams(uriBuilder, advertisingId, false);

        uriBuilder.append("&cor=").append(origin);
        if (videoOffered != null) {
            uriBuilder.append("&cvo=").append(videoOffered.booleanValue());
        }
        if (position != null) {
            uriBuilder.append("&lx=").append(position.first.intValue());
            uriBuilder.append("&ly=").append(position.second.intValue());
        }
        if (layoutType != null) {
            // Layout and unit types are sent by enum ordinal, so reordering those enum constants
            // changes the values sent to the server.
            uriBuilder.append("&lo=").append(layoutType.ordinal());
        }
        if (unitType != null) {
            uriBuilder.append("&lu=").append(unitType.ordinal());
        }
        if (isTestModeEnabled()) {
            uriBuilder.append("&testVendorId=" + super.getTestVendorId());
        }
        if (storeId != null && !TextUtils.isEmpty(storeId)) {
            uriBuilder.append("&storeId=").append(URLEncoder.encode(storeId, "UTF-8"));
        }
        if (trackingId != null) {
            uriBuilder.append("&auId=").append(URLEncoder.encode(trackingId, "UTF-8"));
        }
        String resultUri = uriBuilder.toString();

        if (Utils.isDevBackendEnabled(context)) {
            // In dev mode only URLs beginning with REST_SDK_ENV or the tracker dev fallback prefix
            // are touched. Within those, only the tracker dev prefixes are swapped.
            if (resultUri.startsWith(REST_SDK_ENV) || resultUri.startsWith(REST_TRACKER_DEV_FALLBACK_URL)) {
                //Tracker backend
                if (resultUri.startsWith(REST_TRACKER_DEV_URL)) {
                    if (SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
                        // Only the prefix is replaced and the rest of the URL, path and query
                        // included, is kept. For example, REST_TRACKER_DEV_URL + "/c?x=1" becomes
                        // REST_TRACKER_DEV_FALLBACK_URL + "/c?x=1" when the fallback preference is
                        // on.
                        resultUri = REST_TRACKER_DEV_FALLBACK_URL + resultUri.substring(REST_TRACKER_DEV_URL.length());
                    }
                } else if (resultUri.startsWith(REST_TRACKER_DEV_FALLBACK_URL)) {
                    if (!SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
                        resultUri = REST_TRACKER_DEV_URL + resultUri.substring(REST_TRACKER_DEV_FALLBACK_URL.length());
                    }
                }
            }
        } else {
            // Production swaps prefixes in both directions, so the URL always matches the current
            // preference: the primary prefix goes to the fallback prefix when the preference is
            // on, and back when it is off. URLs on any other host pass through unchanged.
            if (resultUri.startsWith(REST_PROD_URL)) {
                if (SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
                    resultUri = REST_PROD_FALLBACK_URL + resultUri.substring(REST_PROD_URL.length());
                }
            } else if (resultUri.startsWith(REST_PROD_FALLBACK_URL)) {
                if (!SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
                    resultUri = REST_PROD_URL + resultUri.substring(REST_PROD_FALLBACK_URL.length());
                }
            }
        }

        String result;
        // With urlFallback true no network request is made and the rewritten URL is returned
        // directly.
        if (urlFallback) {
            result = resultUri;
        } else {
            try {
                result = resolveDeepLink(resultUri, includeApkUrl, resolveEnabled);
            } catch (Exception e) {
                Logger.debug(TAG, e, "Error resolving click url");
                // An AppOfferStartException keeps its own status code. Every other error is
                // wrapped with status 500 and the rewritten URL.
                if (e instanceof AppOfferStartException) {
                    throw (AppOfferStartException) e;
                }
                throw new AppOfferStartException(e.getMessage(), 500, "Failed to resolve deep link", resultUri);
            }
        }
        return result;
    }

    protected String resolveDeepLink(String url, boolean includeApkUrl, boolean resolveEnabled) throws IOException, AppOfferStartException {
        URL lastUrl = null;
        for (int tries = 0; tries < MAX_REDIRECTS; tries++) {
            lastUrl = new URL(lastUrl, url);
            // When resolution is disabled, the loop stops at the second iteration, before
            // connecting. The caller gets the first hop's target resolved to an absolute URL, or
            // the original URL if no Location was given.
            if (tries > 0 && resolveEnabled == false) {
                Logger.debug(TAG, "Resolved our click url to: {0}", lastUrl);
                return lastUrl.toString();
            }
            URLConnection connection = lastUrl.openConnection();
            // Schemes that don't yield an HttpURLConnection are rejected before any connection is
            // made.
            if (!(connection instanceof HttpURLConnection)) {
                throw new MalformedURLException("Url is not http: " + url);
            }
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setConnectTimeout(30000);
            httpConnection.setReadTimeout(30000);
            httpConnection.setInstanceFollowRedirects(false);
            httpConnection.addRequestProperty("User-Agent", getUserAgent());

            try {
                Logger.debug(TAG, "Connecting to {0}...", url);
                int statusCode = 0;
                try {
                    httpConnection.connect();
                    statusCode = httpConnection.getResponseCode();
                } catch (IOException ex) {
                    // An IOException whose message starts with "Unknown protocol" is tolerated,
                    // and the status is read from the connection again. Any other connect failure
                    // is reported with status 0, since statusCode hasn't been assigned yet.
                    if (ex.getMessage() != null && (ex.getMessage().startsWith("Unknown protocol"))) {
                        statusCode = httpConnection.getResponseCode();
                    } else {
                        throw new AppOfferStartException(ex.getMessage(), statusCode, "Error connecting to server", url);
                    }
                }
                if (statusCode >= 400) {
                    throw new AppOfferStartException(httpConnection.getResponseMessage(), statusCode, "Error on server side", url);
                }

                String next = httpConnection.getHeaderField("Location");
                Logger.debug(TAG, "Next URL: {0}", next);
                // A 3xx without a Location is an error. A non-redirect without one keeps the
                // current url, which is then returned as the final address further down.
                if (!Utils.hasText(next)) {
                    if (statusCode >= 300 && statusCode < 400) {
                        throw new AppOfferStartException(httpConnection.getResponseMessage(), statusCode,
                                "Empty redirect URL", url);
                    } else {
                        Logger.debug(TAG, "No more redirection. Last URL: {0}", url);
                    }
                } else {
                    // A Location header on a non-3xx response also replaces url. That response is
                    // not followed further: the new value is returned below.
                    url = next.trim();
                }

                // Checked before the store tests, so the marker wins even inside a store link.
                if (url.contains(STOP_REDIRECTING_MAGIC)) {
                    throw new IOException("Redirecting canceled");
                }
                try {
                    // Store links are returned as given, not resolved against lastUrl, so a
                    // relative Location on the store host comes back relative. Parse failures of
                    // the host check are ignored and resolution goes on.
                    if (url.startsWith("market://") || "play.google.com".equals(new URL(lastUrl, url).getHost())) {
                        Logger.debug(TAG, "Got known redirect URL: {0}", url);
                        return url;
                    }
                } catch (Exception ignore) {
                }
                try {
                    if (url.startsWith("amzn://") || "www.amazon.com".equals(new URL(lastUrl, url).getHost())) {
                        Logger.debug(TAG, "Got known redirect URL: {0}", url);
                        return url;
                    }
                } catch (Exception ignore) {
                }

                // Redirects loop to the next hop. The finally block still disconnects the current
                // connection before the next iteration.
                if (statusCode >= 300) {
                    continue;
                }
                // Only checked on a non-redirect response, and only when the caller asked for APK
                // URLs.
                if (includeApkUrl && url.endsWith(".apk")) {
                    Logger.debug(TAG, "Got known apk URL: {0}", url);
                    return new URL(lastUrl, url).toString();
                }

                Logger.debug(TAG, "No more redirection for URL: {0}", url);
                try {
                    return new URL(lastUrl, url).toString();
                } catch (MalformedURLException e) {
                    throw e;
                }
            } finally {
                // Runs on every exit path (return, throw or continue), so each hop's connection is
                // released before the next one opens.
                httpConnection.disconnect();
            }
        }
        // Reached only when every iteration was a redirect. The last Location is returned
        // unvisited, made absolute against the last contacted URL.
        Logger.debug(TAG, "Max redirects {0} reached. Last URL: {1}", MAX_REDIRECTS, url);
        return new URL(lastUrl, url).toString();
    }

    public Map<String, Integer> fetchServerRewards(boolean urlFallback, String storeId) throws Exception {
        return null;
    }

    /**
     * Builds a JSON object keyed by advertiser ID and POSTs it to the advertisersQueryResults
     * endpoint. A null or empty map sends nothing. Only the SESSIONS field is serialised. Its
     * value must be semicolon-separated "start,duration" pairs: "100,30;200,45" becomes a
     * "sessions" array of {startTime:100, durationSecs:30} and {startTime:200, durationSecs:45}.
     */
    public void sendQueriedAdvertisers(HashMap<String, Map<QueryAdvertiserFields, String>> queriedAdvertisers, long lastConfigTimestamp,
                                       boolean urlFallback, String storeId) throws Exception {
        if (queriedAdvertisers != null && !queriedAdvertisers.isEmpty()) {
            JSONObject queriedAdvertisersJ = new JSONObject();
            for (String advertiserId : queriedAdvertisers.keySet()) {
                Map<QueryAdvertiserFields, String> advertStatusDetails = queriedAdvertisers.get(advertiserId);
                JSONObject advertiserDetailJ = new JSONObject();
                for (QueryAdvertiserFields field : advertStatusDetails.keySet()) {
                    try {
                        if (field == QueryAdvertiserFields.SESSIONS) {
                            String sessionsData = advertStatusDetails.get(field);

                            String[] sessionsArray = sessionsData.split(";");
                            JSONArray sessionsJ = new JSONArray();
                            if (sessionsArray != null) {
                                for (String session : sessionsArray) {
                                    String[] sessionDetail = session.split(",");
                                    JSONObject sessionJ = new JSONObject();
                                    sessionJ.put("startTime", Long.parseLong(sessionDetail[0]));
                                    sessionJ.put("durationSecs", Long.parseLong(sessionDetail[1]));
                                    sessionsJ.put(sessionJ);
                                }
                                // The JSON key is the field's name in lower case.
                                advertiserDetailJ.put(field.toString().toLowerCase(), sessionsJ);
                            }
                        }
                    } catch (JSONException ex) {
                        Logger.debug(TAG, "Failed to add to JSON " + field + advertStatusDetails.get(field));
                    }
                }
                try{
                    queriedAdvertisersJ.put(advertiserId, advertiserDetailJ);
                } catch (JSONException ex) {
                    Logger.debug(TAG, "Failed to pack advertiser");
                }
            }

            StringBuilder uriStringBuilder = new StringBuilder(getRestUrl())
                    .append("/rest/publisher/v1/advertisersQueryResults/?");
            super.addCommonParams(uriStringBuilder, advertisingId, false);
            uriStringBuilder.append("&lastResponseTs=").append(lastConfigTimestamp);
            if (isTestModeEnabled()){
                uriStringBuilder.append("&testVendorId=" + super.getTestVendorId());
            }
            if (storeId != null && !TextUtils.isEmpty(storeId)) {
                uriStringBuilder.append("&storeId=").append(URLEncoder.encode(storeId, "UTF-8"));
            }
            String uriString = uriStringBuilder.toString();
            HttpRequest request = new HttpRequest(uriString, HttpMethod.POST, getUserAgent());

            String jsonString = queriedAdvertisersJ.toString();
            setJsonBody(request, jsonString);

            Logger.debug(TAG, "Sending query advertisers to {0} with body {1}...", uriString, jsonString);
            try {
                HttpResponse response = execute(request);
                if (response != null) {
                    Logger.debug(TAG, "Sent query advertisers. Response: {0}", response);
                }
            } catch (ServerNetworkingException e) {
                // Same single-retry rule as fetchConfig. The retry rebuilds the whole body from
                // the original map.
                if (urlFallback) {
                    throw new IOException();
                } else {
                    Logger.debug(TAG, "Https exception, retrying with fallback url");
                    sendQueriedAdvertisers(queriedAdvertisers, lastConfigTimestamp, true, storeId);
                }
            }
        }
    }

    /**
     * Sends only when there is at least one installed conversion or a non-blank started
     * conversion. The body holds optional "installed" and "started" arrays, and "started" always
     * has exactly one element.
     */
    public void sendConversionsInfo(Collection<String> installedConversions, String startedConversion, boolean urlFallback, String storeId) throws Exception {
        if ((installedConversions != null && !installedConversions.isEmpty()) || Utils.hasText(startedConversion)) {
            StringBuilder uriStringBuilder = new StringBuilder(getRestUrl())
                    .append("/rest/publisher/v1/installs/?");
            super.addCommonParams(uriStringBuilder, advertisingId, false);
            if (isTestModeEnabled()){
                uriStringBuilder.append("&testVendorId=" + super.getTestVendorId());
            }
            if (storeId != null && !TextUtils.isEmpty(storeId)) {
                uriStringBuilder.append("&storeId=" + storeId);
            }
            String uriString = uriStringBuilder.toString();
            HttpRequest request = new HttpRequest(uriString, HttpMethod.POST, getUserAgent());

            JSONObject installsJ = new JSONObject();
            if (installedConversions != null && !installedConversions.isEmpty()) {
                JSONArray installedConversionsJ = new JSONArray(installedConversions);
                installsJ.put("installed", installedConversionsJ);
            }
            if (Utils.hasText(startedConversion)) {
                JSONArray startedConversionsJ = new JSONArray();
                startedConversionsJ.put(startedConversion);
                installsJ.put("started", startedConversionsJ);
            }
            String jsonString = installsJ.toString();
            setJsonBody(request, jsonString);

            Logger.debug(TAG, "Sending conversion to {0} with body {1}...", uriString, jsonString);
            try {
                HttpResponse response = execute(request);
                if (response != null) {
                    Logger.debug(TAG, "Sent conversions. Response: {0}", response);
                }
            } catch (ServerNetworkingException e) {
                // Same single-retry rule: the first failure retries with urlFallback true, and the
                // second throws IOException.
                if (urlFallback) {
                    throw new IOException();
                } else {
                    Logger.debug(TAG, "Https exception, retrying with fallback url");
                    sendConversionsInfo(installedConversions, startedConversion, true, storeId);
                }
            }
        } else {
            Logger.debug(TAG, "No conversions info provided");
        }
    }

    void clearDeviceState(String publisherKey, String publisherAppId, boolean urlFallback, String storeId) throws IOException {
    }

    /**
     * Hands all four host constants to the base class so it can choose its URLs again. This class
     * supplies no logic of its own here.
     */
    public void forceRefresheUrls() {
        super.forceRefresheUrls(REST_DEV_URL, REST_PROD_URL, REST_PROD_FALLBACK_URL, REST_DEV_FALLBACK_URL);
    }

    /**
     * POSTs {"deviceAppMetrics": {key: {sessionCount, sessionDuration, daysAvailable}}} to the
     * appMetrics endpoint, one inner object per map entry. A null or empty map sends nothing and
     * only logs.
     */
    public void sendAppMetricsResults(Map<String, Result> metricsMap, boolean urlFallback, String storeId) throws Exception {
        if (metricsMap != null && !metricsMap.isEmpty()) {
            StringBuilder uriStringBuilder = new StringBuilder(getRestUrl());
            uriStringBuilder.append("/rest/publisher/v1/appMetrics/?");
            super.addCommonParams(uriStringBuilder, advertisingId, false);

            if (isTestModeEnabled()) {
                uriStringBuilder.append("&testVendorId=" + super.getTestVendorId());
            }
            if (storeId != null && !TextUtils.isEmpty(storeId)) {
                uriStringBuilder.append("&storeId=" + storeId);
            }
            String uriString = uriStringBuilder.toString();
            HttpRequest request = new HttpRequest(uriString, HttpMethod.POST, getUserAgent());

            JSONObject allMetricsDataJ = new JSONObject();
            for (Entry<String, Result> metricEntry : metricsMap.entrySet()) {
                if (metricEntry != null) {
                    JSONObject aMetricDataJ = new JSONObject();
                    aMetricDataJ.put("sessionCount", metricEntry.getValue().sessionCount);
                    aMetricDataJ.put("sessionDuration", metricEntry.getValue().sessionDuration);
                    aMetricDataJ.put("daysAvailable", metricEntry.getValue().daysAvailable);

                    allMetricsDataJ.put(metricEntry.getKey(), aMetricDataJ);
                }
            }
            JSONObject postDataJ = new JSONObject();
            postDataJ.put("deviceAppMetrics", allMetricsDataJ);

            String jsonString = postDataJ.toString();
            setJsonBody(request, jsonString);

            Logger.debug(TAG, "Sending AppMetrics data to {0} with body {1}...", uriString, jsonString);
            try {
                HttpResponse response = execute(request);
                if (response != null) {
                    Logger.debug(TAG, "Sent AppMetrics data. Response: {0}", response);
                }
            } catch (ServerNetworkingException e) {
                // Same single-retry rule as the other senders. Both attempts serialise the same
                // map.
                if (urlFallback) {
                    throw new IOException();
                } else {
                    Logger.debug(TAG, "Https exception, retrying with fallback url");
                    sendAppMetricsResults(metricsMap, true, storeId);
                }
            }
        } else {
            Logger.debug(TAG, "No AppMetrics data provided");
        }
    }

    /**
     * POSTs to the svc endpoint and returns the parsed reply, or null when execute yields no
     * response. advertisersDetails must be a JSON object string: it is parsed and sent wrapped
     * under "reengage". Blank details send no body at all.
     */
    public JSONObject fetchSvcConfig(boolean urlFallback, long lastConfigTimestamp, String advertisersDetails, String storeId) throws Exception {
        StringBuilder uriStringBuilder = new StringBuilder(getRestUrl())
                .append(REST_PUBLISHER_SVC_URL);
        super.addCommonParams(uriStringBuilder, advertisingId, false);
        uriStringBuilder.append("&lastResponseTs=").append(lastConfigTimestamp);
        if (isTestModeEnabled()){
            uriStringBuilder.append("&testVendorId=" + super.getTestVendorId());
        }
        if (storeId != null && !TextUtils.isEmpty(storeId)) {
            uriStringBuilder.append("&storeId=" + storeId);
        }
        uriStringBuilder.append("&ug=").append(Utils.isAppUpgraded(context));
        String uriString = uriStringBuilder.toString();
        HttpRequest request = new HttpRequest(uriString, HttpMethod.POST, getUserAgent());

        JSONObject postData = null;
        if (Utils.hasText(advertisersDetails)) {
            postData = new JSONObject();
            postData.put("reengage", new JSONObject(advertisersDetails));
            setJsonBody(request, postData.toString());
        }

        Logger.debug(TAG, "Fetching svc configuration from {0} with body {1} ...", uriString, postData);
        JSONObject rootObj = null;
        try {
            HttpResponse response = execute(request);
            if (response != null) {
                rootObj = getJsonBody(response);
                Logger.debug(TAG, "Fetched configuration. Response: {0}", rootObj != null ? rootObj.toString() : "");
            }
        } catch (ServerNetworkingException e) {
            // The first failure retries once with urlFallback true, and a failure of the retry
            // throws IOException.
            if (urlFallback) {
                throw new IOException();
            } else {
                Logger.debug(TAG, "Https exception, retrying with fallback url");
                rootObj = fetchSvcConfig(true, lastConfigTimestamp, advertisersDetails, storeId);
            }
        }
        return rootObj;
    }

    /**
     * Plain GET of the given absolute URL, with no common parameters added. Every exception is
     * logged and swallowed, so callers see null on failure as well as on a null response.
     */
    public byte[] fetchAppMetricsList(String urlStr) throws Exception {
        byte[] appMetricsList = null;
        Logger.debug(TAG, "Fetching AppMetricsList from {0}...", urlStr);
        try {
            HttpRequest request = new HttpRequest(urlStr, HttpMethod.GET, getUserAgent());
            HttpResponse response = execute(request);
            if (response != null) {
                Logger.debug(TAG, "Fetched AppMetricsList");
                appMetricsList = response.getByteArray();
            }
        } catch (Exception ex) {
            Logger.debug(TAG, ex, "Failed to fetch AppMetricsList");
        }

        return appMetricsList;
    }

    /**
     * Fire-and-forget: a non-null array is POSTed as JSON and null sends a bodiless GET. Failures
     * are only logged and never reach the caller.
     */
    public void sendPromoImpressions(String url, JSONArray postData) {
        try {
            HttpRequest request;
            if (postData != null) {
                request = new HttpRequest(url, HttpMethod.POST, getUserAgent());
                setJsonBody(request, postData.toString());
            } else {
                request = new HttpRequest(url, HttpMethod.GET, getUserAgent());
            }

            Logger.debug(TAG, "Sending promo imps {0} with body {1} ...", url, postData);
            HttpResponse response = execute(request);
            Logger.debug(TAG, "Sent imps {0}", response);
        } catch (Exception e) {
            Logger.debug(TAG, e, "Exception failed to send imps");
        }
    }
}
