/*
 * Shows the launcher layout and makes its terms button open LegalNotificationActivity with the
 * boolean "Terms" extra set to true, so that screen shows the localized terms page instead of the
 * license text.
 */
package com.naver.android.lineplayer.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.naver.android.lineplayer.R;

public class LauncherActivity extends Activity
{
	private Button mTermButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_layout);
		mTermButton = (Button)findViewById(R.id.Launcher_TermInfoButton);
		mTermButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
				Intent intent = new Intent(LauncherActivity.this,LegalNotificationActivity.class);
				// Key and value must match what LegalNotificationActivity reads; without this
				// extra it shows the license text.
				intent.putExtra("Terms", true);
				startActivity(intent);
            }
			
		});
	}
	
}
