/*
 * Exercises the game wall's inner-app list item, the free-reward dialog and the wall header on
 * Robolectric views. Items are inflated from their layout and fed fake Bee7InnerApp objects from
 * Fakes.of. The answers map of a fake can change between steps, moving an item from reward to
 * collected or from a locked vault to an opened one, and the recorded calls show which callbacks
 * the item made. Dialog timing uses the main looper's virtual clock, while countdown checks poll
 * with Fakes.idleUntil, which also sleeps in real time.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeto.gamewall.dialogs.DialogFreeReward;
import com.cybeto.gamewall.interfaces.Bee7InnerApp;
import com.cybeto.gamewall.interfaces.OnRewardIconListener;
import com.cybeto.gamewall.views.CustomGameWallHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GameWallViewsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An inner-app item of the game, inflated from its layout and updated as the wall would. */
    private GameWallUnitOfferListItemInnerApp item(Bee7InnerApp innerApp, OnRewardIconListener listener) {
        GameWallUnitOfferListItemInnerApp item = (GameWallUnitOfferListItemInnerApp) LayoutInflater.from(activity)
                .inflate(R.layout.gamewall_unit_offer_list_item_inner_app, null);
        item.setRewardListener(listener);
        item.update(innerApp, null, null, null, null, 1, null, 0, 0, 1f, false);
        return item;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void innerAppItemsShowRewardsAndVaults() throws Exception {
        final List<String> calls = new ArrayList<>();
        final Map<String, Object> reward = new HashMap<>(Map.of("isReward", true, "isActive", true, "getAmount", 25,
                "getRemainingTime", 3725, "getTimeStamp", System.currentTimeMillis() - 2000));
        Bee7InnerApp rewardApp = Fakes.of(Bee7InnerApp.class, reward, calls);
        OnRewardIconListener listener = Fakes.of(OnRewardIconListener.class, Map.of(), calls);
        GameWallUnitOfferListItemInnerApp item = item(rewardApp, listener);
        assertEquals("25", text(item, R.id.bee7_gamewallListItemIconLbl));
        assertEquals(activity.getString(R.string.bee7_free), text(item, R.id.bee7_gamewallGamesListItemTitle));

        // collecting the reward starts its cool-down, which ticks from the time stamp
        reward.put("setRewardCollected", (Runnable) () -> reward.put("isActive", false));
        // Earlier calls are dropped and a second of looper time passes before the tap, so only the
        // tap's own calls are checked.
        calls.clear();
        idleFor(1000);
        item.findViewById(R.id.gamewallGamesListItemIcon).performClick();
        // With getters and is-queries filtered out, what remains is the order the tap produced:
        // click, collect, the fake's setRewardCollected (which turns isActive off), then active.
        calls.removeIf(call -> call.startsWith("is") || call.startsWith("get"));
        assertEquals(List.of("onRewardClick", "onRewardCollect", "setRewardCollected", "onRewardActive"), calls.subList(0, 4));
        // 3725 s is 1 h 2 min 5 s; counted from a time stamp already two seconds old, plus the
        // time the test has spent, the title is expected to read between 1:02:03 and 1:02:00.
        Fakes.idleUntil(() -> text(item, R.id.bee7_gamewallGamesListItemTitle).matches("1:02:0[0-3]"));
        assertTrue(text(item, R.id.bee7_gamewallGamesListItemTitle).matches("1:02:0[0-3]"));

        Map<String, Object> vault = new HashMap<>(Map.of("isVault", true, "currentKeys", 3, "requiredKeys", 5));
        GameWallUnitOfferListItemInnerApp vaultItem = item(Fakes.of(Bee7InnerApp.class, vault, calls), null);
        // A locked vault shows current over required keys, 3/5 here, with the key icon visible.
        assertEquals("3/5", text(vaultItem, R.id.bee7_gamewallGamesListItemTitle));
        assertEquals(View.VISIBLE, vaultItem.findViewById(R.id.bee7_vault_key).getVisibility());
        // Once the vault is opened, update() rereads the app and the same 3725 s is shown in the
        // shorter form 1h 02m.
        vault.putAll(Map.of("isOpened", true, "getRemainingTime", 3725, "getTimeStamp", System.currentTimeMillis()));
        vaultItem.update();
        assertEquals("1h 02m", text(vaultItem, R.id.bee7_gamewallGamesListItemTitle));
    }

    @Test
    public void countdownFollowsTheShownOfferAndStopsWhileDetached() throws Exception {
        long now = System.currentTimeMillis();
        GameWallUnitOfferListItemInnerApp item = item(Fakes.of(Bee7InnerApp.class,
                Map.of("isReward", true, "getRemainingTime", 3725, "getTimeStamp", now), new ArrayList<>()), null);
        List<String> calls = new ArrayList<>();
        // Updating to a second app with 125 s left (0:02:05) must move the countdown to that app;
        // its setCoolDownT call shows that the ticks now target the new app.
        item.update(Fakes.of(Bee7InnerApp.class, Map.of("isReward", true, "getRemainingTime", 125, "getTimeStamp", now), calls));
        Fakes.idleUntil(() -> calls.contains("setCoolDownT"));
        assertTrue(text(item, R.id.bee7_gamewallGamesListItemTitle).matches("0:02:0[0-5]"));

        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        parent.addView(item);
        parent.removeView(item);
        // After detaching, the short real sleep and looper run let any tick already due happen
        // before calls is cleared, so only ticks in the following 700 ms count.
        Thread.sleep(100);
        idleFor(0);
        calls.clear();
        Thread.sleep(700);
        idleFor(0);
        assertFalse(calls.contains("setCoolDownT"));
        // Reattaching the item is expected to restart the ticks.
        parent.addView(item);
        Fakes.idleUntil(() -> calls.contains("setCoolDownT"));
        assertTrue(calls.contains("setCoolDownT"));
    }

    @Test
    public void freeRewardDialogShowsTheAmountAndGoesAwayByTapOrAfterItsTime() {
        ColorDrawable coin = new ColorDrawable();
        DialogFreeReward dialog = new DialogFreeReward(activity, false);
        dialog.show("25", coin);
        assertEquals("25", text(dialog.getWindow().getDecorView(), R.id.bee7_dialog_reward_free_text_amount));
        assertSame(coin, ((ImageView) dialog.findViewById(R.id.bee7_dialog_reward_free_virtualcurrency)).getDrawable());
        // Tapping the container closes the dialog at once.
        dialog.findViewById(R.id.dialog_free_reward_container).performClick();
        assertFalse(dialog.isShowing());

        // Lets any timer left from the first showing run out before the dialog is shown again.
        idleFor(7500);
        dialog.show("25", coin);
        // The dialog stays up for 7499 ms after show and closes at 7500 ms.
        idleFor(7499);
        assertTrue(dialog.isShowing());
        idleFor(1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void headerShowsTheTitleUpperCasedInTheTitleFont() {
        // The header is built with a null second argument, and its title is expected upper-cased,
        // in a typeface loaded from the fonts folder under the name given by a string resource.
        TextView title = new CustomGameWallHeader(activity, null).findViewById(R.id.gamewallHeaderTitleView);
        assertEquals(activity.getString(R.string.bee7_gamewall_title).toUpperCase(), title.getText().toString());
        ShadowTypeface font = Shadow.extract(title.getTypeface());
        assertEquals("fonts/" + activity.getString(R.string.bee7_title_font_file), font.getFontDescription().getFamilyName());
    }
}
