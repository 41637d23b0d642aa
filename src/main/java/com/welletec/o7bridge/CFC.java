/*
 * Forwards EventBus events -1100 and -1101 to the monitor as "BackendConfiguration", with "0" for
 * -1100 and "1" otherwise. Events that arrive before a monitor is set are held and sent from
 * setMonitor.
 */
package com.welletec.o7bridge;

import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.unity3d.player.UnityPlayer;

public class CFC implements EventListener {
	private static final Object gStatusLock = new Object();
	
	private static String gMonitor;
	
	/**
	 * 0 means nothing is pending. Only the most recent event is kept, so an earlier one is
	 * replaced.
	 */
	private static int gUnreportedBackendEvent;

	@Override
	public void onEvent(int eventId, Object eventData) {		
		switch (eventId) {
		case -1101:
		case -1100:
			synchronized (gStatusLock) {
				if (gMonitor == null) {
					gUnreportedBackendEvent = eventId;
				} else {
					sendBackendEvent(eventId);
				}
			}
			break;
		}
	}
	
	public static void onCreate() {
		EventBus bus = EventBus.getInstance();
		
		CFC delegate = new CFC();
		
		bus.addListener(-1100, delegate);
		bus.addListener(-1101, delegate);
	}
	
	public static void setMonitor(String objectName) {
		synchronized (gStatusLock) {
			gMonitor = objectName;
			if ((gMonitor != null) && (gUnreportedBackendEvent != 0)) {
				sendBackendEvent(gUnreportedBackendEvent);
				gUnreportedBackendEvent = 0;
			}
		}
	}
	
	private static void sendBackendEvent(int eventId) {
		String val = (eventId == -1100) ? "0" : "1";
		UnityPlayer.UnitySendMessage(gMonitor, "BackendConfiguration", val);
	}
}
