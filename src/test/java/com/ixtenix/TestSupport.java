package com.ixtenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.o7sdk.O7SDK;
import com.unity3d.player.UnityPlayer;
import com.welletec.o7bridge.CPC;
import com.welletec.o7bridge.PRC;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the company SDK tests. */
public class TestSupport {

    /** A started activity, also Unity's current one. */
    public static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** The backend stand-in on the README's data, with the backend setting pointed at it. */
    public static BackendServer backend(Context context) throws IOException {
        BackendServer server = BackendServer.start(new File("stubs/backend"), 0);
        setBackend(context, server.getUrl());
        return server;
    }

    public static void setBackend(Context context, String url) {
        context.getSharedPreferences("O7SDK", Context.MODE_PRIVATE).edit().putString("backendUrl", url).commit();
    }

    /** Runs main-thread work until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Whether the server got a request starting with start and containing part. */
    public static boolean received(BackendServer server, String start, String part) {
        for (String request : server.requests) {
            if (request.startsWith(start) && request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static List<String> unity() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            sent.add(item.msg);
        }
        return sent;
    }

    /** The program's start with purchases enabled: O7SDK, then PRC, as UnityPlayerActivity joins them. */
    public static Activity startBilling() {
        FunNetworks.setIapu(true);
        Activity activity = activity();
        O7SDK.onCreate(activity, new CPC());
        PRC.onCreate(activity);
        return activity;
    }

    /** Makes the pay platform stand-in answer paid, as only tests may. */
    public static void payPlatform() throws Exception {
        Field instance = DKPlatform.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new DKPlatform() {
            @Override
            public void invokePayCenterActivity(Context context, GamePropsInfo info, Object p1, Object p2,
                                                Object p3, Object p4, Object p5, IDKSDKCallBack callBack) {
                callBack.onResponse("{\"function_status_code\":3010}");
            }
        });
    }

    /** A private field's value (of the class when owner is null). */
    public static Object field(Class<?> type, String name, Object owner) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
