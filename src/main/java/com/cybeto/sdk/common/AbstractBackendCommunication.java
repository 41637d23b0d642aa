/*
 * Base class for backend clients: it builds signed query strings, posts tracking events as a JSON
 * array, and sends every request of this class through one HTTP client that tags it with a target
 * header. A fallback flag kept in shared preferences chooses between primary and fallback URLs.
 * execute sets that flag when a request fails while online with proxy mode on, and sendPingRequest
 * clears it once the primary URL answers OK. Event posts may first go to a base URL given by
 * setEventBaseUrl, and getEventRestUrl and sendTrackingEvents share the eventBaseUrlUsed flag so
 * that a failure there is retried once on the resolved URL.
 */
package com.cybeto.sdk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cybeto.sdk.common.communication.Bee7HttpClient;
import com.cybeto.sdk.common.communication.Bee7HttpClientException;
import com.cybeto.sdk.common.event.TrackingEvent;
import com.cybeto.sdk.common.event.TrackingEventHelper;
import com.cybeto.sdk.common.util.Assert;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.SharedPreferencesHelper;
import com.cybeto.sdk.common.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBackendCommunication {

  /**
   * Uses the runtime class name, so subclasses log under their own name.
   */
  protected final String TAG = getClass().getName();

  protected Context context;

  protected String appVersion;

  /**
   * Read once in the constructor; forceRefresheUrls does not change it, so it keeps choosing the
   * fallback rules in getRestUrl and resolveEventRestUrl after a refresh.
   */
  private final boolean isDevBackend;

  protected static final int SEND_TIMEOUT_MS = 30 * 1000;

  protected static final String REST_1_ENV = "https://1-";
  protected static final String REST_SDK_ENV = "https://sdk-";

  protected static final String REST_PUBLISHER_DEVICES_URL = "/rest/publisher/v4/devices/?";
  protected static final String REST_PUBLISHER_SVC_URL = "/rest/publisher/v3/svc/?";
  protected static final String REST_EVENT_EVENTS_URL = "/rest/event/v3/events/?";
  private static final String REST_EVENT_DEV_URL = "https://sdk-dot-event-dot-backend.example";
  private static final String REST_EVENT_PROD_URL = "https://api.backend.example";
  private static final String REST_EVENT_DEV_FALLBACK_URL = "https://dev-proxy.backend.example";
  private static final String REST_EVENT_PROD_FALLBACK_URL = "https://api-proxy.backend.example";

  private String restUrl;
  private String eventUrl;
  /**
   * Empty means no flexible event URL is set, so getEventRestUrl always resolves the URL from the
   * fallback flag.
   */
  private String eventBaseUrl;
  /**
   * True only between a getEventRestUrl call that returned eventBaseUrl and the end of that send
   * attempt; it makes the next getEventRestUrl call return the resolved URL instead.
   */
  private boolean eventBaseUrlUsed;
  private String fallbackRestUrl;
  private String devFallbackRestUrl;

  private final String appId;
  private final String apiKey;
  private final String userAgent;
  protected boolean advertisingOptOut;

  private String testVendorId;
  protected String platform = Utils.getPlatform();

  /**
   * While false, execute never sets the fallback flag and always turns client failures into
   * IOException, so the fallback retry in sendTrackingEvents is not taken.
   */
  private boolean proxyEnabled = false;

  /**
   * Static and shared by all instances; keys are host prefixes and values are target header
   * values, and each constructor puts the same five entries again.
   */
  private static Map<String, String> xBee7TargetMap = new HashMap<String, String>();

  private final Bee7HttpClient bee7HttpClient;

  public AbstractBackendCommunication(String restUrl, String fallbackRestUrl, String devFallbackRestUrl, String apiKey, String userAgent, Context context, boolean advertisingOptOut) {
    Assert.hasText(apiKey, "apiKey must not be empty");
    Assert.hasText(userAgent, "userAgent must not be empty");
    this.context = context;
    this.restUrl = restUrl;
    this.fallbackRestUrl = fallbackRestUrl;
    this.devFallbackRestUrl = devFallbackRestUrl;
    // The package name is both sent as the appId parameter and signed in addCommonParams, so the
    // context must be non-null here.
    appId = context.getPackageName();
    this.apiKey = apiKey;
    this.userAgent = userAgent;
    isDevBackend = Utils.isDevBackendEnabled(context);
    this.advertisingOptOut = advertisingOptOut;
    eventUrl = Utils.getBackendUrl(context, REST_EVENT_DEV_URL, REST_EVENT_PROD_URL, 2);
    eventBaseUrl = "";
    eventBaseUrlUsed = false;
    try {
      this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      Logger.debug(TAG, "Failed to get app version" + e.getMessage());
      // An empty version keeps URLEncoder.encode in addCommonParams from receiving null.
      this.appVersion = "";
    }
    xBee7TargetMap.put("api", "1");
    xBee7TargetMap.put("api-proxy", "1");
    xBee7TargetMap.put("1", "1");
    xBee7TargetMap.put("sdk", "sdk");
    xBee7TargetMap.put("dev-proxy", "sdk");
    bee7HttpClient = new Bee7HttpClient();
    // Both timeouts are 30000 ms, for connecting and for socket reads.
    bee7HttpClient.setConnectionTimeout(SEND_TIMEOUT_MS);
    bee7HttpClient.setSoTimeout(SEND_TIMEOUT_MS);
  }

  /**
   * Appends the signed common request parameters.
   *
   * @param sb            String builder
   * @param advertisingId advertising id, may be empty
   * @param doTransition  whether the transition from the Android id to the advertising id is done here
   * @return true on ad id transition condition
   * @throws java.io.UnsupportedEncodingException
   */
  protected boolean addCommonParams(final StringBuilder sb, String advertisingId, boolean doTransition) throws UnsupportedEncodingException {
    // Set to true only when no transition has been recorded yet, doTransition is true and an
    // advertising id is present; in that case both ids are sent.
    boolean res = false;
    long timestamp = System.currentTimeMillis();

    String adId = advertisingId, androidId = "";

    // The signed value is appId, apiKey, the timestamp and exactly one identifier, either the
    // advertising id or the Android id, in that order; the server can only check the signature if
    // it rebuilds the same string.
    StringBuilder valueToSign = new StringBuilder(100);
    valueToSign.append(appId);
    valueToSign.append(apiKey);
    valueToSign.append(timestamp);

    if (doTransition) {
      // A missing preference counts as transitioned, because isTransitionedToADID defaults to
      // true.
      if (isTransitionedToADID()) {
        if (Utils.hasText(adId)) {
          valueToSign.append(adId);
        } else {
          androidId = Utils.getAndroidId(context);
          valueToSign.append(androidId);
          // With no advertising id, the stored state is reset to not transitioned, so a later call
          // that has an id returns true again.
          setTransitionedToADID(false);
        }
      } else {
        if (Utils.hasText(adId)) {
          valueToSign.append(adId);
          androidId = Utils.getAndroidId(context);
          res = true;
        } else {
          androidId = Utils.getAndroidId(context);
          valueToSign.append(androidId);
          setTransitionedToADID(false);
        }
      }
    } else {
      // Without transition handling, the Android id replaces adId itself, so it is sent under the
      // advertisingId parameter and no androidId parameter is added.
      if (isTransitionedToADID()) {
        if (Utils.hasText(adId)) {
          valueToSign.append(adId);
        } else {
          adId = Utils.getAndroidId(context);
          valueToSign.append(adId);
        }
      } else {
        adId = Utils.getAndroidId(context);
        valueToSign.append(adId);
      }
    }

    // Fails fast when neither identifier could be found, instead of sending a request without any
    // device id.
    if (!Utils.hasText(adId) && !Utils.hasText(androidId)) {
      throw new RuntimeException("Failed to get A id");
    }
    String signature = Utils.encodeWithAlgorithm(Utils.EncodingAlgorithm.SHA1, valueToSign.toString());

    // Each parameter starts with '&', so the builder must already end with a query start; the URL
    // constants end with '?', which gives "...?&ts=...".
    sb.append("&ts=").append(timestamp);
    sb.append("&s=").append(signature);
    sb.append("&appId=").append(appId);
    // The app version and device model can contain spaces or symbols and are URL-encoded; the ids
    // and the signature are appended as they are.
    sb.append("&appVersion=").append(URLEncoder.encode(appVersion, "UTF-8"));
    sb.append("&platform=").append(platform);
    sb.append("&lv=").append("4.2.6");
    sb.append("&lc=").append(Utils.getLanguageCode());
    sb.append("&osv=").append(Build.VERSION.RELEASE);
    sb.append("&osl=").append(Build.VERSION.SDK_INT);
    sb.append("&dm=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));

    if (Utils.hasText(adId)) {
      sb.append("&advertisingId=").append(adId);
      sb.append("&advertisingOptOut=").append(advertisingOptOut);
    }

    if (Utils.hasText(androidId)) {
      sb.append("&androidId=").append(androidId);
    }

    int ns = Utils.networkState(context);
    sb.append("&wifi=").append(ns);
    sb.append("&jb=").append(Utils.isRooted());

    String imsi = Utils.getIMSI(context);
    // Carrier and mpt are only added when an IMSI is available, and mpt also needs networkState to
    // return 1.
    if (Utils.hasText(imsi)) {
      sb.append("&imsi=").append(URLEncoder.encode(imsi, "UTF-8"));
      if (Utils.hasText(Utils.getCarrier())) {
        sb.append("&crr=").append(URLEncoder.encode(Utils.getCarrier(), "UTF-8"));
      }

      if (ns == 1) {
        String nt = Utils.getMPT(context);
        if (Utils.hasText(nt)) {
          sb.append("&mpt=").append(nt);
        }
      }
    }
    return res;
  }

  /**
   * Reads from the same preference file and key that setTransitionedToADID writes; when the key is
   * absent it returns true.
   */
  protected boolean isTransitionedToADID() {
    return context.getSharedPreferences("Bee7CommConf",
      Utils.getMultiProcessPrefMode()).getBoolean("Bee7_TransitionToADID_Done", true);
  }

  protected void setTransitionedToADID(boolean transitioned) {
    context.getSharedPreferences("Bee7CommConf",
        Utils.getMultiProcessPrefMode()).edit().putBoolean(
            "Bee7_TransitionToADID_Done", transitioned).commit();
  }

  /**
   * Probes the primary URL to end fallback mode, at most once per timeoutSecs. For example, with
   * timeoutSecs 60 and a last attempt 45 s ago, it returns without sending anything.
   */
  public void sendPingRequest(int timeoutSecs) {
    if (!SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
      Logger.debug(TAG, "Skip ping, no fallback");
      return;
    }
    long httpRetryTimestamp = SharedPreferencesHelper
        .getDefaultHttpRetryIntervalTimestamp(context);
    if (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - httpRetryTimestamp) < timeoutSecs) {
      Logger.debug(TAG, "Skip ping, not yet");
      return;
    }
    // Builds on restUrl directly rather than getRestUrl, so the ping tests the primary URL even
    // while fallback is on.
    String url = restUrl + "/rest/event/ping/default";
    // The timestamp is saved before the request is sent, so a failed ping also waits out the full
    // interval.
    SharedPreferencesHelper.saveDefaultHttpRetryIntervalTimestamp(context);
    try {
      Logger.debug(TAG, "Sending ping request");
      Bee7HttpClient.HttpRequest request = new Bee7HttpClient.HttpRequest(url, Bee7HttpClient.HttpMethod.GET, getUserAgent());
      Bee7HttpClient.HttpResponse response = execute(request);
      if (response != null) {
        String result = response.getContentString();
        Logger.debug(TAG, "Ping response: " + result);
        // Only a body of "OK", in any case, turns fallback off; any other body keeps it on, and
        // exceptions leave the flag unchanged.
        if (result.equalsIgnoreCase("OK")) {
          Logger.debug(TAG, "Ping: Resetting to https url");
          SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, false);
        } else {
          Logger.debug(TAG, "Ping: Response was not OK, setting fallback url flag");
          SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
        }
      }
    } catch (ServerNetworkingException sne) {
      Logger.debug(TAG, "ping: Https exception");
    } catch (IOException e) {
      Logger.debug(TAG, "ping: IO exception");
    }
  }

  /**
   * Posts the events in one request. urlFallback is false on the first call and true on the single
   * recursive retry; it stops further retries after a ServerNetworkingException.
   */
  public void sendTrackingEvents(Collection<TrackingEvent> events, String advertisingId, String appType, boolean urlFallback, String storeId) throws JSONException, IOException {
    long timestamp = System.currentTimeMillis();

    String adId = advertisingId;
    // Applies the same id choice as addCommonParams with doTransition false, so the id in the body
    // matches the signed one.
    if (isTransitionedToADID()) {
      if (!Utils.hasText(adId)) {
        adId = Utils.getAndroidId(context);
      }
    } else {
      adId = Utils.getAndroidId(context);
    }

    JSONArray eventsJ = new JSONArray();

    for (TrackingEvent te : events) {
      // Events whose lv is null or empty are left out of the body.
      if (te.getLv() != null && !te.getLv().isEmpty()) {
        JSONObject eventJ = new JSONObject();
        eventJ.put("seqNum", te.getSequenceNumber());
        if (Utils.hasText(te.getReportingId())) {
          eventJ.put("reportingId", te.getReportingId());
        }
        eventJ.put("advertisingId", adId);
        eventJ.put("publisherId", te.getPublisherId());
        eventJ.put("advertiserId", te.getAdvertiserId());
        eventJ.put("appVersion", te.getAppVersion());
        eventJ.put("lv", te.getLv());
        eventJ.put("osv", te.getOsv());
        eventJ.put("dm", te.getDm());

        eventJ.put("type", te.getType());
        eventJ.put("wifi", te.getNetwork());
        eventJ.put("jb", te.isRooted());
        // The offset is relative to send time. An event recorded at 1000 and sent at 3000 gives
        // -2000.
        eventJ.put("offset", te.getTimestamp() - timestamp);

        if (Utils.hasText(te.getParameter1())) {
          eventJ.put("p1", te.getParameter1());
        }
        if (Utils.hasText(te.getParameter2())) {
          eventJ.put("p2", te.getParameter2());
        }
        // For the two session event types, p3 and p4 are also converted to offsets from send time;
        // other types send them unchanged.
        if (!te.getType().equals(TrackingEventHelper.EventType.CLIENT_PUBLISHER_SESSION.toString()) && !te.getType().equals(TrackingEventHelper.EventType.CLIENT_ADVERTISER_SESSION.toString())) {
          eventJ.put("p3", te.getParameter3());
          eventJ.put("p4", te.getParameter4());
        } else {
          eventJ.put("p3", te.getParameter3() - timestamp);
          eventJ.put("p4", te.getParameter4() - timestamp);
        }

        if (Utils.hasText(te.getParameter5())) {
          eventJ.put("p5", te.getParameter5());
        }
        if (Utils.hasText(te.getParameter6())) {
          eventJ.put("p6", te.getParameter6());
        }
        if (Utils.hasText(te.getData())) {
          eventJ.put("data", te.getData());
        }

        if (Utils.hasText(te.getServingId())) {
          eventJ.put("servingId", te.getServingId());
        }

        if (te.getCampaignId() > 0) {
          eventJ.put("campaignId", te.getCampaignId());
        }

        // -1 or below means not set, so those fields are omitted.
        if (te.getLo() > -1) {
          eventJ.put("lo", te.getLo());
        }
        if (te.getLu() > -1) {
          eventJ.put("lu", te.getLu());
        }
        if (te.getLx() > -1) {
          eventJ.put("lx", te.getLx());
        }
        if (te.getLy() > -1) {
          eventJ.put("ly", te.getLy());
        }

        if (Utils.hasText(te.getAdunitId())) {
          eventJ.put("adUnitId", te.getAdunitId());
        }

        if (Utils.hasText(te.getPt())) {
          eventJ.put("pt", te.getPt());
        }
        eventsJ.put(eventJ);
      }
    }
    String jsonBody = eventsJ.toString();

    // May switch eventBaseUrlUsed, so it is called exactly once per attempt.
    String eventRestUrl = getEventRestUrl();

    StringBuilder sb = new StringBuilder(300);
    sb.append(eventRestUrl).append(REST_EVENT_EVENTS_URL);
    // Passes the caller's advertisingId rather than the resolved adId, so addCommonParams makes
    // the same id choice again.
    addCommonParams(sb, advertisingId, false);

    sb.append("&appType=").append(appType);
    if (storeId != null && !TextUtils.isEmpty(storeId)) {
      sb.append("&storeId=").append(URLEncoder.encode(storeId, "UTF-8"));
    }
    String url = sb.toString();
    Bee7HttpClient.HttpRequest request = new Bee7HttpClient.HttpRequest(url, Bee7HttpClient.HttpMethod.POST, getUserAgent());
    setJsonBody(request, jsonBody);

    Logger.debug(TAG, "Sending tracking events to {0} with body {1}", eventRestUrl, jsonBody);

    try {
      execute(request);
    } catch (ServerNetworkingException sne) {
      // Fallback url already tried or flexible base url in use: do not retry
      if (urlFallback || eventBaseUrlUsed) {
        eventBaseUrlUsed = false;
        throw new IOException();
      } else {
        Logger.debug(TAG, "Https exception, retrying with fallback url");
        // The retry calls getEventRestUrl again; with fallback now enabled by execute, that
        // returns the fallback event URL.
        sendTrackingEvents(events, advertisingId, appType, true, storeId);
      }
      return;
    } catch (Exception e) {
      // Retry when using eventBaseUrl
      if (eventBaseUrlUsed) {
        Logger.debug(TAG, e, "Http response exception retrying with url");
        Logger.debug(TAG, "Https exception, retrying with fallback url");
        sendTrackingEvents(events, advertisingId, appType, true, storeId);
        return;
      } else {
        throw e;
      }
    }

    // Clears the flag after success, so the next send tries eventBaseUrl first again.
    eventBaseUrlUsed = false;
    Logger.debug(TAG, "Sent tracking events to {0}", eventRestUrl);
  }


  /**
   * Checks HTTP request for empty host, and adds the X-Bee7-Target header derived from the host
   */
  protected void addBee7Target(Bee7HttpClient.HttpRequest request) {
    if (request == null || TextUtils.isEmpty(request.getUrl().getHost())) {
      return;
    }
    // Example: host "sdk-dot-event-dot-backend.example" starts with "sdk", so the target is "sdk".
    // Host "v2-dot-svc.example.com" matches no key, and its first label "v2-dot-svc" split on '-'
    // gives "v2".
    String uri = request.getUrl().getHost();
    String target = null;
    // HashMap order is unspecified, but keys that overlap as prefixes ("api" and "api-proxy") map
    // to the same value, so the first match gives the same result.
    for (String key : xBee7TargetMap.keySet()) {
      if (uri.startsWith(key)) {
        target = xBee7TargetMap.get(key);
        break;
      }
    }
    // Automatically pickup version prefix if present. Format: <version>-dot-<service>.<domain>
    if (target == null) {
      String[] prefix = uri.split("[\\.]");
      if (prefix.length > 0 && prefix[0].contains("-")) {
        String[] prefixParts = prefix[0].split("[\\-]");
        if (prefixParts.length > 0) {
          target = prefixParts[0];
        }
      }
    }
    // Hosts matching no key and with no '-' in the first label get no header.
    if (target != null) {
      Logger.debug(TAG, "Adding X-Bee7-Target to request: " + target);
      request.setHeader("X-Bee7-Target", target);
    }
  }

  protected void setJsonContentType(Bee7HttpClient.HttpRequest request) {
    request.setHeader("Content-Type", "application/json");
  }

  protected void setJsonBody(Bee7HttpClient.HttpRequest request, String json) throws UnsupportedEncodingException {
    setJsonContentType(request);
    // The content type is always set, but a body is attached only when json has text; an empty
    // event list still sends "[]".
    if (Utils.hasText(json)) {
      request.setEntity(json);
    }
  }

  protected String getTestVendorId() {
    return testVendorId;
  }

  /**
   * Checks the status code by default, so callers get an exception for any non-2xx reply.
   */
  protected Bee7HttpClient.HttpResponse execute(Bee7HttpClient.HttpRequest request) throws IOException, ServerNetworkingException {
    return execute(request, true);
  }

  protected Bee7HttpClient.HttpResponse execute(Bee7HttpClient.HttpRequest request, boolean checkResponseCodeAndThrow) throws IOException, ServerNetworkingException {
    addBee7Target(request);
    Logger.debug(TAG, "REST {0}...", request.getMethod());
    Bee7HttpClient.HttpResponse response;
    try {
      response = bee7HttpClient.execute(request);
    } catch (Exception e) {
      Logger.debug(TAG, e, "Exception: {0}", e.getMessage());

      // Only when the device is online and proxy mode is on is the failure treated as a server
      // problem: the fallback flag is stored for later URL choices, and the caller can retry.
      if (Utils.isOnline(context) && isProxyEnabled()) {
        SharedPreferencesHelper.setHttpFallbackUrlEnabled(context, true);
        // Signal retry to caller
        throw new ServerNetworkingException(e);
      } else {
        throw new IOException(e);
      }
    } catch (Error error) {
      Logger.debug(TAG, error, "Error: {0}", error.getMessage());
      throw new IOException(error);
    }

    int responseCode = response.getStatusCode();
    Logger.debug(TAG, "REST {0} response code {1} with reason: {2}", request.getMethod(), responseCode, response.getStatusCode());
    // Accepts 200 to 299. A 204 passes, while a 302 or 404 throws when checking is on.
    if (checkResponseCodeAndThrow && (responseCode < 200 || responseCode >= 300)) {
      throw new Bee7HttpClientException(responseCode, "Error in response: " + response.getStatusCode());
    }
    return response;
  }

  protected JSONObject getJsonBody(Bee7HttpClient.HttpResponse response) throws IOException, JSONException {
    return new JSONObject(response.getContentString());
  }

  public String getRestUrl() {
    if (SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
      if (isDevBackend) {
        if (restUrl.startsWith(REST_SDK_ENV)) {
          return devFallbackRestUrl;
        } else if (restUrl.startsWith(REST_1_ENV)) {
          return fallbackRestUrl;
        } else {
          // unsupported backend, can't switch to fallback
          return restUrl;
        }
      }
      return fallbackRestUrl;
    }
    return restUrl;
  }

  /**
   * Evaluates the event base URL, preferring the one set by setEventBaseUrl
   * on the first attempt and the resolved one on the retry.
   *
   * @return string url resolved base url
   */
  public String getEventRestUrl() {
    String url = null;
    // If we've used the flexible http url we fall back to the resolved one
    if (eventBaseUrlUsed) {
      eventBaseUrlUsed = false;
      url = resolveEventRestUrl();
    } else {
      // If flexible url is set, use it on first attempt, otherwise just use
      // the resolved url
      if (Utils.hasText(eventBaseUrl)) {
        eventBaseUrlUsed = true;
        url = eventBaseUrl;
      } else {
        url = resolveEventRestUrl();
      }
    }

    return url;
  }

  /**
   * Follows the same prefix rules as getRestUrl, but the fallback targets are the fixed event
   * proxy constants.
   */
  private String resolveEventRestUrl() {
    String eventRestUrl;
    if (SharedPreferencesHelper.isHttpFallbackUrlEnabled(context)) {
      if (isDevBackend) {
        if (eventUrl.startsWith(REST_SDK_ENV)) {
          eventRestUrl = REST_EVENT_DEV_FALLBACK_URL;
        } else if (eventUrl.startsWith(REST_1_ENV)) {
          eventRestUrl = REST_EVENT_PROD_FALLBACK_URL;
        } else {
          // unsupported backend, can't switch to fallback
          eventRestUrl = eventUrl;
        }
      } else {
        eventRestUrl = REST_EVENT_PROD_FALLBACK_URL;
      }
    } else {
      eventRestUrl = eventUrl;
    }
    return eventRestUrl;
  }

  public String getAppId() {
    return appId;
  }

  public String getApiKey() {
    return apiKey;
  }

  public String getUserAgent() {
    return userAgent;
  }

  /**
   * Test mode depends only on testVendorId having text; setting it to null or empty turns it off.
   */
  public boolean isTestModeEnabled() {
    return Utils.hasText(testVendorId);
  }

  public void setTestVendorId(String testVendorId) {
    this.testVendorId = testVendorId;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public boolean isProxyEnabled() {
    return proxyEnabled;
  }

  public void setProxyEnabled(boolean proxyEnabled) {
    this.proxyEnabled = proxyEnabled;
  }

  public void setEventBaseUrl(String eventBaseUrl) {
    this.eventBaseUrl = eventBaseUrl;
  }

  /**
   * Re-resolves the rest and event URLs from the given ones.
   */
  public void forceRefresheUrls(String devUrl, String prodUrl, String prodFallbackUrl, String devFallbackUrl) {
    restUrl = Utils.getBackendUrl(context, devUrl, prodUrl, 0);
    fallbackRestUrl = prodFallbackUrl;
    devFallbackRestUrl = devFallbackUrl;
    eventUrl = Utils.getBackendUrl(context, REST_EVENT_DEV_URL, REST_EVENT_PROD_URL, 2);
  }

}
