package com.naver.android.lineplayer.util;

public class RootingCheckUtil {

	/**
	 * True whenever starting "su" does not throw. The started process is not waited on; it is
	 * destroyed at once, which also closes its streams.
	 */
	public static boolean checkRooting() {
		boolean isRooted = false;
		try {
			Runtime.getRuntime().exec("su").destroy();
			isRooted = true;
		} catch (Exception e) {
			isRooted = false;
		}

		return isRooted;
	}

}
