/*
 * A process-wide logger held as a single enum constant, plus public counters for playback-quality
 * logging that can be read and reset. Every level goes through print, but only ERROR reaches the
 * device log, and error also sends the message to the NeloLog server. The server method collects
 * messages per key in LogQueue buffers kept in a map, and sends a buffer's whole text as one entry
 * when asked to flush.
 */
package com.naver.android.lineplayer.util;

import android.text.TextUtils;
import android.util.Log;

import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.util.HashMap;

public enum LogManager {

	/**
	 * Singleton
	 */
	INSTANCE;

	private final static String TAG = "LinePlayer";

	public static enum Level {
		INFO,
		DEBUG,
		WARNING,
		ERROR;
	}

	// for log quality
	public int PlayStartTime = 0;
    public int PlayingTime = 0;
    public int mCountDropIssue = 0;
    public int mCountDropContinued = 0;
    public boolean mDropped = false;

    /**
     * Puts all five quality fields back to zero or false.
     */
    public void resetQualityLogVariables() {
        PlayStartTime = 0;
        PlayingTime = 0;
        mCountDropIssue = 0;
        mCountDropContinued = 0;
        mDropped = false;
    }

	private File mLogFile = null;

	public void info(String message) {
        print(Level.INFO, message);
    }

	public void info_debug(String message) {
    }

	public void debug(String message) {
		print(Level.DEBUG, message);
	}

	public void debug_debug(String message) {
    }

	public void warning(String message) {
        print(Level.WARNING, message);
    }

	public void warning_debug(String message) {
    }

	public void error(String message) {
		print(Level.ERROR, message);
		printToServer(Level.ERROR.name(), message);
    }

	public void error_debug(String message) {
    }

	public void error(Throwable throwable) {
        error(getString(throwable));
    }

	/**
	 * Always prints locally at DEBUG, which printToDevice does not output. With an empty key
	 * nothing is queued. A queue is created on the first use of a key and reused after that. An
	 * empty message is not added but still allows a flush, which sends whatever the queue already
	 * holds.
	 */
	public void server(String key, String message, boolean flush) {
		print(Level.DEBUG, message);

		if(!TextUtils.isEmpty(key)) {
			LogQueue queue = mLogQueueMap.get(key);
			if(queue == null) {
				queue = new LogQueue(key);

				mLogQueueMap.put(key, queue);
			}

			if(!TextUtils.isEmpty(message))
				queue.add(message);

			if(flush)
				queue.flush();
		}
	}

	/**
	 * Keyed by the server tag. Queues are never removed, so each distinct key keeps its buffer for
	 * as long as the process runs.
	 */
	private HashMap<String, LogQueue> mLogQueueMap = new HashMap<String, LogQueue>();

	private HashMap<String, Long> mTimeMap = new HashMap<String, Long>();

	public static class LogQueue {

		private final String mTag;

		private final StringBuilder mBuilder;

		private LogQueue(String tag) {
			mTag = tag;

			mBuilder = new StringBuilder();
		}

		public void add(String message) {
			if(mBuilder != null) {
				mBuilder.append(message);
				mBuilder.append('\n');
			}
		}

		/**
		 * Sends the buffered lines as one message tagged with the queue's key, then empties the
		 * buffer. For example, add("a") and add("b") followed by flush sends "a\nb\n". An empty
		 * buffer sends nothing, because printToServer skips empty text.
		 */
		public void flush() {
			if(mBuilder != null) {
				LogManager.INSTANCE.printToServer(mTag, mBuilder.toString());

				// clear all elements
	            mBuilder.setLength(0);
			}
		}
	}

	public void print(final Level level, final String message) {
		printToDevice(level, message);
		printToFile(level, message);
	}

	/**
	 * Only ERROR messages are written, under the tag LinePlayer; INFO, DEBUG and WARNING messages
	 * are dropped here.
	 */
	public void printToDevice(final Level level, final String message) {
		if(!TextUtils.isEmpty(message)) {
			switch (level) {
			case ERROR:
                Log.e(TAG, message);
                break;
			default:
                break;
			}
		}
	}

	public void printToFile(final Level level, final String message) {

	}

	public void printToServer(final String tag, final String message) {
		if(!TextUtils.isEmpty(message)) {
			NeloLog.info(tag, message, TAG);
		}
	}

	/**
	 * Builds the throwable's toString followed by one stack frame per line. Causes are not
	 * included.
	 */
	public String getString(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        // An error detail
        sb.append(throwable.toString());
        sb.append('\n');

        // Error tracing
        for(StackTraceElement element : throwable.getStackTrace()) {
            sb.append(element);
            sb.append('\n');
        }

        // To string
        return sb.toString();
    }
}
