/*
 * Stand-in for the TelviNex player SDK (a native video engine that no registry serves):
 * the return codes and player statuses that the app and its CPlayer wrapper use.
 */
package com.telvinex.OSMPPlayer;

public class VOOSMPType {

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE,
        VO_OSMP_ERR_STATUS,
        VO_OSMP_ERR_FILE_NOT_FOUND
    }

    public enum VO_OSMP_STATUS {
        /** nothing is open */
        VO_OSMP_STATUS_INITIALIZING,
        /** an open is under way */
        VO_OSMP_STATUS_LOADING,
        /** open, not playing */
        VO_OSMP_STATUS_STOPPED,
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED
    }
}
