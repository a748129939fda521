/*
 * Stand-in for the TelviNex player SDK (a native video engine that no registry serves):
 * reads the <option id="..." value="..."/> entries of appcfg.xml.
 */
package com.telvinex.AppBehavior;

import android.content.Context;
import android.util.Log;

import com.telvinex.OSMPPlayer.VOOSMPType;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class AppBehaviorManagerImpl implements AppBehaviorManager {

    private final Context mContext;
    private final Map<String, String> mOptions = new HashMap<String, String>();

    public AppBehaviorManagerImpl(Context context) {
        mContext = context;
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE loadCfgFile(String filePath) {
        try {
            NodeList options = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(filePath)).getElementsByTagName("option");
            for (int i = 0; i < options.getLength(); i++) {
                Element option = (Element) options.item(i);
                mOptions.put(option.getAttribute("id"), option.getAttribute("value"));
            }
            Log.i("AppBehavior", mContext.getPackageName() + " loaded " + filePath + ": " + mOptions);
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        } catch (Exception e) {
            Log.e("AppBehavior", "cannot load " + filePath, e);
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_FILE_NOT_FOUND;
        }
    }
}
