/*
 * Shows either the terms page or the open source license text, chosen by the boolean "Terms"
 * intent extra. When the extra is true, the text view is hidden and the web view loads an asset
 * URL chosen from the device locale's ISO3 language. Otherwise the license file is read through
 * StringHelper into the text view, and the web view keeps whatever visibility the layout gives it.
 */
package com.naver.android.lineplayer.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.util.StringHelper;

import java.util.Locale;

public class LegalNotificationActivity extends Activity 
{
	private WebView mWebView;
	private TextView mLegalText;
	
	private final String TERMS_DEFAULT_FILE_NAME = "Terms.html";
	private final String TERMS_DEFAULT_JP_FILE_NAME = "Terms_jp.html";
	private final String TERMS_DEFAULT_KO_FILE_NAME = "Terms_ko.html";
	private final String LEGAL_FILE_NAME = "License.txt";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legal_notification);
		boolean bTerms = false;
        Intent intent = getIntent();
        if(intent != null)
        {
        	// Defaults to false, so a null intent or a missing extra leads to the license text.
        	bTerms = intent.getBooleanExtra("Terms", false);
        }
		mLegalText = (TextView) findViewById(R.id.legal_text);
        mWebView = (WebView) findViewById(R.id.legal_webview);
        
        if(bTerms==true)
        {
			mLegalText.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(getAgreementUrl());
        }else
        {
			mLegalText.setText(getLegalString());
        }
	}


	/**
	 * 言語に合わせたTermsファイルのURLを返す。
	 *
	 * @return TermsファイルのURL
	 */
	public String getAgreementUrl() 
	{
		String termsFilePath = TERMS_DEFAULT_FILE_NAME;
    	Locale locale = getResources().getConfiguration().locale;
    	// getISO3Language returns three-letter codes: Korean gives "kor" and Japanese gives "jpn".
    	// Any other language, for example "eng", keeps Terms.html.
    	final String language = locale.getISO3Language();
    	Log.d("about", "getAgreementString:" + language);
    	if(language.equals("kor"))
    	{
    		termsFilePath = TERMS_DEFAULT_KO_FILE_NAME;
    	}else if (language.equals("jpn"))
    	{
    		termsFilePath = TERMS_DEFAULT_JP_FILE_NAME;
    	}

		return "file:///android_asset/"+termsFilePath;
	}
	
	/** オープンソースライセンスファイルの読み込み。
	 * 
	 * @return オープンソースライセンスファイル
	 */
	public String getLegalString()
	{
		// The name is a path relative to what StringHelper reads from; an empty or failed read
		// shows whatever string it returns.
		return StringHelper.getStringFromFile(this, LEGAL_FILE_NAME);
	}
	
}
