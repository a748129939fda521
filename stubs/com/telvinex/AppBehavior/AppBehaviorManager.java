/*
 * Stand-in for the TelviNex player SDK (a native video engine that no registry serves):
 * the app behaviour settings read from appcfg.xml.
 */
package com.telvinex.AppBehavior;

import com.telvinex.OSMPPlayer.VOOSMPType;

public interface AppBehaviorManager {

    VOOSMPType.VO_OSMP_RETURN_CODE loadCfgFile(String filePath);
}
