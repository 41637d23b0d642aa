/*
 * Receives the SDK's cross-promotion callbacks and collects four status fields under one lock. It
 * notifies the monitor with an empty "CrossPromoUpdate" message once per cycle, and Unity calls
 * update() to get the fields packed into one int. readManualNewsImageFile separately loads button
 * image bytes from the SDK-supplied path and falls back to a bundled drawable.
 */
package com.welletec.o7bridge;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import com.ixtenix.o7sdk.O7CrossPromoController;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7sdk.R;
import com.unity3d.player.UnityPlayer;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CPC implements O7CrossPromoController {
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

	private static int gUpdateState = UPDATE_CLEAR;

	/**
	 * These per-cycle values start as VALUE_NO_CHANGE and are reset by update().
	 */
	private static int gManualNewsReadyValue = VALUE_NO_CHANGE;

	private static int gAutoNewsClosedValue = VALUE_NO_CHANGE;

	private static int gManualNewsClosedValue = VALUE_NO_CHANGE;

	@Override
	public void onAutoNewsReady(boolean ready) {
		synchronized (gStatusLock) {
			gLatest.autoNewsReady = ready;

			// Compared with the last reported value, so a flag that changes and then returns to
			// that value before update() signals once but reports no change.
			if (gReported.autoNewsReady != ready) {
				signal();
			}
		}
	}

	@Override
	public void onManualNewsReady(boolean ready) {
		int value = (ready) ? VALUE_YES : VALUE_NO;
		synchronized (gStatusLock) {
			// Compared with the pending value rather than the reported one, so repeating the same
			// readiness in one cycle signals only once.
			if (gManualNewsReadyValue != value) {
				gManualNewsReadyValue = value;
				signal();
			}
		}
	}

	@Override
	public void onAutoNewsClosed() {
		synchronized (gStatusLock) {
			// Only the first close in a cycle is recorded and signalled.
			if (gAutoNewsClosedValue == VALUE_NO_CHANGE) {
				gAutoNewsClosedValue = VALUE_YES;
				signal();
			}
		}
	}

	@Override
	public void onManualNewsClosed() {
		synchronized (gStatusLock) {
			if (gManualNewsClosedValue == VALUE_NO_CHANGE) {
				gManualNewsClosedValue = VALUE_YES;
				signal();
			}
		}
	}

	@SuppressLint("ResourceType")
	public static byte[] readManualNewsImageFile() {
		byte[] imageData = null;
		final String manualNewsButtonPath = O7SDK.getManualNewsButtonPath();
		if (manualNewsButtonPath != null) {
			// Single-slot holder that lets the anonymous Runnable return either the opened stream
			// or the IOException it hit.
			final Object[] openResultHandle = new Object[1];
			Runnable openRunnable;
			long length = 0;
	
			if (!manualNewsButtonPath.isEmpty()) {
				final File f = new File(manualNewsButtonPath);
				length = f.length();
				openRunnable = new Runnable() {
					@Override
					public void run() {
						try {
							openResultHandle[0] = new FileInputStream(f);
						} catch (IOException e) {
							openResultHandle[0] = e;
						}
					}
				};
				try {
					imageData = readFileIntoArray(length, openRunnable, openResultHandle);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Fall back to the bundled default button image
			if (imageData == null) {
				final Resources res = UnityPlayer.currentActivity.getResources();
				try {
					int id = R.drawable.default_grid_button; 
					final AssetFileDescriptor fd = res.openRawResourceFd(id);
					length = fd.getDeclaredLength();
					openRunnable = new Runnable() {
						@Override
						public void run() {
							try {
								openResultHandle[0] = fd.createInputStream();
							} catch (IOException e) {
								openResultHandle[0] = e;
							}
						}
					};
					try {
						imageData = readFileIntoArray(length, openRunnable, openResultHandle);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return imageData;
	}

	public static void setMonitor(String objectName) {
		synchronized (gStatusLock) {
			gMonitor = objectName;
			if ((gUpdateState == UPDATE_WAITING) && (gMonitor != null)) {
				UnityPlayer.UnitySendMessage(gMonitor, "CrossPromoUpdate", "");
				gUpdateState = UPDATE_SIGNALLED;
			}
		}
	}

	/**
	 * Packs four 2-bit fields: auto ready in bits 0-1, auto closed in 2-3, manual ready in 4-5 and
	 * manual closed in 6-7, each 0 for no, 1 for yes and 2 for no change. For example, 1, 1, 2, 2
	 * gives 1+4+32+128=165.
	 */
	public static int update() {
		synchronized (gStatusLock) {
			int anr;
			int anc;
			int anc_anr;
			anr = (gReported.autoNewsReady == gLatest.autoNewsReady) ? VALUE_NO_CHANGE
					: (gLatest.autoNewsReady) ? VALUE_YES : VALUE_NO;

			anc = gAutoNewsClosedValue;
			anc_anr = (anc << FIELD_WIDTH) | anr;

			anr = gManualNewsReadyValue;
			anr = (anr << (2 * FIELD_WIDTH)) | anc_anr;

			anc = gManualNewsClosedValue;
			anc = (anc << (3 * FIELD_WIDTH)) | anr;

			gReported.copy(gLatest);
			gManualNewsReadyValue = VALUE_NO_CHANGE;
			gAutoNewsClosedValue = VALUE_NO_CHANGE;
			gManualNewsClosedValue = VALUE_NO_CHANGE;
			gUpdateState = UPDATE_CLEAR;

			return anc;
		}
	}

	/**
	 * The length must fit in an int. The stream is opened only after the array is allocated, read
	 * until length bytes are filled, and always closed. An early end throws EOFException, and
	 * length 0 returns an empty array.
	 */
	private static byte[] readFileIntoArray(final long longLength, Runnable openRunnable,
			Object[] openResultHandle) throws IOException {
		byte[] data;
		if ((longLength < 0) || (longLength > Integer.MAX_VALUE)) {
			throw new IllegalArgumentException("Unexpected file length: " + longLength);
		}
		final int length = (int) longLength;

		data = new byte[length];

		openRunnable.run();

		if (openResultHandle[0] instanceof IOException) {
			throw (IOException) openResultHandle[0];
		}

		FileInputStream is = (FileInputStream) openResultHandle[0];
		try {
			for (int fulfilled = 0; fulfilled < length;) {
				int willRead = length - fulfilled;
				int fulfilledHere = is.read(data, fulfilled, willRead);
				if (fulfilledHere < 0) {
					throw new EOFException();
				}
				fulfilled += fulfilledHere;
			}
		} finally {
			is.close();
		}
		return data;
	}

	/**
	 * Callers hold gStatusLock.
	 */
	private static void signal() {
		if (gUpdateState == UPDATE_CLEAR) {
			if (gMonitor == null) {
				gUpdateState = UPDATE_WAITING;
			} else {
				UnityPlayer.UnitySendMessage(gMonitor, "CrossPromoUpdate", "");
				gUpdateState = UPDATE_SIGNALLED;
			}
		}
	}

	private static class Status {
		boolean autoNewsReady;

		void copy(Status other) {
			autoNewsReady = other.autoNewsReady;
		}
	}
}
