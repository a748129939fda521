package com.naver.android.lineplayer.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StringHelper {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Returns the UTF-8 text of the asset of that name, or "" when it cannot be read.
	 */
	public static String getStringFromFile(Context context, String fileName) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = context.getAssets().open(fileName);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
		} catch (IOException e) {
			LogManager.INSTANCE.error(e);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
