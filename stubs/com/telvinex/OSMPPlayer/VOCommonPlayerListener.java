/*
 * Stand-in for the TelviNex player SDK (a native video engine that no registry serves):
 * the events that the engine reports to its listener.
 */
package com.telvinex.OSMPPlayer;

public interface VOCommonPlayerListener {

    enum VO_OSMP_CB_EVENT_ID {
        /** the source is open; duration and video size are known */
        VO_OSMP_SRC_CB_OPEN_FINISHED,
        /** the source could not be read; the object is the message */
        VO_OSMP_CB_ERROR,
        /** the source is no stream the engine plays */
        VO_OSMP_CB_CODEC_NOT_SUPPORT,
        /** param1 x param2 */
        VO_OSMP_CB_VIDEO_SIZE_CHANGED,
        VO_OSMP_CB_VIDEO_RENDER_START,
        VO_OSMP_CB_VIDEO_START_BUFFER,
        VO_OSMP_CB_VIDEO_STOP_BUFFER,
        /** param1 is the downloaded part of the stream in percent */
        VO_OSMP_SRC_CB_DOWNLOAD_POSITION,
        VO_OSMP_CB_SEEK_COMPLETE,
        VO_OSMP_CB_PLAY_COMPLETE
    }

    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj);
}
