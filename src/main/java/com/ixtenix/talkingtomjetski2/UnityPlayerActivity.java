/*
 * Main game activity: it hosts a UnityPlayerWithInputAgent, so touches reach both Unity and the
 * InputAgent, inside the view returned by ADC.encloseForBannerPlacement. onCreate initializes
 * O7SDK and the bridge helpers in a fixed sequence and publishes the activity in mActivity.
 * Lifecycle, memory, configuration, focus, key and touch callbacks are forwarded to mUnityPlayer
 * and O7SDK, and most lifecycle callbacks also fire a numeric event on the shared EventBus.
 */
package com.ixtenix.talkingtomjetski2;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.welletec.o7bridge.ADC;
import com.welletec.o7bridge.AGM;
import com.welletec.o7bridge.CFC;
import com.welletec.o7bridge.CPC;
import com.welletec.o7bridge.PHC;
import com.welletec.o7bridge.PRC;
import com.bradedex.demand.BradedexRealize;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.o7sdk.O7Application;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.talkingfriends.event.EventBus;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;
    public static Activity mActivity = null;

    @Keep
    protected InputAgent mInputAgent = new InputAgent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBX_8888);

        mUnityPlayer = new UnityPlayerWithInputAgent(this, mInputAgent);
        View view = ADC.encloseForBannerPlacement(this, mUnityPlayer);
        setContentView(view);
        mUnityPlayer.requestFocus();

        // AppConfig.RC was copied from BuildConfig in FatApp.onCreate, so SDK logging is switched
        // on only for non-RC builds.
        if (!AppConfig.RC) {
            O7SDK.setEnableLogs(true);
        }
        O7SDK.onCreate(this, new CPC());
        O7Application.getTopExceptionHandler().checkAndShowStackTrace(this);
        ADC.onCreate();
        AGM.onCreate();
        CFC.onCreate();
        PHC.onCreate();
        PRC.onCreate(this);
        // Set before BradedexRealize.Init, which receives this reference.
        mActivity = this;
        BradedexRealize.Init(mActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        EventBus.getInstance().fireEvent(-13, intent);
        // setIntent makes later getIntent calls return this intent; the event carrying it is fired
        // first.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The Unity player is shut down before the activity's own teardown and before O7SDK is
        // destroyed.
        mUnityPlayer.quit();
        super.onDestroy();
        EventBus.getInstance().fireEvent(-6);
        ADC.onDestroy();
        O7SDK.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getInstance().fireEvent(-2);
        O7SDK.onPause(this);
        // Unity is paused last, after the SDK has been told, and onResume likewise resumes it
        // last.
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getInstance().fireEvent(-1);
        O7SDK.onResume(this);
        mUnityPlayer.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().fireEvent(-3);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getInstance().fireEvent(-4);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getInstance().fireEvent(-12);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded to Unity; milder trim levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events, such as repeated keys or character strings, don't reach
        // onKeyDown or onKeyUp, so they go to Unity directly.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is offered to O7SDK and then PHC; the || short-circuits, so PHC is
            // asked only if O7SDK declines, and a consumed key never reaches Unity.
            if(O7SDK.onBackPressed() || PHC.onBackPressed()) {
                return true;
            }
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching the activity are injected into the player; the player view's own
        // onTouchEvent is what feeds the InputAgent.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        O7SDK.onActivityResult(this, requestCode, resultCode, data);
    }
    @Override
    public void onAttachedToWindow() {
        EventBus.getInstance().fireEvent(-50);
    }
}
