package com.naver.android.lineplayer.util;

public class RootingCheckUtil {

	/**
	 * True whenever starting "su" does not throw. The started process is not waited on.
	 */
	public static boolean checkRooting() {
		boolean isRooted = false;
		try {
			java.lang.Runtime.getRuntime().exec("su");
			isRooted = true;
		} catch (Exception e) {
			isRooted = false;
		}

		return isRooted;
	}

}
