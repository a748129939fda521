/*
 * Builds and caches a user-agent string of the form lineplayer/<version> (Android OS <release>;
 * <model>). getInstance keeps one shared instance, which holds the first context passed in.
 */
package com.naver.android.lineplayer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class UserAgentHelper {
    private static UserAgentHelper gUserAgentHelper = null;

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static UserAgentHelper getInstance(final Context context) {
        if (gUserAgentHelper == null) {
        	gUserAgentHelper = new UserAgentHelper(context);
        }
        return gUserAgentHelper;
    }


    private final Context mContext;
    private String mUserAgentForNClick;

	public UserAgentHelper(Context context) {
		mContext = context;
	}


    /**
     * Nclick request 용 UserAgent를 반환한다.
     *
     * @return Nclick request 용 UserAgent
     */
    public String getUserAgentForNClick() {
        // The string is built only while the cached value is empty, then reused. If the package
        // lookup fails, the version is left out, giving "lineplayer/ (Android OS ...)", and that
        // string is cached.
        if (StringHelper.isEmpty(mUserAgentForNClick)) {
            StringBuilder ua = new StringBuilder();

            // application name
            ua.append("lineplayer/");

            // application version
            try {
                PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                ua.append(pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // os and device info
            ua.append(" (Android OS ");
            ua.append(Build.VERSION.RELEASE);
            ua.append("; ");
            ua.append(Build.MODEL);
            ua.append(")");

            mUserAgentForNClick = ua.toString();
        }

        return mUserAgentForNClick;
    }

}
