package com.naver.android.lineplayer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.naver.android.lineplayer.LinePlayerCommand;
import com.naver.android.lineplayer.R;

/**
 * Forced update: the caller's Uri names the lowest app versionCode it works with.
 */
public class ApplicationUpdateUtil {

	public interface OnClickConfirmButton {
		void onClick();
	}

	/**
	 * False when the Uri's minAppVersion is above this app's versionCode; true without a Uri or
	 * without that parameter.
	 */
	public static boolean checkUpdate(Context context, Uri uri) {
		if (uri == null) {
			return true;
		}
		String minAppVersion = uri.getQueryParameter(LinePlayerCommand.LINE_PLAYER_INTENT_EXTRA_MIN_APP_VERSION);
		if (StringHelper.isEmpty(minAppVersion)) {
			return true;
		}
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			return Integer.parseInt(minAppVersion) <= versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogManager.INSTANCE.error(e);
			return true;
		}
	}

	public static void showForsingUpdateDalog(Context context, final OnClickConfirmButton listener) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.forcing_app_upgrade_dialog_message)
				.setCancelable(false)
				.setPositiveButton(R.string.forcing_app_upgrade_dialog_ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onClick();
					}
				})
				.show();
	}
}
