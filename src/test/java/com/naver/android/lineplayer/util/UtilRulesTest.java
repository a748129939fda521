/*
 * Checks the util rules under Robolectric: DateTimeHelper's colon time strings and date patterns
 * with their empty and null cases, NetworkUtil's bit-mask checks against a network state set
 * through Host, and ApplicationUpdateUtil's minAppVersion test on a deep-link Uri.
 */
package com.naver.android.lineplayer.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.net.Uri;

import com.naver.android.lineplayer.Host;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The utilities' rules: time formats, connection bits, the forced-update comparison. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void timeStringsShowHoursOnlyWhenThereAreAny() {
        DateTimeHelper helper = new DateTimeHelper();
        // 3725 seconds are 1 hour, 2 minutes and 5 seconds, so the hour field is printed.
        assertEquals("01:02:05", helper.getColonSeperatedTimeString(3725));
        // 125 seconds have no whole hour, so the hour field is left out.
        assertEquals("02:05", helper.getColonSeperatedTimeString(125));
        // The long overload takes milliseconds: 61999 ms is cut down to 61 s rather than rounded,
        // giving 01:01.
        assertEquals("01:01", helper.getColonSeperatedTimeString(61999L));
        // 3725000 ms is 3725 s; the MMSS form keeps all 62 minutes instead of carrying them into
        // an hour.
        assertEquals("62:05", helper.getColonSeperatedTimeStringMMSS(3725000L));
    }

    @Test
    public void dateTimesPrintAndParseTheirPatterns() {
        DateTimeHelper helper = new DateTimeHelper();
        DateTime time = helper.getDateTime("2026-12-17 23:05:09");
        assertEquals("2026-12-17 23:05:09", helper.getDateTimeString(time));
        assertEquals("2026-12-17", helper.getDateString(time));
        assertEquals("23:05:09", helper.getTimeString(time));
        // An empty string parses to null rather than throwing, and a null DateTime prints as an
        // empty string.
        assertNull(helper.getDateTime(""));
        assertEquals("", helper.getDateString(null));
    }

    @Test
    public void connectionBitsMustAllBeSet() {
        Context context = RuntimeEnvironment.getApplication();
        Host.network(true, true);
        NetworkUtil both = new NetworkUtil(context);
        assertTrue(both.IsConnected(NetworkUtil.CON_DEVICE.STATE_WIFI | NetworkUtil.CON_DEVICE.STATE_MOBILE));
        Host.network(false, true);
        NetworkUtil mobile = new NetworkUtil(context);
        assertTrue(mobile.IsConnected(NetworkUtil.CON_DEVICE.STATE_MOBILE));
        // Every bit of the mask must be up: with only mobile, MOBILE alone passes but WIFI|MOBILE
        // fails.
        assertFalse(mobile.IsConnected(NetworkUtil.CON_DEVICE.STATE_WIFI | NetworkUtil.CON_DEVICE.STATE_MOBILE));
        assertFalse(mobile.IsDisConnected());
        Host.network(false, false);
        assertTrue(new NetworkUtil(context).IsDisConnected());
    }

    @Test
    public void onlyAMinimumVersionAboveThisAppForcesTheUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        // A null Uri or one without minAppVersion passes; with this build's version, 1 passes and
        // 2 fails.
        assertTrue(ApplicationUpdateUtil.checkUpdate(context, null));
        assertTrue(ApplicationUpdateUtil.checkUpdate(context, Uri.parse("lineplayer://play?serviceId=100")));
        assertTrue(ApplicationUpdateUtil.checkUpdate(context, Uri.parse("lineplayer://play?minAppVersion=1")));
        assertFalse(ApplicationUpdateUtil.checkUpdate(context, Uri.parse("lineplayer://play?minAppVersion=2")));
    }
}
