package com.telvinex.OSMPLicenseManager;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.telvinex.OSMPUtils.voLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DrmSessionUnified implementation backed by MediaDrm, for Widevine and PlayReady.
 */

public class DrmSessionMediaDrm implements DrmSessionUnified {

    private Context mContext = null;
    private MediaDrm mMediaDrm = null;                  // CDM for mediadrm
    private static final String WV_MEDIA_MIME = "video/mp4";        // mime type used for non-PlayReady key requests
    /**
     * The single entry under OFFLINEKEY holds Base64 (NO_WRAP) of CHK_BYTES followed by a JSON
     * object that maps each kid to the Base64 keyset id of its offline license.
     */
    private static final String PREFKEY = "com.vo.apry.info";       // shared preferences name for drm session data
    private static final String OFFLINEKEY = "INFO";                // key to store drm session data
    private static final String MDTAG = "@@@LicMgrMediaDrm";        // logtag
    /**
     * A stored value whose decoded bytes do not start with exactly these bytes is treated as
     * absent, so changing them orphans every stored entry.
     */
    private static final byte[] CHK_BYTES = {0xD, 0xE, 0xA, 0xD, 0xC, 0xA, 0xF, 0xE};       // prefix marking valid stored drm session data
    private String mCurntKid = null;            // cur key id
    private byte[] mMediaDrmSessionID = null;
    private UUID mMediaDrmUuid;
    private short mMediaDrmOpenCount;   // number of open mediadrm sessions
    private HashMap<String, String> optionalParameters = null;

    // data structures to store drm session parameters
    private SharedPreferences mSharedPref = null;
    /**
     * One editor is shared by every write. apply() commits asynchronously, so a read made right
     * after it goes to the in-memory preferences.
     */
    private SharedPreferences.Editor mEditor = null;
    /**
     * Only set by notifyAbortMediaDrm and cleared when a new MediaDrm is created.
     */
    private boolean mUserAbort = false;

    /**
     * DrmSessionMediaDrm constructor
     * @param context current context
     */
    public DrmSessionMediaDrm(Context context) {
        mContext = context;
        mSharedPref = mContext.getSharedPreferences(PREFKEY, Context.MODE_PRIVATE);
        mEditor = mSharedPref.edit();
    }

    /**
     * Initialize MediaDRM Stack. If a session is already open, it is returned.
     *
     * @param uuidString specifies the DRM system ID to create crypto info
     * @return the session id corresponding to current session
     * @throws UnsupportedSchemeException
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public byte[] initDrmStackMediaDrm(String uuidString) throws UnsupportedSchemeException {
        voLog.i(MDTAG, "[BEGIN] initDrmStackMediaDrm : " + uuidString);

        // An open session is returned without touching mMediaDrmOpenCount, so repeated calls while
        // a session is open need only one uninit.
        if (mMediaDrmSessionID != null) {
            return mMediaDrmSessionID;
        }
        // UUID.fromString throws IllegalArgumentException on a malformed string, before any
        // MediaDrm exists.
        mMediaDrmUuid = UUID.fromString(uuidString);
        initMediaDrm();

        // get a unique ID for each session
        try {
            voLog.i(MDTAG, "[INFO] mMediaDrm.openSession()");
            mMediaDrmSessionID = mMediaDrm.openSession();
        } catch (NotProvisionedException e) { // DRM feature needs provisioning
            // Provisioning is tried once, then openSession is retried once. If the retry also
            // fails, the session id stays null.
            doProvision();
            try {
                mMediaDrmSessionID = mMediaDrm.openSession();
            } catch (NotProvisionedException e1) {
                e1.printStackTrace();
            } catch (ResourceBusyException e1) {
                e1.printStackTrace();
            }
            voLog.e(MDTAG, "[ERROR] mMediaDrm.openSession() : NotProvisionedException");
        } catch (ResourceBusyException e) {
            voLog.e(MDTAG, "[ERROR] mMediaDrm.openSession() : ResourceBusyException");
        }

        // A null session id means no session could be opened. Callers must check before using the
        // other MediaDrm methods.
        if (mMediaDrmSessionID == null) {
            return mMediaDrmSessionID;
        }

        voLog.i(MDTAG, "[END] initDrmStackMediaDrm");
        return mMediaDrmSessionID;
    }

    /**
     * do provisioning when DRM is not provisioned
     */
    private void doProvision() {
        MediaDrm.ProvisionRequest provisionRequest = mMediaDrm.getProvisionRequest();
        // The signed request travels as a query parameter on the provisioning URL, not as a
        // request body. That is why output is disabled below.
        String requestStr = provisionRequest.getDefaultUrl() + "&signedRequest=" + new String(provisionRequest.getData());
        URL accessurl = null;
        InputStream provInpStream = null;
        try {
            accessurl = new URL(requestStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        try {
            HttpURLConnection httpConnection = null;
            if (accessurl.getProtocol().toLowerCase().equals("https")) {
                httpConnection = (HttpsURLConnection) accessurl.openConnection();
            } else {
                httpConnection = (HttpURLConnection) accessurl.openConnection();
            }

            httpConnection.setRequestMethod("POST");
            // No body is written; everything the server needs is already in the URL.
            httpConnection.setDoOutput(false);
            httpConnection.setDoInput(true);
            httpConnection.connect();

            provInpStream = httpConnection.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A failed connection leaves the device unprovisioned. The retry in initDrmStackMediaDrm
        // will then fail again.
        if (provInpStream == null) {
            return;
        }
        ByteArrayOutputStream resposeOutputStream = new ByteArrayOutputStream();
        int count = -1;
        byte[] bytes = new byte[1024];
        try {
            // Reads until end of stream. If a read fails part way, the bytes collected so far are
            // still handed to provideProvisionResponse.
            while ((count = provInpStream.read(bytes, 0, bytes.length)) != -1) {
                resposeOutputStream.write(bytes, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] provisiondata = resposeOutputStream.toByteArray();
        try {
            mMediaDrm.provideProvisionResponse(provisiondata);
        } catch (DeniedByServerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialize Media Drm server
     * mMediaDrmOpenCount gives count on the number of sessions are active in java layer
     * @return true when a new MediaDrm was created
     * @throws UnsupportedSchemeException
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean initMediaDrm() throws UnsupportedSchemeException {
        boolean bRes = false;
        voLog.i(MDTAG, "[BEGIN] initDrmMgrClientMediaDrm: ");

        // The count starts at 0, so only the first caller creates the MediaDrm. Later callers
        // share it.
        if (++mMediaDrmOpenCount == 1) {
            voLog.i(MDTAG, "[INFO] new MediaDrm(uuid)");
            mMediaDrm = new MediaDrm(mMediaDrmUuid);
            // A new MediaDrm starts without a pending abort.
            mUserAbort = false;
            bRes = true;
            voLog.i(MDTAG, "[END] initMediaDrm : " + mMediaDrmUuid);
        }
        return bRes;
    }

    /**
     * Uninitialize DrmMgrClientMediaDrm -- close session etc.
     */
    @Override
    public int uninitDrmStackMediaDrm() {
        voLog.i(MDTAG, "[BEGIN] uninitDrmStackMediaDrm");
        uninitMediaDrm();
        voLog.i(MDTAG, "[END] uninitDrmStackMediaDrm");

        return 0;
    }

    /**
     * Uninitialize media drm (driver)
     * mMediaDrmOpenCount gives count on the number of sessions are active in java layer
     * @return true when the MediaDrm was released
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean uninitMediaDrm() {
        voLog.i(MDTAG, "[BEGIN] uninitDrmMgrClientMediaDrm: ");

        boolean bRes = false;

        // Each initMediaDrm must be balanced by one uninit. The session and the MediaDrm are torn
        // down only when the count returns to 0.
        if (--mMediaDrmOpenCount == 0) {
            if (mMediaDrmSessionID != null) {
                voLog.i(MDTAG, "[INFO] mMediaDrm.closeSession()");
                mMediaDrm.closeSession(mMediaDrmSessionID);
                mMediaDrmSessionID = null;
            }
            if (mMediaDrm != null) {
                voLog.i(MDTAG, "[INFO] mMediaDrm.release()");
                mMediaDrm.release();
                mMediaDrm = null;
            }
            bRes = true;
            voLog.i(MDTAG, "[END] uninitDrmMgrClientMediaDrm: ");
        }
        return bRes;
    }

    /**
     * check whether an offline license for the header's kid can be restored
     *
     * @param base64PlayReadyHeader pssh specific to each asset
     * @param drm_type specifies either widevine or playready drm
     * @return 0 when the stored keys were restored, 1 when a license is needed
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int checkRightStatusMediaDrm(String base64PlayReadyHeader, LicenseManagerInterface.DRM_TYPE drm_type) {
        voLog.i(MDTAG, "[BEGIN] checkRightStatus");
        int ret = 0;
        // Returns 0 when stored keys were restored into the session, and 1 when the header is
        // unreadable, no keyset id is stored, or restoring failed.
        DrmProtectionHeader oProtHdr = new DrmProtectionHeader(base64PlayReadyHeader);
        if (!oProtHdr.isRead()) {
            ret = 1;
        } else {
            String curKid = oProtHdr.getKID();
            // Remembered so processLicenseResponseMediaDrm can file the returned keyset id under
            // this kid. This check must therefore run before that call.
            mCurntKid = curKid;
            boolean removeKey = false;
            byte[] offlineKey = getOfflineKeyFromPref(curKid, removeKey);
            if (offlineKey == null) {
                ret = 1;
            } else {
                ret = 3;
                if (offlineKey != null) {
                    try {
                        voLog.i(MDTAG, "[INFO] mMediaDrm.restoreKeys");
                        mMediaDrm.restoreKeys(mMediaDrmSessionID, offlineKey);
                        ret = 0;
                    } catch (Exception e) {
                        voLog.i(MDTAG, "[ERROR] mMediaDrm.restoreKeys" + e);
                        // A keyset id that fails to restore is removed from storage, so later
                        // checks ask for a new license instead of retrying it.
                        getOfflineKeyFromPref(curKid, true);
                        ret = 1;
                    }
                }
                voLog.i(MDTAG, "[END] checkRightStatus");
            }
        }
        return ret;
    }

    /**
     * get offline key from preference (persistent storage) for a given kid
     * @param kid key id
     * @param removeKey specifies whether the kid entry should removed from persistence storage
     * @return key
     */
    private byte[] getOfflineKeyFromPref(String kid, boolean removeKey) {

        String b64_prefStr = mSharedPref.getString(OFFLINEKEY, null);
        if (b64_prefStr == null) {
            return null;
        }

        // Both a missing entry and one without the valid prefix read as "no offline keys".
        byte[] prefStrWithChkBytes = Base64.decode(b64_prefStr, Base64.NO_WRAP);
        byte[] jsonObjSerBA = checkValid(prefStrWithChkBytes);
        if (jsonObjSerBA == null) {
            return null;
        }
        String jsonSerStr = new String(jsonObjSerBA);
        JSONObject data;
        try {
            data = new JSONObject(jsonSerStr);
        } catch (JSONException e) {
            voLog.i(MDTAG, "[NO_OFFLINE_KEY]");
            return null;
        }

        String b64_keySetIdStr = null;
        if (removeKey) {
            // The entry is removed and the store is rewritten at once. The removed keyset id is
            // still decoded and returned, so the caller can release it. A kid that was never
            // stored yields null.
            b64_keySetIdStr = (String) data.remove(kid);
            String serJSONStr = data.toString();
            byte[] b64_serJSONArrStr = Base64.encode(prepandChkBytes(serJSONStr.getBytes()), Base64.NO_WRAP);
            mEditor.putString(OFFLINEKEY, new String(b64_serJSONArrStr));
            mEditor.apply();
        } else {
            try {
                b64_keySetIdStr = data.getString(kid);
            } catch (JSONException e) {
                voLog.i(MDTAG, "[OFFLINE_KEY_NULL]" + e.getMessage());
                return null;
            }
        }

        byte[] keySetId = null;
        if (b64_keySetIdStr != null) {
            keySetId = Base64.decode(b64_keySetIdStr.getBytes(), Base64.NO_WRAP);
        }

        return keySetId;
    }

    /**
     * prepand prefix number of checkbytes to byte array
     * @param bytes
     * @return array with prefix checkbytes
     */
    private byte[] prepandChkBytes(byte[] bytes) {
        // Example: the 8 check bytes followed by a 10-byte JSON string give an 18-byte array.
        byte[] ret_arr = new byte[CHK_BYTES.length + bytes.length];
        System.arraycopy(CHK_BYTES, 0, ret_arr, 0, CHK_BYTES.length);
        System.arraycopy(bytes, 0, ret_arr, CHK_BYTES.length, bytes.length);
        return ret_arr;
    }


    /**
     * check the integrity of byte array thru prefix check bytes
     * @param ser_b64_with_mnum  byte array for integrity check
     * @return resultant byte array with prefix checkbytes stripped off
     */
    private byte[] checkValid(byte[] ser_b64_with_mnum) {
        byte[] ret_arr = null;
        // The data must be strictly longer than the prefix, so a prefix with no payload returns
        // null, as does any mismatch.
        if ((ser_b64_with_mnum != null) && (ser_b64_with_mnum.length > CHK_BYTES.length)) {
            byte[] check_sum = new byte[CHK_BYTES.length];
            System.arraycopy(ser_b64_with_mnum, 0, check_sum, 0, CHK_BYTES.length);
            if (Arrays.equals(check_sum, CHK_BYTES)) {
                int data_siz = ser_b64_with_mnum.length - CHK_BYTES.length;
                ret_arr = new byte[data_siz];
                System.arraycopy(ser_b64_with_mnum, CHK_BYTES.length, ret_arr, 0, data_siz);
            }
        }
        return ret_arr;
    }

    /**
     * save offline key (from mediadrm server) to persistence storage
     * @param keySetId
     * @param kid
     */
    private void saveOfflineKeyToPref(byte[] keySetId, String kid) {
        JSONObject data = null;
        String b64_prfStr = mSharedPref.getString(OFFLINEKEY, null);
        if (b64_prfStr != null) {
            byte[] prefStrWithChkBytes = Base64.decode(b64_prfStr, Base64.NO_WRAP);
            byte[] jsonObjSerBA = checkValid(prefStrWithChkBytes);
            if (jsonObjSerBA != null) {
                String jsonSerStr = new String(jsonObjSerBA);
                try {
                    data = new JSONObject(jsonSerStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A missing or unreadable store is replaced by a fresh object. Any earlier entries in it
        // are dropped on the write below.
        if (data == null) {
            data = new JSONObject();
        }

        byte[] b64_keySetId = Base64.encode(keySetId, Base64.NO_WRAP);
        String keySetIdStr = new String(b64_keySetId);

        try {
            // A second license for the same kid replaces its earlier keyset id.
            data.put(kid, keySetIdStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String serJSONStr = data.toString();
        byte[] b64_serJSONArrStr = Base64.encode(prepandChkBytes(serJSONStr.getBytes()), Base64.NO_WRAP);
        mEditor.putString(OFFLINEKEY, new String(b64_serJSONArrStr));
        mEditor.apply();
    }

    /**
     * Same decoding as getOfflineKeyFromPref. Returns the whole kid-to-keyset map, or null when
     * nothing valid is stored.
     */
    private JSONObject getOfflineKeys() {
        String b64_prefStr = mSharedPref.getString(OFFLINEKEY, null);
        if (b64_prefStr == null) {
            return null;
        }

        byte[] prefStrWithChkBytes = Base64.decode(b64_prefStr, Base64.NO_WRAP);
        byte[] jsonObjSerBA = checkValid(prefStrWithChkBytes);
        if (jsonObjSerBA == null) {
            return null;
        }
        String jsonSerStr = new String(jsonObjSerBA);
        JSONObject data;
        try {
            data = new JSONObject(jsonSerStr);
        } catch (JSONException e) {
            voLog.i(MDTAG, "[WARNING] offline = null");
            return null;
        }
        return data;
    }


    /**
     * Create a Key Request Blob
     *
     * @param base64PlayReadyHeader
     * @param customData
     * @param drm_type
     * @return Return the Key Request Blob in a byte array
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public byte[] generateLicenseChallengeMediaDrm(String base64PlayReadyHeader, String customData, LicenseManagerInterface.DRM_TYPE drm_type) {
        voLog.i(MDTAG, "[BEGIN] generateLicenseChallengeMediaDrm");

        if (mMediaDrm == null) {
            voLog.i(MDTAG, "[WARNING] mMediaDrm == null");
            return null;
        }
        MediaDrm.KeyRequest drmRequest = null;
        // The header is decoded as-is as pssh/init data for getKeyRequest.
        byte[] psshData = Base64.decode(base64PlayReadyHeader.getBytes(), Base64.DEFAULT);
        // PlayReady requests offline keys, which yield a keyset id that can be persisted. Other
        // types request streaming keys for video/mp4, which are not persisted.
        if (drm_type == LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY) {
            if (!TextUtils.isEmpty(customData)) {
                // The custom data is kept in the field, so later key and release requests reuse it
                // until it is replaced.
                optionalParameters = new HashMap<String, String>();
                optionalParameters.put("PRCustomData", customData);
            }

            try {
                voLog.i(MDTAG, "[INFO] mMediaDrm.getKeyRequest() : ");
                drmRequest = mMediaDrm.getKeyRequest(mMediaDrmSessionID, psshData, null, MediaDrm.KEY_TYPE_OFFLINE, optionalParameters);
            } catch (NotProvisionedException e) {
                voLog.i(MDTAG, "[ERROR] mMediaDrm.getKeyRequest : NotProvisionException");
            }

        } else {
            try {
                voLog.i(MDTAG, "[INFO] mMediaDrm.getKeyRequest() : ");
                drmRequest = mMediaDrm.getKeyRequest(mMediaDrmSessionID, psshData, WV_MEDIA_MIME, MediaDrm.KEY_TYPE_STREAMING, optionalParameters);
            } catch (NotProvisionedException e) {
                voLog.i(MDTAG, "[ERROR] mMediaDrm.getKeyRequest : NotProvisionException");
            }
        }

        voLog.i(MDTAG, "[END] generateLicenseChallengeMediaDrm");
        return (drmRequest == null) ? null : drmRequest.getData();
    }


    /**
     * Process Response
     *
     * @param drmResponse    Response
     * @param drm_type what kind of drm used for license acquisition
     * @return Status of the operation
     */
    @Override
    public int processLicenseResponseMediaDrm(String drmResponse, LicenseManagerInterface.DRM_TYPE drm_type) {
        byte[] keySetId = null;
        voLog.i(MDTAG, "[BEGIN] processLicenseResponseMediaDrm");

        boolean bPRType = (drm_type == LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY) ;

        if (mMediaDrm == null) {
            voLog.i(MDTAG, "[WARNING] mMediaDrm == null");
            // -2000 is this class's failure code for license operations.
            return -2000;
        }

        // A PlayReady response arrives as the raw license string. Other responses arrive Base64
        // (NO_WRAP) encoded.
        byte[] response = bPRType? drmResponse.getBytes(): Base64.decode(drmResponse, Base64.NO_WRAP);

        try {
            voLog.i(MDTAG, "[INFO] mediaDrm.provideKeyResponse");
            keySetId = mMediaDrm.provideKeyResponse(mMediaDrmSessionID, response);
            if (bPRType) {
                // Streaming responses return an empty keyset id. Only a non-empty one is stored,
                // under the kid from the last checkRightStatusMediaDrm.
                if (keySetId != null && keySetId.length != 0) {
                    saveOfflineKeyToPref(keySetId, mCurntKid);
                }
            }
        } catch (Exception e) {
            voLog.i(MDTAG, "[ERROR] mediaDrm.provideKeyResponse : Exception" + e);
            return -2000;
        }

        voLog.i(MDTAG, "[END] processLicenseResponseMediaDrm");
        return 0;
    }

    /**
     * Get Rights information associated
     *
     * @param base64PlayReadyHeader pssh string
     * @param mDrmType
     * @return Rights Information
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public ContentValues getLicenseDetailsMediaDrm(String base64PlayReadyHeader, LicenseManagerInterface.DRM_TYPE mDrmType) {

        voLog.i(MDTAG, "[BEGIN] getLicenseDetailsMediaDrm");
        // Both are needed, since keys are restored and queried per session.
        if ((mMediaDrm == null) || (mMediaDrmSessionID == null)) {
            return null;
        }

        boolean bInitPssh = true;
        DrmProtectionHeader oDrmPsshHdr = new DrmProtectionHeader(base64PlayReadyHeader);
        if (!oDrmPsshHdr.isRead()) {
            bInitPssh = false;
        }

        if (bInitPssh) {
            String initKid = oDrmPsshHdr.getKID();
            // Stored offline keys are restored first, so the status below reflects the persisted
            // license. A header with no stored entry queries the session as it is.
            byte[] offlineKey = getOfflineKeyFromPref(initKid, false);
            if (offlineKey != null) {
                try {
                    voLog.i(MDTAG, "[INFO] mMediaDrm.restoreKeys");
                    mMediaDrm.restoreKeys(mMediaDrmSessionID, offlineKey);
                } catch (Exception e) {
                    voLog.i(MDTAG, "[ERROR] mMediaDrm.restoreKeys" + e);
                    return null;
                }
            }
        }

        HashMap<String, String> queryKey = null;
        try {
            queryKey = mMediaDrm.queryKeyStatus(mMediaDrmSessionID);
        } catch (Exception e) {
            voLog.i(MDTAG, "[ERROR] mMediaDrm.queryKeyStatus: " + e);
            return null;
        }

        ContentValues info = new ContentValues();
        // Copies each key status entry into the ContentValues unchanged.
        for (String key : queryKey.keySet()) {
            info.put(key, queryKey.get(key));
        }

        voLog.i(MDTAG, "[RETURN] getLicenseDetailsMediaDrm");
        return info;
    }

    /**
     * delete current license
     * @param base64PlayReadyHeader from media description
     * @param mDrmType specifies widevine or playready
     * @return 0 on success, -2000 if the header cannot be read
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int deleteLicenseMediaDrm(String base64PlayReadyHeader, LicenseManagerInterface.DRM_TYPE mDrmType) {
        voLog.i(MDTAG, "[BEGIN] deleteLicenseMediaDrm");
        // Keys are dropped from an open session before the stored entry is looked up.
        if (mMediaDrm != null && mMediaDrmSessionID != null)
            mMediaDrm.removeKeys(mMediaDrmSessionID);

        DrmProtectionHeader oDrmPsshHdr = new DrmProtectionHeader(base64PlayReadyHeader);
        if (!oDrmPsshHdr.isRead()) {
            return -2000;
        }
        String kid = oDrmPsshHdr.getKID();
        // The stored entry is removed before the release request. It stays removed even if that
        // request throws.
        byte[] offlineKey = getOfflineKeyFromPref(kid, true);
        if (offlineKey != null) {
            try {
                mMediaDrm.getKeyRequest(offlineKey, null, null, MediaDrm.KEY_TYPE_RELEASE, optionalParameters);
            } catch (Exception e) {
                voLog.i(MDTAG, "[ERROR] getKeyRequest : KEY_TYPE_RELEASE :" + e);
            }
        }
        voLog.i(MDTAG, "[END] deleteLicenseMediaDrm");
        return 0;
    }

    /**
     * Delete all the licenses and the stored offline keys.
     * @param mDrmType says WIDEVINE or PLAYREADY
     * @return always 0
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int deleteAllLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE mDrmType) {
        voLog.i(MDTAG, "[BEGIN] deleteAllLicenseMediaDrm");

        if (mMediaDrm != null && mMediaDrmSessionID != null)
            mMediaDrm.removeKeys(mMediaDrmSessionID);

        // release every stored keyset id (offline key)
        final JSONObject jObj = getOfflineKeys();
        if (jObj != null) {
            Iterator<String> keys = jObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String b64_keySetIdStr = (String) jObj.opt(key);

                if (b64_keySetIdStr != null) {
                    // Each stored keyset id gets a release request. A failure on one is logged and
                    // the loop moves on to the next.
                    byte[] keySetId = Base64.decode(b64_keySetIdStr.getBytes(), Base64.DEFAULT);

                    try {
                        mMediaDrm.getKeyRequest(keySetId, null, null, MediaDrm.KEY_TYPE_RELEASE, optionalParameters);
                    } catch (NotProvisionedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        voLog.i(MDTAG, "[WARN] deleteAllLicensesMediaDrm : " + e);  // let it slide, exceptions on key already being released
                    }
                }
            }
        }

        // Clears the whole preferences file, removing every stored offline key, not only those
        // released above.
        mEditor.clear();
        mEditor.apply();
        voLog.i(MDTAG, "[END] deleteAllLicenseMediaDrm");
        return 0;
    }

    /**
     * Delete Expired Licenses; no-op for MediaDrm.
     *
     * @param mDrmType
     * @return always 0
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int deleteExpiredLicensesMediaDrm(LicenseManagerInterface.DRM_TYPE mDrmType) {
        return 0;
    }

    /**
     * Check to see if the specified crypto scheme is supported.
     * Returns true if the specified scheme is supported by the device; false otherwise
     * or when no MediaDrm is open.
     *
     * @param scheme
     * @return
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean isCryptoSchemeSupportedMediaDrm(UUID scheme) {
        // Reports false whenever no MediaDrm is open, even though the check itself is static.
        if (mMediaDrm == null) {
            return false;
        }
        return MediaDrm.isCryptoSchemeSupported(scheme);
    }

    /**
     * closes current session.
     */
    @Override
    public void closeSessionMediaDrm() {
        // Only the session is closed. The MediaDrm and its open count stay, so a later
        // initDrmStackMediaDrm opens a new session on the same MediaDrm and raises the count
        // again, needing one more uninit.
        if ((mMediaDrm != null) && (mMediaDrmSessionID != null)) {
            mMediaDrm.closeSession(mMediaDrmSessionID);
            mMediaDrmSessionID = null;
        }
    }

    /**
     * notify mediadrm to abort license acquisition process
     */
    @Override
    public void notifyAbortMediaDrm() {
        // Only records the request. Nothing in this class reads the flag.
        mUserAbort = true;
    }

    /**
     * inner class implementing OnEventListener
     */
    private class MediaDrmEventListener implements MediaDrm.OnEventListener {
        /**
         * Events are only logged. Key-expiry and similar events do not change any state here.
         */
        @Override
        public void onEvent(MediaDrm mediaDrm, byte[] sessionId, int event, int extra, byte[] data) {
            voLog.i(MDTAG, "[INFO] MediaDrmEventListener::onEvent ");
        }
    }

    // DrmManagerClient methods of the DrmSessionUnified interface are no-ops here
    @Override
    public int initDrmStackDrmManagerClient() {
        return 0;
    }

    @Override
    public int checkRightStatusDrmManagerClient(String pssh) {
        return 0;
    }

    @Override
    public byte[] generateLicenseChallengeDrmManagerClient(String pssh, String tokenKey) {
        // Returns an empty array rather than null.
        return new byte[0];
    }

    @Override
    public int processLicenseResponseDrmManagerClient(String data) {
        return 0;
    }

    @Override
    public ContentValues getLicenseDetailsDrmManagerClient(String pssh) {
        return null;
    }

    @Override
    public int deleteLicenseDrmManagerClient(String pssh) {
        return 0;
    }

    @Override
    public int deleteAllLicensesDrmManagerClient() {
        return 0;
    }

    @Override
    public int deleteExpiredLicensesDrmManagerClient() {
        return 0;
    }

    @Override
    public boolean isCryptoSchemeSupportedDrmManagerClient(UUID scheme) {
        return false;
    }

    @Override
    public void closeSessionDrmManagerClient() {
    }

    @Override
    public void notifyAbortDrmManagerClient() {
    }

    @Override
    public int uninitDrmStackDrmManagerClient() {
        return 0;
    }

}
