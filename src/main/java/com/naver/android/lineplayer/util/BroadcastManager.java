/*
 * Turns system broadcasts for battery changes, the minute clock tick, connectivity changes and a
 * custom stop action into calls on a callback supplied by the caller. The constructor stores the
 * context and the callback. registeReceivers then attaches one shared receiver under four filters,
 * and unregisterReceivers detaches it. The inner receiver matches each incoming intent by its
 * action and forwards it to the matching callback method, so the callback must stay usable until
 * the receiver is unregistered.
 */
package com.naver.android.lineplayer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class BroadcastManager {

	private NBroadcastReceiver	mNBroadcastReceiver	= null;

	private Context mContext = null;

    public interface NBroadcastReceiver {
    	/**
    	 * Battery changed event handling
    	 * @param intent BATTERY_CHANGED
    	 */
    	abstract void onBatteryChanged(Intent intent);
    	/**
    	 * Current time changed event handling
    	 * @param intent TIME_TICK
    	 */
    	abstract void onTimeTick(Intent intent);
    	/**
    	 * Connectivity state changed event handling
    	 * @param intent CONNECTIVITY_CHANGE
    	 */
    	abstract void onConnectivityChanged(Intent intent);

    	/**
    	 * Called when the custom stop action string that registeReceivers listens for arrives.
    	 */
    	abstract void onActionStop(Intent intent);
    }

	/**
	 * Once the receivers are registered, the given NBroadcastReceiver is notified of the registered actions.
	 *
	 * @param context
	 * @param nBroadcastReceiver
	 */
	public BroadcastManager(Context context, NBroadcastReceiver nBroadcastReceiver) {
		mContext = context;
		mNBroadcastReceiver = nBroadcastReceiver;
	}

	/**
	 * A single receiver is shared by all four filters. It drops null intents and null actions,
	 * drops every event when no callback was given, and ignores any action it does not list.
	 */
	private final BroadcastReceiver mStateBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String intentAction = intent.getAction();

				if (intentAction != null && mNBroadcastReceiver != null) {
					if (intentAction.equals(Intent.ACTION_BATTERY_CHANGED)) {
						mNBroadcastReceiver.onBatteryChanged(intent);
					} else if (intentAction.equals(Intent.ACTION_TIME_TICK)) {
						mNBroadcastReceiver.onTimeTick(intent);
					} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intentAction)) {
						mNBroadcastReceiver.onConnectivityChanged(intent);
					} else if (intentAction.equals("com.naver.android.lineplayer.action.stop")) {
						mNBroadcastReceiver.onActionStop(intent);
					}
				}
			}
		}
	};

	/**
	 * Each filter is registered in its own try block, so a failure on one does not stop the others
	 * from registering; failures are only logged. Nothing is registered when the context is null.
	 */
	public void registeReceivers() {
        if (mContext != null) {
            try {
                // Battery-changed broadcasts are sticky, so this registration can deliver the
                // current battery state to the receiver straight away.
                mContext.registerReceiver(mStateBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Exception e) {
                LogManager.INSTANCE.debug(String.format("Failed to register State Broadcast Receiver! (ACTION_BATTERY_CHANGED)"));
            }

            try {
                mContext.registerReceiver(mStateBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            } catch (Exception e) {
                LogManager.INSTANCE.debug(String.format("Failed to register State Broadcast Receiver! (ACTION_TIME_TICK)"));
            }

            try {
                mContext.registerReceiver(mStateBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Exception e) {
                LogManager.INSTANCE.debug(String.format("Failed to register State Broadcast Receiver! (CONNECTIVITY_ACTION)"));
            }

			try {
				mContext.registerReceiver(mStateBroadcastReceiver, new IntentFilter("com.naver.android.lineplayer.action.stop"));
			} catch (Exception e) {
				LogManager.INSTANCE.debug(String.format("Failed to register Line Player Action Stop Receiver!"));
			}
        }
    }

	/**
	 * One unregister call removes the receiver from all four filters. Any exception, such as the
	 * one raised when the receiver was never registered, is caught and logged.
	 */
	public void unregisterReceivers() {
		try {
			mContext.unregisterReceiver(mStateBroadcastReceiver);
		} catch (Exception e) {
            LogManager.INSTANCE.debug(String.format("State Broadcast Receiver is not registered!"));
		}
	}

}
