/*
 * Builds one video offer unit for the game wall as a worker task. The unit receives the offer and
 * video click listeners and the video prequal type given at construction. doInBackground creates
 * the tagged view. onPostExecute forwards it, with full-width layout params, index and column, to
 * the listener set by setTaskListener, unless removeCallback has cleared it.
 */
package com.cybeto.gamewall.tasks;

import android.content.Context;
import android.widget.LinearLayout;

import com.cybeto.gamewall.GameWallUnitOfferVideo;
import com.cybeto.gamewall.interfaces.OnOfferClickListener;
import com.cybeto.gamewall.interfaces.OnVideoClickListener;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.GameWallConfiguration;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;
import com.cybeto.sdk.publisher.appoffer.AppOffersModel;

public class GenerateGameWallUnitVideoAsyncTask implements GameWallTaskWorkerTask {
	
	private static final String TAG = GenerateGameWallUnitVideoAsyncTask.class.getName();
	private Context context;
	private Publisher publisher;
	private AppOffer appOffer;
	private OnOfferClickListener onOfferClickListener;
	private OnVideoClickListener onVideoClickListener;
	/**
	 * Passed unchanged to the unit; this task never reads it itself.
	 */
	private AppOffersModel.VideoPrequalType videoPrequaificationlType;
	private GameWallConfiguration.UnitType unitType;
	private int index;
	private int column;
	
	private GameWallTaskWorkerTaskListener onGameWallUnitGeneratedListener;
	
	/**
	 * Only the generated-unit listener is cleared here. The click listeners stay held and still
	 * reach any unit built by doInBackground.
	 */
	public void removeCallback() {
		this.onGameWallUnitGeneratedListener = null;
	}
	
	public GenerateGameWallUnitVideoAsyncTask(Context context, Publisher publisher, AppOffer appOffer, OnOfferClickListener onOfferClickListener, OnVideoClickListener onVideoClickListener, AppOffersModel.VideoPrequalType videoPrequaificationlType, GameWallConfiguration.UnitType unitType, int index, int column) {
		this.context = context;
		this.publisher = publisher;
		this.appOffer = appOffer;
		this.onOfferClickListener = onOfferClickListener;
		this.onVideoClickListener = onVideoClickListener;
		this.videoPrequaificationlType = videoPrequaificationlType;
		this.unitType = unitType;
		this.index = index;
		this.column = column;
	}
	
	public void setTaskListener(GameWallTaskWorkerTaskListener listener) {
		this.onGameWallUnitGeneratedListener = listener;
    }
	  
	public Object doInBackground() {
		Logger.debug(TAG, "GenerateGameWallUnitVideoAsyncTask doInBackground");
		// Arguments follow the unit constructor's order: index, then a fixed 0, then column. The
		// offer id becomes the view tag, so appOffer must not be null.
		GameWallUnitOfferVideo gwUnitOfferVideo = new GameWallUnitOfferVideo(context, publisher, appOffer, onOfferClickListener, onVideoClickListener, videoPrequaificationlType, unitType, index, 0, column);
		gwUnitOfferVideo.setTag(appOffer.getId());
		return gwUnitOfferVideo;
	}
	
	public void onPostExecute(Object taskResult) {
		if (this.onGameWallUnitGeneratedListener != null && taskResult != null) {
			// Nothing is delivered for a null result or after removeCallback. Otherwise the
			// listener receives the unit sized full width and content high.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.onGameWallUnitGeneratedListener.OnUnitGenerated(taskResult, lp, index, column);
		}
	}
}
