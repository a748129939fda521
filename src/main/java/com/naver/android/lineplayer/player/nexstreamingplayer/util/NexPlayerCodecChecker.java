/*
 * Asks the given factory whether this device model and platform can use a native hardware decoder.
 */
package com.naver.android.lineplayer.player.nexstreamingplayer.util;

import android.os.Build;

import com.nexstreaming.nexplayerengine.NexALFactory;
import com.nexstreaming.nexplayerengine.NexSystemInfo;

/**
 * Device에서 HW Codec 을 사용할 수 있는지 확인한다.
 *
 */
public class NexPlayerCodecChecker {

    public static boolean canPlayWithHWCodec(NexALFactory mNexALFactory) {
        // A null factory yields false, and any nonzero answer from canUseNativeDecoder counts as
        // usable.
        return mNexALFactory != null && 0 != mNexALFactory.canUseNativeDecoder(
                Build.MODEL, NexSystemInfo.getPlatformInfo());
    }
}
