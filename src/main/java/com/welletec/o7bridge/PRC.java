/*
 * Relays purchase results from the billing event bus to Unity one at a time and keeps undelivered
 * ones across restarts. offer() queues a purchased product, poll() sends the queue head as
 * "PurchaseSuccess" and holds it in gSent, eventObserved() moves it into the seen collections, and
 * consume() clears a consumable. After each change, save() writes the seen consumables, the
 * in-flight product and the queue to preferences, XOR-masked and Base64-encoded, and onCreate
 * reads them all back into the queue. Billing availability goes out as "BillingBecomesAvailable"
 * and is held until setMonitor supplies a receiver.
 */
package com.welletec.o7bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONArray;

public class PRC implements EventListener {
    private static SharedPreferences gPrefs;
    private static String gMonitor;
    
    /**
     * Product ids passed to expect(), and the subset found available when event -200 arrives.
     */
    private static List<String> gExpectedProducts;
    private static List<String> gAvailableProducts;
    private static boolean gWaitingToReportBillingAvailable;

    private static boolean APPLY_WORKAROUND_FOR_INCORRECT_BILLING_BECOMES_AVAILABLE_PAYLOAD = true;
    
    // XOR mask used to obscure the persisted queue
    private static final byte[] gMask = new byte[]{(byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08, (byte) 0x09, (byte) 0x0A, (byte) 0x0B, (byte) 0x0C, (byte) 0x0D, (byte) 0x0E, (byte) 0x0F, (byte) 0x10, (byte) 0x11};
    private static final Object gStatusLock = new Object();
    private static final Charset gCharset = Charset.forName("UTF-8");
    private static final String gConsumedMarker = "";
    private static final Queue<String> gQueue = new ArrayDeque<>();
    /**
     * gSeenC holds consumables Unity observed but has not consumed yet, duplicates allowed; gSeenN
     * holds non-consumables already observed and is never written by save().
     */
    private static final List<String> gSeenC = new ArrayList<>();
    private static final Set<String> gSeenN = new HashSet<>();
    /**
     * The product awaiting eventObserved(). It is null when nothing is in flight and holds the
     * consumed marker once consume() or consumeDebug() has cleared it.
     */
    private static String gSent;
    
    /**
     * Event -202 forwards every purchase state change to Unity and queues only PURCHASED items;
     * event -200 rebuilds the list of available products.
     */
    @Override
    public void onEvent(int eventId, Object eventData) {
        switch (eventId) {
            case -202: {
                PurchaseStateChangeData data = (PurchaseStateChangeData) eventData;
                final String item = data.getItemId();
                if (gMonitor != null) {
                    UnityPlayer.UnitySendMessage(gMonitor, "PurchaseStateChange", item);
                }
                switch (data.getPurchaseState()) {
                    case PURCHASED:
                        offer(item);
                        break;
                    default:
                        // ignore
                }
                break;
            }
            case -200: {
                synchronized (gStatusLock) {
                    // With the flag set, a product counts as available when the purchase manager
                    // has a price for it, so the result keeps the order of gExpectedProducts.
                    if (APPLY_WORKAROUND_FOR_INCORRECT_BILLING_BECOMES_AVAILABLE_PAYLOAD) {
                        // ignore the payload; keep the expected products that have a price
                        PurchaseManager pm = O7SDK.getIapManager();
                        if (pm != null) {
                            gAvailableProducts = new ArrayList<>(gExpectedProducts.size());
                            for (String product : gExpectedProducts) {
                                boolean isAvailable = (pm.getPrice(product) != null);
                                if (isAvailable) gAvailableProducts.add(product);
                            }
                        }
                    }
                    else {
                        // Only the String elements of a list payload are kept; any other payload
                        // yields an empty list.
                        if (eventData instanceof List) {
                            List<?> listOfErasedType = (List<?>) eventData;
                            gAvailableProducts = new ArrayList<>(listOfErasedType.size());
                            for (Object object : listOfErasedType) {
                                final String product = (object instanceof String) ? (String) object : null;
                                if (product != null) {
                                    gAvailableProducts.add(product);
                                }
                            }
                        }
                        else gAvailableProducts = Collections.emptyList();
                    }

                    if (gMonitor == null) {
                        gWaitingToReportBillingAvailable = true;
                    }
                    else {
                        sendBillingAvailableEvent();
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Runs once, because the gPrefs check skips the restore and the listener registration on later
     * calls.
     */
    public static void onCreate(Context context) {
        if (gPrefs == null) {
            gPrefs = context.getSharedPreferences("com.welletec.o7bridge.PRC", Context.MODE_PRIVATE);
            String obscured = gPrefs.getString("q", null);
            if (obscured != null) {
                try {
                    byte[] data = Base64.decode(obscured, Base64.DEFAULT);
                    // XOR with the mask, repeating every gMask.length bytes; applying it twice
                    // restores the bytes, so this undoes save().
                    for (int i = 0, j = 0, n = data.length; i < n; ++i, ++j) {
                        if (j == gMask.length) j = 0;
                        data[i] ^= gMask[j];
                    }
                    String deobscured = new String(data, gCharset);
                    // Seen consumables and the in-flight product saved earlier all land back in
                    // the queue, so they are sent to Unity again. A string that is not a JSON
                    // array yields null, and nothing is queued.
                    List<String> deserialized = RLY.deserializeAsStringList(deobscured);
                    if (deserialized != null) {
                        gQueue.addAll(deserialized);
                    }
                }
                catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            
            final EventBus bus = EventBus.getInstance();
            final PRC me = new PRC();
            bus.addListener(-200,me);
            bus.addListener(-202,me);
        }
    }
    
    /**
     * Delivers a billing event held back while no monitor existed, then tries to send the next
     * queued purchase.
     */
    public static void setMonitor(String s) {
        synchronized (gStatusLock) {
            gMonitor = s;
            if (gMonitor != null && gWaitingToReportBillingAvailable) {
                sendBillingAvailableEvent();
                gWaitingToReportBillingAvailable = false;
            }
            poll();
        }
    }
    
    /**
     * Resets all tracking after the purchase manager's debug consume. An in-flight product is
     * marked consumed rather than dropped, so eventObserved() still frees gSent.
     */
    public static void consumeDebug() {
        PurchaseManager pm = O7SDK.getIapManager();
        if (pm != null) {
            pm.consumeDebug();
            synchronized (gStatusLock) {
                if (gSent != null) gSent = "";
                gQueue.clear();
                gSeenC.clear();
                gSeenN.clear();
                save();
            }
        }
    }
    
    /**
     * A consumable that was already observed is removed from gSeenC. Otherwise, if it is the
     * product in flight, it is marked consumed so eventObserved() does not record it.
     */
    public static void consume(String product) {
        synchronized (gStatusLock) {
            if (!gSeenC.remove(product)) {
                if (product.equals(gSent)) gSent = "";
            }
            save();
            poll();
        }
    }
    
    /**
     * Answers the PurchaseSuccess that poll() sent; gSent then holds that product or the consumed
     * marker. A real product goes to gSeenC or gSeenN by type, and in every case gSent is freed
     * and the next item is sent.
     */
    public static void eventObserved() {
        synchronized (gStatusLock) {
            final String product = gSent;
            gSent = null;
            if (!product.equals("")) {
                boolean consumable = PurchaseManager.Util.isConsumable(product);
                if (consumable) gSeenC.add(product);
                else gSeenN.add(product);
                save();
            }
            poll();
        }
    }
    
    public static void expect(List<String> knownProductIds) {
        synchronized (gStatusLock) {
            gExpectedProducts = knownProductIds;
        }
    }
    
    /**
     * Consumables are always queued, even twice, while a non-consumable is skipped if it was
     * observed, is in flight or is already queued. Example: a repeat PURCHASED event for a queued
     * non-consumable adds nothing. The consume request for a consumable is made after the lock is
     * released.
     */
    private static void offer(String product) {
        boolean consumable = PurchaseManager.Util.isConsumable(product);
        synchronized (gStatusLock) {
            if (consumable || (!gSeenN.contains(product) && !product.equals(gSent) && !gQueue.contains(product))) {
                gQueue.add(product);
                save();
                poll();
            }
        }
        if (consumable)
            O7SDK.getIapManager().consume(product);
    }

    private static void sendBillingAvailableEvent() {
        String jsonEncodedProducts = new JSONArray(gAvailableProducts).toString();
        UnityPlayer.UnitySendMessage(gMonitor, "BillingBecomesAvailable", jsonEncodedProducts);
    }

    /**
     * Sends at most one PurchaseSuccess at a time; a new one goes out only once gSent is null
     * again.
     */
    private static void poll() {
        if (gMonitor != null) {
            if (gSent == null)
                if (null != (gSent = gQueue.poll()))
                    UnityPlayer.UnitySendMessage(gMonitor, "PurchaseSuccess", gSent);
                    // if null, and we need to, we pick it up later, when offer() runs
        }
    }
    
    @SuppressLint("ApplySharedPref")
    private static void save() {
        final List<String> combined = new ArrayList<>();
        combined.addAll(gSeenC);
        // The consumed marker is not persisted, because that purchase needs no redelivery.
        if (gSent != null && !gConsumedMarker.equals(gSent)) combined.add(gSent);
        combined.addAll(gQueue);
        final String s = new JSONArray(combined).toString();
        byte[] data = s.getBytes(gCharset);
        for (int i = 0, j = 0, n = data.length; i < n; ++i, ++j) {
            if (j == gMask.length) j = 0;
            data[i] ^= gMask[j];
        }
        // NO_WRAP keeps the text on one line, and the Base64.DEFAULT decoding in onCreate accepts
        // it.
        String s2 = Base64.encodeToString(data,Base64.NO_WRAP);
        SharedPreferences.Editor edit = gPrefs.edit();
        edit.putString("q",s2);
        // commit() writes synchronously, so the queue is on disk before the method returns.
        edit.commit();
    }
}
