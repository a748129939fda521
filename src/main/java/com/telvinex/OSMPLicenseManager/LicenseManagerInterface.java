package com.telvinex.OSMPLicenseManager;

import android.content.ContentValues;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

/**
 * DRM license manager interface.
 */
public interface LicenseManagerInterface {
    /**
     * RIGHTS_VALID shares the value 0 with ERROR_NONE. A 0 from checkRightStatus therefore means
     * both success and valid rights, and any non-zero result counts as failure.
     */
    public static final int ERROR_NONE = 0;
    /**
     * Negative, so it never collides with the RIGHTS_* status codes 0 to 3 that checkRightStatus
     * also returns.
     */
    public static final int ERROR_UNKNOWN = -2000;

    /**
     * Distinct ints from 0 to 3. Callers compare them by value, so renumbering any of them changes
     * the meaning of stored or returned statuses.
     */
    public static final int RIGHTS_VALID = 0;
    public static final int RIGHTS_INVALID = 1;
    public static final int RIGHTS_EXPIRED = 2;
    public static final int RIGHTS_NOT_ACQUIRED = 3;

    /**
     * Passed to each MediaDrm method of DrmSessionUnified. DRM_TYPE_UNKNOWN is listed first, so
     * its ordinal is 0.
     */
    public enum DRM_TYPE {
        DRM_TYPE_UNKNOWN, DRM_TYPE_PLAYREADY, DRM_TYPE_WIDEVINE
    }
    
    /** 
     * Initializes the DRM stack.
     * 
     * @return 0 if successful, otherwise see error codes
     */
    int initDrmStack();

    /**
     * Initializes the DRM stack with the given init data.
     *
     * @param initData the initData to initialize the drm stack
     * 
     * @return a byte array if successful, otherwise null
     * @throws UnsupportedSchemeException if trying to use an DRM scheme not
     *             supported by the device.
     */
    byte[] initDrmStack(String initData) throws UnsupportedSchemeException;

    /**
     * Un-initializes the DRM stack.
     * 
     * @return  0 if successful, otherwise see error codes
     */
    int uninitDrmStack();

    /**
     * Checks the rights status of the pointed header.
     * 
     * @param header the header.
     * 
     * @return on failure non-zero will be returned, see error codes
     */
    int checkRightStatus(String header);

    /**
     * Generates license challenge.
     * 
     * @param header the header.
     * @param CustomData the custom data.
     * 
     * @return null if failed, else a byte array contains the challenge data.
     */

    byte[] generateLicenseChallenge(String header, String CustomData);
    
    /** 
     * Processes a license response.
     * 
     * @param response the response
     * 
     * @return 0 if successful, otherwise see error codes
     */
    int processLicenseResponse(String response);

    /**
     * Gets the license details of the pointed header.
     * 
     * @param header the header 
     * 
     * @return null if failed, else a ContentValues contains the license data.
     */
    ContentValues getLicenseDetails(String header);

    /**
     * Removes the specified rights.
     * 
     * @param header the header.
     * 
     * @return 0 if successful, otherwise see error codes
     */
    int deleteLicense(String header);

    /**
     * Delete all rights.
     * 
     * @return 0 if successful, otherwise see error codes.
     */
    int deleteAllLicenses();

    /**
     * Delete the expired rights.
     * 
     * @return 0 if successful, otherwise see error codes.
     */
    int deleteExpiredLicenses();

    /**
     * Checks whether the given DRM scheme is supported by this device.
     *
     * @param uuid the DRM scheme's UUID
     *
     * @return true if the crypto scheme is supported.
     */
    boolean isCryptoSchemeSupported(UUID uuid);
}
