/*
 * Shows the app's version name next to a title string and opens LegalNotificationActivity from two
 * buttons: one for the license text and one for the terms, which adds the boolean extra "Terms".
 */
package com.naver.android.lineplayer.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.util.LogManager;

/**
 * Program information: the app version, the open source license text and the terms.
 */
public class ProgramInformationActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_information);

		TextView versionText = (TextView) findViewById(R.id.version_text);
		try
		{
			// versionName is read from this package's own PackageInfo; if the lookup fails, the
			// exception is only logged and the label keeps its layout text.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionText.setText(getString(R.string.more_version_info_title) + " " + versionName);
		} catch (PackageManager.NameNotFoundException e)
		{
			LogManager.INSTANCE.error(e);
		}

		findViewById(R.id.legal_notification_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(ProgramInformationActivity.this, LegalNotificationActivity.class));
			}
		});

		findViewById(R.id.terms_information_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This targets the same activity as the license button; the only difference is the
				// "Terms" extra set to true.
				Intent intent = new Intent(ProgramInformationActivity.this, LegalNotificationActivity.class);
				intent.putExtra("Terms", true);
				startActivity(intent);
			}
		});
	}
}
