/*
 * Compile-time constants shared by the Intent and Messenger exchange: action strings, extra key
 * names, a video type enum, integer result codes and a service id. Java inlines static final
 * strings and ints into code compiled against them, so changing a value here requires recompiling
 * every caller.
 */
package com.naver.android.lineplayer;

/**
 * Line Player가 제공하는 Intent 혹은 Messenger에서 사용하는 값들
 */
public class LinePlayerCommand {

    /**
     * Three plain constants with no fields or methods, so each kind is identified only by its name
     * and ordinal.
     */
    public enum VideoType {
        VOD,
        LIVE,
        LIVE_RECORDED
    }

    public static final String LINE_PLAYER_ACTION_PLAY = "com.naver.android.lineplayer.action.play";
    public static final String LINE_PLAYER_ACTION_STOP = "com.naver.android.lineplayer.action.stop";
    public static final String LINE_PLAYER_ACTION_RESULT = "com.naver.android.lineplayer.action.result";
    
    public static final String LINE_PLAYER_INTENT_EXTRA_TITLE = "title";

    public static final String LINE_PLAYER_INTENT_EXTRA_VIDEO_TYPE = "videoType";
    /**
     * Separate keys give one URL per quality level, rather than a single list extra.
     */
    public static final String LINE_PLAYER_INTENT_EXTRA_VIDEO_URL_LOW  = "videoUrlLow";
    public static final String LINE_PLAYER_INTENT_EXTRA_VIDEO_URL_MID  = "videoUrlMid";
    public static final String LINE_PLAYER_INTENT_EXTRA_VIDEO_URL_HIGH = "videoUrlHigh";
    public static final String LINE_PLAYER_INTENT_EXTRA_LIVE_ELAPSED_TIME = "liveElapsedTime";

    //순서대로 serviceId, 최소 호환 가능한 lineplayer versionCode
    public static final String LINE_PLAYER_INTENT_EXTRA_SERVICE_ID         = "serviceId";
    public static final String LINE_PLAYER_INTENT_EXTRA_MIN_APP_VERSION    = "minAppVersion";

    //플레이어 종료후 결과 코드를 전달
    public static final String LINE_PLAYER_INTENT_EXTRA_RESULT_CODE = "resultCode";

    /**
     * Codes run consecutively from 2000 to 2009, while the catch-all unknown failure is set apart
     * at 3000.
     */
    public static final int LINE_PLAYER_RESULT_SUCCEEDED    =  2000; // 정상 종료
    public static final int LINE_PLAYER_RESULT_NEED_APP_UPDATE    = 2001; // 구버전
    public static final int LINE_PLAYER_RESULT_FAILED_INITIALIZE   = 2002;
    public static final int LINE_PLAYER_RESULT_FAILED_UNINITIALIZE = 2003;
    public static final int LINE_PLAYER_RESULT_FAILED_OPEN_TIMEOUT = 2004;
    public static final int LINE_PLAYER_RESULT_FAILED_PLAYING_TIMEOUT = 2005;
    public static final int LINE_PLAYER_RESULT_FAILED_BUFFERING_TIMEOUT = 2006;
    public static final int LINE_PLAYER_RESULT_FAILED_INVALID_PARAMETER = 2007;
    public static final int LINE_PLAYER_RESULT_FAILED_NOT_SUPPORT_DEVICE = 2008; // 플레이 불가
    public static final int LINE_PLAYER_RESULT_FAILED_NOT_SUPPORT_OS = 2009; // 플레이 불가
    public static final int LINE_PLAYER_RESULT_FAILED_UNKNOWN = 3000; // 기타 에러


    /**
     * This is an int value, distinct from the string key "serviceId" declared above.
     */
    public static final int LINE_MESSENGER_SERVICE_ID = 100;

}
