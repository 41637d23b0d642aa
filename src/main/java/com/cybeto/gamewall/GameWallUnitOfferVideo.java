/*
 * A game wall list item that shows one app offer with its icon, title, call-to-action button, an
 * optional ad label and a "next" control, and that can host an inline video player. The
 * constructor inflates the layout, binds the views, reads the autoplay flag from the publisher,
 * applies an optional font and then calls update to attach listeners. addVideoView builds and
 * sizes a VideoComponent inside the placeholder and routes its callbacks to the publisher and the
 * click listeners; removeVideoView takes it down again. Clicks are debounced against a timestamp
 * shared through GameWallView, and showNext arms a callback for the next control.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybeto.gamewall.interfaces.OnOfferClickListener;
import com.cybeto.gamewall.interfaces.OnVideoClickListener;
import com.cybeto.gamewall.interfaces.OnVideoWithRewardPlayingListener;
import com.cybeto.gamewall.video.VideoComponent;
import com.cybeto.gamewall.views.Bee7Button;
import com.cybeto.gamewall.views.Bee7ImageView;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.common.util.SharedPreferencesRewardsHelper;
import com.cybeto.sdk.publisher.FrequencyCappingConfiguration;
import com.cybeto.sdk.publisher.GameWallConfiguration;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOfferV2;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

import java.util.concurrent.Callable;

public class GameWallUnitOfferVideo extends GameWallUnitOffer {
	private static final String TAG = GameWallUnitOfferVideo.class.toString();
	
	private LinearLayout titleLayout;
	private LinearLayout videoPlaceholder;
	private Bee7Button ctaBtn;
	private ImageView nextImg;
	private TextView adText;
	private TextView nextText;
	
	private VideoComponent videoComponent;
	/**
	 * Set to true only by addVideoView and never reset here; it chooses the start origin and the
	 * flag passed with offer clicks.
	 */
	private boolean wasVideoStarted = false;
	/**
	 * Stays false when no publisher is given; it is read once at construction and then used by
	 * addVideoView.
	 */
	private boolean autoPlayEnabled = false;
	/**
	 * Set together with nextEnabled only by showNext, so the next control does nothing until
	 * showNext has run.
	 */
	private Callable<Void> nextCallback;
	private boolean nextEnabled;
	
	private Publisher publisher;
	
	public GameWallUnitOfferVideo(Context context, 
			Publisher publisher, 
			AppOffer appOffer, 
			final OnOfferClickListener onOfferClickListener,
			final OnVideoClickListener onVideoClickListener,
			final AppOffersModel.VideoPrequalType videoPrequaificationlType, 
			final GameWallConfiguration.UnitType unitType, 
			int index, 
			int indexText,
			final int column) {
		// The superclass always gets a fixed 0 and the LEFT video button position, whatever the
		// caller passes.
		super(context, appOffer, 0, onOfferClickListener, onVideoClickListener, videoPrequaificationlType, unitType, AppOffersModel.VideoButtonPosition.LEFT, index, indexText, column);

		Logger.debug(TAG, "instantiating GameWallUnitOfferVideo " + this.appOffer.getId());
		
		// The layout must be attached to this view before any of the findViewById lookups below
		// can find their views.
		inflate(getContext(), R.layout.gamewall_unit_offer_video, this);
		
		icon = (Bee7ImageView)findViewById(R.id.gamewallGamesListItemIcon);
		title = (TextView)findViewById(R.id.gamewallGamesListItemTitle);	
		titleLayout = (LinearLayout)findViewById(R.id.gamewallGamesListItemTitleLayout);
		spinner = (ProgressBar)findViewById(R.id.gamewallGamesListItemSpinner);
		videoPlaceholder = (LinearLayout)findViewById(R.id.gamewallGamesListItemVideoPlaceholder);
		adText = (TextView)findViewById(R.id.gamewallGamesListItemAdText);
		ctaBtn = (Bee7Button)findViewById(R.id.gamewall_video_cta);
		nextImg = (ImageView)findViewById(R.id.gamewall_video_next_img);
		nextText = (TextView)findViewById(R.id.gamewall_video_next_txt);
		
		this.publisher = publisher;
		if (publisher != null) {
			autoPlayEnabled = publisher.getAppOffersModel().isAutoPlayEnabled();
		}
		
		// A missing font file or a failed load is only logged, and the views keep their default
		// typeface.
		try {
			String fontFileText = getContext().getResources().getString(R.string.bee7_font_file);
			if (com.cybeto.sdk.common.util.Utils.hasText(fontFileText)) {
				Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFileText);
				title.setTypeface(font);
				ctaBtn.setTypeface(font);
				nextText.setTypeface(font);
			}
		} catch (Exception e) {
			Logger.debug(TAG, e, "Failed to load font");
		}
		
		// Only the first unit gets the extra top offset, added on top of its existing padding; a
		// dimension of 0 or less leaves the padding unchanged.
		if (index == 0) {
			int extraTopPadding = getResources().getDimensionPixelSize(R.dimen.bee7_video_top_offset);
			if (extraTopPadding > 0) {
				View mainView = findViewById(R.id.gameWallUnitVideo);
				mainView.setPadding(mainView.getPaddingLeft(), mainView.getPaddingTop() + extraTopPadding, mainView.getPaddingRight(), mainView.getPaddingBottom());
			}
		}
		// Runs last because update attaches listeners to the views bound above.
		update(appOffer);
	}

	/**
	 * Debounce: a click within 500 ms of the last recorded click is dropped but still moves the
	 * timestamp forward, so clicks at 1000, 1300 and 1700 ms keep only the first, because 1700 -
	 * 1300 is still under 500.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onOfferClickListener != null) {
				synchronized (GameWallView.lastClickSync) {
					if (SystemClock.elapsedRealtime() - GameWallView.lastClickTimestamp < 500){
						GameWallView.lastClickTimestamp = SystemClock.elapsedRealtime();
						return;
					}else {
						GameWallView.lastClickTimestamp = SystemClock.elapsedRealtime();
					}
					
					// Becomes DEFAULT_VIDEO_BTN once addVideoView has run, even if the video was
					// left paused.
					Publisher.AppOfferStartOrigin appOfferStartOrigin = Publisher.AppOfferStartOrigin.DEFAULT_BTN;
					if (wasVideoStarted) {
						appOfferStartOrigin = Publisher.AppOfferStartOrigin.DEFAULT_VIDEO_BTN;
					}
					onOfferClickListener.onOfferClick(appOffer, appOfferWithResult, wasVideoStarted, appOfferStartOrigin);
		
					// The video is paused only after the click has been reported to the listener.
					if (videoComponent != null) {
						videoComponent.onPause();
					}
				}
			}
		}
	};
	
	/**
	 * Uses the same 500 ms rule and shared timestamp as the offer click, but without taking the
	 * lastClickSync lock.
	 */
	private View.OnClickListener onNextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - GameWallView.lastClickTimestamp < 500){
				GameWallView.lastClickTimestamp = SystemClock.elapsedRealtime();
				return;
			}else {
				GameWallView.lastClickTimestamp = SystemClock.elapsedRealtime();
			}
		
			// Any exception thrown by the callback is swallowed.
			if (nextEnabled && nextCallback != null) {
				try {
					nextCallback.call();
				} catch (Exception e) {
				}
			}
		}		
	};
	
	@Override
	public void update(AppOffer appOffer) {
		Logger.debug(TAG, "update banner " + this.appOffer.getId());
		
		super.update(appOffer);
		
		// Listeners are set again on every update, replacing the ones set earlier.
		icon.setOnClickListener(onClickListener);
		titleLayout.setOnClickListener(onClickListener);
		ctaBtn.setOnClickListener(onClickListener);
		
		// A new touch listener is installed on each update. It returns false, so the click
		// listener still fires, and it toggles the icon's padding change on press and on release
		// or cancel.
		titleLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					icon.setOnTouchPaddingChange(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					icon.setOnTouchPaddingChange(false);
				}
				
				return false;
			}
		});
		
		if (nextImg != null && nextText != null) {
			nextText.setOnClickListener(onNextClickListener);
			nextImg.setOnClickListener(onNextClickListener);
		}
		// The cast requires the offer to be an AppOfferV2. The label is only ever made visible
		// here, never hidden.
		if (adText != null && ((AppOfferV2)this.appOffer).isShowAdLabel() &&
				this.appOffer.getOfferType() != FrequencyCappingConfiguration.OfferType.CROSS_PROMO &&
				!com.cybeto.sdk.common.util.Utils.isZhCn()) {
			adText.setVisibility(VISIBLE);
		}
		
		setAppOfferIcon();
	}
	
	@Override
	public void update() {
		update(this.appOffer);
	}
	
	public void addVideoView(final Publisher publisher, final int unitWallWidth, final int unitWallHeight) {
		videoComponent = new VideoComponent(getContext());
		videoComponent.setVideoUnitMode(true);
		videoComponent.setup(appOffer, onOfferClickListener, null, appOfferWithResult, new VideoComponent.VideoComponentCallbacks() {
			@Override
			public void onVideoStart() {
			}

			@Override
			public void onVideoEnd() {
				// When the impression is not counted at start, the reward key is saved at video
				// end instead; the branch after the showVideo call covers the other case.
				if (!publisher.getAppOffersModel().isVideoImpOnStart() && sharedPreferencesRewardsHelper != null && appOffer != null) {
					sharedPreferencesRewardsHelper.saveGivenRewardKey(appOffer.getId(), appOffer.getCampaignId());
				}
				
				if (onVideoClickListener != null) {
					onVideoClickListener.onVideoClick(appOffer, appOfferWithResult);
				}
			}
			
			@Override
			public void onHide(View view) {
				// Hiding is debounced with the same lock and timestamp as clicks, so a hide right
				// after a click is dropped.
				synchronized (GameWallView.lastClickSync) {
					if (SystemClock.elapsedRealtime() - GameWallView.lastClickTimestamp < 500){
						GameWallView.lastClickTimestamp = SystemClock.elapsedRealtime();
						return;
					}else {
						GameWallView.lastClickTimestamp = SystemClock.elapsedRealtime();
					}
				
					// A fresh helper built with the impressions cap decides whether this offer's
					// reward was already given.
					SharedPreferencesRewardsHelper sharedPreferencesRewardsHelper = new SharedPreferencesRewardsHelper(getContext(), publisher.getAppOffersModel().getImpressionsCap());
					boolean rewardGiven = sharedPreferencesRewardsHelper.hasBeenRewardAlreadyGiven(appOffer.getId(), appOffer.getCampaignId());
					// With INLINE_REWARD, no reward yet and no notice showing, the first hide only
					// shows the close notice; a later hide, at least 500 ms on, finds the notice
					// showing and removes the video.
					if (publisher.getAppOffersModel().getVideoPrequaificationlType() != AppOffersModel.VideoPrequalType.INLINE_REWARD || (rewardGiven || isCloseNoticeShowing())) {
						removeVideoView(null, true, null, false);
					} else {
						showCloseNotice();
					}
				}
			}
			
			@Override
			public AppOffersModel getAppOffersModel() {
				return publisher.getAppOffersModel();
			}
			
			@Override
			public void onVideoFailedEvent(String appOfferId, String errorMessage, boolean videoEnabled) {
				publisher.onVideoFailedEvent(appOfferId, errorMessage, videoEnabled);
			}

			@Override
			public void onVideoMuteEvent(String appOfferId, boolean muteOn) {
				publisher.onVideoMuteEvent(appOfferId, muteOn);
			}

			@Override
			public void onVideoPrequalificationWatched(String appOfferId, int progress, long currentPoints) {
				publisher.onVideoPrequalificationWatched(appOfferId, progress, currentPoints, "GAMEWALL_AD");
			}

			@Override
			public void onVideoPrequalificationEnd(String appOfferId, int totalProgress, long currentPoints) {
				// Prequalification end always reports progress 100, whatever totalProgress holds.
				publisher.onVideoPrequalificationWatched(appOfferId, 100, currentPoints, "GAMEWALL_AD");
			}

			@Override
			public void onVideoStartEvent(String appOfferId) {
				publisher.onVideoStartEvent(appOfferId);
			}
		}, null, false, true, autoPlayEnabled);
		videoComponent.setTag("video");
		videoComponent.showCloseButton(false);
		videoComponent.showCloseNoticeCloseButton(false);
		
		videoPlaceholder.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		int videoWidth = unitWallWidth;
		// Portrait keeps 16:9 from the unit width: a width of 1080 gives 1080 / 16 * 9 = 607.5,
		// truncated to 607, and the width stays MATCH_PARENT.
		int videoHeight = (int) (unitWallWidth / 16.0f * 9);
		if (Utils.isPortrate(getContext())) {
			videoPlaceholder.addView(videoComponent, LayoutParams.MATCH_PARENT, videoHeight);
		} else {
			// Landscape starts from half the unit height: 800 gives 400 and a width of 400 * 16 /
			// 9 = 711.
			videoHeight = unitWallHeight / 2;
			videoWidth = (int) (videoHeight * 16.0f / 9);
			
			DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
			if (displaymetrics != null) {
				float ratio = ((float) Math.min(displaymetrics.heightPixels, displaymetrics.widthPixels)) / ((float) Math.max(displaymetrics.heightPixels, displaymetrics.widthPixels));
				// On near-square screens, where the short side over the long side is above 0.7
				// (1536 by 2048 gives 0.75), half the unit width is used instead: 1000 gives 500
				// by 281.
				if (ratio > 0.7f) {
					videoWidth = unitWallWidth / 2;
					videoHeight = (int) (videoWidth / 16.0f * 9);
				}
			}
			
			videoPlaceholder.addView(videoComponent, videoWidth, videoHeight);
		}
		videoComponent.showVideo();
		
		// The video is paused straight after showVideo when autoplay is off.
		if (!autoPlayEnabled) {
			videoComponent.onPause();
		}
		
		// Set even when the video was paused straight away, so later offer clicks report the video
		// origin.
		wasVideoStarted = true;
		
		// record the impression when it is counted at video start
		if (publisher.getAppOffersModel().isVideoImpOnStart() && sharedPreferencesRewardsHelper != null && appOffer != null) {
			sharedPreferencesRewardsHelper.saveGivenRewardKey(appOffer.getId(), appOffer.getCampaignId());
		}
	}
	
	/**
	 * Acts only when the placeholder holds a child and returns true only then. The watched event
	 * is reported while the video plays or the close notice shows, and the video is paused unless
	 * its call-to-action is showing, before the component is removed.
	 */
	public boolean removeVideoView(final Animation.AnimationListener animationListener, final boolean animation, OnVideoWithRewardPlayingListener onVideoWithRewardPlayingListener, boolean showCloseNotice) {
		boolean result = false;
		if (videoPlaceholder.getChildCount() > 0) {
			if (videoComponent.isVideoPlaying() || videoComponent.isCloseNoticeShown()) {
				videoComponent.reportVideoWatchedEvent();
			}
			if (videoPlaceholder != null && videoComponent != null && !videoComponent.isCtaShowing()) {
				videoComponent.onPause();
			}
			videoComponent.remove();
			videoPlaceholder.removeAllViews();
			result = true;
		}
		return result;
	}
	
	public boolean isVideoPlaying() {
		boolean isVideoPlaying = false;
		
		if (videoComponent != null) {
			isVideoPlaying = videoComponent.isVideoPlaying();
		}
		
		return isVideoPlaying;
	}
	
	public void replayVideo() {
		if (videoComponent != null) {
			videoComponent.replayVideo();
		}
	}
	
	/**
	 * Checks the placeholder rather than videoComponent, because the field keeps the old component
	 * after removeVideoView.
	 */
	public boolean isVideoViewShown() {
		return videoPlaceholder.getChildCount() > 0;
	}
	
	public boolean isCloseNoticeShowing() {
		boolean isCloseNoticeShowing = false; 
		
		if (videoComponent != null) {
			isCloseNoticeShowing = videoComponent.isCloseNoticeShown();
		}
		
		return isCloseNoticeShowing;
	}
	
	public void showCloseNotice() {
		if (videoComponent != null) {
			// Refreshes the shared rewardAlreadyGiven field; the notice appears only while the
			// video plays, the type is INLINE_REWARD and no reward was given.
			rewardAlreadyGiven = sharedPreferencesRewardsHelper.hasBeenRewardAlreadyGiven(appOffer.getId(), appOffer.getCampaignId());
			if (videoComponent.isVideoPlaying() && videoPrequaificationlType == AppOffersModel.VideoPrequalType.INLINE_REWARD && !rewardAlreadyGiven) {
				videoComponent.showCloseNotice();
			}
		}
	}
	
	@Override
	public AppOffer getAppOffer(String appOfferId) {
		return appOffer;
	}
	
	public VideoComponent getVideoComponent() {
		return videoComponent;
	}
	
	/**
	 * Reads videoComponent without a null check, so it needs addVideoView to have run first.
	 */
	public boolean icCtaShowing() {
		return videoComponent.isCtaShowing();
	}
	
	/**
	 * Does nothing when the layout lacks the next views; once set, nextEnabled is never cleared
	 * here.
	 */
	public void showNext(Callable<Void> callback) {
		if (nextText != null && nextImg != null) {
			nextCallback = callback;
			nextText.setVisibility(VISIBLE);
			nextImg.setVisibility(VISIBLE);
			nextEnabled = true;
		}
	}
	
	/**
	 * Cleanup resources.
	 */
	@Override
	public void cleanup() {
		// All listeners set in update are detached before the superclass cleanup runs.
		icon.setOnClickListener(null);
		titleLayout.setOnClickListener(null);
		ctaBtn.setOnClickListener(null);
		if (nextImg != null && nextText != null) {
			nextText.setOnClickListener(null);
			nextImg.setOnClickListener(null);
		}
		if (titleLayout != null) {
			titleLayout.setOnTouchListener(null);
		}
		
		super.cleanup();		
	}
}
