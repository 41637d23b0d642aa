/*
 * Decides when an automatic full-screen ad may be fetched and shown, using a configuration read
 * from the grid file and counters kept in the "prefs" shared preferences. initialize must run
 * first: it counts the launch, loads the allowed transitions and the two timeout arrays, and
 * starts a polling loop that calls fetch while no ad is loaded, the initial silence is over and
 * the preload timeout since the last show has passed. showInterstitial shows a loaded ad only on a
 * listed transition once the show timeout has passed, then restarts polling half a second later.
 * onResume and onPause add up foreground seconds across launches, which feed the silence check.
 * Paying users are turned away in initialize and showInterstitial, and disableForPayingUser ends
 * the loop.
 */
package com.ixtenix.o7sdk.interstitials;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.utils.HandlerFactory;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.funnetworks.util.Util;
import com.ixtenix.o7sdk.GridHelper;
import com.ixtenix.o7sdk.O7SDK;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class InterstitialManager 
{
	private static final String TAG = "InterstitialManager";
	/**
	 * Wall-clock millis of the last show; set to the time of configuration in initialize, so the
	 * first timeouts are measured from then.
	 */
	private long mInterstitialLastShownTime;
    /**
     * Launches counted before this one: 0 on the first initialize, since the stored value is read
     * before it is incremented.
     */
    private int mSessionCount;
    private boolean mIsInitialized;
    private Activity mActivity;
    /**
     * Shows in this process; indexes both timeout arrays, clamped to their last entry.
     */
    private int mInterstitialShownCount;
    /**
     * Seconds as decimal strings, one per show index, parsed with Integer.parseInt on every check.
     */
    private String[] mInterstitialPreloadTimeouts;
    private String[] mInterstitialTimeouts;
    private int mInterstitialInitialSilenceTime;
    private int mInterstitialInitialSilenceSessions;
    private boolean mGotConfigurations = false;
    /**
     * Millis of the latest onResume; onPause subtracts it to get the foreground stretch.
     */
    private long session_time_start = 0;
    /**
     * Whole foreground seconds summed across launches, loaded in initialize and saved on every
     * onPause.
     */
    private long session_time_since_install = 0;
    /**
     * Equals session_time_start while in the foreground and 0 while paused; the silence check uses
     * it to add the running stretch.
     */
    private long last_update_time = 0;
    
	private List<InterstitialTransition> mTransitions;
	
	/**
	 * Set by the polling loop while it runs; volatile so showInterstitial and
	 * stopFetchingInterstitials see the loop's writes.
	 */
	private volatile boolean mIsAdRollerRunning;
	/**
	 * Loop exit flag: startFetchingInterstitials clears it, stopFetchingInterstitials sets it, and
	 * the loop checks it once per pass, after its wait.
	 */
	private volatile boolean mStopFetching;
	
	private final Lock mLock = new ReentrantLock();
	/**
	 * Used as a timed sleep of up to five seconds between polls, awaited while holding mLock as
	 * Condition.await requires.
	 */
	private final Condition mSleepUntilNextIterationCondition = mLock.newCondition();
	
	private Handler mFetchingHandler;
	
	public InterstitialManager()
	{
		mFetchingHandler = HandlerFactory.createHandler(this.getClass());
		mTransitions = new ArrayList<InterstitialTransition>();
	}
	
	public void initialize(Activity currentActivity)
	{
		// Later calls return at once, even when the first call stopped early for a paying user or
		// an incomplete configuration.
		if( mIsInitialized ) return;
		mIsInitialized = true;
		
		if(O7SDK.getIsPayingUser())
		{
			Logger.debug(TAG, "User is marked as paying user - will not fetch interstitials!");
			return;
		}
		
		mActivity = currentActivity;
		
		// Read the session time spent since install
		readSessionTimeSinceInstall(currentActivity);
		
		// Write the session count based on the shared preference setting
        SharedPreferences settings = currentActivity.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        mSessionCount = settings.getInt("m_session_count", 0);
        // Stores count+1 for the next launch; commit writes synchronously.
        settings.edit().putInt("m_session_count", mSessionCount + 1).commit();
        
        Logger.debug(TAG, "InterstitialManager initialize() - mSessionCount=" + mSessionCount + " session_time_since_install=" + session_time_since_install + "s");
		
		InterstitialManagerConfigPayload configPayload = null;
		// Process from payload
		try {
			// Any read or parse failure leaves configPayload null, which the check below turns
			// into manual mode.
			configPayload = Util.JSONStringToObj(GridHelper.getInstance().getGridFileContents(), InterstitialManagerConfigPayload.class);
		}
		catch (Exception e)
		{
			Logger.error(TAG, "Error acquiring the interstitial configuration from GRID: " + e.getMessage());
		}

		// Both timeout arrays must be non-empty because the lookups index their last element; an
		// empty transitions list passes here but then blocks every show.
		if (configPayload == null || 
				configPayload.ad == null || 
				configPayload.ad.aC == null || 
				configPayload.ad.aC.transitions == null ||
				configPayload.ad.aC.interstitialPreloadTimeouts == null ||
				configPayload.ad.aC.interstitialTimeouts == null ||
				configPayload.ad.aC.interstitialPreloadTimeouts.length == 0 ||
				configPayload.ad.aC.interstitialTimeouts.length == 0)
		{
			Logger.error(TAG, "Configurations were incomplete. Will not fetch interstitials! " +
					"Please use manual mode instead (O7Ads namespace - fetch & show)");	
			return;
		}

		mInterstitialInitialSilenceTime = configPayload.ad.aC.interstitialInitialSilenceTime;
		mInterstitialInitialSilenceSessions = configPayload.ad.aC.interstitialInitialSilenceSessions;
		
		// Configure transitions for interstitials
        for(InterstitialManagerConfigPayload.ISTs transition : configPayload.ad.aC.transitions)
        {
           InterstitialTransition currentTransition = new InterstitialTransition();
           
           currentTransition.setTransitionFrom(transition.from);
           currentTransition.setTransitionTo(transition.to);
                   
           mTransitions.add(currentTransition);
        }
         
        mInterstitialPreloadTimeouts = configPayload.ad.aC.interstitialPreloadTimeouts;
        mInterstitialTimeouts = configPayload.ad.aC.interstitialTimeouts;
        
        // last shown time was not initially read, it is 0 now
        if (mInterstitialLastShownTime == 0)
        {
        	// Write current time as last shown time
        	mInterstitialLastShownTime = System.currentTimeMillis();
        }
        
        // Gate checked by showInterstitial; stays false whenever initialize returned early.
        mGotConfigurations = true;
        
        Logger.debug(TAG, "Interstitial manager is now configured and ready.");
        
        startFetchingInterstitials(0);
	}
	
	public boolean showInterstitial(String transitionFrom, String transitionTo)
	{
		boolean showedThisMomentInterstitial = false;	
		
		if(O7SDK.getIsPayingUser())
		{
			Logger.debug(TAG, "User is marked as paying user - will not fetch interstitials!");
			return false;
		}
		
		if (!mGotConfigurations)
		{
			Logger.debug(TAG, "Configurations were incomplete. Will not fetch interstitials! " +
					"Please use manual mode instead (O7Ads namespace - fetch & show)");	
			return showedThisMomentInterstitial;
		}

		// Only a loaded ad can be shown; otherwise the branch below decides whether polling needs
		// restarting.
		if (haveInterstitial())
		{	
			boolean isTransitionAllowed = false;
			
			// Check whether this transition is allowed
			for(InterstitialTransition transition : mTransitions)
			{
				if(transition.transitionEqualsTo(transitionFrom, transitionTo))
				{
					isTransitionAllowed = true;
					break;
				}
				else
				{
					Logger.debug(TAG, "Transition not allowed!");
				}
			}
			
			// The show timeout is chosen by mInterstitialShownCount before it is incremented
			// below.
			if (isTransitionAllowed && enoughTimeSinceLastInterstitialPassedToShow())
			{
                // Counting and stamping before show means the next preload and show timeouts use
                // the next array entry and are measured from this moment.
                mInterstitialShownCount++;
                mInterstitialLastShownTime = System.currentTimeMillis();
                
                O7Ads.getInterstitials().show(mActivity);
                
                //For the future show requests we start the Ad roller to fetch interstitial in the while
                //interstitial is playing and an we will try to use it immediately when the interstitial is
                //dismissed in the future show requests.
                startFetchingInterstitials(500);
                showedThisMomentInterstitial = true;
			}
			else
			{
				Logger.debug(TAG, "Interstitial not allowed on this transition or not enough time passed!");
			}
		}
		else //Interstitial not loaded
		{
			int preloadTimeout;
			// A running loop fetches by itself, so this branch only logs when that will happen.
			if (mIsAdRollerRunning)
			{
				preloadTimeout = getTimeToWaitBeforePreloadingNext();
				int secondsSinceLastShow = (int) ((System.currentTimeMillis() - mInterstitialLastShownTime) / 1000);
				// With a preload timeout of 60 and 45 s since the last show this gives 15; at 80 s
				// it gives -20, clamped to 0 below.
				int secondsUntilPreload = preloadTimeout - secondsSinceLastShow;
				
				if (secondsUntilPreload < 0)
				{
					secondsUntilPreload = 0;
				}
				
				if(!initialSilenceOrSessionsReached())
				{
					Logger.debug(TAG, "Interstitial initial silence time not reached! Will not show anything.");	
				}
				else
				{
					Logger.debug(TAG, "Interstitial will preload after " + secondsUntilPreload + " seconds, not doing anything now.");
				}
			}
			else {
				Logger.debug(TAG, "No interstitial is currently available - not showing anything. Will retry fetching and will show on the next attempt.");
				// No loop is running, so polling restarts with no delay; this call still returns
				// false.
				startFetchingInterstitials(0);
			}
		}
		return showedThisMomentInterstitial;
	}
	
	/**
	 * Posts a polling loop to mFetchingHandler after delay ms; each pass checks for a loaded ad,
	 * fetches when allowed, then waits up to five seconds, and the loop ends once the stop flag is
	 * seen. Clearing mStopFetching here also keeps an already running loop going.
	 */
	private void startFetchingInterstitials(long delay)
	{
		mStopFetching = false;
		
		mFetchingHandler.postDelayed(new Runnable() {
			int rollerIteration;
			@Override
			public void run() {
				mIsAdRollerRunning = true;
				Logger.debug(TAG, "Fetching interstitial started.");
				rollerIteration = 0;
				while(!mStopFetching) {
					boolean gotAnInterstitial = haveInterstitial();
					
					if (gotAnInterstitial)
					{
						Logger.debug(TAG, "Got an interstitial!");
						// Sets the flag only; this pass skips the fetch, and the loop exits after
						// its wait.
						stopFetchingInterstitials();
					}
					
					// While nothing loads and the conditions hold, fetch is called again on every
					// pass, about every five seconds.
					if(!gotAnInterstitial && initialSilenceOrSessionsReached() && enoughTimeSinceLastInterstitialPassedToPreload()) 
					{
						Logger.debug(TAG, "Roller Fetching interstitial now. Iteration: " + rollerIteration);
						O7Ads.getInterstitials().fetch(mActivity);
					}
					
					rollerIteration++;
					
					mLock.lock();
					try {
						if(mStopFetching) {
							Logger.debug(TAG, "Interstitial fetcher stopped");
						}
						// The timed wait releases mLock while sleeping; an interrupt is printed
						// and the loop carries on.
						mSleepUntilNextIterationCondition.await(5000, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						mLock.unlock();
					}
				}
				
				// Cleared only when the loop exits, which lets showInterstitial restart polling.
				mIsAdRollerRunning = false;
			}
		}, delay);
	}
	
	private boolean initialSilenceOrSessionsReached() {
		// The 'time spent' during sessions (the sum of all the session lengths) is next to be checked
		boolean initialSilenceTimeoutReached = false;
		// Adds the seconds of the current foreground stretch, measured from onResume, to the
		// persisted total. For example, a stored 100s plus 40s since resume gives 140s, compared
		// against the silence time. While paused (last_update_time 0) nothing is added.
		int session_time_current_session = (last_update_time == 0) ? 0 : (int) ((System.currentTimeMillis() - last_update_time) / 1000);
		long real_session_time_since_install = session_time_since_install + session_time_current_session;
		if(real_session_time_since_install > mInterstitialInitialSilenceTime)
		{
			initialSilenceTimeoutReached = true;
		}
		
		// This needs to be checked before fetching every time if we are still in the initial silence mode
		boolean initialSilenceSessionsReached = mSessionCount >= mInterstitialInitialSilenceSessions;
		
		// Either condition alone ends the silence.
		return initialSilenceSessionsReached || initialSilenceTimeoutReached;
	}
	
	private boolean enoughTimeSinceLastInterstitialPassedToShow()
	{
		String showTimeoutString;
		boolean enoughTimePassed = false;
		
        // Index is clamped to the last entry: with timeouts {"30","60","120"}, show count 0 uses
        // 30 and any count of 2 or more uses 120.
        if (mInterstitialTimeouts.length - 1 >= mInterstitialShownCount)
        {
       	 showTimeoutString = mInterstitialTimeouts[mInterstitialShownCount];
        }
        else
        {
       	 showTimeoutString = mInterstitialTimeouts[mInterstitialTimeouts.length - 1];
        }

		// A null entry blocks showing.
		if (showTimeoutString == null)
		{
			Logger.debug(TAG, "No show timeout for interstitial with index " + mInterstitialShownCount + " was found.");	
			return enoughTimePassed;
		}
		
		int iShowTimeout = Integer.parseInt(showTimeoutString);
		int secondsSinceLastShow = (int) ((System.currentTimeMillis() - mInterstitialLastShownTime) / 1000);

		// Strictly greater: with a timeout of 30, exactly 30 elapsed seconds is not enough.
		if (secondsSinceLastShow > iShowTimeout)
		{
			Logger.debug(TAG, "Enough time has passed since last interstitial show, can show a new one.");
			enoughTimePassed = true;
		}
		else
		{
			Logger.debug(TAG, "Not enough time has passed, wait for " + (iShowTimeout-secondsSinceLastShow) + " more seconds before showing interstitial.");
		}
		
		return enoughTimePassed;
		
	}
	
	/**
	 * Same clamped lookup as for showing, over the preload array; returns -1 when the chosen entry
	 * is null.
	 */
	private int getTimeToWaitBeforePreloadingNext() {
		String preloadTimeoutString;
		int preloadTimeout = -1;
		
        if (mInterstitialPreloadTimeouts.length - 1 >= mInterstitialShownCount)
        {
       	 preloadTimeoutString = mInterstitialPreloadTimeouts[mInterstitialShownCount];
        }
        else
        {
       	 preloadTimeoutString = mInterstitialPreloadTimeouts[mInterstitialPreloadTimeouts.length - 1];
        }

		if (preloadTimeoutString == null)
		{
			Logger.debug(TAG, "No preload timeout for interstitial with index " + mInterstitialShownCount + " was found.");	
			return preloadTimeout;
		} else {
			preloadTimeout = Integer.parseInt(preloadTimeoutString);
		}
		return preloadTimeout;
	}
	
	private boolean enoughTimeSinceLastInterstitialPassedToPreload()
	{
		int iPreloadTimeout = getTimeToWaitBeforePreloadingNext();
		boolean enoughTimePassed = false;
		
		// -1 means no usable timeout, so preloading is refused.
		if (iPreloadTimeout == -1) {
			Logger.debug(TAG, "iPreloadTimeout == -1");
			return false;
		}

		int secondsSinceLastShow = (int) ((System.currentTimeMillis() - mInterstitialLastShownTime) / 1000);

		if (secondsSinceLastShow > iPreloadTimeout)
		{
			Logger.debug(TAG, "Enough time has passed since last interstitial show. Allowing to preload a new one.");
			enoughTimePassed = true;
		}
		else
		{
			Logger.debug(TAG, "Not enough time passed to preload interstitial.");
		}
		
		return enoughTimePassed;
	}
	
	private void stopFetchingInterstitials() {
		if (mIsAdRollerRunning) {
			Logger.debug(TAG, "Interstitial fetcher stopping ");
		} else {
			Logger.debug(TAG, "Interstitial fetcher was not started. Doing nothing");
		}
		// Only sets the flag; the loop stops at its next check.
		mStopFetching = true;
	}
	
	private boolean haveInterstitial() {
		// The loaded state is asked of the ad library on every call.
		return O7Ads.getInterstitials().isLoaded();
	}

	/**
	 * Also replaces the activity later passed to show and fetch, and starts timing a foreground
	 * stretch.
	 */
	public void onResume(Activity activity)
	{
		mActivity = activity;
	    session_time_start = System.currentTimeMillis();
	    last_update_time = session_time_start;
	}

	public void onPause(Activity activity)
	{
		long now = System.currentTimeMillis();
	    // Measured from the last onResume; 95,400 ms adds 95 s, the fraction is dropped.
	    long time_since_last_update = now - session_time_start;

	    session_time_since_install += time_since_last_update/1000;
	    // Zero tells the silence check that no stretch is running.
	    last_update_time = 0;
	    
	    // Saved on each pause so the total carries over to later launches.
	    writeSessionTimeSinceInstall(activity);
	}
	
	private void readSessionTimeSinceInstall(Activity activity)
	{
		SharedPreferences settings = activity.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
		session_time_since_install	=	settings.getLong("m_session_time_since_install", 0);
	}
	
	private void writeSessionTimeSinceInstall(Activity activity)
	{
		SharedPreferences settings = activity.getSharedPreferences("prefs", Activity.MODE_PRIVATE);
        settings.edit().putLong("m_session_time_since_install", session_time_since_install).commit();
	}

	/**
	 * Stops the loop only; later show calls depend on O7SDK.getIsPayingUser to refuse.
	 */
	public void disableForPayingUser() {
		Logger.debug(TAG, "Disabling interstitial manager as the user is now a paying user.");
		stopFetchingInterstitials();
	}

}
