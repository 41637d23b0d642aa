/*
 * Talks to the advertiser REST backend to fetch device configuration. The constructor picks the
 * primary URL through a helper and gives the base class the fallback URLs. fetchConfig builds a
 * query from common parameters, the last timestamp, an optional test vendor and an optional store
 * id, then POSTs it. It returns the JSON body stamped with a library version. A 404 becomes
 * RejectedException, and a networking failure is retried once before surfacing as IOException.
 */
package com.cybeto.sdk.advertiser;

import android.content.Context;
import android.text.TextUtils;

import com.cybeto.sdk.common.AbstractBackendCommunication;
import com.cybeto.sdk.common.ServerNetworkingException;
import com.cybeto.sdk.common.communication.Bee7HttpClient;
import com.cybeto.sdk.common.communication.Bee7HttpClientException;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

final class AdvertiserBackendCommunication extends AbstractBackendCommunication {
	
	private static final String REST_PROD_URL = "https://api.backend.example";
    private static final String REST_PROD_FALLBACK_URL = "https://api-proxy.backend.example";

    private static final String REST_DEV_URL = "https://dev.backend.example";
    private static final String REST_DEV_FALLBACK_URL = "https://dev-proxy.backend.example";

	public AdvertiserBackendCommunication(Context c, String apiKey, String userAgent, boolean advertisingOptOut) {
		super(Utils.getBackendUrl(c, REST_DEV_URL, REST_PROD_URL, 1), REST_PROD_FALLBACK_URL, REST_DEV_FALLBACK_URL, apiKey, userAgent, c, advertisingOptOut);
	}

    public JSONObject fetchConfig(String advertisingId, long lastConfigTimestamp, boolean urlFallback, String storeId) throws IOException, RejectedException, JSONException {
        StringBuilder sb = new StringBuilder(getRestUrl())
        .append("/rest/advertiser/v1/devices/?");
        // The returned flag is saved to the base class only after a 2xx reply, so a failed call
        // leaves the stored state unchanged.
        boolean transitionedToADID = super.addCommonParams(sb, advertisingId, true);
        sb.append("&lastResponseTs=").append(lastConfigTimestamp);

        if (isTestModeEnabled()) {
            sb.append("&testVendorId=" + super.getTestVendorId());
        }
        
        if (storeId != null && !TextUtils.isEmpty(storeId)) {
            // The store id is URL-encoded as UTF-8. A null or empty id is left off the query.
            sb.append("&storeId=").append(URLEncoder.encode(storeId, "UTF-8"));
        }

        String url = sb.toString();
        Bee7HttpClient.HttpRequest request = new Bee7HttpClient.HttpRequest(url, Bee7HttpClient.HttpMethod.POST, this.getUserAgent());

        Logger.debug(TAG, "Fetching configuration from {0}...", url);
        
        Bee7HttpClient.HttpResponse response = null;
        try {
        	response = execute(request);
        	if(response == null){
        		return null;
    		}

        	int responseCode = response.getStatusCode();
    		// For example, a 204 with the flag set records the transition, while a 302 does not.
    		if(responseCode >= 200 && responseCode < 300 && transitionedToADID){
    			super.setTransitionedToADID(true);
			}
        }
        catch (Bee7HttpClientException e) {
        	if(e.getStatusCode()== 404){
                // advertiser not found
            	throw new RejectedException();
            }
        	else{
        		throw e;
        	}
        }catch (ServerNetworkingException e) {
        	// urlFallback limits the recursion to a single retry: a second networking failure
        	// becomes a plain IOException.
        	if(urlFallback){
        		throw new IOException();
        	}
        	else{
        		Logger.debug(TAG, "Https exception, retrying with fallback url");
        		return fetchConfig(advertisingId, lastConfigTimestamp, true, storeId);
        	}
        }

        Logger.debug(TAG, "Fetched configuration. Response: {0}", response);
        
        // A null response has already returned null above, so getJsonBody always gets a reply
        // here.
        JSONObject jsonBody = getJsonBody(response);
        jsonBody.put("bee7LibVersion", "4.2.6");
        return jsonBody;
    }
    
    /**
     * Thrown by fetchConfig when the backend answers 404.
     */
    public static class RejectedException extends Exception { }
}
