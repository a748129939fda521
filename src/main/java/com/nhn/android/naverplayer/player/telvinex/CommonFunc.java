package com.nhn.android.naverplayer.player.telvinex;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers shared by the TelviNex player code: the user folder and the current CPlayer.
 */
public class CommonFunc {

	private static CPlayer m_cPlayer = null;

	public static void setCPlayer(CPlayer player) {
		m_cPlayer = player;
	}

	/**
	 * The app's files folder, where the player's config files are copied.
	 */
	public static String getUserPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Copies the asset into the user folder under the given name; a failure is only printed.
	 */
	public static void copyfile(Context context, String assetName, String fileName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			OutputStream out = new FileOutputStream(getUserPath(context) + "/" + fileName);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
