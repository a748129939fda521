/*
 * Wraps a native streaming downloader engine and adapts it to the app's asset-selection interface.
 * createDownloader builds and initialises the engine with the app context and native library path,
 * registering this object as its event listener. Most other public methods forward to the engine,
 * returning VO_OSMP_ERR_IMPLEMENT (or 0, -1, null, or an error status) while no engine exists, so
 * createDownloader must run before open, start and the rest have any effect. Asset queries and
 * choices are routed by AssetType to the engine's video, audio or subtitle calls. Engine events
 * return through onVOStreamingDownloaderEvent, which needs setBehavior first: it answers the DRM
 * server-info request itself and hands other events to the behavior manager, and sends
 * open-complete and manifest-ok to the UI listener too.
 */
package com.nhn.android.naverplayer.player.telvinex;

import android.content.Context;

import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetIndex;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener;
import com.telvinex.VOOSMPStreamingDownloaderImpl.VOOSMPStreamingDownloaderImpl;

public class CDownloader extends APPCommonPlayerAssetSelection
		implements
			VOOSMPStreamingDownloaderListener {
	private static final String TAG = "@@@CDownloader";
	/**
	 * Engine instance, null until createDownloader runs; the forwarding methods check it before
	 * each call.
	 */
	private VOOSMPStreamingDownloader m_downloader;
	/**
	 * Consumer of engine event ids; while it is null, every callback returns
	 * VO_OSMP_ERR_UNINITIALIZE and nothing else is done.
	 */
	private AppBehaviorManager m_downloaderBehavior;
	private CPlayer.APPUIEventListener m_UIListener;
	/**
	 * Sent back to the engine when it asks for DRM server info; if null, the verification info
	 * carries only its data flag.
	 */
	private String m_verificationString;
	private Context m_context;

	public CDownloader(Context context){
		m_context = context;
	}
	/**
	 * Set DownloaderBehavior
	 * @param downloaderBehavior
	 */
	public void setBehavior(AppBehaviorManager downloaderBehavior){
		m_downloaderBehavior = downloaderBehavior;		
	}
		
	/**
	 * Set VerificationString for DRM.
	 * @param verificationString
	 */
	public void setVerificationString(String verificationString){
		m_verificationString = verificationString;
	}
	
	/**
	 * Create Downloader and init.
	 * @return result of the downloader init
	 */
	public VO_OSMP_RETURN_CODE createDownloader(){
		VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

		// The engine loads its native code from the app's user library path, and passing this as
		// listener routes its callbacks to onVOStreamingDownloaderEvent.
		m_downloader = new VOOSMPStreamingDownloaderImpl();
		String libPath = CommonFunc.getUserNativeLibPath(m_context);
		VOOSMPStreamingDownloaderInitParam initParam = new VOOSMPStreamingDownloaderInitParam();

		initParam.setContext(m_context);
		initParam.setLibraryPath(libPath);
		
		// The init result code is handed back to the caller unchanged.
		nRet = m_downloader.init(this, initParam);
		return nRet;
	}
	
	/**
	 * True when the integer maps to any defined downloader event id other than UNDEFINED, letting
	 * a caller separate downloader events from other integer ids.
	 */
	public static boolean isDownloaderEventId(int nEvID){
		if(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.quietValueOf(nEvID) != VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID_UNDEFINED)
			return true;
		else
			return false;
	}
	
	/**
	 * Matches only the raw integer value of OPEN_COMPLETE.
	 */
	public static boolean isDownloaderOpenComplete(int nEvID){
		if(nEvID == VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE.getValue())
			return true;
		else
			return false;
	}
	
	public boolean isImplement() {
		return true;
	}
	/**************************************************************
		Callback registration - UI update/notification on new settings.
	**************************************************************/
	public void setUIListener(CPlayer.APPUIEventListener uiListener){
		m_UIListener = uiListener;
	}
	
	/**
	 * Returns the engine's own destroy result; m_downloader keeps its reference afterwards.
	 */
	public VO_OSMP_RETURN_CODE destroy() {
		if (null != m_downloader) {
			return m_downloader.destroy();
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}
	
	/**
	 * Source, flag and destination folder are passed to the engine unchanged.
	 */
	public VO_OSMP_RETURN_CODE open(String source, int nFlag, final String destFolder){
		if(null != m_downloader){
			return m_downloader.open(source, nFlag, destFolder);
		}
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}
	
	public VO_OSMP_RETURN_CODE close(){
		if (null != m_downloader)
			return m_downloader.close();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}
	
	public VO_OSMP_RETURN_CODE start(){
		if (null != m_downloader)
			return m_downloader.start();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	public VO_OSMP_RETURN_CODE stop(){
		if (null != m_downloader)
			return m_downloader.stop();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	public VO_OSMP_RETURN_CODE pause(){
		if (null != m_downloader)
			return m_downloader.pause();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}
	public VO_OSMP_RETURN_CODE resume(){
		if (null != m_downloader)
			return m_downloader.resume();
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}
	/**
	 * Fetches fresh progress info on every call; 0 comes back both when no engine exists and when
	 * the engine returns no info, so it cannot be told apart from nothing downloaded.
	 */
	public int getDownloadedStreamDuration(){
		VOOSMPStreamingDownloaderProgressInfo pInfo = null;
		if (null != m_downloader){
			pInfo = m_downloader.getDuration();
			if(null != pInfo)
				return pInfo.getDownloadedStreamDuration();
		}
		return 0;
	}
	/**
	 * Reads the same progress object as getDownloadedStreamDuration, with the same 0 fallback.
	 */
	public int getTotalStreamDuration(){
		VOOSMPStreamingDownloaderProgressInfo pInfo = null;
		if (null != m_downloader){
			pInfo = m_downloader.getDuration();
			if(null != pInfo)
				return pInfo.getTotalStreamDuration();
		}
		return 0;
	}
	public VO_OSMP_RETURN_CODE deleteContent(String contentPathToDelete){
		if (null != m_downloader)
			return m_downloader.deleteContent(contentPathToDelete);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	public VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo pVerInfo){
		if (null != m_downloader)
			return m_downloader.setDRMVerificationInfo(pVerInfo);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}
	public VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String strUniqueID){
		if (null != m_downloader)
			return m_downloader.setDRMUniqueIdentifier(strUniqueID);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}

	public VO_OSMP_RETURN_CODE setDRMLibrary(String pLibraryPath, String pInterfaceLibraryName){
		if (null != m_downloader)
			return m_downloader.setDRMLibrary(pLibraryPath, pInterfaceLibraryName);
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
	}
	
	
	/**********************************************************************
		Audio/Video/Subtitle asset selection
	**********************************************************************/

	@Override
	public int getAssetCount(AssetType type){
		// Each type is tested in turn; a type matching none of the three leaves the count at 0.
		int nSize = 0;
		if (null != m_downloader){
			if(type == AssetType.Asset_Video)
				nSize = m_downloader.getVideoCount();
			if(type == AssetType.Asset_Audio)
				nSize = m_downloader.getAudioCount();
			if(type == AssetType.Asset_Subtitle)
				nSize = m_downloader.getSubtitleCount();
		}
		
		return nSize;
	}
	
	@Override
	public boolean isTrackAvailable(AssetType type, int nIndex){
		boolean bRet = false;
		if (null != m_downloader){
			if(type == AssetType.Asset_Video)
				bRet = m_downloader.isVideoAvailable(nIndex);
			else if(type == AssetType.Asset_Audio)
				bRet = m_downloader.isAudioAvailable(nIndex);
			else if(type == AssetType.Asset_Subtitle)
				bRet = m_downloader.isSubtitleAvailable(nIndex);
		}
		
		return bRet;
	}
	
	@Override
	public int getAssetIndex(AssetType type, AssetStatus status){
		// -1 means no index: it is returned with no engine, a status other than Playing or
		// Selected, no index object from the engine, or an unmatched type.
		int nIndex = -1;
		VOOSMPAssetIndex pIndex = null;
		
		if (null != m_downloader){	
			// Playing reads getPlayingAsset and Selected reads getCurrentSelection; the resulting
			// index object then yields the video, audio or subtitle index by type.
			if(status == AssetStatus.Asset_Playing)
				pIndex = m_downloader.getPlayingAsset();
			if(status == AssetStatus.Asset_Selected)
				pIndex = m_downloader.getCurrentSelection();
			
			if (null != pIndex){
				if(type == AssetType.Asset_Video)
					nIndex = pIndex.getVideoIndex();
				if(type == AssetType.Asset_Audio)
					nIndex = pIndex.getAudioIndex();
				if(type == AssetType.Asset_Subtitle)
					nIndex = pIndex.getSubtitleIndex();
			}
		}
		
		return nIndex;
	}

	@Override
	public VOOSMPAssetProperty getAssetProperty(AssetType type, int nIndex){
		if (null != m_downloader){
			if(type == AssetType.Asset_Video)
				return m_downloader.getVideoProperty(nIndex);		
			if(type == AssetType.Asset_Audio)
				return m_downloader.getAudioProperty(nIndex);
			if(type == AssetType.Asset_Subtitle)
				return m_downloader.getSubtitleProperty(nIndex);
		}
		
		// null when no engine exists or the type is none of the three.
		return null;
	}
	
	@Override
	public VO_OSMP_RETURN_CODE selectAsset(AssetType type, int nIndex) {
		// The default also covers an unmatched type, so a caller cannot tell it apart from a
		// missing engine.
		VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
		if (null != m_downloader){
			if(type == AssetType.Asset_Video)
				nRet = m_downloader.selectVideo(nIndex);
			else if(type == AssetType.Asset_Audio)
				nRet = m_downloader.selectAudio(nIndex);
			else if(type == AssetType.Asset_Subtitle)
				nRet = m_downloader.selectSubtitle(nIndex);
		}
		return nRet;
	}
	
	@Override
	public VO_OSMP_RETURN_CODE commitSelection(){
		VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;

		if (null != m_downloader){
			nRet = m_downloader.commitSelection();
		}
		return nRet;
	}

	@Override
	public VO_OSMP_RETURN_CODE clearSelection(){
		VO_OSMP_RETURN_CODE nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
		if (null != m_downloader){
			nRet = m_downloader.clearSelection();
		}
		return nRet;
	}
	public VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus(){
		// Starting at the ERROR status means a missing engine reports an error instead of a key
		// state.
		VO_OSMP_DRM_KEY_EXPIRED_STATUS nStatus = VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR;
		if (null != m_downloader)
			nStatus = m_downloader.getDRMKeyExpiredStatus();
		return nStatus;
	}

	@Override
	public VO_OSMP_RETURN_CODE onVOStreamingDownloaderEvent(
			VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID nID,
			final int nParam1,
			final int nParam2,
			final Object pParam3){

		// Every event is logged before the behavior check, so uninitialised callbacks still show
		// in the log.
		voLog.d(TAG,"CDownloader onVOStreamingDownloaderEvent: " + nID);
		if(null == m_downloaderBehavior){
			return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
		}
		switch(nID)
		{
			// The DRM server-info request is answered during the callback itself by pushing
			// verification info back into the engine before returning.
			case VO_OSMP_CB_STREAMING_DOWNLOADER_SYNC_AUTHENTICATION_DRM_SERVER_INFO:
				VOOSMPVerificationInfo verInfo = new VOOSMPVerificationInfo();

				// The data flag is set to 1 whether or not a verification string was stored.
				verInfo.setDataFlag(1);
				if(null != m_verificationString)
					verInfo.setVerificationString(m_verificationString);

				m_downloader.setDRMVerificationInfo(verInfo);
				break;
			// Both ids go to the behavior manager with all parameters, then to the UI listener,
			// whose event id is looked up by the same integer value via APP_UI_EVENT_ID.valueOf.
			case VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE:
			case VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK:
				m_downloaderBehavior.processEvent(nID.getValue() , nParam1, nParam2, pParam3);
				m_UIListener.onDownloadEvent(CPlayer.APP_UI_EVENT_ID.valueOf(nID.getValue()), nParam1, nParam2, pParam3);
				break;
			default:
				// Any other event reaches only the behavior manager, and pParam3 is replaced by
				// null.
				m_downloaderBehavior.processEvent(nID.getValue() , nParam1, nParam2, null);
				break;
		}
		// Once a behavior manager is set, every event is answered with VO_OSMP_ERR_NONE.
		return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}	
}
