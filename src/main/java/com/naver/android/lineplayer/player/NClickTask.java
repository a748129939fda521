/*
 * Sends one click-log code as a GET request on a background thread and ignores the outcome.
 * sendNClickLog builds a new task for each code and starts it through run, which prints any
 * exception from execute instead of throwing it. doInBackground sets the User-Agent and referer
 * headers and passes the query URL built by getUrl to HttpUrlRequestor.
 */
package com.naver.android.lineplayer.player;

import android.os.AsyncTask;

import com.naver.android.lineplayer.player.policy.AppPolicy;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NClickTask extends AsyncTask<String, Void, Boolean> {

	private final String URL = "http://cc.naver.com/cc?";
	private final String mUserAgent;

	private NClickTask(String userAgent) {
		mUserAgent = userAgent;
	}

	public static void sendNClickLog(String userAgent, String nclickCode) {
		NClickTask task = new NClickTask(userAgent);
		task.run(nclickCode);
	}

	@Override
	protected void onPreExecute() {
	}

	public void run(String... s) {
		try {
			execute(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Exactly one code is expected; anything else returns false without sending a request.
		if (params == null || params.length != 1) {
			return false;
		}

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("User-Agent", mUserAgent));
		list.add(new BasicNameValuePair("referer", "client://androidapp.lineplayer"));

		HttpUrlRequestor client = new HttpUrlRequestor();
		byte[] bytes = client.byteGet(getUrl(params[0]), list);

		// True whenever a 2xx body was read, even an empty one; onPostExecute does nothing with
		// it.
		return bytes == null ? false : true;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
	}

	@Override
	protected void onPostExecute(Boolean success) {
	}

	private String getUrl(String nclickCode) {
		String clickCode = URLEncoder.encode(nclickCode);
		String url = URL;
		url += String.format("%s=%s&", "a", clickCode);
		url += String.format("%s=%d&", "r", 1);
		url += String.format("%s=%d&", "i", 0);
		url += String.format("%s=%s&", "nsc",
				URLEncoder.encode("androidapp.lineplayer"));
		url += String.format("%s=%d&", "m", AppPolicy.NClick.Parameter.REDIRECT_FALSE);
		url += String.format("%s=%s&", "u", URLEncoder.encode("about://blank"));

		return url;
	}
}
