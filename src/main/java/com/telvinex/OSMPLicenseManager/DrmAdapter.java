/*
 * Forwards each license-manager call to one DrmSessionUnified backend, picked once in the
 * constructor: DrmSessionMediaDrm when useMediaDrm is true, otherwise DrmSessionDrmManagerClient.
 * Most methods branch on mIsUseMediaDrm to the matching backend method. On the MediaDrm path they
 * also pass the scheme stored by setDrmScheme, so that setter should run before those calls; until
 * then DRM_TYPE_UNKNOWN is passed. The two initDrmStack overloads do not branch, and each calls
 * one fixed backend method.
 */
package com.telvinex.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public class DrmAdapter implements LicenseManagerInterface {
	private boolean mIsUseMediaDrm = true;
	/**
	 * Only passed on the MediaDrm path; the DrmManagerClient methods take no scheme.
	 */
	private DRM_TYPE mDrmType = DRM_TYPE.DRM_TYPE_UNKNOWN;
	/**
	 * Assigned once in the constructor on both branches, so it is never null after construction.
	 */
	DrmSessionUnified unifiedDrm;

	/**
	 * The flag is stored before the backend is built, so every later branch matches the backend
	 * chosen here.
	 */
	public DrmAdapter(Context context, boolean useMediaDrm) {
        mIsUseMediaDrm = useMediaDrm;
        if (mIsUseMediaDrm) unifiedDrm = new DrmSessionMediaDrm(context);
        else unifiedDrm = new DrmSessionDrmManagerClient(context);
	}
		
    @Override
    public int initDrmStack() {
    	return unifiedDrm.initDrmStackDrmManagerClient();
    }

	@Override
	public byte[] initDrmStack(String uuid) throws UnsupportedSchemeException {
		return unifiedDrm.initDrmStackMediaDrm(uuid);
	}

    @Override
    public int uninitDrmStack() {
			if (mIsUseMediaDrm) return unifiedDrm.uninitDrmStackMediaDrm();
			else return unifiedDrm.uninitDrmStackDrmManagerClient();
		}

    @Override
    public int checkRightStatus(String base64PlayReadyHeader) {
			if (mIsUseMediaDrm)
				return unifiedDrm.checkRightStatusMediaDrm(base64PlayReadyHeader, mDrmType);
			else
				return unifiedDrm.checkRightStatusDrmManagerClient(base64PlayReadyHeader);
    }

    @Override
    public byte[] generateLicenseChallenge(String base64PlayReadyHeader, String customData) {
			if (mIsUseMediaDrm)
				return unifiedDrm.generateLicenseChallengeMediaDrm(base64PlayReadyHeader, customData, mDrmType);
			else
				return unifiedDrm.generateLicenseChallengeDrmManagerClient(base64PlayReadyHeader, customData);
		}

    @Override
    public int processLicenseResponse(String licenseResponse) {
			if (mIsUseMediaDrm)
				return unifiedDrm.processLicenseResponseMediaDrm(licenseResponse, mDrmType);
			else
				return unifiedDrm.processLicenseResponseDrmManagerClient(licenseResponse);
    }

    @Override
    public ContentValues getLicenseDetails(String base64PlayReadyHeader) {
			if (mIsUseMediaDrm)
				return unifiedDrm.getLicenseDetailsMediaDrm(base64PlayReadyHeader, mDrmType);
			else
				return unifiedDrm.getLicenseDetailsDrmManagerClient(base64PlayReadyHeader);
    }

    @Override
    public int deleteLicense(String base64PlayReadyHeader) {
			if (mIsUseMediaDrm)
				return unifiedDrm.deleteLicenseMediaDrm(base64PlayReadyHeader, mDrmType);
			else
				return unifiedDrm.deleteLicenseDrmManagerClient(base64PlayReadyHeader);
    }

    @Override
    public int deleteAllLicenses() {
			if (mIsUseMediaDrm)
				return unifiedDrm.deleteAllLicensesMediaDrm(mDrmType);
			else
				return unifiedDrm.deleteAllLicensesDrmManagerClient();
    }

    @Override
    public int deleteExpiredLicenses() {
			if (mIsUseMediaDrm)
				return unifiedDrm.deleteExpiredLicensesMediaDrm(mDrmType);
			else
				return unifiedDrm.deleteExpiredLicensesDrmManagerClient();
    }

	@Override
	public boolean isCryptoSchemeSupported(UUID uuid) {
		if (mIsUseMediaDrm)
			return unifiedDrm.isCryptoSchemeSupportedMediaDrm(uuid);
		else
			return unifiedDrm.isCryptoSchemeSupportedDrmManagerClient(uuid);
	}

	public void closeSession() {
		if (mIsUseMediaDrm)
			unifiedDrm.closeSessionMediaDrm();
		else
			unifiedDrm.closeSessionDrmManagerClient();
	}

	public void notifyAbort() {
		if (mIsUseMediaDrm)
			unifiedDrm.notifyAbortMediaDrm();
		else
			unifiedDrm.notifyAbortDrmManagerClient();
	}

	/**
	 * Affects only later MediaDrm-path calls; the value is neither checked nor sent to the backend
	 * here.
	 */
	public void setDrmScheme(LicenseManagerInterface.DRM_TYPE drmType) {
		mDrmType = drmType;
	}
}
