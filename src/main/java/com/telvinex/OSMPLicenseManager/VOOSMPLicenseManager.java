/*
 * Manages one process-wide DRM license session. Callers queue preference maps. open() takes the
 * first map to choose a scheme and license URL and builds a DrmAdapter. isUUIDSupported and
 * setInitData then drive scheme selection and an AsyncTask that acquires the license. The nested
 * retriever posts the adapter's challenge over HTTP(S), maps HTTP and SOAP fault responses to
 * numeric error codes, and returns the response body. Progress is kept as bit flags in mState,
 * guarded by mMutex, so the main thread and the background task can both read and change it; close
 * cancels busy work and reset drops all per-session state.
 */
package com.telvinex.OSMPLicenseManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.telvinex.OSMPUtils.voLoadJNI;
import com.telvinex.OSMPUtils.voLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A single shared instance is held in mLicenseManager; the constructor is private, so instances
 * come only from the static factory methods.
 */
public class VOOSMPLicenseManager implements DrmLicenseManager {
	
	private DrmAdapter mDrmAdapter;
	/**
	 * True when Build.MANUFACTURER equals the listed string; together with mIsAmznOldDevice it
	 * lets open() keep the non-MediaDrm path for scheme 1 on the two listed models.
	 */
	private static boolean mIsAmzn = new String(Build.MANUFACTURER).equals("Amazon");
	private static final boolean mIsAmznOldDevice = mIsAmzn && (new String(Build.MODEL).equals("AFTB") 
			|| new String(Build.MODEL).equals("AFTM"));
	private static final UUID PLAYREADY_UUID = new UUID (0x9A04F07998404286L, 0xAB92E65BE0885F95L);
	private static final UUID WIDEVINE_UUID = new UUID (0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
	private static final String WIDEVINE_DEFAULT_LA_URL = "https://widevine-proxy.appspot.com/proxy";
	private static VOOSMPLicenseManager mLicenseManager = null;
	/**
	 * Session id returned by the MediaDrm form of initDrmStack; setDrmInitData copies it into
	 * mDrmInitData.
	 */
	private byte[] mMediaDrmSessionID = null;
	/**
	 * Set by setDrmInitData: 16 bytes from the header's swapped KID for scheme 1 on the MediaDrm
	 * path, otherwise a single zero byte.
	 */
	private byte[] mSwappedKid = null;
	private String mCustomData = null;
	private String TAG = "@@@VOOSMPLicenseManger";
	
	/**
	 * Default LicenseRetriever, used when the preference map supplies none. The outer
	 * acquireLicense fills its URL and header fields, then calls acquireLicense for scheme 1 or
	 * simpleHttpPost otherwise. Afterwards getErrorCode reports 0 on success, 1 for connection, 2
	 * for server, 3 for client, or the unknown-error value.
	 */
	static class VOLicRetrieverImpl implements LicenseRetriever {
		private static final String TAG = "@@@VOLicRetrieverImpl"; 
		private int mKEYLEN = -1;
		private String mKID = null;
		private String mLA_URL = null;
		private String mLUI_URL = null;
		private String mDS_ID = null;
		private int mHTTPStatusCode;
		private int mErrorCode;
		private String mErrorMsg;
		/**
		 * Set from the main thread by close(). Both request paths check it only after the request
		 * body has been sent.
		 */
		private boolean mCancel;
		
		public VOLicRetrieverImpl() {
			this.mKEYLEN = -1;
			this.mKID = null;
			this.mLA_URL = null;
			this.mLUI_URL = null;
			this.mDS_ID = null;
			this.mHTTPStatusCode = 0;
			this.mErrorCode = 0;
			this.mErrorMsg = null;
			this.mCancel = false;
		}
		
		@Override
		public String acquireLicense(String protectionHeader, byte[] challenge) {
			String retval = null;
			voLog.i(TAG, "acquireLicense");
			String soap_request = new String(challenge);
			OutputStream reqStream = null;
			HttpURLConnection httpConn = null;
		
			try {
				voLog.i(TAG, "URL is " + this.mLA_URL);
				URL acquirelicenseurl = new URL(this.mLA_URL);			
				// The URL scheme alone decides between HTTPS and plain HTTP; for HTTPS the default
				// socket factory is reset first, so the connection opened next picks it up.
				if (acquirelicenseurl.getProtocol().toLowerCase().equals("https")) {
					voLog.i(TAG, "acquireLicense uses HTTPS");
					trustAllHosts();
					HttpsURLConnection urlHttpsConnection = (HttpsURLConnection) acquirelicenseurl.openConnection();	
					httpConn = urlHttpsConnection;
				} else {
					httpConn = (HttpURLConnection) acquirelicenseurl.openConnection();
				}
				httpConn.setDoOutput(true);
				httpConn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				httpConn.setRequestProperty("SOAPAction", "\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"");
				// Any failure while opening or writing the request body counts as a connection
				// error (1); the challenge, header and request headers are written to files for
				// diagnosis.
				try {				
					try {
						reqStream = httpConn.getOutputStream();
						reqStream.write(soap_request.getBytes());
					} finally {
						reqStream.close();
					}
				} catch (Exception e) {
					mErrorCode = 1;  //connection error
					mErrorMsg = "Failed to send HTTP POST request";
					DrmLicMgrUtils.writeFile("Error.txt", "Failed to send HTTP POST request to PR license server", true);
					DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soap_request, false);
					DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
					DrmLicMgrUtils.writeFile("RequestHeader.txt", getHTTPHeaderString(httpConn), true);
					return null;
				}

				try {
					printHttpHeader(httpConn);
					// Reading the header fields on the previous line already completes the
					// exchange, so the status is available here.
					this.mHTTPStatusCode = httpConn.getResponseCode();
					// Status 400 and above fails. A 500 body is parsed as a SOAP fault for its
					// message, and other codes keep the HTTP reason phrase. Codes of 500 and up
					// then map to server error (2), and 400-499 map to client error (3); for
					// example, 404 gives mErrorCode 3 with the reason phrase as the message.
					if (this.mHTTPStatusCode >= 400) {
						if (this.mHTTPStatusCode == 500) {
							processErrorStream(httpConn.getErrorStream());
						} else {
							mErrorMsg = httpConn.getResponseMessage();
						}
						if (this.mHTTPStatusCode >= 500) {
							mErrorCode = 2;  //server error
						} else {
							mErrorCode = 3;  //client error
						}
						DrmLicMgrUtils.writeFile("Error.txt", "Failed to read HTTP response", true);
						DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soap_request, false);
						DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
						DrmLicMgrUtils.writeFile("ResponseHeader.txt", this.getHTTPHeaderString(httpConn), true);
						if(this.mHTTPStatusCode == 500) {
							String error = DrmLicMgrUtils.getStringFromInputStream(httpConn.getErrorStream());
							DrmLicMgrUtils.writeFile("HTTPErrorStream.txt", error, true);
							voLog.e(TAG, "mHTTPStatusCode == 500");
						}
						return null;
					}
					// Cancel is checked only after the server has answered, so a cancelled request
					// still waits for the response before returning null.
					if (this.mCancel) {
						return null;
					}
					// On success the whole body is returned as a string, which
					// doLicenseAcquisition hands to the adapter's processLicenseResponse.
					retval = extractLicenseResponse(httpConn.getInputStream());
				} catch (Exception e) {
					mErrorCode = 1;  //connection error
					mErrorMsg = "Failed to read HTTP response";
					DrmLicMgrUtils.writeFile("Error.txt", "Failed to read HTTP response", true);
					DrmLicMgrUtils.writeFile("LicenseChallenge.txt", soap_request, false);
					DrmLicMgrUtils.writeFile("PRHeader.txt", protectionHeader, false);
					DrmLicMgrUtils.writeFile("ResponseHeader.txt", this.getHTTPHeaderString(httpConn), true);
					return null;
				}
			} catch (Exception e) {
				mErrorCode = 1;  //connection error
				mErrorMsg = "Unable to create HTTP connection to " + this.mLA_URL;
				DrmLicMgrUtils.writeFile("Error.txt", mErrorMsg, true);
				return null;
			} finally {
				// disconnect runs on every exit, including the early returns from the inner
				// blocks.
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
			return retval;
		}
		
		@Override
		public void setCancel(boolean cancel) {
			this.mCancel = cancel;		
		}
		
		/**
		 * Used for schemes other than 1 with the built-in retriever. It posts the raw challenge
		 * bytes with no content type or SOAP headers and returns the response body Base64-encoded
		 * without line breaks, which is the string form the adapter's processLicenseResponse
		 * receives.
		 */
		private String simpleHttpPost(byte[] postData) {
			URL url = null;
			try {
				url = new URL(mLA_URL);
			} catch (MalformedURLException e) {
				mErrorCode = 268435456;  //unknown error
				return null;
			}

			HttpURLConnection mHttpURLConnection = null;
			try {
				if (url.getProtocol().toLowerCase().equals("https")) {
					trustAllHosts();
					HttpsURLConnection myHttpsURLConnection = 
							(HttpsURLConnection) url.openConnection();
					mHttpURLConnection = myHttpsURLConnection;
				} else {
					mHttpURLConnection = (HttpURLConnection) url.openConnection();
				}
				mHttpURLConnection.setRequestMethod("POST");
				mHttpURLConnection.setDoOutput(true);
				mHttpURLConnection.setDoInput(true);

				// Write request to POST
				BufferedOutputStream reqStream = new BufferedOutputStream (
						mHttpURLConnection.getOutputStream());
				try {
					reqStream.write(postData);   
				} finally {
					reqStream.close();
				}

				// Cancellation is checked after the body is written and before the response is
				// read; on cancel it returns null without reading any response.
				if (mCancel) {
					return null;
				}

				// read license response
				InputStream in = mHttpURLConnection.getInputStream();

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int length;

				try {
					while ((length = in.read(buffer, 0, buffer.length)) != -1) {
						outputStream.write(buffer, 0, length);
					}
				} catch (IOException e) {
					mErrorCode = 268435456;  //unknown error
					return null;
				} finally {
					in.close();
				}

				// The value is computed before the finally block runs; that block still reads the
				// status code and may set an error.
				return Base64.encodeToString(
						outputStream.toByteArray(), Base64.NO_WRAP);

			} catch(IOException e) {
				mErrorCode = 268435456;  //unknown error
				e.printStackTrace();
				return null;
			} finally {
				// Status handling runs on every exit, so a 4xx or 5xx that made getInputStream
				// throw is still mapped as in acquireLicense. It also overrides the unknown-error
				// code set by the IOException catch; IOExceptions from this step are ignored.
				if (mHttpURLConnection != null) {
					try {
						this.mHTTPStatusCode = mHttpURLConnection.getResponseCode();
						if (this.mHTTPStatusCode >= 400) {
							if (this.mHTTPStatusCode == 500) {
								processErrorStream(mHttpURLConnection.getErrorStream());
							} else {
								mErrorMsg = mHttpURLConnection.getResponseMessage();
							}
							if (this.mHTTPStatusCode >= 500) {
								mErrorCode = 2;  //server error
							} else {
								mErrorCode = 3;  //client error
							}
						}
						voLog.i(TAG, "[HTTP] RESPONSE: " + mHTTPStatusCode + " " + mErrorMsg);
					} catch (IOException isex) {
					}
				}
				mHttpURLConnection.disconnect();
			}
		}

		@Override
		public int getHTTPStatusCode() {
			return this.mHTTPStatusCode;
		}

		@Override
		public int getErrorCode() {
			return mErrorCode;
		}
		
		@Override
		public String getErrorMessage() {
			return mErrorMsg;
		}
		
		public void setKEYLEN(int keylen) {
			this.mKEYLEN = keylen;
		}
		
		public void setKID(String kid) {
			this.mKID = kid;
		}
		
		public void setLA_URL(String url) {
			this.mLA_URL = url;
		}
		
		public void setLUI_URL(String url) {
			this.mLUI_URL = url;
		}
		
		public void setDS_ID(String ds_id) {
			this.mDS_ID = ds_id;
		}
		
		/**
		 * Wraps the challenge text in a SOAP 1.1 envelope and body.
		 */
		private String getSOAPRequest(byte[] challenge) {
			String retval = 
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Body>" 
					+ new String(challenge) +
					"</soap:Body>" +
					"</soap:Envelope>";
			return retval;
		}
		
		/**
		 * Reads the whole error body, parses it as XML and maps the first faultcode element:
		 * soap:Server to 2, soap:Client to 3, and anything else to the unknown-error code with the
		 * fault text quoted. The first faultstring then becomes mErrorMsg. Read or parse failures
		 * set the unknown-error code with an empty message.
		 */
		private void processErrorStream(InputStream stream) {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Keep the server's error body from pulling in DOCTYPEs or external entities
			dbFactory.setExpandEntityReferences(false);
			try {
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			Document doc = null;
			try {
				// Characters are collected into a builder and re-encoded with the platform
				// charset, which gives the parser a fresh in-memory stream.
				StringBuilder data = new StringBuilder();
				int tempChar = 0;
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
				if (bufferedReader != null) {
					while ((tempChar = bufferedReader.read()) != -1) {
						data.append((char)tempChar);
					}
					bufferedReader.close();
				}
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				InputSource inputSource = new InputSource(new ByteArrayInputStream(data.toString().getBytes()));
				doc = dBuilder.parse(inputSource);
				NodeList nl = doc.getElementsByTagName("faultcode");
				if (nl == null || nl.getLength() == 0 || nl.item(0).getNodeType() != Node.ELEMENT_NODE) {
					mErrorCode = 268435456;  //unknown error
					mErrorMsg = "No faultcode";
					return;
				}
				String faultcode = ((Element) nl.item(0)).getTextContent();
				if (faultcode.equals("soap:Server")) {
					mErrorCode = 2;  //server error
				} else if (faultcode.equals("soap:Client")) {
					mErrorCode = 3;  //client error
				} else {
					mErrorCode = 268435456;  //unknown error
					mErrorMsg = "Unknown faultcode '" + faultcode + "'";
					return;
				}
				nl = doc.getElementsByTagName("faultstring");
				if (nl == null || nl.getLength() == 0 || nl.item(0).getNodeType() != Node.ELEMENT_NODE) {
					mErrorMsg = ("faultstring is not available");
					return;
				}
				mErrorMsg = ((Element) nl.item(0)).getTextContent();				
			} catch (Exception e) {
				mErrorCode = 268435456;  //unknown error
				mErrorMsg = "";
			}
		}
		
		/**
		 * Reads the stream to its end and Base64-encodes it without wrapping; on a read error it
		 * logs and encodes whatever was read so far, possibly nothing.
		 */
		private String extractLicenseResponseWV(InputStream is) {
			  ByteArrayOutputStream bo = new ByteArrayOutputStream();
			  byte[] b = new byte[1024];
			  int bytesRead;
			  try {
				while ((bytesRead = is.read(b)) != -1) {
					bo.write(b, 0, bytesRead);
				}
			  } catch (IOException e) {
				e.printStackTrace();
			  }
			  return Base64.encodeToString(bo.toByteArray(), Base64.NO_WRAP);
		}
		
		/**
		 * Collects the body as characters decoded with the platform charset; if a read fails it
		 * sets the unknown-error code and returns null.
		 */
		private String extractLicenseResponse(InputStream stream) {
			StringBuilder data = new StringBuilder();
			int tempChar = 0;
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
			if (bufferedReader != null) {
				try {
					while ((tempChar = bufferedReader.read()) != -1) {
						data.append((char)tempChar);
					}
					bufferedReader.close();
				} catch (Exception e) {
					mErrorCode = 268435456;  //unknown error
					mErrorMsg = "Unable to extract license response";
					return null;
				}
			}
			return data.toString();			
		}
		
		/**
		 * Formats each header as a new line "Key : v1 v2"; entries with a null key, such as the
		 * status line, get no key prefix. For example, one Content-Type value yields a newline
		 * followed by "Content-Type : text/xml". The result is empty when there are no headers.
		 */
		private String getHTTPHeaderString(HttpURLConnection httpConn) {
			String retval = "";
			Map<String, List<String>> res = httpConn.getHeaderFields();
			if (res != null) {
				for (Map.Entry<String, List<String>> entry : res.entrySet()) {
					String field = "";
					if (entry.getKey() != null) {
						field += entry.getKey() + " :"; 
					}
					List<String> t = entry.getValue();
					for (String s : t) {
						field += " " + s;
					}
					retval += "\n";
					retval += field;					
				}
			} 
			return retval;
		}
		
		private void printHttpHeader(HttpURLConnection httpConn) {
			voLog.i(TAG, getHTTPHeaderString(httpConn));
		}
		
		/**
		 * Static and process-wide: it replaces the default SSLSocketFactory for every later
		 * HttpsURLConnection. Failures are only logged, which leaves the previous default in
		 * place.
		 */
		public static void trustAllHosts() {
			// Install a socket factory that validates certificate chains against the system trust store
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, tmf.getTrustManagers(), new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc
						.getSocketFactory());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//License manager states
	private static final long CLOSED = 0x00L;  //initial
	private static final long INIT = 0x01L;
	private static final long OPEN = 0x02L;
	private static final long SUCCESS = 0x04L;
	private static final long FAILED = 0x08L;
	private static final long BUSY = 0x10L;
	private static final long READY = 0x20L;
	private static final long USER_ABORT = 0x40L;
	private static final long RETRY_NEXT = 0x80L;
	//Error state
	private static final long INIT_ERROR = 0x100L;
	private static final long DEVICE_ERROR = 0x200L;
	private static final long CLIENT_ERROR = 0x400L;
	private static final long SERVER_ERROR = 0x800L;
	private static final long CONNECT_ERROR = 0x1000L;
	private static final long UNKNOWN_ERROR = 0x2000L;

	//Configurations
	private static final int KID_LENGTH = 16;
	/**
	 * Read and written only through getState and updateState, which hold mMutex.
	 */
	private long mState = CLOSED;
	private String mLA_URL = null;
	private Context mContext = null;
	/**
	 * Session id from the non-MediaDrm initDrmStack; zero together with a null mMediaDrmSessionID
	 * means no session was created.
	 */
	private int mDrmManagerClientSessionID = 0;
	private ReentrantLock mMutex = new ReentrantLock();
	private DrmProtectionHeader mProtectionHeader;
	private byte[] mDrmInitData = null;
	private static final String LIB_NAME = "voDRMMediaCrypto";
	private static boolean isJniLoaded = false;
	private UUID mCurntSchemeUUID = null;
	private LicenseRetriever mLicenseRetriever;
	/**
	 * Queued preference maps. open reads the keys DRM_TYPE, LA_URL, CUSTOM_DATA and
	 * LICENSE_RETRIEVER from the first map and then clears the list.
	 */
	private LinkedList<HashMap> mPrefList = new LinkedList<HashMap>();
	/**
	 * 1 for PLAYREADY_UUID, 2 for WIDEVINE_UUID, 0 until open chooses a scheme or after reset.
	 */
	private int useDrmScheme = 0;
	private AsyncLicenseAcquisition mLicenseTask = null;
	private int mDeviceApiLevel = android.os.Build.VERSION.SDK_INT;
	/**
	 * Set by open when the API level is below 19 and the device exception does not apply; it makes
	 * isUUIDSupported return INIT_ERROR and keeps open from creating an adapter.
	 */
	private boolean mISSUE_INIT_ERROR = false;
	private long nativeContext = 0;
	private static String nativeLibPath = null;
	private boolean mIsUseMediaDrm = false;
	
	private VOOSMPLicenseManager() {
	}
	
	/**
	 * Returns the shared instance, creating it on the first call; later calls return the same
	 * object.
	 */
	public static VOOSMPLicenseManager newLicenseMangaer() {
		if (mLicenseManager == null) {
			mLicenseManager = new VOOSMPLicenseManager();
		}
		return mLicenseManager;
	}
	
	public static VOOSMPLicenseManager newLicenseMangaer(Context context) {
		if (mLicenseManager == null) {
			mLicenseManager = new VOOSMPLicenseManager();
		}
		mLicenseManager.setContext(context);
		return mLicenseManager;
	}
	
	/**
	 * Unlike the other factories, this one also loads the native library and runs init. An empty
	 * path or a failed load clears the singleton and returns null, so the next call starts with a
	 * fresh instance.
	 */
	public static VOOSMPLicenseManager newLicenseManager(Context c, String path) {
		if (mLicenseManager == null) {
			mLicenseManager = new VOOSMPLicenseManager();
		}
		mLicenseManager.setContext(c);
		nativeLibPath = path;
		if (nativeLibPath.isEmpty() || !mLicenseManager.init()) {
			mLicenseManager = null;
		}
		return mLicenseManager;
	}
	
	/**
	 * Returns false only when the library cannot be loaded; a missing nativeInit symbol is logged,
	 * and init still sets INIT and returns true.
	 */
	private boolean init() {
		if (mLicenseManager != null) {
			if (!loadJNI(nativeLibPath)) {
				return false;
			}
		} else {
			return false;
		}		
		try {
			nativeInit();
		} catch (UnsatisfiedLinkError e) {
			voLog.e(TAG, "call native function error" + e);
		}
		updateState(INIT);
		return true;
	}

	/**
	 * Only the first queued map is used, and an unknown DRM_TYPE returns early with the list and
	 * state untouched. Otherwise the list is cleared and MediaDrm is chosen from the API level. A
	 * fresh DrmAdapter then replaces any previous one, and the state becomes exactly OPEN.
	 */
	public void open() {
		if (!mPrefList.isEmpty()) {
			if (mPrefList.iterator().hasNext()) {
				HashMap paramMap = mPrefList.iterator().next();
				// The map must contain DRM_TYPE as an Integer 1 or 2 for a scheme to be chosen.
				if (paramMap.get("DRM_TYPE").equals(1))  //PlayReady
					useDrmScheme = 1;
				else if (paramMap.get("DRM_TYPE").equals(2))  //Widevine
					useDrmScheme = 2;
				else 
					return;
				mLA_URL = (String) paramMap.get("LA_URL");
				// Empty strings are treated the same as absent values, so acquireLicense falls
				// back to the header URL or the default URL.
				mLA_URL = (TextUtils.isEmpty(mLA_URL))?null:mLA_URL;
				mCustomData = (String) paramMap.get("CUSTOM_DATA");
				mCustomData = (TextUtils.isEmpty(mCustomData))?null:mCustomData;
				mLicenseRetriever = (LicenseRetriever) paramMap.get("LICENSE_RETRIEVER");
			}		
			mPrefList.clear();
			
			// Example: on API 18, mIsUseMediaDrm stays false and mISSUE_INIT_ERROR becomes true,
			// unless the device exception below clears it for scheme 1.
			if (mDeviceApiLevel >= 19) {
				mIsUseMediaDrm = true;
			} else {
				mISSUE_INIT_ERROR = true;
			}
			if (mIsAmzn) {
				// On the two listed models with scheme 1, the non-MediaDrm adapter path is used
				// even at API 19 and above, and the init error is cleared.
				if (mIsAmznOldDevice && useDrmScheme == 1) {
					mIsUseMediaDrm = false;
					mISSUE_INIT_ERROR = false;
				}
			} 
			if (mISSUE_INIT_ERROR) {
				voLog.i(TAG, "[DRM_JAVA] ISSUE_INIT_ERROR!");
			} else {
				voLog.i(TAG, "[DRM_JAVA] DEVICE SUPPORTED!");
				if (mDrmAdapter != null) {
					mDrmAdapter.uninitDrmStack();
					mDrmAdapter = null;
				}
				mDrmAdapter = new DrmAdapter(mContext, mIsUseMediaDrm);
			}
			
			updateState(OPEN);
		}
	}

	/**
	 * When an acquisition is running, it is cancelled at both the retriever and the task, the
	 * adapter is told to abort, and USER_ABORT plus any error bit from the retriever is recorded
	 * before the state is closed.
	 */
	public void close() {
		long state = getState();
		if ((state & BUSY) > 0) {
			if (mLicenseTask != null) {
				if (mLicenseRetriever != null) {
					mLicenseRetriever.setCancel(true);
				}
				mLicenseTask.cancel(true);
				mLicenseTask = null;
			}
			mDrmAdapter.notifyAbort();
			updateState(USER_ABORT);
			// No retriever exists yet when the request was not sent.
			if (mLicenseRetriever != null)
				propergateError();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// CLOSED keeps USER_ABORT if it was set, so an abort stays visible after close; reset then
		// drops every per-session field and releases the adapter.
		updateState(CLOSED);
		reset();
	}
	
	private void reset() {	
		mCurntSchemeUUID = null;
		mMediaDrmSessionID = null;
		mDrmManagerClientSessionID = 0;
		mProtectionHeader = null;
		useDrmScheme = 0;
		mSwappedKid = null;
		mCustomData = null;
		mLicenseRetriever = null;
		mDrmInitData = null;
		mLA_URL = null;
		mISSUE_INIT_ERROR = false;
		if (mDrmAdapter != null) {
			mDrmAdapter.closeSession();
			mDrmAdapter.uninitDrmStack();
			mDrmAdapter = null;			
		}
	}
	
	/**
	 * Releases the adapter and, if a native context exists, the native side; nativeContext returns
	 * to 0, so a second call makes no native call.
	 */
	public void uninit() {
		if (mDrmAdapter != null) {
			mDrmAdapter.uninitDrmStack();
			mDrmAdapter = null;
		}
		if (this.nativeContext != 0) {
			nativeUninit(this.nativeContext);
			this.nativeContext = 0;
		}
	}
	
	@Override
	public void addPreference(HashMap pref) {
		if (pref != null) {
			mPrefList.add(pref); 
		}
	}

	@Override
	public LinkedList<HashMap> getPreference() {
		return mPrefList;
	}

	@Override
	public String getVenderID() {
		return null;
	}

	@Override
	public long getNativeContext() {
		return this.nativeContext;
	}
	
	/**
	 * Checks a 16-byte scheme id and sets up the adapter for it. It returns UNKNOWN_ERROR for a
	 * bad id and INIT_ERROR before open or with the init error flag set. It returns SUCCESS at
	 * once for the scheme already selected and RETRY_NEXT for the known scheme that open did not
	 * choose; otherwise it initialises the DRM stack.
	 */
	private long isUUIDSupported(byte[] uuid) {
		long retVal = INIT_ERROR;
		if (uuid == null || uuid.length != 16) {
			return UNKNOWN_ERROR;
		}
		if (((OPEN & getState()) == 0) || mISSUE_INIT_ERROR) {
			return INIT_ERROR;
		}	
		// The 16 bytes are read as two big-endian longs, so the first 8 bytes form the most
		// significant half, matching the order UUID.toString prints.
		ByteBuffer uuidBuf = ByteBuffer.wrap(uuid);
		long mostU = uuidBuf.getLong();
		long leastU = uuidBuf.getLong();
		UUID schemeUUID = new UUID(mostU, leastU);
		if (mCurntSchemeUUID != null && mCurntSchemeUUID.equals(schemeUUID)) {			
			return SUCCESS;
		} else if (schemeUUID.equals(PLAYREADY_UUID) && useDrmScheme != 1) {
			return RETRY_NEXT;
		} else if (schemeUUID.equals(WIDEVINE_UUID) && useDrmScheme != 2) {
			return RETRY_NEXT;
		} else {
			retVal = DEVICE_ERROR;
		}
		// An exception from the MediaDrm path is reported as DEVICE_ERROR; the other path returns
		// a session id instead.
		if (mIsUseMediaDrm) {
			try {
				mMediaDrmSessionID = mDrmAdapter.initDrmStack(schemeUUID.toString());
			} catch (Exception e) {
				voLog.e(TAG, "[DRM_ERROR]: Unsupported scheme");
				return DEVICE_ERROR;
			}
		} else {
			mDrmManagerClientSessionID = mDrmAdapter.initDrmStack();
		}	
		this.mCurntSchemeUUID = schemeUUID;
		if (mDrmAdapter.isCryptoSchemeSupported(schemeUUID)) {			
			// Both session ids empty means neither stack produced a session.
			if (mDrmManagerClientSessionID == 0 && mMediaDrmSessionID == null) {
				return UNKNOWN_ERROR;
			}	
			retVal = SUCCESS;
			if (mIsUseMediaDrm) {
				if (schemeUUID.equals(WIDEVINE_UUID)) {
					mDrmAdapter.setDrmScheme(LicenseManagerInterface.DRM_TYPE.DRM_TYPE_WIDEVINE);
					voLog.i("[DRM SCHEME]", "Widevine!");
				} else if (schemeUUID.equals(PLAYREADY_UUID)){
					mDrmAdapter.setDrmScheme(LicenseManagerInterface.DRM_TYPE.DRM_TYPE_PLAYREADY);
					voLog.i("[DRM SCHEME]", "PlayReady!");
				}
			}
		}
		return retVal;		
	}
	
	public void setContext(Context c) {
		mContext = c;
	}
	
	/**
	 * Maps the retriever's numeric code to an error bit in mState; code 0 and any unlisted code
	 * leave the state unchanged. mLicenseRetriever must be non-null.
	 */
	private void propergateError() {
		int errCode = mLicenseRetriever.getErrorCode();
		switch(errCode) {
		case 268435456:
			voLog.i(TAG, "updateState(UNKNOWN_ERROR)");
			updateState(UNKNOWN_ERROR);
			break;
		case 1:
			voLog.i(TAG, "updateState(CONNECT_ERROR)");
			updateState(CONNECT_ERROR);
			break;
		case 2:
			voLog.i(TAG, "updateState(SERVER_ERROR)");
			updateState(SERVER_ERROR);
			break;
		case 3:
			voLog.i(TAG, "updateState(CLIENT_ERROR)");
			updateState(CLIENT_ERROR);
			break;
		default: 
			break;
		}		
	}

	/**
	 * The header travels to the background task as a Base64 string because the task's parameters
	 * are Strings; doInBackground decodes it back to the same bytes. It always returns 0, and
	 * progress is reported through mState.
	 */
	private int asyncDoLicenseAcquisition(byte[] header) {
		byte[] base64Header = Base64.encode(header, Base64.NO_WRAP);
		String headerStr = new String(base64Header);
		mLicenseTask = new AsyncLicenseAcquisition();
		voLog.i(TAG, "[ASYNC] execute");
		// execute must be called on the main thread; onPreExecute then marks the state BUSY before
		// the background work starts.
		mLicenseTask.execute(headerStr);
		return 0;
	}
	
	/**
	 * Runs on the background thread. For scheme 1 the header is parsed and existing rights are
	 * checked first, and a status of 0 skips the network. Otherwise the adapter builds a
	 * challenge, acquireLicense sends it and the adapter processes the reply. retCode stays -2000
	 * when no challenge or no response was produced.
	 */
	private int doLicenseAcquisition(byte[] header) {
		voLog.i(TAG, "[BEGIN] doLicenseAcquisition");
		String headerStrUntoch = new String(header);
		voLog.i(TAG, "header :" + headerStrUntoch);
		int rightsStatus = 3;  //rights invalid
		if(useDrmScheme == 1)
		{
			mProtectionHeader = new DrmProtectionHeader(headerStrUntoch);
			String headerStrTouched = 
					new String(mProtectionHeader.getBase64ByteHeader());
			rightsStatus = mDrmAdapter.checkRightStatus(headerStrTouched);
		}
		int retCode = -2000;
		if (rightsStatus != 0) {
			byte[] serviceRequest;
			// MediaDrm takes the header as received; the other path needs the Base64 form from
			// mProtectionHeader, which exists only when scheme 1 parsed it above.
			if (mIsUseMediaDrm) {
				serviceRequest = mDrmAdapter.generateLicenseChallenge(headerStrUntoch, mCustomData);
			} else {		
				String headerStrTouched = 
						new String(mProtectionHeader.getBase64ByteHeader());
				serviceRequest = mDrmAdapter.generateLicenseChallenge(headerStrTouched, mCustomData);
			}
			if (serviceRequest != null) {
				String serviceResponse = acquireLicense(serviceRequest);
				if (serviceResponse != null) {
					retCode = mDrmAdapter.processLicenseResponse(serviceResponse);
				}
			}
		} else {
			retCode = 0;
			voLog.i(TAG, "[doAcquireLicense] RIGHTS_VALID");
		}
		voLog.i(TAG, "[END] doLicenseAcquisition");
		return retCode;
	}
	
	/**
	 * Returns null without any request once USER_ABORT is set. The built-in retriever is created
	 * lazily and kept until reset, so later calls reuse its URL and its last error code.
	 */
	private String acquireLicense(byte[] challenge) {
		long state = getState();
		if ((state & USER_ABORT) > 0) {
			return null;
		}
		if (mLicenseRetriever == null) {
			VOLicRetrieverImpl licRetriever = new VOLicRetrieverImpl();
			if (mProtectionHeader != null) {
				licRetriever.setKEYLEN(mProtectionHeader.getKEYLEN());
				licRetriever.setKID(mProtectionHeader.getKID());
				licRetriever.setLA_URL(mProtectionHeader.getLA_URL());
				licRetriever.setLUI_URL(mProtectionHeader.getLUI_URL());
				licRetriever.setDS_ID(mProtectionHeader.getDS_ID());
			}
			// URL precedence: the preference map's LA_URL first, then the header's LA_URL, then
			// WIDEVINE_DEFAULT_LA_URL only when no header was parsed.
			if (mLA_URL != null) {
				licRetriever.setLA_URL(mLA_URL);
			} else if(mProtectionHeader == null) {
				licRetriever.setLA_URL(WIDEVINE_DEFAULT_LA_URL);
			}
			mLicenseRetriever = licRetriever;
		}
		String retVal = null;
		// Scheme 1 goes through the SOAP path with the original header text. Other schemes use a
		// plain binary POST with the built-in retriever, or call a custom retriever with a null
		// header.
		if (useDrmScheme == 1) {
			retVal = mLicenseRetriever.acquireLicense(mProtectionHeader.getProtectionHeader(), challenge);									
		} else {
			if (mLicenseRetriever instanceof VOLicRetrieverImpl) {
				retVal = ((VOLicRetrieverImpl)mLicenseRetriever).simpleHttpPost(challenge);
			} else {
				retVal = mLicenseRetriever.acquireLicense(null, challenge); 
			}
		}	
		// This only logs; the code becomes a state bit later, through propergateError in
		// onPostExecute or close.
		if (mLicenseRetriever.getErrorCode() != 0) {
			String errorMsg = "License acquisition failed\n";
			switch (mLicenseRetriever.getErrorCode()) {
			case 1:
				errorMsg += "HTTP CONNECTION ERROR : ";
				break;
			case 2:
				errorMsg += "SERVER ERROR : ";
				break;
			case 3:
				errorMsg += "CLIENT ERROR : ";
				break;
			default:
				errorMsg += "UNKNOWN ERROR : ";
				break;
			}
			errorMsg += mLicenseRetriever.getErrorMessage();
			voLog.i(TAG, errorMsg);							
		}
		return retVal;
	}
	
	/**
	 * Runs one acquisition off the main thread: onPreExecute sets BUSY, doInBackground runs
	 * doLicenseAcquisition, and onPostExecute sets SUCCESS or FAILED and builds the init data.
	 */
	private class AsyncLicenseAcquisition extends AsyncTask<String, String, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			voLog.i("[ASYNC]", "AsyncLicenseAcquisition::onPreExecute");
			VOOSMPLicenseManager.this.updateState(BUSY);
		}

		@Override
		protected Integer doInBackground(String... param) {
			// Exactly one parameter is expected: the Base64 header from asyncDoLicenseAcquisition.
			if (param.length != 1) {
				return 3;  //no license acquired
			}
			voLog.i("[ASYNC]", "AsyncLicenseAcquisition::doInBackground");
			byte[] header = Base64.decode(param[0].getBytes(), Base64.NO_WRAP);
			VOOSMPLicenseManager.this.doLicenseAcquisition(header);
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			voLog.i("[ASYNC]", "AsyncLicenseAcquisition::onPostExecute");
			if (result == 0) {
				VOOSMPLicenseManager.this.updateState(SUCCESS);
			} else {
				VOOSMPLicenseManager.this.updateState(FAILED);
				propergateError();
			}
			// setDrmInitData acts only when SUCCESS is set, so after FAILED it does nothing.
			VOOSMPLicenseManager.this.setDrmInitData();
		}
			
	}
	
	/**
	 * Applies one transition under mMutex. Most cases set one bit and clear conflicting ones,
	 * while OPEN and CLOSED replace the whole value. Example: from OPEN (0x02), BUSY gives 0x12,
	 * SUCCESS clears BUSY to give 0x06, and READY clears SUCCESS to give 0x22.
	 */
	private void updateState(long state) {
		try {
			mMutex.lock();
			// Casting to int loses nothing, because every state constant is at most 0x2000.
			switch ((int)state) {
			case (int)INIT:
				mState |= INIT;
				break;
			case (int)OPEN:
				mState = OPEN;
				break;
			case (int)SUCCESS:					
				if ((mState & FAILED) > 0) {
					mState ^= FAILED;
				}
				if ((mState & BUSY) > 0) {
					mState ^= BUSY;
				}
				mState |= SUCCESS;
				break;
			case (int)FAILED:
				if ((mState & BUSY) > 0) {
					mState ^= BUSY;
				}
				if ((mState & SUCCESS) > 0) {
					mState ^= SUCCESS;
				}
				mState |= FAILED;
				break;
			case (int)BUSY:
				if ((mState & READY) > 0) {
					mState ^= READY;
				}
				mState |= BUSY;			
				break;
			case (int)READY:
				if ((mState & BUSY) > 0) {
					mState ^= BUSY;
				}
				if ((mState & SUCCESS) > 0) {
					mState ^= SUCCESS;
				}
				mState |= READY;
				break;
			case (int)USER_ABORT:
				// XOR flips OPEN. close calls this only while BUSY, and setInitData starts a task
				// only while OPEN is set, so here the bit is cleared.
				mState ^= OPEN;
				mState |= USER_ABORT;
				break;
			case (int)CLOSED:
				// Example: 0x50 (BUSY and USER_ABORT after an abort) becomes 0x40; any value
				// without USER_ABORT becomes 0.
				boolean isUserAbort = (mState & USER_ABORT) > 0;				
				mState = isUserAbort?USER_ABORT:CLOSED;
				break;
			case (int)CLIENT_ERROR:
				mState |= CLIENT_ERROR;
				break;
			case (int)SERVER_ERROR:
				mState |= SERVER_ERROR;
				break;
			case (int)CONNECT_ERROR:
				mState |= CONNECT_ERROR;
				break;
			case (int)UNKNOWN_ERROR:
				mState |= UNKNOWN_ERROR;
				break;
			default:
				break;
			}
		} finally {
			mMutex.unlock();
		}
	}
	
	/**
	 * Starts an acquisition only when OPEN is set, nothing is running and the init data is not
	 * already READY. It returns FAILED when the manager is not open or is busy, and SUCCESS
	 * otherwise, including when READY skips the work.
	 */
	private long setInitData(byte[] header) {
		long state = getState();
		if (((OPEN & state) == 0) || ((BUSY & state) > 0)) {
			return FAILED;
		}
		if (!((READY & state) > 0)) {
			voLog.i(TAG, "[BEGIN] setInitData");
			asyncDoLicenseAcquisition(header);
		}
		return SUCCESS;
	}
	
	private long getState() {
		try {
			mMutex.lock();
			return mState;
		} finally {
			mMutex.unlock();
		}
	}
	
	/**
	 * Builds mDrmInitData after a successful acquisition and moves the state to READY. The
	 * MediaDrm path gets a copy of the session id; the other path gets tags wrapped around the raw
	 * header and a 4-byte session id.
	 */
	private void setDrmInitData() {
		long state = getState();
		if ((SUCCESS & state) != 0) {
			voLog.i(TAG, "setDrmInitData");
			if (mIsUseMediaDrm) {
				if (useDrmScheme == 1) {  //PlayReady
					mSwappedKid = new byte[16];
					// Copies the first 16 bytes, so getSwapKid must return at least 16.
					System.arraycopy(mProtectionHeader.getSwapKid(), 0, mSwappedKid, 0, 16);
				} else {  //Widevine
					mSwappedKid = new byte[1]; //Dummy
					mSwappedKid[0] = 0;
				}
				mDrmInitData = new byte[mMediaDrmSessionID.length];
				System.arraycopy(mMediaDrmSessionID, 0, mDrmInitData, 0, mMediaDrmSessionID.length);
			} else {
				byte[] byteHeader = mProtectionHeader.getByteHeader();
				String[] tags = {"<header>", "</header>", "<sessionid>", "</sessionid>"};
				// The 4 covers the session id bytes, and the tags add 8+9+11+12 = 40. A 100-byte
				// header therefore yields 144 bytes, laid out as <header>, the header, </header>,
				// <sessionid>, the id and </sessionid>.
				int initDataLen = byteHeader.length + 4;
				for (int i = 0; i < tags.length; i++) {
					initDataLen += tags[i].length();
				}
				mDrmInitData = new byte[initDataLen];
				int index = 0;
				for (int i = 0; i < 4; i++) {
					byte[] temp = tags[i].getBytes();
					System.arraycopy(temp, 0, mDrmInitData, index, temp.length);
					index += temp.length;
					if (i == 0) {
						System.arraycopy(byteHeader, 0, mDrmInitData, index,
								byteHeader.length);
						index += byteHeader.length;
					} else if (i == 2) {
						// session id, little-endian
						byte[] sessionIDValue = new byte[4];
						int ID = mDrmManagerClientSessionID; 
						// Example: id 0x01020304 is written as the bytes 04 03 02 01.
						for (int j = 0; j < 4; j++) {
							sessionIDValue[j] = (byte)(ID & 0xFF);
							ID >>= 8;
						}
						System.arraycopy(sessionIDValue, 0, mDrmInitData, index, 4);
						index += 4;
					}
				}				
				mSwappedKid = new byte[1]; //Dummy
				mSwappedKid[0] = 0;
			}
			updateState(READY);
		}
	}
	
	/**
	 * Success is cached in the static flag, so the library loads once per process; after a failed
	 * load, the next call tries again.
	 */
	private static boolean loadJNI(String path) {
		if (isJniLoaded) {
			return isJniLoaded;
		} else {
			isJniLoaded = voLoadJNI.loadProductLib(path, LIB_NAME);
			if (isJniLoaded) {
				return isJniLoaded;
			}
			return false;
		}     	 
    }
	
	/**
	 * Native counterparts in the library loaded by loadJNI; calling them before it loads raises
	 * UnsatisfiedLinkError, which init catches only around nativeInit.
	 */
	private native void nativeInit();
	private native void nativeUninit(long contex);

}
