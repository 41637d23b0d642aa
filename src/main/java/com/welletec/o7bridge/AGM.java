/*
 * Registers an EventBus listener for event -1200, whose data is a Boolean, and stores it as latest
 * status 0 or 1. When it differs from what Unity last pulled, the monitor receives one empty
 * "AgeGateUpdate" message. Unity then calls update() to get the value and reset the cycle.
 */
package com.welletec.o7bridge;

import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.unity3d.player.UnityPlayer;

public class AGM implements EventListener {
	private static final int FIELD_MASK = 3;
	
	private static final int FIELD_WIDTH = 2;
	
	private static final int UPDATE_CLEAR = 0;
	
	private static final int UPDATE_WAITING = 1;
	
	private static final int UPDATE_SIGNALLED = 2;
	
	private static final int VALUE_NO = 0;
	
	private static final int VALUE_YES = 1;

	private static final int VALUE_NO_CHANGE = 2;
	
	private static final Object gStatusLock = new Object();
	
	private static final Status gLatest = new Status();
	
	private static final Status gReported = new Status();
	
	private static String gMonitor;
	
	/**
	 * Clear means no notice is pending, waiting means a change occurred while no monitor was set,
	 * and signalled means a message was sent but update() has not run yet.
	 */
	private static int gUpdateState = UPDATE_CLEAR;

	@Override
	public void onEvent(int eventId, Object eventData) {		
		switch (eventId) {
		case -1200:
			synchronized (gStatusLock) {
				boolean age_passed = (Boolean) eventData;
				gLatest.passed = (age_passed) ? VALUE_YES : VALUE_NO;
				
				if (gReported.passed != gLatest.passed) {
					signal();
				}
			}
			break;
		}
	}
	
	public static void onCreate() {
		EventBus bus = EventBus.getInstance();
		
		AGM delegate = new AGM();
		bus.addListener(-1200, delegate);
	}
	
	public static void setMonitor(String objectName) {
		synchronized (gStatusLock) {
			gMonitor = objectName;
			if ((gUpdateState == UPDATE_WAITING) && (gMonitor != null)) {
				UnityPlayer.UnitySendMessage(gMonitor, "AgeGateUpdate", "");
				gUpdateState = UPDATE_SIGNALLED;
			}
		}
	}
	
	/**
	 * Returns 0 or 1 when the latest value differs from the last reported one, and 2 otherwise.
	 * For example, starting from reported 2, receiving true returns 1, and calling again returns
	 * 2.
	 */
	public static int update() {
		synchronized (gStatusLock) {
			int update;
			update = (gReported.passed == gLatest.passed) ? VALUE_NO_CHANGE : gLatest.passed;
			
			gReported.copy(gLatest);
			gUpdateState = UPDATE_CLEAR;
			
			return update;
		}
	}
	
	/**
	 * Callers hold gStatusLock. At most one message is sent for each cycle between update() calls.
	 */
	private static void signal() {
		if (gUpdateState == UPDATE_CLEAR) {
			if (gMonitor == null) {
				gUpdateState = UPDATE_WAITING;
			} else {
				UnityPlayer.UnitySendMessage(gMonitor, "AgeGateUpdate", "");
				gUpdateState = UPDATE_SIGNALLED;
			}
		}
	}

	private static class Status {
		int passed = VALUE_NO_CHANGE;
		
		void copy(Status other) {
			passed = other.passed;
		}
	}
}
