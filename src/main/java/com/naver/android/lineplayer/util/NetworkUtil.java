/*
 * Takes a one-time snapshot, at construction, of which kinds of network are connected, and answers
 * later queries from a bit mask. The constructor reads every NetworkInfo from ConnectivityManager
 * and sets one CON_DEVICE bit for each connected network type. Later network changes are not seen
 * unless a new instance is created.
 */
package com.naver.android.lineplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Collections;

public class NetworkUtil {

	private ConnectivityManager mConManager = null;
	private ArrayList<NetworkInfo> mAllNetworksInfo = new ArrayList<NetworkInfo>();
	private int mConnectedState = 0;

	/**
	 * Bit flags that are combined into mConnectedState. Each kind of network has its own bit, so
	 * several can be set at once.
	 */
	public class CON_DEVICE {
		public static final int STATE_MOBILE 		= (1 << 0);

		public static final int STATE_WIFI 			= (1 << 1);

		public static final int STATE_WIMAX			= (1 << 2);

		public static final int STATE_ETHERNET		= (1 << 3);

		public static final int STATE_BLUETOOTH		= (1 << 4);
	}

	/**
	 * A null context or a missing ConnectivityManager leaves the mask at 0, which IsDisConnected
	 * reports as disconnected.
	 */
	public NetworkUtil(Context context) {
		if(context != null) {
			/* Get ConnectivityManager reference & get up-to-date all networks information */
			mConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(mConManager == null) {
				LogManager.INSTANCE.debug("Failed ConnectivityManager instance!");
				return;
			} else {
				Collections.addAll(mAllNetworksInfo, mConManager.getAllNetworkInfo());
				if(mAllNetworksInfo == null) {
					LogManager.INSTANCE.debug("No connected networks!");
					return;
				} else {
					for (NetworkInfo networkInfo : mAllNetworksInfo) {
						if(networkInfo.isConnected()) {

							/* Check network connected type */
							int netType = networkInfo.getType();

							if(netType == ConnectivityManager.TYPE_WIFI) {
								mConnectedState |= CON_DEVICE.STATE_WIFI;

							} else if(netType == ConnectivityManager.TYPE_MOBILE || netType == ConnectivityManager.TYPE_WIMAX) {
								mConnectedState |= CON_DEVICE.STATE_MOBILE;

							} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
								mConnectedState |= CON_DEVICE.STATE_MOBILE;
							} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
								mConnectedState |= CON_DEVICE.STATE_WIFI;
							} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
								mConnectedState |= CON_DEVICE.STATE_WIMAX;
							} else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
								mConnectedState |= CON_DEVICE.STATE_ETHERNET;
							} else if (networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
								mConnectedState |= CON_DEVICE.STATE_BLUETOOTH;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Checking a specific network is connected
	 *
	 * @param device
	 * @return True if connected
	 */
	public boolean IsConnected(int device) {
		// Returns true only when every bit in device is set, so a combined argument asks whether
		// all of those networks are connected. For example, a state of 1 checked with
		// STATE_MOBILE|STATE_WIFI (3) gives false. Passing 0 always gives true.
		return ((mConnectedState & device) == device);
	}

	/**
	 * True if network is disconnected
	 *
	 * @return
	 */
	public boolean IsDisConnected() {
		return (mConnectedState == 0);
	}
}
