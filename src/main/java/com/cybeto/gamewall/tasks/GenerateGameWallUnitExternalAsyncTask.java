/*
 * Builds one external offer unit for the game wall as a two-step worker task. doInBackground
 * creates the unit view, and its result is meant to be passed to onPostExecute. onPostExecute
 * hands the unit, with its index and column, to the listener set by setTaskListener.
 * removeCallback clears that listener so a result arriving later is dropped.
 */
package com.cybeto.gamewall.tasks;

import android.content.Context;
import android.widget.LinearLayout;

import com.cybeto.gamewall.GameWallUnitOfferExternal;
import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.GameWallConfiguration;
import com.cybeto.sdk.publisher.Publisher;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

public class GenerateGameWallUnitExternalAsyncTask implements GameWallTaskWorkerTask {
	
	private static final String TAG = GenerateGameWallUnitExternalAsyncTask.class.getName();
	private Context context;
	private Publisher publisher;
	private AppOffer appOffer;
	private GameWallConfiguration.UnitType unitType;
	private int index;
	private int column;
	private GameWallTaskWorkerTaskListener onGameWallUnitGeneratedListener;
	
	
	/**
	 * With the listener cleared, onPostExecute delivers nothing, so a unit finished after this
	 * call never reaches anyone.
	 */
	public void removeCallback() {
		this.onGameWallUnitGeneratedListener = null;
	}
	
	public GenerateGameWallUnitExternalAsyncTask(Context context, Publisher publisher, AppOffer appOffer, GameWallConfiguration.UnitType unitType, int index, int column) {
		this.context = context;
		this.publisher = publisher;
		this.appOffer = appOffer;
		this.unitType = unitType;
		this.index = index;
		this.column = column;
	}
	
	public void setTaskListener(GameWallTaskWorkerTaskListener listener) {
		this.onGameWallUnitGeneratedListener = listener;
    }
	  
	public Object doInBackground() {
		Logger.debug(TAG, "GenerateGameWallUnitExternalAsyncTask doInBackground");
		// A fixed 0 fills the constructor slot between index and column. The view tag carries the
		// offer id, so appOffer must be non-null here.
		GameWallUnitOfferExternal gwUnitOfferExternal = new GameWallUnitOfferExternal(context, publisher, appOffer, unitType, index, 0, column);
		gwUnitOfferExternal.setTag(appOffer.getId());
		return gwUnitOfferExternal;
	}
	
	public void onPostExecute(Object taskResult) {
		if (this.onGameWallUnitGeneratedListener != null && taskResult != null) {
			// Units are laid out full width and as tall as their content. A null result or a
			// missing listener delivers nothing.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			this.onGameWallUnitGeneratedListener.OnUnitGenerated(taskResult, lp, index, column);
		}
	}
}
