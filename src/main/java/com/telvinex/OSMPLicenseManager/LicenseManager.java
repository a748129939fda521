/*
 * Implements LicenseManagerInterface with methods that only log that the call is obsolete and then
 * return a fixed result: zero for int methods, null for byte arrays and ContentValues, and false
 * for the scheme check. The constructor builds a VOOSMPLicenseManager through its factory method
 * and keeps it in a field.
 */
package com.telvinex.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;

import com.telvinex.OSMPUtils.voLog;

import java.util.UUID;

public class LicenseManager implements LicenseManagerInterface {

    private static final String TAG = "@@@LicenseManager";

    /**
     * Holds the manager built in the constructor; it is package-private, so other classes in this
     * package can reach it.
     */
    VOOSMPLicenseManager mLicenseManager = null;

    public LicenseManager(Context context) {
        mLicenseManager = VOOSMPLicenseManager.newLicenseMangaer(context);
    }

    @Override
    public int initDrmStack() {
        voLog.i(TAG, "calling initDrmStack() is obsoleted!");
        // Zero matches ERROR_NONE, so callers treat the obsolete init as a success.
        return 0; // ERROR_NONE
    }

    @Override
    public byte[] initDrmStack(String szLicServer) {
        voLog.i(TAG, "calling initDrmStack() is obsoleted!");
        return null;
    }

    @Override
    public int uninitDrmStack() {
        voLog.i(TAG, "calling uninitDrmStack() is obsoleted!");
        return 0; // ERROR_NONE
    }

    @Override
    public int checkRightStatus(String uniqueId) {
        voLog.i(TAG, "calling checkRightStatus() is obsoleted!");
        // Zero is RIGHTS_VALID, so any uniqueId, including null, is reported as holding valid
        // rights.
        return 0; // RIGHTS_VALID
    }

    @Override
    public byte[] generateLicenseChallenge(String playreadyHeader, String url) {
        voLog.i(TAG, "calling generateLicenseChallenge() is obsoleted!");
        // Null is the interface's failure result, so no challenge is ever produced.
        return null;
    }

    @Override
    public int processLicenseResponse(String response) {
        voLog.i(TAG, "calling generateLicenseChallenge() is obsoleted!");
        return 0;
    }

    @Override
    public ContentValues getLicenseDetails(String uniqueId) {
        voLog.i(TAG, "calling getLicenseDetials() is obsoleted!");
        return null;
    }

    @Override
    public int deleteLicense(String uniqueId) {
        voLog.i(TAG, "calling deleteLicense() is obsoleted!");
        return 0;
    }

    @Override
    public int deleteAllLicenses() {
        voLog.i(TAG, "calling deleteAllLicenses() is obsoleted!");
        return 0;
    }

    @Override
    public int deleteExpiredLicenses() {
        voLog.i(TAG, "calling deleteExpiredLicenses() is obsoleted!");
        return 0;
    }

    @Override
    public boolean isCryptoSchemeSupported(UUID uuid) {
        voLog.i(TAG, "calling isCryptoSchemeSupported() is obsoleted!");
        // False reports every UUID, including null, as unsupported.
        return false;
    }
}
