/*
 * Holds application-wide constants as static finals, grouped into nested classes by purpose: build
 * flags, log and app names, player-type keys and click-log server and parameter names. Further
 * groups hold service IDs, the log collector endpoint, quality-report limits, and player
 * preference keys paired with values of matching type. Nothing here keeps state. Callers inline
 * these compile-time constants, so a changed value takes effect only after they are recompiled.
 */
package com.naver.android.lineplayer.player.policy;

public class AppPolicy
{
	public static final String LOG_FILE_NAME = "line_player.log";
	public static final String APP_NAME = "lmpa";

	public final static String NEXPLAYER = "NexPlayer";
	public final static String OEMPLAYER = "OEM";
	public final static String PLAYER = "used_player";

	/**
	 * Compile-time false flags; code guarded by them is left out when javac compiles a constant
	 * false branch.
	 */
	public static final boolean DEBUG = false;	// DEBUG 하지 말것!!
	public static final boolean DEBUG_NEX = false;	// DEBUG 하지 말것!!
	
	/**
	 * Integer forms of true and false, reused below as the redirect parameter values.
	 */
	public static final int INT_TRUE = 1;
	public static final int INT_FALSE = 0;

	public static final boolean LOG_TO_SERVER = true;
	public static final boolean LOG_TO_SERVER_WITH_NEX_INFO = true;

	// Logging to file
	public static final boolean LOG_TO_FILE = false;
	
	public static final String APPLICATION_FACTORY = "application_factory";

	public static final String FIRST_PLAY_WITH_COACH_MARK = "FIRST_PLAY_WITH_NEW_COACH_MARK";
	
	public class NClick
	{
		public static final String SERVER = "http://clicks.example/";
		public static final String ALPHA_SERVER = "http://alpha-clicks.example/";

		/**
		 * Query parameter names for click-log requests. REDIRECT takes 1 or 0 through
		 * REDIRECT_TRUE and REDIRECT_FALSE.
		 */
		public class Parameter
		{
			public static final String NSC = "nsc";
			public static final String CLICK_CODE = "a";
			public static final String ID = "i";
			public static final String RANK = "r";
			public static final String URL = "u"; // content url
			public static final String REDIRECT = "m";
			public static final int REDIRECT_TRUE = INT_TRUE;
			public static final int REDIRECT_FALSE = INT_FALSE;
		}

		public class ClickCode
		{
			public class Execution
			{
				/**
				 * Same string that PlayerViewActivity passes to sendNClickLog.
				 */
				public final static String COUNT = "exe.cnt";
			}
		}

		public final static String NCS = "androidapp.lineplayer";
		public final static String REFERER = "client://androidapp.lineplayer";
	}
	
	/**
	 * Service identifiers kept as strings. The live TV value is the TV value with a leading "1".
	 */
	public class ServiceID
	{
		public static final String TV_CAST = "2010";
		public static final String TV_CAST_LIVE = "12010";
		public static final String SPORTS = "2002";
		public static final String BOOKS = "2007";
	}

	public class NeloPolicy
	{
		public static final String ADDRESS = "log-collector.example";
		public static final int PORT_NUMBER = 10006;			
		public static final String APP_ID = "YOUR_NELO_APP_ID";
	}
	
	public class QualityLog
	{
		/**
		 * Value in milliseconds: 10 * 60 * 1000 = 600000.
		 */
		public static final int QUALITY_REPORT_INTERVAL = 10 * 60 * 1000; // 10 minutes
		public static final int MAX_QUALITY_EVENT_COUNT = 1200; // up to 1200
		/**
		 * Value in bytes: 100 * 1024 = 102400.
		 */
		public static final int MAX_QUALITY_REPORT_SIZE = 100 * 1024; // up to 100KB
	};
	
	public class Player
	{
		public class Settings
		{
			public static final String REPEAT_STATE = "PLAY_REPEAT";
		}	
		
		public class Agreement
		{
			public static final String AGREE_ABOUT_PLAYER_AGREEMENT = "AGREE_ABOUT_PLAYER_AGREEMENT";
			public static final boolean AGREE_ABOUT_PLAYER_AGREEMENT_DEFALUT = false;
		}
		
		/**
		 * Each key string is followed by a _DEF constant holding a value of that setting's type.
		 */
		public class NexStreaming
		{
			public static final String FEATURE_HLS = "FEATURE_HLS";
			public static final boolean FEATURE_HLS_DEF = true;
			public static final String FEATURE_PROGRESSIVE_DOWNLOAD = "FEATURE_PROGRESSIVE_DOWNLOAD";
			public static final boolean FEATURE_PROGRESSIVE_DOWNLOAD_DEF = true;
			
			public static final String DEFAULT_INITIAL_BUFFERING_TIME = "INITIAL_BUFFERING_TIME";
			public static final int DEFAULT_INITIAL_BUFFERING_TIME_DEF = 2500;
			public static final String DEFAULT_PLAYING_BUFFERING_TIME = "PLAYING_BUFFERING_TIME";
			public static final int DEFAULT_PLAYING_BUFFERING_TIME_DEF = 3000;
			
			/**
			 * The LIVE_ keys hold the same strings as the DEFAULT_ keys, "INITIAL_BUFFERING_TIME"
			 * and "PLAYING_BUFFERING_TIME". Only their paired values differ, for example 5000
			 * against 3000 for playing buffering.
			 */
			public static final String LIVE_INITIAL_BUFFERING_TIME = "INITIAL_BUFFERING_TIME";
			public static final int LIVE_INITIAL_BUFFERING_TIME_DEF = 2500;
			public static final String LIVE_PLAYING_BUFFERING_TIME = "PLAYING_BUFFERING_TIME";
			public static final int LIVE_PLAYING_BUFFERING_TIME_DEF = 5000;
			
			public static final String CONNECTION_TIMEOUT = "CONNECTION_TIMEOUT";
			public static final int CONNECTION_TIMEOUT_DEF = 30000;
			public static final String DATA_WAITING_TIMEOUT = "DATA_WAITING_TIMEOUT";
			public static final int DATA_WAITING_TIMEOUT_DEF = 70000;			
		}
	}
}
