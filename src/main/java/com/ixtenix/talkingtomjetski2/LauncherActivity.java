/*
 * Entry activity that hands launch extras to UnityPlayerActivity: it stores them in intentExtras,
 * then either starts the game activity in a cleared new task or, when this is not its task's root,
 * sets the intent on the running Unity activity and finishes.
 */
package com.ixtenix.talkingtomjetski2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.ixtenix.funnetworks.FunNetworks;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicReference;

public class LauncherActivity extends Activity {

    @Keep
    public static AtomicReference<Bundle> intentExtras = new AtomicReference<Bundle>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FunNetworks.setIapu(true);
        Bundle extras = getIntent().getExtras();
        intentExtras.set(extras);

        Intent intent = new Intent(LauncherActivity.this, UnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (extras != null) {
            intent.putExtras(extras);
        }

        // isTaskRoot is false when the launcher lands on top of an existing task, so no new game
        // activity is started.
        if (isTaskRoot()) {
            startActivity(intent);
        } else {
            UnityPlayer.currentActivity.setIntent(intent);
            finish();
        }
    }

}
