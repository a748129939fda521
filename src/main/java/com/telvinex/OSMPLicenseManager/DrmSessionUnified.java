/*
 * Declares a DRM session contract with two parallel sets of license operations, one suffixed
 * DrmManagerClient and one suffixed MediaDrm. The MediaDrm calls for rights checks, challenges,
 * responses, details and deletion also take a DRM_TYPE to pick the scheme, while init, uninit,
 * scheme check, abort and close do not. Status and error codes reuse the LicenseManagerInterface
 * numbering, so results pass between both interfaces unchanged.
 */
package com.telvinex.OSMPLicenseManager;

import android.content.ContentValues;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public interface DrmSessionUnified {
    /**
     * Bound to the LicenseManagerInterface values (0 here, -2000 for ERROR_UNKNOWN), so both
     * interfaces report identical codes.
     */
    int ERROR_NONE = LicenseManagerInterface.ERROR_NONE;

    int ERROR_UNKNOWN = LicenseManagerInterface.ERROR_UNKNOWN;

    int initDrmStackDrmManagerClient();

    int uninitDrmStackDrmManagerClient();

    int checkRightStatusDrmManagerClient(String uniqueId);

    boolean isCryptoSchemeSupportedDrmManagerClient(UUID uuid);

    byte[] generateLicenseChallengeDrmManagerClient(String playreadyHeader, String url);

    int processLicenseResponseDrmManagerClient(String response);

    ContentValues getLicenseDetailsDrmManagerClient(String uniqueId);

    int deleteLicenseDrmManagerClient(String uniqueId);

    int deleteAllLicensesDrmManagerClient();

    int deleteExpiredLicensesDrmManagerClient();

    /**
     * Unlike the DrmManagerClient init, which returns an int status, this returns bytes and lets
     * UnsupportedSchemeException reach the caller.
     */
    byte[] initDrmStackMediaDrm(String szLicServer)
            throws UnsupportedSchemeException;

    int uninitDrmStackMediaDrm();

    int checkRightStatusMediaDrm(String uniqueId, LicenseManagerInterface.DRM_TYPE nDrmType);

    boolean isCryptoSchemeSupportedMediaDrm(UUID uuid);

    byte[] generateLicenseChallengeMediaDrm(String playreadyHeader, String url,
            LicenseManagerInterface.DRM_TYPE nDrmType);

    int processLicenseResponseMediaDrm(String response, LicenseManagerInterface.DRM_TYPE nDrmType);

    ContentValues getLicenseDetailsMediaDrm(String uniqueId, LicenseManagerInterface.DRM_TYPE nDrmType);

    int deleteLicenseMediaDrm(String uniqueId, LicenseManagerInterface.DRM_TYPE nDrmType);
    
    int deleteAllLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE nDrmType);

    int deleteExpiredLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE nDrmType);
    
    void notifyAbortDrmManagerClient();
    
    void notifyAbortMediaDrm();
    
    void closeSessionDrmManagerClient();
    
    void closeSessionMediaDrm();

    String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";

    /**
     * These four rights codes equal the RIGHTS_* values of LicenseManagerInterface, 0 through 3,
     * so checkRightStatus results compare against either set.
     */
    int RIGHTS_VALID = 0;

    int RIGHTS_INVALID = 1;

    int RIGHTS_EXPIRED = 2;

    int RIGHTS_NOT_ACQUIRED = 3;

}
