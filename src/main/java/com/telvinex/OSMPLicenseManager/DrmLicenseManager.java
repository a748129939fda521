/*
 * Contract for a license manager that reports a vendor ID and a native context and keeps a list of
 * option maps; the constants give scheme codes and option keys.
 */
package com.telvinex.OSMPLicenseManager;

import java.util.HashMap;
import java.util.LinkedList;

public interface DrmLicenseManager
{
	public static final int PLAYREADY = 1;
	public static final int WIDEVINE = 2;
	public static final String LA_URL = "LA_URL";
	public static final String LICENSE_RETRIEVER = "LICENSE_RETRIEVER";
	public static final String CUSTOM_DATA = "CUSTOM_DATA";
	public static final String DRM_TYPE_2 = "DRM_TYPE";
	public String getVenderID();
	public void addPreference(HashMap options);
	public long getNativeContext();
	public LinkedList<HashMap> getPreference();
}
