/*
 * Builds game-wall offer units through their generating tasks and drives them under Robolectric.
 * The wall produces an external unit, which is found by its offer id used as a tag, and its texts,
 * ad-view map and media sizing are checked. A video unit is built by running its task
 * synchronously, then clicked, given a video view, stripped of it and told to show a next step.
 * Clicks are spaced apart by pause(), since the unit is expected to drop a click that comes right
 * after another.
 */
package com.cybeto.gamewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybeto.gamewall.interfaces.OnOfferClickListener;
import com.cybeto.gamewall.tasks.GenerateGameWallUnitExternalAsyncTask;
import com.cybeto.gamewall.tasks.GenerateGameWallUnitVideoAsyncTask;
import com.cybeto.gamewall.video.VideoComponent;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameWallUnitsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Advances the main looper's clock by one second and runs whatever falls due, so posted UI
     * work completes and the next click does not follow the previous one at once.
     */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View unit, int id) {
        return ((TextView) unit.findViewById(id)).getText().toString();
    }

    @Test
    public void externalUnitIsBuiltByTheWallAndShowsTheOffer() throws Exception {
        GameWallView wall = new GameWallView(activity);
        wall.runTask(new GenerateGameWallUnitExternalAsyncTask(activity, null, Bee7ExternalOfferImpl.create("ext-1",
                new ColorDrawable(), "Racing", false, "Install", "Fast cars", null), null, 0, 0));
        // runTask returns before the unit exists, so idleUntil keeps running main-looper work
        // until a view tagged with the offer id is in the wall.
        Fakes.idleUntil(() -> wall.findViewWithTag("ext-1") != null);
        GameWallUnitOfferExternal unit = wall.findViewWithTag("ext-1");

        assertEquals("Racing", text(unit, R.id.gamewallGamesListItemTitle));
        assertEquals("Fast cars", text(unit, R.id.gamewallGamesListItemDescription));
        assertEquals("Install", text(unit, R.id.external_offer_button));
        Map<String, View> views = unit.getAdViews();
        // The ad-view map holds eight entries, and its call-to-action key maps to the very button
        // that shows Install.
        assertEquals(8, views.size());
        assertSame(unit.findViewById(R.id.external_offer_button), views.get(GameWallUnitOfferExternal.NativeAdsCallToActionButton));

        View media = views.get(GameWallUnitOfferExternal.NativeAdsMediaView);
        // Portrait sizing is consistent with a 16:9 box at full width: 1080 * 9 / 16 = 607.5, kept
        // as 607.
        unit.setMediaViewSize(1080, 800);
        assertEquals(1080, media.getLayoutParams().width);
        assertEquals(607, media.getLayoutParams().height);
        // In landscape the expected height 400 is half of 800, and the width 400 * 16 / 9 = 711.1
        // is kept as 711, the same 16:9 ratio.
        RuntimeEnvironment.setQualifiers("+land");
        unit.setMediaViewSize(1080, 800);
        assertEquals(711, media.getLayoutParams().width);
        assertEquals(400, media.getLayoutParams().height);
    }

    @Test
    public void videoUnitReportsClicksPlaysItsVideoAndOffersNext() throws Exception {
        List<String> calls = new ArrayList<>();
        // Only getAppOffersModel has an answer, and every other publisher call is recorded and
        // returns its default, so calls later shows which events the unit reported.
        Publisher publisher = Fakes.of(Publisher.class, Map.of("getAppOffersModel",
                new AppOffersModel(true, false, 1, AppOffersModel.VideoPrequalType.INLINE_REWARD)), calls);
        Bee7ExternalOfferImpl offer = new Bee7ExternalOfferImpl("vid-1", null, "Video", true, "Play", "", null) {
            @Override
            public String getVideoUrl() {
                return "file:///sdcard/vid-1.mp4";
            }
        };
        List<Publisher.AppOfferStartOrigin> origins = new ArrayList<>();
        OnOfferClickListener onOfferClick = (appOffer, withResult, videoStarted, origin) -> origins.add(origin);
        GenerateGameWallUnitVideoAsyncTask task = new GenerateGameWallUnitVideoAsyncTask(activity, publisher, offer,
                onOfferClick, null, AppOffersModel.VideoPrequalType.INLINE_REWARD, null, 0, 0);
        List<Object> generated = new ArrayList<>();
        task.setTaskListener((unit, lp, index, column) -> generated.add(unit));
        // Runs the task's two halves directly on the test thread instead of executing it, so the
        // generated unit reaches the task listener before the next line.
        task.onPostExecute(task.doInBackground());
        GameWallUnitOfferVideo unit = (GameWallUnitOfferVideo) generated.get(0);
        View cta = unit.findViewById(R.id.gamewall_video_cta);

        pause();
        // Two clicks in a row yield a single DEFAULT_BTN origin, because the second one is
        // expected to be ignored.
        cta.performClick();
        cta.performClick();
        assertEquals(List.of(Publisher.AppOfferStartOrigin.DEFAULT_BTN), origins);

        unit.addVideoView(publisher, 720, 1280);
        VideoComponent video = unit.getVideoComponent();
        ShadowVideoView shadowVideo = shadowOf((android.widget.VideoView) video.getChildAt(0));
        assertEquals("file:///sdcard/vid-1.mp4", shadowVideo.getVideoURIString());
        assertTrue(unit.isVideoPlaying());
        // 720 * 9 / 16 = 405, the same 16:9 ratio as the media view.
        assertEquals(405, video.getLayoutParams().height);
        assertTrue(calls.contains("onVideoStartEvent"));

        pause();
        cta.performClick();
        // With the video playing, a call-to-action click reports DEFAULT_VIDEO_BTN and stops
        // playback.
        assertEquals(List.of(Publisher.AppOfferStartOrigin.DEFAULT_BTN, Publisher.AppOfferStartOrigin.DEFAULT_VIDEO_BTN), origins);
        assertFalse(unit.isVideoPlaying());
        // Removing the view is expected to succeed, empty the placeholder and leave the shadowed
        // VideoView stopped.
        assertTrue(unit.removeVideoView(null, true, null, false));
        assertEquals(0, ((ViewGroup) unit.findViewById(R.id.gamewallGamesListItemVideoPlaceholder)).getChildCount());
        assertEquals(ShadowVideoView.STOP, shadowVideo.getCurrentVideoState());

        List<String> next = new ArrayList<>();
        View nextText = unit.findViewById(R.id.gamewall_video_next_txt);
        pause();
        // No callback is registered until showNext runs, so this click must not add anything to
        // next.
        nextText.performClick();
        unit.showNext(() -> {
            next.add("next");
            return null;
        });
        assertEquals(View.VISIBLE, nextText.getVisibility());
        pause();
        nextText.performClick();
        assertEquals(List.of("next"), next);
    }
}
