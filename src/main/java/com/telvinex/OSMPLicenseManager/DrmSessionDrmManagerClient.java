/*
 * Wraps Android's DrmManagerClient API to run a PlayReady license workflow: opening a DRM stack
 * session, building license challenges, passing server responses back, querying and removing
 * stored rights, and closing the stack. initDrmStackDrmManagerClient must run first, because it
 * creates the client and registers this object as its error, event and info listener. Until then,
 * the other client-backed methods return a default result. Requests go through acquireDrmInfo with
 * a command or header under the "Header" key. Outcomes of asynchronous processing arrive through
 * the listener callbacks, which set flags that processLicenseResponseDrmManagerClient polls. The
 * MediaDrm half of the interface only returns fixed values.
 */
package com.telvinex.OSMPLicenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.text.TextUtils;

import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * Listens to its own DrmManagerClient, so framework callbacks update the same fields that the
 * license methods read.
 */
public class DrmSessionDrmManagerClient implements DrmSessionUnified,
		DrmManagerClient.OnErrorListener, DrmManagerClient.OnEventListener,
		DrmManagerClient.OnInfoListener {

	/**
	 * The only UUID that isCryptoSchemeSupportedDrmManagerClient accepts; UUID.equals compares
	 * both 64-bit halves.
	 */
	private final static UUID PLAYREADY_UUID = new UUID(
			-7348484286925749626L, -6083546864340672619L);
	private static final String TAG = "@@@AmznPRLicMgr";

	private Context mContext = null;
	private DrmManagerClient mDrmMgrClient = null;
	/**
	 * Session ID parsed from the stack-init reply; 0 means no open session and makes
	 * initDrmStackDrmManagerClient try again.
	 */
	private int mDrmSessionID = 0;
	/**
	 * Set by onError and cleared before each processDrmInfo call; together with mLicenseProcessed
	 * it ends the wait in processLicenseResponseDrmManagerClient.
	 */
	private boolean mDrmMgrClientErr = false;
	/**
	 * Set by onEvent when the framework reports TYPE_DRM_INFO_PROCESSED.
	 */
	private boolean mLicenseProcessed = false;
	/**
	 * Set by notifyAbortDrmManagerClient to cut the license-processing wait short; cleared after
	 * that wait and after each stack init.
	 */
	private boolean mUserAbort = false;
	
	private static final String HEADER_KEY = "Header";
	private static final String RESPONSE_KEY = "Response";
	private static final String MIME = "application/vnd.ms-playready.media.pyv";
	private static final String STACK_INIT = "EnterPersistentTZMode";
	private static final String STACK_UNINIT = "LeavePersistentTZMode";
	private static final String EXPIRE_LIC = "AllExpiredLicenses";
	private static final String ALL_LIC = "AllLicenses";

	/**
	 * Only stores the context; no client or session exists until initDrmStackDrmManagerClient
	 * runs.
	 */
	DrmSessionDrmManagerClient(Context _context) {
		mContext = _context;
		mDrmMgrClient = null;
		mDrmSessionID = 0;
	}

	/**
	 * Returns the cached session ID when one is already open, so repeated calls send no second
	 * stack-init command. Otherwise it creates the client if needed, sends the
	 * enter-persistent-mode command and parses the reply; a failure leaves the ID at 0 and returns
	 * it.
	 */
	@Override
	public int initDrmStackDrmManagerClient() {
		if (mDrmSessionID != 0)
			return mDrmSessionID;
		if (mContext == null)
			return mDrmSessionID;
		
		// Set up DrmManagerClient and its listeners
		initDrmMgrClient();
		// Open DRM session
		DrmInfoRequest request = new DrmInfoRequest(
				DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, MIME);
		// The command goes under the same "Header" key that license requests use for the PlayReady
		// header.
		request.put(HEADER_KEY, STACK_INIT);
		DrmInfo drmInfo = mDrmMgrClient.acquireDrmInfo(request);
		// No reply leaves the session ID at 0 and mUserAbort unchanged.
		if (drmInfo == null)
		{
			return mDrmSessionID;
		}
		byte[] data = drmInfo.getData();
		voLog.i(TAG, "initDrmStack data.length is " + data.length);
		// The reply is text; trimming strips padding so the prefix checks and fixed offsets see
		// the code itself.
		String error = (new String(data)).trim();
		error.toUpperCase();
		// A reply beginning with "8" or "FF" is treated as an error code, and no ID is stored.
		if (error.startsWith("8") || error.startsWith("FF"))
		{
			voLog.e(TAG, "acquireDrmInfo failed to get DRM session ID, error = "
					+ error);
		} else
		{
			// Characters 4 to 7 hold the ID as decimal digits: the reply "00001234" gives "1234",
			// so the ID becomes 1234.
			String iden = error.substring (4, 8);
			try
			{
				int id = Integer.parseInt(iden);
				// Zero or negative values are rejected, which keeps 0 meaning "no session".
				if (id > 0)
				{
					mDrmSessionID = id;
				} else
				{
					voLog.e(TAG, "Invalid DRM session ID " + iden);				
				}
			} catch (NumberFormatException e)
			{
				voLog.e(TAG, "Invalid DRM session ID " + iden);
			}
		}
		// Clears any abort left from an earlier operation, so the next license wait does not end
		// at once.
		mUserAbort = false;
		return mDrmSessionID;
	}

	/**
	 * Creates the client once and registers all three listeners; later calls reuse that instance.
	 * Always returns true.
	 */
	private boolean initDrmMgrClient() {
		if (mDrmMgrClient == null) {
			mDrmMgrClient = new DrmManagerClient(mContext);
			mDrmMgrClient.setOnErrorListener(this);
			mDrmMgrClient.setOnEventListener(this);
			mDrmMgrClient.setOnInfoListener(this);
		}
		return true;
	}
	
	/**
	 * Releases the framework client and nulls it, so the client-backed methods fall back to their
	 * default results.
	 */
	private boolean uninitDrmMgrClient() {
		if (mDrmMgrClient != null) {
			mDrmMgrClient.release();
			mDrmMgrClient = null;
		}
		return true;
	}
	
	/**
	 * Reads a text file line by line and joins the lines without separators, returning the bytes
	 * in the platform default encoding; returns null if opening or reading throws IOException.
	 */
	private byte[] getDebugLicenseChallenge() {
        File testFile = new File("/sdcard/license_challenge");
        FileReader testStreamFileReader;
        String testAsString;
		try {
			testStreamFileReader = new FileReader(testFile);
			BufferedReader testStreamBufferedReader = new BufferedReader(
			        testStreamFileReader);
			StringBuffer testStreamStringBuffer = new StringBuffer();
			String            line = null;
			while((line = testStreamBufferedReader.readLine()) != null) {
			    testStreamStringBuffer.append(line);
			}
			testStreamFileReader.close();
			testAsString = testStreamStringBuffer.toString();
	        return testAsString.getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the leave-persistent-mode command, then releases the client whether or not a reply
	 * came. Only a reply of exactly 10 bytes is decoded; any other length, a null reply or a
	 * missing client returns 0. mDrmSessionID is left as is; closeSessionDrmManagerClient resets
	 * it.
	 */
	@Override
	public int uninitDrmStackDrmManagerClient() {
		DrmInfoRequest request = null;
        byte[] data = null;
	    int sessionID = 0;

		voLog.i(TAG, "calling uninitDrmStack");
		if (mDrmMgrClient != null) {			
			request = new DrmInfoRequest(
					DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, MIME);
			request.put(HEADER_KEY, STACK_UNINIT);
			DrmInfo drmInfo = mDrmMgrClient.acquireDrmInfo(request);
			if (drmInfo != null) {
			    data = drmInfo.getData();
			    if (data.length == 10) { // 10-byte reply: the value is taken from bytes 4..7
			    	// Bytes 4 to 7 are combined most significant first, shifting before each add
			    	// after the first: bytes 0, 0, 1, 2 give ((0*256+0)*256+1)*256+2 = 258.
			    	for (int i = 4; i < 8; i++) {
			    		if (i > 4) {
			    		    sessionID <<= 8;
			    		}
			    		sessionID += data[i];
			    	}
			    }		
			}
		}
		uninitDrmMgrClient();
		return sessionID;
	}

	/**
	 * Maps the header to the path used for every rights lookup and asks whether PLAY is allowed;
	 * returns RIGHTS_INVALID without a client.
	 */
	@Override
	public int checkRightStatusDrmManagerClient(String _sBase64PlayReadyHeader) {
		int rightsStatus = DrmStore.RightsStatus.RIGHTS_INVALID;
		if (mDrmMgrClient == null) {
			// TODO: DRM instance is not inited
		} else {
			String drmPath = getPRLicPath(_sBase64PlayReadyHeader);
			rightsStatus = mDrmMgrClient.checkRightsStatus(drmPath,
					DrmStore.Action.PLAY);
		}
		return rightsStatus;
	}

	private String getPRLicPath(String _sBase64PlayReadyHeader) {
		String drmPath = "playready://" + _sBase64PlayReadyHeader + ".playready";
		return drmPath;
	}

	/**
	 * Asks the DRM agent for a license challenge for the header, with optional custom data, and
	 * returns the reply bytes unchanged; returns null without a client or reply.
	 */
	@Override
	public byte[] generateLicenseChallengeDrmManagerClient(String _sBase64PlayReadyHeader,
			String _sCustomData) {
		byte[] challenge = null;
		if (mDrmMgrClient == null) {
			// TODO: DRM instance is not inited
		} else {
			DrmInfoRequest request = new DrmInfoRequest(
					DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, MIME);
			request.put(HEADER_KEY, _sBase64PlayReadyHeader);
			// Custom data is added only when it is neither null nor empty.
			if (!TextUtils.isEmpty(_sCustomData)) {
				request.put("PRCustomData", _sCustomData);
			}
			DrmInfo drmInfo = mDrmMgrClient.acquireDrmInfo(request);
			if (drmInfo == null) {
				return null;
			}

		    challenge = drmInfo.getData();
		    byte[] data = challenge;
		    int sessionID = 0;
		    // A 10-byte reply has the uninit reply's shape rather than a challenge's, so null is
		    // returned; the decoded value stays in a local.
		    if (data.length == 10) { // 10-byte reply is not a challenge: read bytes 4..7 and drop it
		    	for (int i = 4; i < 8; i++) {
		    		if (i > 4) {
		    		    sessionID <<= 8;
		    		}
		    		sessionID += data[i];
		    	}
		    	challenge = null;
		    }
		}
		return challenge;
	}

	/**
	 * A processDrmInfo result of ERROR_NONE only means the request was accepted, so the method
	 * then waits for onEvent or onError. It returns ERROR_NONE only if the processed event came
	 * and no error did. An error, abort or timeout gives ERROR_UNKNOWN, and any other
	 * processDrmInfo code is returned as is.
	 */
	@Override
	public int processLicenseResponseDrmManagerClient(String _sLicResp) {
		int returnValue = DrmManagerClient.ERROR_UNKNOWN;
		if (mDrmMgrClient == null) {
			// TODO: DRM instance is not inited
		} else {
			// The data payload is a single placeholder byte; the response itself travels under the
			// "Response" key.
			byte[] bytedata = new byte[1];
			DrmInfo drmInfo = new DrmInfo(
					DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, bytedata, MIME);
			drmInfo.put(RESPONSE_KEY, _sLicResp);
			// Both flags are cleared before the call so that results from an earlier response
			// cannot end this wait.
			mDrmMgrClientErr = false;
			mLicenseProcessed = false;
			returnValue = mDrmMgrClient.processDrmInfo(drmInfo);
			if (returnValue == DrmManagerClient.ERROR_NONE) {
				returnValue = DrmManagerClient.ERROR_UNKNOWN;
				// wait 2 sec for drmMgrClient to notify license processed
				int timeout = 2000/50; // 2 sec
				while (timeout != 0) {
					if (mDrmMgrClientErr || mLicenseProcessed || (mUserAbort == true))
						break;
					try {
						Thread.sleep(50);
					} catch (Exception e) {}
					timeout--;
				}
				// The abort is consumed here, so it affects only one wait.
				mUserAbort = false;
				// An error outweighs a processed event if both arrived.
				if (!mDrmMgrClientErr && mLicenseProcessed) {
					returnValue = DrmManagerClient.ERROR_NONE;
				} else if (timeout == 0) {//If timeout==0, it's timeout
					voLog.i(TAG, "processDrmInfo timed out");
				}
			}
		}
		return returnValue;
	}

	/**
	 * Returns the constraints the agent reports for the header's path under Action.DEFAULT, or
	 * null without a client.
	 */
	@Override
	public ContentValues getLicenseDetailsDrmManagerClient(
			String _sBase64PlayReadyHeader) {
		ContentValues result = null;
		if (mDrmMgrClient == null) {
			// TODO: DRM instance is not inited
		} else {
			String drmPath = getPRLicPath(_sBase64PlayReadyHeader);
			result = mDrmMgrClient.getConstraints(drmPath,
					DrmStore.Action.DEFAULT);
		}
		return result;
	}

	/**
	 * Parses the header for its key ID and removes the rights stored under that ID's path; an
	 * unreadable header returns ERROR_UNKNOWN without contacting the agent.
	 */
	@Override
	public int deleteLicenseDrmManagerClient(String _sBase64PlayReadyHeader) {
		int returnValue;

		DrmProtectionHeader header = new DrmProtectionHeader(_sBase64PlayReadyHeader);
		if (!header.isRead()) {
			returnValue = DrmManagerClient.ERROR_UNKNOWN;
		} else {
			returnValue = deleteLicenseInternal(header.getKID());
		}
		return returnValue;
	}


	@Override
	public int deleteAllLicensesDrmManagerClient() {
		return deleteLicenseInternal(ALL_LIC);
	}
	
	/**
	 * Same pattern, with the expired-licenses command word.
	 */
	@Override
	public int deleteExpiredLicensesDrmManagerClient() {
		return deleteLicenseInternal(EXPIRE_LIC);
	}

	@Override
	public boolean isCryptoSchemeSupportedDrmManagerClient(UUID uuid) {
		if (uuid.equals(PLAYREADY_UUID)) {
			return true;
		}
		return false;
	}

	/**
	 * Only forgets the session ID; the client stays alive, so the next init reuses it and sends a
	 * new stack-init command.
	 */
	@Override
	public void closeSessionDrmManagerClient() {
		mDrmSessionID = 0;
	}

	@Override
	public void notifyAbortDrmManagerClient() {
		mUserAbort = true;
	}

	/**
	 * Callers pass a key ID or a command word, which becomes the middle of the path; returns
	 * removeRights' code, or ERROR_UNKNOWN without a client.
	 */
	private int deleteLicenseInternal(String _sBase64PlayReadyHeader) {
		if (mDrmMgrClient == null) {
			return DrmManagerClient.ERROR_UNKNOWN;
		}

		String drmPath = getPRLicPath(_sBase64PlayReadyHeader);
		return mDrmMgrClient.removeRights(drmPath);
	}

	/*******************************************************************************
	 * DrmListeners
	 *******************************************************************************/
	@Override
	public void onInfo(DrmManagerClient _drmMgrClient, DrmInfoEvent _drmInfoEvent) {
		String info_prefix = "DrmManagerClient onInfo DrmInfoEvent.";
		// Info events are only logged; no state changes.
		switch (_drmInfoEvent.getType()) {
		case DrmInfoEvent.TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT:
			voLog.i(TAG, info_prefix + "TYPE_ALREADY_REGISTERED_BY_ANOTHER_ACCOUNT");

			break;
		case DrmInfoEvent.TYPE_REMOVE_RIGHTS:
			voLog.i(TAG, info_prefix + "TYPE_REMOVE_RIGHTS");
			break;
		case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
			voLog.i(TAG, info_prefix + "TYPE_RIGHTS_INSTALLED");
			break;
		case DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS:
			voLog.i(TAG, info_prefix + "TYPE_WAIT_FOR_RIGHTS");
			break;
		case DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED:
			voLog.i(TAG, info_prefix + "TYPE_ACCOUNT_ALREADY_REGISTERED");
			break;
		case DrmInfoEvent.TYPE_RIGHTS_REMOVED:
			voLog.i(TAG, info_prefix + "TYPE_RIGHTS_REMOVED");
			break;
		default:
			voLog.i(TAG, "DrmManagerClient onInfo unknown info " + _drmInfoEvent);
			break;
		}
	}

	@Override
	public void onEvent(DrmManagerClient _drmMgrClient, DrmEvent _drmEvent) {
		String event_prefix = "DrmManagerClient onEvent DrmEvent.";
		switch (_drmEvent.getType()) {
		case DrmEvent.TYPE_ALL_RIGHTS_REMOVED:
			voLog.i(TAG, event_prefix + "TYPE_ALL_RIGHTS_REMOVED");
			break;
		case DrmEvent.TYPE_DRM_INFO_PROCESSED:
			// The only event that changes state; it lets processLicenseResponseDrmManagerClient
			// report success.
			mLicenseProcessed = true;
			voLog.i(TAG, event_prefix + "TYPE_DRM_INFO_PROCESSED");
			break;
		default:
			voLog.i(TAG, "DrmManagerClient onEvent unknown event " + _drmEvent);
			break;
		}
	}

	@Override
	public void onError(DrmManagerClient _drmMgrClient, DrmErrorEvent _drmErrorEvent) {
		String error_prefix = "DrmManagerClient onError DrmErrorEvent.";
		// Every error type, unknown ones included, sets the flag before logging, so any error ends
		// the license wait with failure.
		mDrmMgrClientErr = true;
		switch (_drmErrorEvent.getType()) {
		case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
			voLog.i(TAG, error_prefix + "TYPE_RIGHTS_NOT_INSTALLED");
			break;
		case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
			voLog.i(TAG, error_prefix + "TYPE_RIGHTS_RENEWAL_NOT_ALLOWED");
			break;
		case DrmErrorEvent.TYPE_NOT_SUPPORTED:
			voLog.i(TAG, error_prefix + "TYPE_NOT_SUPPORTED");
			break;
		case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
			voLog.i(TAG, error_prefix + "TYPE_OUT_OF_MEMORY");
			break;
		case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
			voLog.i(TAG, error_prefix + "TYPE_NO_INTERNET_CONNECTION");
			break;
		case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
			voLog.i(TAG, error_prefix + "TYPE_PROCESS_DRM_INFO_FAILED");
			break;
		case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
			voLog.i(TAG, error_prefix + "TYPE_REMOVE_ALL_RIGHTS_FAILED");
			break;
		case DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED:
			voLog.i(TAG, error_prefix + "TYPE_ALL_RIGHTS_REMOVED");
			break;
		default:
			voLog.i(TAG, "DrmManagerClient onError unknown error" + _drmErrorEvent);
			break;
		}
	}

	/**
	 * The MediaDrm entry points return fixed results: empty arrays, 0, null or false, and close
	 * and abort do nothing.
	 */
	@Override
	public byte[] initDrmStackMediaDrm(String _customData) {
		return new byte[0];
	}

	@Override
	public int uninitDrmStackMediaDrm() {
		return 0;
	}

	@Override
	public int checkRightStatusMediaDrm(String _sBase64PlayReadyHeader, LicenseManagerInterface.DRM_TYPE _drmType) {
		return 0;
	}

	@Override
	public byte[] generateLicenseChallengeMediaDrm(String _sBase64PlayReadyHeader,
			String _sCustomData, LicenseManagerInterface.DRM_TYPE _drmType) {
		return new byte[0];
	}

	@Override
	public int processLicenseResponseMediaDrm(String _sLicResp, LicenseManagerInterface.DRM_TYPE _drmType) {
		return 0;
	}

	@Override
	public ContentValues getLicenseDetailsMediaDrm(String _sBase64PlayReadyHeader,
			LicenseManagerInterface.DRM_TYPE _drmType) {
		return null;
	}

	@Override
	public int deleteLicenseMediaDrm(String _sBase64PlayReadyHeader, LicenseManagerInterface.DRM_TYPE _drmType) {
		return 0;
	}

	@Override
	public int deleteAllLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE _drmType) {
		return 0;
	}

	@Override
	public int deleteExpiredLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE _drmType) {
		return 0;
	}

	@Override
	public boolean isCryptoSchemeSupportedMediaDrm(UUID uuid){
		return false;
	}

	@Override
	public void closeSessionMediaDrm() {
	}

	@Override
	public void notifyAbortMediaDrm() {
	}
}
