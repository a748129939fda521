/*
 * Issues blocking HTTP requests with HttpURLConnection and returns the body as bytes, a String or
 * a JSONObject, or returns the Set-Cookie values joined together. Each public call opens a fresh
 * connection through connect, which applies the optional timeout and header list. The body is read
 * through getBytes only for a 2xx status, and the connection is disconnected afterwards. Failures
 * are printed and turned into null, or into an empty string for stringGet, instead of being
 * thrown, and all work runs on the calling thread.
 */
package com.naver.android.lineplayer.player;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUrlRequestor {
	public interface OnRequestListener {
		void onConnected(HttpURLConnection connection);
	}

	private static final int BUFFER_LENGTH_DEF = 1024;

	/**
	 * Used for both the connect and read timeouts; zero, the value the default constructor leaves,
	 * keeps the connection's own defaults.
	 */
	private int mTimeoutMillis = 0;
	/**
	 * Single listener slot; a later AddListener call replaces the earlier one, and only GET
	 * requests notify it.
	 */
	private OnRequestListener mRequestListener = null;

	public HttpUrlRequestor() {
	}

	public HttpUrlRequestor(int timeoutMillis) {
		mTimeoutMillis = timeoutMillis;
	}

	public void AddListener(OnRequestListener listener) {
		mRequestListener = listener;
	}

	/**
	 * Returns each Set-Cookie value of a 2xx response followed by a semicolon, so values a=1 and
	 * b=2 give a=1;b=2;. Returns null on a bad URL, a non-2xx status, a missing Set-Cookie header
	 * or an I/O error.
	 */
	public String getCookies(String request, List<? extends NameValuePair> headerFields) {
		String cookies = null;

		HttpURLConnection connection = connect(request, headerFields);
		if (connection == null) {
			return null;
		}

		try {
			if ((connection.getResponseCode() / 100) == 2)
			{
				Map<String, List<String>> headerFieldMaps = connection.getHeaderFields();
				if (headerFieldMaps.containsKey("Set-Cookie")) {
					cookies = new String();
					List<String> cookieList = headerFieldMaps.get("Set-Cookie");
					for (String c : cookieList) {
						cookies += c;
						cookies += ";";
					}
				}
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			connection.disconnect();
		}

		return cookies;
	}

	public JSONObject jsonGet(String request, List<? extends NameValuePair> headerFields)
	{
		JSONObject json = null;
		// stringGet returns an empty string rather than null when no body was read, so trim always
		// has a string to work on, and an empty result skips parsing and leaves json null.
		String response = stringGet(request, headerFields).trim();

		if(TextUtils.isEmpty(response) == false)
		{
			try
			{
				json = new JSONObject(response);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return json;
	}

	public String stringGet(String request, List<? extends NameValuePair> headerFields)
	{
		String response = null;
		byte[] bytes = byteGet(request, headerFields);
		if (bytes == null)
			response = "";
		else
			response = new String(bytes);

		return response;
	}

	public byte[] byteGet(String requestUrl, List<? extends NameValuePair> headerFields)
	{
		return execute(requestUrl, headerFields);
	}

	public JSONObject jsonPost(String request, List<? extends NameValuePair> headerFields, StringEntity data)
	{
		JSONObject json = null;
		String result = stringPost(request, headerFields, data);
		// A null POST result becomes an empty string, so parsing is skipped. Any other result is
		// trimmed and given a trailing newline before parsing, and a body that is not a JSON
		// object ends as null through the caught exception.
		String response = result == null ? "" : result.trim() + "\n";

		if(TextUtils.isEmpty(response) == false)
		{
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json;
	}

	public String stringPost(String request, List<? extends NameValuePair> headerFields, StringEntity data) {
		String response = null;
		byte[] bytes = bytePost(request, headerFields, data);
		if (bytes == null)
			response = null;
		else
			response = new String(bytes);

		return response;
	}

	private byte[] bytePost(String requestUrl, List<? extends NameValuePair> headerFields, StringEntity data) {
		return execute(requestUrl, headerFields, data);
	}

	private byte[] execute(String request, List<? extends NameValuePair> headerFields) {
		byte[] bytes = null;

		HttpURLConnection connection = connect(request, headerFields);
		if (connection == null) {
			return null;
		}

		// The listener gets the connection before getBytes asks for the response, so it can still
		// read or set request properties.
		if (mRequestListener != null) {
			mRequestListener.onConnected(connection);
		}

		try {
			bytes = getBytes(connection);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			connection.disconnect();
		}

		return bytes;
	}

	private byte[] execute(String request,
			List<? extends NameValuePair> headerFields,
			StringEntity data)
	{
		byte[] bytes = null;

		HttpURLConnection connection = connect(request, headerFields);
		if (connection == null) {
			return null;
		}

		// Enabling output makes HttpURLConnection send the request as POST, and fixed-length mode
		// declares the Content-Length up front, so the entity must write exactly getContentLength
		// bytes.
		connection.setDoOutput(true);
		connection.setFixedLengthStreamingMode((int) data.getContentLength());

		OutputStream stream;
		try {
			stream = connection.getOutputStream();
			data.writeTo(stream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			bytes = getBytes(connection);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			connection.disconnect();
		}

		return bytes;
	}

	private HttpURLConnection connect(String request, List<? extends NameValuePair> headerFields) {
		HttpURLConnection connection = null;

		URL url;
		try {
			url = new URL(request);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}

		try {
			connection = (HttpURLConnection) url.openConnection();
			if (mTimeoutMillis > 0)
			{
				connection.setConnectTimeout(mTimeoutMillis);
				connection.setReadTimeout(mTimeoutMillis);
			}

			if(headerFields != null)
			{
				// Headers go through setRequestProperty, so a repeated name keeps only its last
				// value.
				for(NameValuePair field : headerFields)
				{
					connection.setRequestProperty(field.getName(), field.getValue());
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			connection = null;
		}

		return connection;
	}

	private byte[] getBytes(HttpURLConnection connection) throws IOException {
		byte[] bytes = null;
		InputStream inputstream = null;
		ByteArrayOutputStream outputStream = null;

		// Only a 2xx status is read: 204 / 100 is 2 and passes, while 302 / 100 is 3 and returns
		// null. The body is copied in 1024-byte chunks until read returns -1.
		if ((connection.getResponseCode() / 100) == 2) {
			inputstream = connection.getInputStream();

			byte[] temp = new byte[BUFFER_LENGTH_DEF];
			outputStream = new ByteArrayOutputStream();

			int bytesAvailable = 0;
			while ((bytesAvailable = inputstream.read(temp)) != -1)
			{
				outputStream.write(temp, 0, bytesAvailable);
			}

			inputstream.close();
			bytes = outputStream.toByteArray();
		}

		return bytes;
	}

}
