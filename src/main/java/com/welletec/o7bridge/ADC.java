/*
 * Bridges the ad SDK (O7SDK) to Unity. It wraps the Unity player view in a frame whose overlay
 * holds a vertical layout, and it inserts the banner container above or below a weighted spacer.
 * One Delegate turns SDK ad, soft-pause and video gallery callbacks into UnitySendMessage calls to
 * the monitor object named by setMonitor. BannerListener tracks the container's attach state and
 * height, and it sends a single "BH" notice until Unity reads the height through
 * getBannerAdHeight. onCreate must run before the ad calls, and encloseForBannerPlacement must run
 * before any banner show, hide or position call.
 */
package com.welletec.o7bridge;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;

import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7BannerAd;
import com.ixtenix.ads.interfaces.O7FullpageAd;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.funnetworks.ui.videogallery.VideoGalleryCallback;
import com.ixtenix.o7sdk.O7SDK;
import com.unity3d.player.UnityPlayer;

public class ADC {
	/**
	 * Guards the monitor name and the banner status fields, which are written from view callbacks
	 * and read from calls coming from Unity.
	 */
	private static final Object gStatusLock = new Object();
	private static O7FullpageAd gRewardedAds;
	private static O7BannerAd gBannerAds;
	private static FrameLayout gBannerView;
	private static LinearLayout gBannerLayoutView;
	private static String gMonitor;
	private static int gBannerViewHeight;
	private static boolean gBannerBottomPosition;
	/**
	 * True once a "BH" notice has been raised and getBannerAdHeight has not been called since, so
	 * that further height changes do not send more notices.
	 */
	private static boolean gBannerHeightNotRead;
	private static boolean gBannerViewAttached;
	/**
	 * Records whether show has been called on the banner SDK, so repeated pauseBanner or
	 * resumeBanner calls reach the SDK only on a real state change.
	 */
	private static boolean gBannerAdsResumed;
	private static Delegate gDelegate;
	
	public static void onCreate() {
		gRewardedAds = O7SDK.getRewardedVideos();
		gBannerAds = O7SDK.getBanners();
		
		// A single Delegate receives every SDK callback and is kept for openVideoGallery, which
		// registers it as the gallery callback.
		Delegate delegate = gDelegate = new Delegate();
		gRewardedAds.setCallback(delegate);
		gBannerAds.setCallback(delegate);
		gRewardedAds.setSoftCallback(delegate);
	}
	
	/**
	 * After this runs, gRewardedAds, gBannerAds and the banner views are null, so the ad and
	 * banner methods need onCreate and encloseForBannerPlacement to run again first.
	 */
	public static void onDestroy() {
		gBannerView = null;
		gBannerLayoutView = null;
		gBannerBottomPosition = false;
		gBannerAdsResumed = false;
		
		gRewardedAds.setCallback(null);
		gBannerAds.setCallback(null);
		gRewardedAds.setSoftCallback(null);
		gRewardedAds = null;
		gBannerAds = null;
	}
	
	public static View encloseForBannerPlacement(Activity activity, final UnityPlayer view) {
		FrameLayout enclosingView = new FrameLayout(activity);
		
		LayoutParams flp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		// Height 0 with weight 1 makes the spacer take all the vertical room the banner leaves.
		// The banner therefore sits at the top at index 0 and at the bottom at index 1.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				0
		);
		llp.weight = 1;

		// The Unity view is added first, so the banner layout added later is drawn over it and
		// fills the same bounds.
		enclosingView.addView(view, flp);
		
		gBannerLayoutView = new LinearLayout(activity);
		gBannerView = new FrameLayout(activity);
		
		Space space = new Space(activity);
		
		gBannerLayoutView.setOrientation(LinearLayout.VERTICAL);
		gBannerLayoutView.addView(space, llp);
		
		// One listener watches both attach/detach and layout changes of the banner container, and
		// each of them can raise a "BH" notice.
		BannerListener listener = new BannerListener();
		gBannerView.addOnAttachStateChangeListener(listener);
		gBannerView.addOnLayoutChangeListener(listener);
				
		enclosingView.addView(gBannerLayoutView, flp);
		
		return enclosingView;
	}
	
	/**
	 * Expects the container to be out of the layout, because Android rejects adding a view that
	 * already has a parent.
	 */
	public static void showBannerAd() {
		insertBannerView(gBannerBottomPosition);
	}
	
	public static void hideBannerAd() {
		gBannerLayoutView.removeView(gBannerView);
	}
	
	public static void setBannerBottomPosition(boolean isBottomPositioned) {
		gBannerBottomPosition = isBottomPositioned;
		
		// The view is moved only while it is shown; when hidden, the new position is stored and
		// used by the next showBannerAd.
		if (gBannerView.getParent() != null) {
			gBannerLayoutView.removeView(gBannerView);
			insertBannerView(gBannerBottomPosition);
		}
	}
	
	public static int getBannerAdHeight() {
		synchronized (gStatusLock) {
			// A detached banner reports 0, so a hidden banner takes up no space. Clearing the flag
			// lets the next change send a new "BH".
			int height = (gBannerViewAttached) ? gBannerViewHeight : 0;
			gBannerHeightNotRead = false;
			return height;
		}
	}
	
	public static void pauseBanner() {
		if (gBannerAdsResumed) {
			gBannerAds.hide();
		}
		gBannerAdsResumed = false;
	}
	
	public static void resumeBanner() {
		if (!gBannerAdsResumed) {
			gBannerAds.show(UnityPlayer.currentActivity, gBannerView);
		}
		gBannerAdsResumed = true;
	}
	
	public static void fetchRewardedVideoAd() {
		gRewardedAds.fetch(UnityPlayer.currentActivity);
	}
	
	public static void showRewardedVideoAd() {
		gRewardedAds.show(UnityPlayer.currentActivity);
	}

	public static void openVideoGallery() {
		O7SDK.openVideoGallery(gDelegate);
	}
	
	public static void showAdsDebugMenu() {
	}

	/**
	 * The layout holds the spacer plus at most the banner, so index 1 puts the banner after the
	 * spacer (bottom) and index 0 puts it before the spacer (top).
	 */
	private static void insertBannerView(boolean isBottomPositioned) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT
		);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		
		if (isBottomPositioned) {
			gBannerLayoutView.addView(gBannerView, 1, lp);
		} else {
			gBannerLayoutView.addView(gBannerView, 0, lp);
		}
	}
	
	public static void setMonitor(String objectName) {
		synchronized (gStatusLock) {
			gMonitor = objectName;

			// Resends "BH" to a newly set monitor when a height change is still unread, including
			// one that happened while no monitor was set.
			if ((gMonitor != null) && gBannerHeightNotRead) {
				UnityPlayer.UnitySendMessage(gMonitor, "AdEvent", "BH");
			}
		}
	}
	
	private static void sendBannerAdHeightChanged(Runnable modifier) {
		// The state change runs under the same lock as getBannerAdHeight, so a read sees either
		// the old or the new value together with the matching flag. Only the first change after a
		// read sends "BH", and later changes are merged into it.
		synchronized (gStatusLock) {
			modifier.run();
			
			if (!gBannerHeightNotRead) {
				gBannerHeightNotRead = true;
				
				if (gMonitor != null) {
					UnityPlayer.UnitySendMessage(gMonitor, "AdEvent", "BH");
				}
			}
		}
	}
	
	private static void sendSoftPause(O7AdType adType, boolean pauseStatus) {
		// For example, a rewarded ad pausing sends "R1" and resuming sends "R0".
		String message = symbolForAdType(adType) + ((pauseStatus) ? "1" : "0");
		synchronized (gStatusLock) {
			if (gMonitor != null) {
				UnityPlayer.UnitySendMessage(gMonitor, "SoftPause", message);
			}
		}
	}
	
	private static void sendAdEvent(O7AdType adType, String message) {
		// The ad type symbol is added in front of the event letter, so a rewarded video that loads
		// sends "RT".
		message = symbolForAdType(adType) + message;
		synchronized (gStatusLock) {
			if (gMonitor != null) {
				UnityPlayer.UnitySendMessage(gMonitor, "AdEvent", message);
			}
		}
	}

	private static void sendVideoGalleryEvent(String message) {
		message = "G" + message;
		synchronized (gStatusLock) {
			if (gMonitor != null) {
				UnityPlayer.UnitySendMessage(gMonitor, "AdEvent", message);
			}
		}
	}

	private static String symbolForAdType(O7AdType adType) {
		String result;
		switch (adType) {
		case BANNER:
			result = "B";
			break;
		case INTERSTITIAL:
			result = "I";
			break;
		case REWARDED:
			result = "R";
			break;
		default:
			// Any O7AdType other than the three listed throws here, inside the SDK callback that
			// triggered it.
			throw new RuntimeException("Ad type not recognised");
		}
		return result;
	}
	
	private static class Delegate implements O7AdCallbacks, O7SoftCallbacks, VideoGalleryCallback {

		@Override
		public void onAdShowSuccess(O7AdInfo info) {
			sendAdEvent(info.getAdType(), "S");
		}

		@Override
		public void onAdShowFail(O7AdType adType) {
			sendAdEvent(adType, "F");
		}

		@Override
		public void onAdLoadSuccess(O7AdInfo info) {
			sendAdEvent(info.getAdType(), "T");
		}

		@Override
		public void onAdLoadFail(O7AdType adType) {
			sendAdEvent(adType, "G");
		}

		@Override
		public void onAdClosed(O7AdInfo info, boolean reward) {
			O7AdType adType = info.getAdType();
			// A rewarded close sends two events in order: first "RR" followed by the provider
			// identifier, then "RC".
			if (reward) {
				String provider = info.getAdapter().getAdProviderBEIdentifier();
				sendAdEvent(adType, "R" + provider);
			}
			sendAdEvent(adType, "C");
		}

		@Override
		public void onAdClicked(O7AdInfo info) {
			sendAdEvent(info.getAdType(), "K");
		}

		@Override
		public void softPause(O7AdInfo info) {
			sendSoftPause(info.getAdType(), true);
		}

		@Override
		public void softResume(O7AdInfo info) {
			sendSoftPause(info.getAdType(), false);
		}

		@Override
		public void onVideoGalleryStart() {
			sendVideoGalleryEvent("S");
		}

		@Override
		public void onVideoGalleryFinish() {
			sendVideoGalleryEvent("C");
		}
	}

	private static class BannerListener implements View.OnAttachStateChangeListener, View.OnLayoutChangeListener {
		@Override
		public void onViewAttachedToWindow(View view) {
			sendBannerAdHeightChanged(new Runnable() {
				@Override
				public void run() {
					gBannerViewAttached = true;
				}
			});
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			sendBannerAdHeightChanged(new Runnable() {
				@Override
				public void run() {
					gBannerViewAttached = false;
				}
			});
		}

		@Override
		public void onLayoutChange(View v, final int left, final int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Triggers only when the height (bottom minus top) changes. For example, going from 0
			// to 150 sends one update, and a later layout at the same height sends nothing.
			if (gBannerViewHeight != (bottom - top)) {
				sendBannerAdHeightChanged(new Runnable() {
					@Override
					public void run() {
						gBannerViewHeight = bottom - top;
					}
				});
			}
		}
	}
}
