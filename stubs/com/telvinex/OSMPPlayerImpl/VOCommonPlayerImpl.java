/*
 * Stand-in for the TelviNex player engine (a native video engine that no registry serves).
 * It decodes and draws nothing. Open reads the HLS playlist (http, https or file URL, with the
 * HTTP headers that were set): a master playlist gives the video size (RESOLUTION of its first
 * variant) and that variant's media playlist; the media playlist's #EXTINF durations add up to
 * the duration, and one without #EXT-X-ENDLIST is live (duration 0). While playing, the position
 * follows the Android clock. Events reach the listener on the main looper.
 */
package com.telvinex.OSMPPlayerImpl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VOCommonPlayerImpl implements VOCommonPlayer {

    private static final int TIMEOUT_MS = 10000;
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private VOCommonPlayerListener mListener;
    private VO_OSMP_STATUS mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING;
    /** counts opens and closes, so that the result of an open that was closed meanwhile is dropped */
    private int mOpenCount;
    private int mVideoWidth;
    private int mVideoHeight;
    private long mDuration;
    private long mPosition;
    private long mPlayStartedAt;
    private int mPlaybackBufferingTime;

    private final Runnable mPlayComplete = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
            send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0, null);
        }
    };

    @Override
    public void setOnEventListener(VOCommonPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public VO_OSMP_RETURN_CODE setView(SurfaceView view) {
        // The view is ignored in this stub, which draws no video, while the real engine renders
        // the stream into the view it is given.
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setViewSize(int width, int height) {
        // Width and height are ignored in this stub, since nothing is drawn, while the real engine
        // uses them to size the rendered picture.
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** A name such as "Set-Cookie: " is sent without its colon; an empty value sends no header. */
    @Override
    public VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue) {
        String name = headerName.replaceAll("[:\\s]+$", "");
        if (headerValue == null || headerValue.isEmpty()) {
            mHeaders.remove(name);
        } else {
            mHeaders.put(name, headerValue);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Nothing is downloaded ahead of the start, so the initial buffering takes no time. */
    @Override
    public VO_OSMP_RETURN_CODE setInitialBufferingTime(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time) {
        mPlaybackBufferingTime = time;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE open(final String url) {
        close();
        final int openCount = mOpenCount;
        final Map<String, String> headers = new LinkedHashMap<String, String>(mHeaders);
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Runnable result = read(url, headers);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (openCount == mOpenCount) {
                            result.run();
                        }
                    }
                });
            }
        }, "VOCommonPlayerImpl.open").start();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Reads the playlists off the main thread; the returned step applies the result on it. */
    private Runnable read(String url, Map<String, String> headers) {
        try {
            URL playlistUrl = new URL(url);
            List<String> lines = fetch(playlistUrl, headers);
            if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
                return event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT, 0, 0, "no HLS playlist: " + url);
            }
            int width = 0;
            int height = 0;
            for (int i = 0; i < lines.size() - 1; i++) {
                if (lines.get(i).startsWith("#EXT-X-STREAM-INF:")) {
                    Matcher resolution = RESOLUTION.matcher(lines.get(i));
                    if (resolution.find()) {
                        width = Integer.parseInt(resolution.group(1));
                        height = Integer.parseInt(resolution.group(2));
                    }
                    playlistUrl = new URL(playlistUrl, lines.get(i + 1));
                    lines = fetch(playlistUrl, headers);
                    break;
                }
            }
            double seconds = 0;
            boolean ended = false;
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                }
            }
            final int videoWidth = width;
            final int videoHeight = height;
            final long duration = ended ? Math.round(seconds * 1000) : 0;
            return new Runnable() {
                @Override
                public void run() {
                    mVideoWidth = videoWidth;
                    mVideoHeight = videoHeight;
                    mDuration = duration;
                    mPosition = 0;
                    mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
                    send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED, 0, 0, null);
                }
            };
        } catch (Exception e) {
            return event(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR, 0, 0, "cannot open " + url + ": " + e);
        }
    }

    private static List<String> fetch(URL url, Map<String, String> headers) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
        }
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    private Runnable event(final VO_OSMP_CB_EVENT_ID id, final int param1, final int param2, final Object obj) {
        return new Runnable() {
            @Override
            public void run() {
                mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING;
                send(id, param1, param2, obj);
            }
        };
    }

    private void send(final VO_OSMP_CB_EVENT_ID id, final int param1, final int param2, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onVOEvent(id, param1, param2, obj);
                }
            }
        });
    }

    /** From an open or a stop this renders the first frame; from a pause it goes on. */
    @Override
    public VO_OSMP_RETURN_CODE start() {
        switch (mStatus) {
            case VO_OSMP_STATUS_PLAYING:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            case VO_OSMP_STATUS_PAUSED:
                play();
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            case VO_OSMP_STATUS_STOPPED:
                play();
                if (mVideoWidth > 0 && mVideoHeight > 0) {
                    send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED, mVideoWidth, mVideoHeight, null);
                }
                send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER, 0, 0, null);
                send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER, 0, 0, null);
                send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START, 0, 0, null);
                sendDownloadPosition();
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            default:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
    }

    private void play() {
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING;
        mPlayStartedAt = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mPlayComplete);
        if (mDuration > 0) {
            mHandler.postDelayed(mPlayComplete, mDuration - mPosition);
        }
    }

    /** The part downloaded ahead of the position: the playback buffering time. */
    private void sendDownloadPosition() {
        if (mDuration > 0) {
            int percent = (int) Math.min(100, (getPosition() + mPlaybackBufferingTime) * 100 / mDuration);
            send(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_POSITION, percent, 0, null);
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        if (mStatus != VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mPosition = getPosition();
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED;
        mHandler.removeCallbacks(mPlayComplete);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING || mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED) {
            mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED;
        }
        mPosition = 0;
        mHandler.removeCallbacks(mPlayComplete);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        mOpenCount++;
        mStatus = VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING;
        mPosition = 0;
        mDuration = 0;
        mHandler.removeCallbacks(mPlayComplete);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        close();
        mListener = null;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPosition(long msec) {
        if (mDuration <= 0 || mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING
                || mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_LOADING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mPosition = Math.max(0, Math.min(msec, mDuration));
        if (mStatus == VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            play();
        }
        send(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, 0, 0, null);
        sendDownloadPosition();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public long getPosition() {
        if (mStatus != VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING) {
            return mPosition;
        }
        long position = mPosition + SystemClock.uptimeMillis() - mPlayStartedAt;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public VO_OSMP_STATUS getPlayerStatus() {
        return mStatus;
    }
}
