/*
 * Concrete player screen: after NmpActivity builds the player view, it sets its own layout and
 * places the view into the PlayerView_ViewArea container. It then sends an "exe.cnt" click log
 * with the NClick user agent each time it is created.
 */
package com.naver.android.lineplayer.player.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.naver.android.lineplayer.R;
import com.naver.android.lineplayer.player.NClickTask;
import com.naver.android.lineplayer.util.UserAgentHelper;

public class PlayerViewActivity extends NmpActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_playerview);
        
        // setContentView must run first, or findViewById returns null and setVideoArea fails.
        setVideoArea((LinearLayout) findViewById(R.id.PlayerView_ViewArea));

        NClickTask.sendNClickLog(UserAgentHelper.getInstance(this).getUserAgentForNClick(), "exe.cnt");
    }
}
