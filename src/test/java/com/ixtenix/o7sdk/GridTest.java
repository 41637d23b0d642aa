/*
 * Checks how O7SDK.onCreate chooses its grid. With the backend unreachable, the JSON stored under
 * the GridHelper preferences is used and Unity's Backend monitor gets BackendConfiguration(1).
 * With a live backend, the downloaded stubs/backend/grid text is used, reported as
 * BackendConfiguration(0), and written back under the same preference key.
 */
package com.ixtenix.o7sdk;

import com.welletec.o7bridge.CPC;
import static com.ixtenix.TestSupport.await;
import static com.ixtenix.TestSupport.unity;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.ixtenix.TestSupport;
import com.ixtenix.backend.BackendServer;
import com.welletec.o7bridge.CFC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Test
    public void storedGridWhenTheServerIsDownThenTheDownloadedOne() throws Exception {
        Activity activity = TestSupport.activity();
        // CFC prefixes its messages with the monitor name set here, which is why the expected
        // Unity log lines begin with "Backend.".
        CFC.onCreate();
        CFC.setMonitor("Backend");
        String stored = "{\"onDemandEvents\":[\"stored\"]}";
        activity.getSharedPreferences("GridHelper", Context.MODE_PRIVATE).edit()
                .putString("GridHelperGridJson", stored).commit();
        BackendServer server = TestSupport.backend(activity);
        // Stopping the server at once leaves the backend URL set but unreachable, which forces the
        // stored-grid path.
        server.stop();

        O7SDK.onCreate(activity, new CPC());
        // unity() collects the messages logged under the Unity tag, so waiting for one entry waits
        // for the configuration report.
        await(() -> unity().size() == 1);
        assertEquals(List.of("Backend.BackendConfiguration(1)"), unity());
        assertEquals(stored, GridHelper.getInstance().getGridFileContents());

        server = TestSupport.backend(activity);
        // A second onCreate on the same activity, now with a live server, is expected to download
        // the grid and replace the stored one.
        O7SDK.onCreate(activity, new CPC());
        await(() -> unity().size() == 2);
        server.stop();
        String grid = new String(Files.readAllBytes(Paths.get("stubs/backend/grid")), StandardCharsets.UTF_8);
        assertEquals("Backend.BackendConfiguration(0)", unity().get(1));
        assertEquals(grid, GridHelper.getInstance().getGridFileContents());
        assertEquals(grid, activity.getSharedPreferences("GridHelper", Context.MODE_PRIVATE)
                .getString("GridHelperGridJson", null));
    }
}
