/*
 * Builds the player's alert dialogs and one toast from string resources. Every dialog is made with
 * setCancelable(false), so the listener passed in is the only thing that reacts to it. The
 * confirm-only dialogs share one builder helper that has a single positive button. The toast
 * variant builds and shows its Toast inside a Runnable posted to the given Handler, so it runs on
 * that Handler's looper thread rather than the caller's.
 */
package com.naver.android.lineplayer.activity.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.naver.android.lineplayer.R;

/**
 * The player's alerts, each showing the string of its name.
 */
public class NAlertBox {

	/**
	 * Back presses and outside touches do not dismiss this dialog, so the listener's
	 * positive-button call is the only way it closes.
	 */
	private static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.player_dialog_confirm, listener)
				.show();
	}

	/**
	 * Confirm goes on (BUTTON_POSITIVE), cancel finishes (BUTTON_NEGATIVE).
	 */
	public static void showDialog__ROOTING_CHECKED_AND_FINISH(Context context, DialogInterface.OnClickListener listener) {
		// Both buttons get the same listener, which tells them apart by its which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		new AlertDialog.Builder(context)
				.setMessage(R.string.rooting_checked_and_finish)
				.setCancelable(false)
				.setPositiveButton(R.string.player_dialog_confirm, listener)
				.setNegativeButton(R.string.player_dialog_cancel, listener)
				.show();
	}

	public static void showDialog__CHANGE_TO_MOBILE_NETWORK(Context context, DialogInterface.OnClickListener listener) {
		showConfirmDialog(context, context.getString(R.string.change_to_mobile_network_from_normal_quality_in_wifi_without_high_quality), listener);
	}

	public static void showDialog__CHANGE_TO_MOBILE_NETWORK_TOAST(final Context context, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The Toast is created only when the Runnable runs, so it belongs to the Handler's
				// thread and not the caller's.
				Toast.makeText(context, R.string.change_to_mobile_network_from_normal_quality_in_wifi_without_high_quality, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showDialog__SERVER_CONNECTION_ERROR_WITH_ERROR_CODE(Context context, String errorCode, DialogInterface.OnClickListener listener) {
		// errorCode fills the format argument of the resource string.
		showConfirmDialog(context, context.getString(R.string.server_connection_error_with_error_code, errorCode), listener);
	}

	public static void showDialog__NETWORK_TRANSFER_DONT_WORKING_PLZ_CHECK_YOUR_NETWORK(Context context, DialogInterface.OnClickListener listener) {
		showConfirmDialog(context, context.getString(R.string.network_transfer_dont_working_plz_check_your_network), listener);
	}
}
