/*
 * Static helpers that log byte and char buffers, decode integers of a chosen byte order, reverse
 * the byte order of 32-bit values and read a stream into one string. The only state is static: an
 * output directory taken from external storage at class load and an error-log flag, both cleared
 * by reset; writeFile only logs.
 */
package com.telvinex.OSMPLicenseManager;

import android.os.Environment;

import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class DrmLicMgrUtils {
	private static final String TAG = "@@@DrmLicMgrUtils";
	private static String OUTPUT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static boolean ERROR_LOG = false;
	
	public static void reset() {
		OUTPUT_DIR = null;
		enableErrorLog(false);
	}
	
	public static void enableErrorLog(boolean v) {
		ERROR_LOG = v;
	}
	
	public static void printHexByteArray(byte[] data) {
		String msg = "";
		for (int i = 0; i < data.length; i++) {
			// The formatter adds 256 to a negative byte, so each byte prints as two hex digits;
			// for example, -1 prints as ff.
			msg += String.format("%2x", data[i]);
			msg += " ";
		}
		voLog.i(TAG, msg);
	}
	
	public static void printCharArray(char[] data) {
		String msg = "";
		for (int i = 0; i < data.length; i++) {
			msg += String.format("%c", data[i]);
			msg += " ";
		}
		voLog.i(TAG, msg);
	}
	
	public static char[] byteToCharArray(byte[] data) {
		String text1 = null;
		try {
		    text1 = new String(data, "UTF-8"); 
		} catch (Exception e) {
		    voLog.i(TAG, "@@@JJ byteToCharArray : " + e);
		}
		
		char[] ret = text1.toCharArray();
		
		return ret;
	}
	
	public static int byteToInt32(byte[] data, int index, boolean littleEndian) {				
		return byteToInt(data, index, 4, littleEndian);		
	}	
	
	public static int byteToInt16(byte[] data, int index, boolean littleEndian) {				
		return byteToInt(data, index, 2, littleEndian);		
	}
	
	/**
	 * Needs idx + nbyte <= data.length, and more than 4 bytes shift the first ones out of the int.
	 * For {0x01, 0x02} with nbyte 2, little-endian gives 0x0201 and big-endian gives 0x0102.
	 */
	public static int byteToInt(byte[] data, int idx, int nbyte, boolean littleEndian) {
		int retval = 0;
		int i;
		
		if (littleEndian) {
			for (i = nbyte - 1; i >= 0; --i) {
				retval |= ((int)data[idx + i] & 0x000000FF);
				if (i > 0)
					retval <<= 8;
			}
		} else {
			for (i = 0; i <= nbyte-1; i++) {
				retval |= ((int)data[idx + i] & 0x000000FF);
				if (i < nbyte - 1)
					retval <<= 8;
			}
		}
			
		return retval;
			
	}
	
	public static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line;
		try {

			br = new BufferedReader(new InputStreamReader(is));
			// readLine drops line terminators, so lines are joined with no separator; a read error
			// ends the loop and returns the text read so far.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}

		return sb.toString(); 
	}
	
	private static void createOutputDirectory() {
	}
	
	public static void writeFile(String filename, String data, boolean addNewLine) {
		voLog.i(TAG, "[VO_DRM]: " + filename + ":" + data);
	}
	
	public static int convertEndian(int v) {				
		// Reverses the four bytes, so 0x11223344 becomes 0x44332211; the unsigned shift keeps the
		// sign bit from spreading into the low byte.
		return ((v << 24) | ((v << 8) & 0x00ff0000) | ((v >> 8) & 0x0000ff00) | (v >>> 24));
	}
	
	public static int convertEndian(byte[] data) {
		int retval = 0;
		
		// Any length other than 4 yields 0, which callers cannot tell apart from a real zero.
		// Otherwise the bytes are read little-endian, so {0x44, 0x33, 0x22, 0x11} gives
		// 0x11223344.
		if (data.length != 4) { 
			retval = 0;
		} else {
			retval = data[3];
			for (int i = 2; i >= 0; i--) {
				retval = (retval << 8) + (data[i] & 0xff);
			}
		}
		
		return retval;
	}
}
