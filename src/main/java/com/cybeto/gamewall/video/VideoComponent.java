/*
 * Overlays a close button, a call-to-action button and a bottom close notice on a VideoView that
 * plays an offer's video. Callers first call setup, which stores the offer, listeners and playback
 * flags and wires the buttons and the tap-to-play touch handler, then showVideo, which sets the
 * player listeners and the URI. showVideo, play and the progress report all use the callbacks
 * stored by setup, so setup must run first. Playback events go to VideoComponentCallbacks: the
 * first start, mute, completion with full progress, failure, and partial progress when a caller
 * asks for it.
 */
package com.cybeto.gamewall.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cybeto.gamewall.R;
import com.cybeto.gamewall.interfaces.OnOfferClickListener;
import com.cybeto.gamewall.interfaces.OnVideoClickListener;
import com.cybeto.gamewall.interfaces.OnVideoWithRewardPlayingListener;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

/**
 * Plays an offer's video, with a close button, a close notice and, at the end, a call to action.
 * Reports what happens to its callbacks.
 */
public class VideoComponent extends FrameLayout {

	private static final String TAG = VideoComponent.class.getName();

	public interface VideoComponentCallbacks {
		void onVideoStart();

		void onVideoEnd();

		void onHide(View view);

		AppOffersModel getAppOffersModel();

		void onVideoFailedEvent(String appOfferId, String errorMessage, boolean videoEnabled);

		void onVideoMuteEvent(String appOfferId, boolean muteOn);

		void onVideoPrequalificationWatched(String appOfferId, int progress, long currentPoints);

		void onVideoPrequalificationEnd(String appOfferId, int totalProgress, long currentPoints);

		void onVideoStartEvent(String appOfferId);
	}

	/**
	 * Added first, so every control added after it draws on top of the video.
	 */
	private VideoView videoView;
	private Button ctaBtn;
	private ImageView closeBtn;
	private LinearLayout closeNotice;
	private ImageView closeNoticeCloseBtn;

	private AppOffer appOffer;
	private OnOfferClickListener onOfferClickListener;
	private OnVideoClickListener onVideoClickListener;
	private Object appOfferWithResult;
	private VideoComponentCallbacks callbacks;
	private boolean muted;
	private boolean showCtaOnEnd;
	private boolean autoPlay;
	private boolean videoUnitMode;
	/**
	 * Set by the first play and never reset, so replays and tap resumes do not report a new start.
	 */
	private boolean started;

	public VideoComponent(Context context) {
		super(context);
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		ctaBtn = new Button(context);
		ctaBtn.setText(R.string.bee7_video_cta);
		ctaBtn.setVisibility(GONE);
		addView(ctaBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		closeBtn = new ImageView(context);
		closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		addView(closeBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

		closeNotice = new LinearLayout(context);
		closeNotice.setGravity(Gravity.CENTER_VERTICAL);
		closeNotice.setBackgroundColor(0xCC000000);
		closeNotice.setVisibility(GONE);
		TextView closeNoticeText = new TextView(context);
		closeNoticeText.setTextColor(Color.WHITE);
		closeNoticeText.setText(R.string.bee7_video_close_notice);
		closeNotice.addView(closeNoticeText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		closeNoticeCloseBtn = new ImageView(context);
		closeNoticeCloseBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		closeNotice.addView(closeNoticeCloseBtn);
		addView(closeNotice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setVideoUnitMode(boolean videoUnitMode) {
		this.videoUnitMode = videoUnitMode;
	}

	/**
	 * The offer click listener hears the call to action, the video click listener the end of the
	 * video. The video-with-reward listener is not used here. A muted video reports its mute.
	 * Without auto play the video starts at a tap.
	 */
	public void setup(AppOffer appOffer, OnOfferClickListener onOfferClickListener, OnVideoClickListener onVideoClickListener,
			Object appOfferWithResult, VideoComponentCallbacks callbacks, OnVideoWithRewardPlayingListener onVideoWithRewardPlayingListener,
			boolean muted, boolean showCtaOnEnd, boolean autoPlay) {
		this.appOffer = appOffer;
		this.onOfferClickListener = onOfferClickListener;
		this.onVideoClickListener = onVideoClickListener;
		this.appOfferWithResult = appOfferWithResult;
		this.callbacks = callbacks;
		this.muted = muted;
		this.showCtaOnEnd = showCtaOnEnd;
		this.autoPlay = autoPlay;

		View.OnClickListener hideListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read through the field at click time, so a later setup call redirects both close
				// buttons without rewiring them.
				VideoComponent.this.callbacks.onHide(VideoComponent.this);
			}
		};
		closeBtn.setOnClickListener(hideListener);
		closeNoticeCloseBtn.setOnClickListener(hideListener);
		ctaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (VideoComponent.this.onOfferClickListener != null) {
					// The call to action always reports a started video and the default video
					// button as origin.
					VideoComponent.this.onOfferClickListener.onOfferClick(VideoComponent.this.appOffer,
							VideoComponent.this.appOfferWithResult, true, Publisher.AppOfferStartOrigin.DEFAULT_VIDEO_BTN);
				}
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger lift counts, and only while paused or not yet started and with no
				// call to action showing; returning true consumes every touch so the video view
				// takes no other action.
				if (event.getAction() == MotionEvent.ACTION_UP && !videoView.isPlaying() && !isCtaShowing()) {
					play();
				}
				return true;
			}
		});
	}

	public void showVideo() {
		// Listeners are set before the URI so they are in place before preparation begins.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (muted) {
					// Volume is set on the prepared player, since it only exists once preparation
					// is done.
					mp.setVolume(0f, 0f);
					callbacks.onVideoMuteEvent(appOffer.getId(), true);
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				closeNotice.setVisibility(GONE);
				// Completion always reports 100 percent, whatever the progress reports sent
				// before.
				callbacks.onVideoPrequalificationEnd(appOffer.getId(), 100, appOffer.getVideoReward());
				callbacks.onVideoEnd();
				if (onVideoClickListener != null) {
					onVideoClickListener.onVideoClick(appOffer, appOfferWithResult);
				}
				// Inside a unit the call to action takes the video's place; on its own it goes away.
				if (videoUnitMode) {
					if (showCtaOnEnd) {
						ctaBtn.setVisibility(VISIBLE);
					}
				} else {
					callbacks.onHide(VideoComponent.this);
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.debug(TAG, "Video {0} failed: {1}, {2}", appOffer.getVideoUrl(), what, extra);
				callbacks.onVideoFailedEvent(appOffer.getId(), "Video failed: " + what + ", " + extra, true);
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own and the completion listener does not run.
				return true;
			}
		});
		videoView.setVideoURI(Uri.parse(appOffer.getVideoUrl()));
		if (autoPlay) {
			// VideoView.start before preparation only records the wish to play, so auto play
			// starts as soon as the video is prepared.
			play();
		}
	}

	private void play() {
		videoView.start();
		if (!started) {
			started = true;
			callbacks.onVideoStart();
			callbacks.onVideoStartEvent(appOffer.getId());
		}
	}

	public void onPause() {
		videoView.pause();
	}

	public void replayVideo() {
		// The call to action is hidden first so the tap-to-play guard works again after a replay.
		ctaBtn.setVisibility(GONE);
		videoView.seekTo(0);
		play();
	}

	public void remove() {
		// Releases the media player; a later showVideo is needed to play anything again.
		videoView.stopPlayback();
	}

	public boolean isVideoPlaying() {
		return videoView.isPlaying();
	}

	public boolean isCtaShowing() {
		return ctaBtn.getVisibility() == VISIBLE;
	}

	public void showCloseButton(boolean show) {
		closeBtn.setVisibility(show ? VISIBLE : GONE);
	}

	public void showCloseNoticeCloseButton(boolean show) {
		closeNoticeCloseBtn.setVisibility(show ? VISIBLE : GONE);
	}

	public void showCloseNotice() {
		closeNotice.setVisibility(VISIBLE);
	}

	public boolean isCloseNoticeShown() {
		return closeNotice.getVisibility() == VISIBLE;
	}

	/**
	 * Reports how far the video got, in percent, with the points it gives.
	 */
	public void reportVideoWatchedEvent() {
		int duration = videoView.getDuration();
		// getDuration is -1 until the video is prepared, so the guard reports 0 then. Example:
		// position 15000 ms of 30000 ms gives 15000 * 100 / 30000 = 50; integer division
		// truncates, so 299 ms of 1000 ms gives 29.
		int progress = duration > 0 ? videoView.getCurrentPosition() * 100 / duration : 0;
		callbacks.onVideoPrequalificationWatched(appOffer.getId(), progress, appOffer.getVideoReward());
	}
}
