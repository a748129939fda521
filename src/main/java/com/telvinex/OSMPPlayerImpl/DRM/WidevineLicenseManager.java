/*
 * Opens a MediaDrm session for a fixed crypto scheme, provisions the device over HTTP when the
 * session cannot open unprovisioned, and answers DRM init-data events by building a key request
 * that a caller-supplied licence retriever fulfils. initDrmStack must run first, since it creates
 * mMediaDRM and the session id that onSyncDrmEvent uses. On the first accepted licence, a copy of
 * the session id is stored with the init-data handle as custom data, and later init-data events
 * are refused. uninitDrmStack closes the session and releases the MediaDrm; the licence query and
 * delete methods do nothing.
 */
package com.telvinex.OSMPPlayerImpl.DRM;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.util.Base64;
import android.util.Log;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPLicenseRetriever;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public class WidevineLicenseManager implements LicenseManagerInterface {
    private static final String MDTAG = "WidevineLicenseManager";

    //   mDRMUUID : Common UUID
    private UUID  			mDRMUUID = null;
    /**
     * Session id from openSession; null before init and after uninitDrmStack, and copied into
     * mCustomData once a licence is installed.
     */
    private byte[]  		mMeidaDRMID = null;
    private MediaDrm 		mMediaDRM = null;

    /**
     * Set only after provideKeyResponse succeeds, so getCustomData returns null until then.
     */
    private VOOSMPDRMInit 	mCustomData = null;

    private static final String WIDEVINE_UUID = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";

    private static final String mMediaDRMMimeType = "video/mp4";

    private VOOSMPLicenseRetriever mLicenseRetriever = null;

    /**
     * Only logs events; no DRM event changes this object's state.
     */
    private class MediaDrmEventListener implements MediaDrm.OnEventListener {

        @Override
        public void onEvent(MediaDrm md, byte[] sessionId, int event, int extra, byte[] data) {
            Log.v(MDTAG, "[INFO] MediaDrmEventListener::onEvent " );

        }

    }
    /**
     * Becomes true after the first licence is installed and nothing here resets it, so every later
     * init-data event gets the multiple-instances code.
     */
    private boolean mLicenseOK = false;

    @TargetApi(18)
    @Override
    public boolean initDrmStack() {

        mDRMUUID = UUID.fromString(WIDEVINE_UUID);

        try {
            // Throws UnsupportedSchemeException when the device lacks the scheme; returning false
            // then leaves mMediaDRM null.
            mMediaDRM = new MediaDrm(mDRMUUID);
        } catch (UnsupportedSchemeException e) {
            e.printStackTrace();
            return false;
        }


        mMediaDRM.setOnEventListener(new MediaDrmEventListener());

        boolean isSupported = MediaDrm.isCryptoSchemeSupported(mDRMUUID);


        if (isSupported) {
            Log.v(MDTAG, "[INFO] isCryptoSchemeSupported : true:" + mDRMUUID);

            try {
                Log.v(MDTAG, "[INFO] mMediaDrm.openSession()");
                mMeidaDRMID = mMediaDRM.openSession();
            } catch (NotProvisionedException e) {
                // An unprovisioned device is provisioned, then openSession is retried once; any
                // failure on the retry returns false.
                doProvision();


                try {
                    mMeidaDRMID = mMediaDRM.openSession();
                } catch (NotProvisionedException e1) {
                    e1.printStackTrace();
                    return false;
                } catch (ResourceBusyException e1) {
                    e1.printStackTrace();
                    return false;
                }

                if (mMeidaDRMID == null) return false;

            } catch (ResourceBusyException e) {
                Log.e(MDTAG, "[ERROR] mMediaDrm.openSession() : ResourceBusyException");
                return false;
            }
        } else {
            Log.v(MDTAG, "[INFO] isCryptoSchemeSupported : false:" + mDRMUUID);
            return false;
        }

        return true;
    }


    @Override
    public int uninitDrmStack() {


        // The null checks let uninit run even if init failed before a session or MediaDrm existed.
        if(mMeidaDRMID !=null) {

            mMediaDRM.closeSession(mMeidaDRMID);

        }

        mMeidaDRMID = null;


        if(mMediaDRM !=null) {

            mMediaDRM.release();

        }

        return 0;

    }

    @Override
    public VOOSMPDRMInit getCustomData() {
        return mCustomData;
    }


    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE setLicenseRetriever(VOOSMPLicenseRetriever licenseRetriever) {

        mLicenseRetriever = licenseRetriever;

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onSyncDrmEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj) {

        if ( id == VO_OSMP_CB_SYNC_EVENT_ID.VO_OSMP_SRC_CB_DRM_INIT_DATA ) {

            // Locking on this makes the mLicenseOK check and the key exchange atomic, so two
            // concurrent init-data events cannot both install a licence.
            synchronized (this) {


                // For this event id obj must be a VOOSMPDRMInit, or the cast throws
                // ClassCastException.
                VOOSMPDRMInit initData = (VOOSMPDRMInit) obj;

                byte[] header = initData.getDRMInitData();

                if ( mLicenseOK ) {
                    return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_MULTIPLE_INSTANCES_NOT_SUPPORTED;
                }


                MediaDrm.KeyRequest keyRequest;

                try {

                    // Requests a streaming (non-persistent) key for the header from the init data;
                    // no optional parameters are sent.
                    keyRequest = mMediaDRM.getKeyRequest(mMeidaDRMID, header, mMediaDRMMimeType, MediaDrm.KEY_TYPE_STREAMING, null);

                } catch (NotProvisionedException e) {
                    e.printStackTrace();
                    return  VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
                }

                if (keyRequest == null)  return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;

                // The key request is built before this check, but without a retriever no licence
                // can be fetched and ERR_IMPLEMENT is returned.
                if (mLicenseRetriever == null)  return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;

                // The retriever gets the raw request bytes and must return the licence as Base64
                // text, decoded here with the NO_WRAP flag.
                String strLicenseData = mLicenseRetriever.acquireLicense(null, keyRequest.getData());
                byte[] LicenseData = Base64.decode(strLicenseData, Base64.NO_WRAP);


                try {

                    mMediaDRM.provideKeyResponse(mMeidaDRMID, LicenseData);

                } catch (NotProvisionedException e) {
                    e.printStackTrace();
                    return  VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
                } catch (DeniedByServerException e) {
                    e.printStackTrace();
                    return  VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
                }

                // A separate copy keeps the custom data from sharing its array with the session
                // field.
                byte[] cData = new byte[mMeidaDRMID.length];
                System.arraycopy(mMeidaDRMID, 0, cData, 0, mMeidaDRMID.length);

                mCustomData = new VOOSMPDRMInit(initData.getDRMInitDataHandle(), cData);
                mLicenseOK = true;
            }

            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;


        } else {
            // Only DRM init-data events are handled; every other id reports ERR_IMPLEMENT.
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;

        }

    }

    /**
     * The header argument is ignored; this and the three delete methods return null or 0 without
     * touching the DRM stack.
     */
    @Override
    public ContentValues getLicenseDetails(String base64PlayReadyHeader) {


        return null;
    }


    @Override
    public int deleteLicense(String base64PlayReadyHeader) {
        return 0;
    }


    @Override
    public int deleteAllLicenses() {
        return 0;
    }


    @Override
    public int deleteExpiredLicenses() {
        return 0;
    }

    private void doProvision() {

        MediaDrm.ProvisionRequest pRequest;
        pRequest = mMediaDRM.getProvisionRequest();

        // The request data is appended as the signedRequest query parameter, turned into a String
        // with the platform default charset.
        String ProvisionUrl = pRequest.getDefaultUrl() +"&signedRequest="+ new String(pRequest.getData());
        URL pUrl = null;
        HttpURLConnection pConnection = null;
        InputStream pInputStream = null;

        try {
            pUrl = new URL(ProvisionUrl);


        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        try {
            // The protocol picks an HTTPS or plain HTTP connection; both are used through the
            // HttpURLConnection type.
            if (pUrl.getProtocol().toLowerCase().equals("https")){
                HttpsURLConnection https = (HttpsURLConnection) pUrl.openConnection();
                pConnection = https;
            } else {
                pConnection = (HttpURLConnection) pUrl.openConnection();
            }

            pConnection.setRequestMethod("POST");
            pConnection.setDoOutput(false);
            pConnection.setDoInput(true);

            pConnection.connect();

            pInputStream = pConnection.getInputStream();
        }catch(IOException e){
            e.printStackTrace();
        }

        // Connection failed; nothing to provide
        if (pInputStream == null) {
            return;
        }

        ByteArrayOutputStream provisionDatastream = new ByteArrayOutputStream();


        byte[] buffer = new byte[1024];
        int length= 0;
        try{
            // Reads in 1024-byte chunks until read returns -1; if a read fails, the bytes gathered
            // so far are still passed on.
            while((length=pInputStream.read(buffer, 0, 1024))!=-1){
                provisionDatastream.write(buffer, 0, length);
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        byte[] provisiondata;
        provisiondata = provisionDatastream.toByteArray();
        try{
            // A server denial is only logged; the caller learns of it when its retried openSession
            // fails.
            mMediaDRM.provideProvisionResponse(provisiondata);
        }catch(DeniedByServerException e){
            e.printStackTrace();
        }

    }
}
