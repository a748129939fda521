/*
 * Parses a base64 PlayReady protection header into its WRMHEADER fields. The string constructor
 * decodes the data, trims it to the first record, keeps a raw copy and a re-encoded copy, and
 * passes the record to readProtectionHeader. That method rebuilds the record as XML with
 * buildValidXML, then walks it with extractHeaderElement to fill the fields. isRead tells whether
 * the whole path finished; fields not found stay null, or -1 for KEYLEN.
 */
package com.telvinex.OSMPLicenseManager;

import android.util.Base64;

import com.telvinex.OSMPUtils.voLog;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DrmProtectionHeader {
	private static final String TAG = "@@@ProtectionHeader";
	private byte[] mProtectionHeader = null;
	private byte[] mBase64Header = null;
	/**
	 * Set only when a parse ends with no early return, so some fields can be filled while this
	 * stays false.
	 */
	private boolean mIsRead = false;

	private int mKEYLEN = -1; // KeyLength
	private String mALGID = null; // AlgId
	private String mKID = null; // key identifier
	private String mCHECKSUM = null; // Checksum
	private String mLA_URL = null; // LA_URL
	private String mLUI_URL = null; // LUI_URL
	private String mDS_ID = null; // DS_ID

	public DrmProtectionHeader(String base64PlayReadyHeader) {
		// --decode the base64 header--
		byte[] data = Base64.decode(base64PlayReadyHeader.getBytes(), Base64.DEFAULT);

		// a very simple validation check : size
		int start = 0;
		// Bytes 8 and 9 hold the record size as a little-endian 16-bit value, and the record
		// includes these first 10 bytes. For example, 0x20 and 0x03 give 800, so len is 810.
		// Decoded data shorter than 10 bytes throws here.
		int recSize = data[start + 8] & 0xff;
		recSize |= (data[start + 9] & 0xff) << 8;
		int len = 10 + recSize;
		// If the size runs past the data, nothing is kept: the getters return their defaults and
		// isRead stays false.
		if (len <= data.length) {
			mProtectionHeader = new byte[len];
			for (int i = 0; i < len; i++)
				mProtectionHeader[i] = data[i];
			mBase64Header = Base64.encode(mProtectionHeader, Base64.NO_WRAP);

			readProtectionHeader(mProtectionHeader);
		}
	}

	public DrmProtectionHeader(byte[] base64PlayReadyHeader) {
		mProtectionHeader = new byte[base64PlayReadyHeader.length];
		mBase64Header = Base64.encode(mProtectionHeader, Base64.NO_WRAP);
		readProtectionHeader(mProtectionHeader);
	}

	public String getProtectionHeader() {
		return new String(mProtectionHeader);
	}
	public byte[] getBase64ByteHeader() {
		return mBase64Header;
	}

	public byte[] getByteHeader() {
		return mProtectionHeader;
	}

	public boolean isRead() {
		return mIsRead;
	}
	public int getKEYLEN() {
		return mKEYLEN;
	}
	public String getALGID() {
		return mALGID;
	}
	public String getKID() {
		return mKID;
	}
	public String getCHECKSUM() {
		return mCHECKSUM;
	}
	public String getLA_URL() {
		return mLA_URL;
	}
	public String getLUI_URL() {
		return mLUI_URL;
	}
	public String getDS_ID() {
		return mDS_ID;
	}

	/**
	 * Reverses bytes 0–3 and swaps bytes 4–5 and 6–7, moving a GUID between its mixed-endian
	 * layout and plain big-endian order. For example, 00 01 02 03 04 05 06 07 becomes 03 02 01 00
	 * 05 04 07 06, and later bytes are unchanged. The decoded KID needs at least 8 bytes.
	 */
	public byte[] getSwapKid() {
		byte[] kkid = null;
		if (mKID == null)
			kkid = null;
		else {
			kkid = Base64.decode(mKID, Base64.DEFAULT);
			swap(kkid, 0, 3);
			swap(kkid, 1, 2);
			swap(kkid, 4, 5);
			swap(kkid, 6, 7);
		}
		return kkid;
	}
	
	private static void swap(byte[] data, int firstPosition, int secondPosition) {
		byte temp = data[firstPosition];
		data[firstPosition] = data[secondPosition];
		data[secondPosition] = temp;
	}

	private void readProtectionHeader(byte[] header) {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		// keep DTDs and external entities out of the parsed header
		try {
			// Rejecting DOCTYPE blocks entity definitions. A parser without this feature falls
			// into the catch, and parsing continues with only entity expansion turned off.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			// feature not supported by this parser
		}
		dbFactory.setExpandEntityReferences(false);
		try {
			byte[] p = buildValidXML(header);
			if (p == null) {
				voLog.i(TAG, "Invalid PlayReady header");
				return;
			}
			voLog.i(TAG, "PlayReady Header : " + new String(p));
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource(new ByteArrayInputStream(p));
			Document doc = dBuilder.parse(is);

			Element root = doc.getDocumentElement();
			// Any other root name ends the parse with isRead still false.
			if (!root.getNodeName().equals("WRMHEADER")) {
				voLog.i(TAG, "WRMHEADER not found");
				return;
			}
			// The walk starts at the document's child list, so WRMHEADER is the first element seen
			// and is descended into as an unknown name.
			if ((doc.hasChildNodes() == true)) {
				if (extractHeaderElement(doc.getChildNodes()) == false)
					return;
			}
			if (mKEYLEN != -1)
				voLog.i(TAG, "KEYLEN     : " + mKEYLEN);
			if (mALGID != null)
				voLog.i(TAG, "ALGID      : " + mALGID);
			if (mKID != null)
				voLog.i(TAG, "KID        : " + mKID);
			if (mCHECKSUM != null)
				voLog.i(TAG, "CHECKSUM   : " + mCHECKSUM);
			if (mLA_URL != null)
				voLog.i(TAG, "LA_URL     : " + mLA_URL);
			if (mLUI_URL != null)
				voLog.i(TAG, "LUI_URL    : " + mLUI_URL);
			if (mDS_ID != null)
				voLog.i(TAG, "DS_ID      : " + mDS_ID);

		} catch (Exception e) {
			voLog.i(TAG, "Failed to process PlayReady ProtectionHeader");
			voLog.i(TAG, e.getMessage());
			return;
		}
		mIsRead = true;
	}

	/**
	 * Replaces the 10-byte record prefix with the UTF-16 bytes of an XML declaration, so an
	 * 810-byte record yields 800 bytes plus the declaration's length. It returns null only if
	 * encoding the declaration fails.
	 */
	private byte[] buildValidXML(byte[] header) {
		String root = "<?xml version=\"1.0\" encoding=\"utf-16\"?>";
		byte[] retval = null;
		try {
			int headerIndex = 0;
			// copy the xml declaration
			headerIndex += 10; // skip first 10 bytes
			int retIndex = 0;

			byte[] rootb = root.getBytes("UTF-16");
			int len = header.length - 10 + rootb.length;
			retval = new byte[len];
			for (int rootIndex = 0; rootIndex < rootb.length; rootIndex++, retIndex++) {
				retval[retIndex] = rootb[rootIndex];
			}
			// copy the rest of the xml
			for (; headerIndex < header.length; headerIndex++, retIndex++) {
				retval[retIndex] = header[headerIndex];
			}
		} catch (Exception e) {
			// return whatever was built so far
		}
		return retval;
	}

	/**
	 * Recurses depth-first into elements with unknown names that have children, never into known
	 * ones. A later element with a known name overwrites the earlier value. Only an unparsable
	 * KEYLEN returns false, which ends the walk at every level.
	 */
	private boolean extractHeaderElement(NodeList nList) {
		boolean result = false;

		// --verify and extract the element values if available--
		for (int i = 0; i < nList.getLength(); i++) {
			Node n = nList.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				String name = n.getNodeName();
				if (name.equals("KEYLEN"))
					try {
						mKEYLEN = Integer.parseInt(n.getTextContent());
					} catch (Exception e) {
						voLog.i(TAG, "Invalid KEYLEN " + name);
						return false;
					}
				else if (name.equals("ALGID")) {
					mALGID = n.getTextContent();
				} else if (name.equals("KID")) {
					mKID = n.getTextContent();
				} else if (name.equals("CHECKSUM")) {
					mCHECKSUM = n.getTextContent();
				} else if (name.equals("LA_URL")) {
					mLA_URL = n.getTextContent();
				} else if (name.equals("LUI_URL")) {
					mLUI_URL = n.getTextContent();
				} else if (name.equals("DS_ID")) {
					mDS_ID = n.getTextContent();
				} else if (n.hasChildNodes() == true) {
					result = extractHeaderElement(n.getChildNodes());
					if (result == false)
						return result;
				}
			}
		}

		return true;
	}

}
