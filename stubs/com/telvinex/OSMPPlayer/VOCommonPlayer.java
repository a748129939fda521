/*
 * Stand-in for the TelviNex player SDK (a native video engine that no registry serves):
 * the player calls that the app and its CPlayer wrapper make. Positions are in milliseconds.
 */
package com.telvinex.OSMPPlayer;

import android.view.SurfaceView;

public interface VOCommonPlayer {

    void setOnEventListener(VOCommonPlayerListener listener);

    VOOSMPType.VO_OSMP_RETURN_CODE setView(SurfaceView view);

    VOOSMPType.VO_OSMP_RETURN_CODE setViewSize(int width, int height);

    VOOSMPType.VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue);

    VOOSMPType.VO_OSMP_RETURN_CODE setInitialBufferingTime(int time);

    VOOSMPType.VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time);

    /** Opens asynchronously; VO_OSMP_SRC_CB_OPEN_FINISHED, VO_OSMP_CB_ERROR or VO_OSMP_CB_CODEC_NOT_SUPPORT follows. */
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url);

    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE pause();

    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    VOOSMPType.VO_OSMP_RETURN_CODE close();

    VOOSMPType.VO_OSMP_RETURN_CODE destroy();

    VOOSMPType.VO_OSMP_RETURN_CODE setPosition(long msec);

    long getPosition();

    /** 0 for a live stream */
    long getDuration();

    VOOSMPType.VO_OSMP_STATUS getPlayerStatus();
}
