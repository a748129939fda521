package com.telvinex.OSMPPlayerImpl.AdVoIMAImp;

import android.view.View;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayerImpl.AdVOEngine;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.OSMPUtils.voLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the IMA SDK drive one IIMAPlayer for both ads and content. mIsAdDisplayed decides whether
 * player events go to the IMA ad callbacks or count as content completion.
 */
public class VOIMAPlayerWithAdPlayback {
  private static final String TAG = "@@@VOIMAPlayerWithAdPlayback";
  /** The view to show the ad. */
  private ViewGroup mAdUiContainer;

  /** Whether the player is displaying an ad. */
  private boolean mIsAdDisplayed;

  /** URL of content video. */
  private String mContentVideoUrl;
  /** Subtitle URL of content subtitle */
  private String mSubtitleUrl;


  /** Saved content video position when displaying ad. */
  private long mSavedContentVideoPosition;

  /** Used for content video. */
  private IIMAPlayer mVideoPlayer;

  /** Listener to be notified when content playback has completed. */
  private OnContentCompleteListener mOnContentCompleteListener;

  private VideoAdPlayer mVideoAdPlayer;
  private ContentProgressProvider mContentProgressProvider;
  private long mAdsOffset;
  private boolean mIsContentComplete;
  private long mContentOffset;

 public long mCurAdDuration;
  public boolean mbUsedContendEnd;
  private boolean mIsSendWholeEnd;
  protected AdVOEngine mVoEng;
  AdPosInfo mAdPosInfo;

  public VOIMAPlayerWithAdPlayback() {
    mVideoPlayer = null;
    mAdUiContainer = null;
    mIsAdDisplayed = false;
    mContentVideoUrl = "http://devimages.apple.com/iphone/samples/bipbop/bipbopall.m3u8";
    mSavedContentVideoPosition = 0L;
    mOnContentCompleteListener = null;

    mVideoAdPlayer = null;
    mContentProgressProvider = null;
    mAdsOffset = 0L;
    mIsContentComplete = false;
    mContentOffset = 0L;
    mCurAdDuration = 0;

    mbUsedContendEnd = false;
    mIsSendWholeEnd = false;
    mVoEng = null;
    mAdPosInfo = null;

  }

  /**
   * Interface definition for a callback to be invoked when content has played
   * fully.
   */
  public interface OnContentCompleteListener {
    /**
     * Called when content playback has finished.
     */
    void onContentComplete();
  }

  /**
   * Callbacks registered by the IMA SDK through addCallback. A callback added twice is notified
   * twice, and removeCallback drops one occurrence.
   */
  private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks =
          new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);

  /**
   * Initializes the video player.
   * @param inPlayer the video player.
   * @param inEng the ad engine.
   */
  public void init(VOCommonPlayer inPlayer, AdVOEngine inEng) {

    mIsAdDisplayed = false;
    mSavedContentVideoPosition = 0L;
    // Every method except onPlayerClose, handleErrorCB and handlePlayCompleteCB dereferences
    // mVideoPlayer without a check, so init must run first.
    mVideoPlayer = new IIMAPlayerImpl(inPlayer, inEng);

    View vView = mVideoPlayer.ima_getVideoView();
    if (vView != null) {
      // The ad UI container is the parent of the player's video view. It stays null when there is
      // no view.
      mAdUiContainer = (ViewGroup) vView.getParent();
    }
    mIsContentComplete = false;

    mVoEng = inEng;
    mAdPosInfo = new AdPosInfo();
    mAdPosInfo.mInsertPos = 0;
    mAdPosInfo. mPosOfPod = 0;
    mAdPosInfo.mIsUsedEnd = false;
    mbUsedContendEnd = false;
    mIsSendWholeEnd = false;

    // Sets up the player to pass through an ima video ad players through
    // methods.
    mVideoAdPlayer = new VideoAdPlayer() {
        @Override
        public void playAd() {
          mIsAdDisplayed = true;
          mVideoPlayer.ima_play();
          // The duration is read after ima_play so that it belongs to the ad just started.
          // resumeAd also re-reads it.
          mCurAdDuration = mVideoPlayer.ima_getDuration();
          voLog.i(TAG, "playAd mCurAdDuration = %d", mCurAdDuration);
        }

        @Override
        public void loadAd(String url) {
          // Set before loading so that events raised by the ad load are routed to the ad
          // callbacks, not treated as content completion.
          mIsAdDisplayed = true;
          mVideoPlayer.ima_setVideoPath(url, null);
          voLog.i(TAG, "loadAd");
        }

        @Override
        public void stopAd() {
          mVideoPlayer.ima_stopPlayback();
            // Marks that the end position is in use. getAdsOffset passes this flag to the engine
            // while an ad is displayed.
            mAdPosInfo.mIsUsedEnd = true;
        }

        @Override
        public void pauseAd() {
          mVideoPlayer.ima_pause();
          voLog.i(TAG, "pauseAd");
        }

        @Override
        public void resumeAd() {
          playAd();
          voLog.i(TAG, "resumeAd");
        }

        @Override
        public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
          mAdCallbacks.add(videoAdPlayerCallback);
        }

        @Override
        public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
          mAdCallbacks.remove(videoAdPlayerCallback);
        }

        @Override
        public VideoProgressUpdate getAdProgress() {
          // Until an ad is displayed and its duration is positive, IMA gets VIDEO_TIME_NOT_READY
          // instead of a zero-length progress.
          if (!mIsAdDisplayed || mVideoPlayer.ima_getDuration() <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
          }
          return new VideoProgressUpdate(mVideoPlayer.ima_getCurrentPosition(),
              mVideoPlayer.ima_getDuration());
        }
      };

    mContentProgressProvider = new ContentProgressProvider() {
      @Override
      public VideoProgressUpdate getContentProgress() {
        // Content progress is reported only while no ad is displayed, mirroring getAdProgress.
        if (mIsAdDisplayed || mVideoPlayer.ima_getDuration() <= 0) {
          return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new VideoProgressUpdate(mVideoPlayer.ima_getCurrentPosition(),
            mVideoPlayer.ima_getDuration());
      }
    };

    mVideoPlayer.ima_addPlayerCallback(new IIMAPlayer.PlayerCallback() {
      @Override
      public void onPlay() {
        // Play, pause, resume and error events reach IMA only during an ad. During content they
        // are dropped.
        if (mIsAdDisplayed) {
          for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onPlay();
          }
        }
      }

      @Override
      public void onPause() {
        if (mIsAdDisplayed) {
          for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onPause();
          }
        }
      }

      @Override
      public void onResume() {
        if (mIsAdDisplayed) {
          for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onResume();
          }
        }
      }

      @Override
        public void onError() {
        if (mIsAdDisplayed) {
          for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onError();
          }
        }
      }

      @Override
      public void onCompleted() {
        voLog.i(TAG, "mIsAdDisplayed  " + mIsAdDisplayed);
        // A completion during an ad ends the ad. Otherwise the content itself has finished.
        if (mIsAdDisplayed) {
          for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
            callback.onEnded();

          }
        } else {
          if (mOnContentCompleteListener != null) {
            mOnContentCompleteListener.onContentComplete();
          }
          voLog.i(TAG,"onCompleted mIsContentComplete becomes to true\n");
          // Once set, resumeContentAfterAdPlayback stops the player instead of reloading content,
          // for example after a post-roll.
          mIsContentComplete = true;
            // The whole-playback end is sent at most once. It requires mbUsedContendEnd, and
            // mIsSendWholeEnd blocks a repeat.
            if (mbUsedContendEnd && mIsContentComplete && !mIsSendWholeEnd) {
                setAdsComplete(true);
            }
        }
      }
    });
  }

  /**
   * Registers a callback to be notified when the main content video has
   * finished playing.
   */
  public void setOnContentCompleteListener(OnContentCompleteListener listener) {
    mOnContentCompleteListener = listener;
  }

  public void setContentVideoPath(String contentVideoUrl, String strSubtitleUrl) {
    mContentVideoUrl = contentVideoUrl;
    mSubtitleUrl = strSubtitleUrl;
  }

  /**
   * Saves the content playback position during ad playback.
   */
  public void savePosition() {
    // Must run while the content is still loaded, so pauseContentForAdPlayback calls it before
    // stopping.
    mSavedContentVideoPosition = mVideoPlayer.ima_getCurrentPosition();
    voLog.i(TAG, "savePosition:"
            + "mSavedContentVideoPosition " + mSavedContentVideoPosition);
  }

  /**
   * Restores the content playback position after ad playback.
   */
  public void restorePosition() {
    mVideoPlayer.ima_seekTo(mSavedContentVideoPosition);
    voLog.i(TAG, "restorePosition: "
            + "mSavedContentVideoPosition " + mSavedContentVideoPosition);
  }

  /**
   * Stops the content so the video player can play an ad.
   */
  public void pauseContentForAdPlayback() {

    // Store the video position so we can resume at the right spot once ads are
    // done.
      savePosition();
      // After the stop, the same player is free to take the ad URL through loadAd.
      mVideoPlayer.ima_stopPlayback();

  }

  /**
   * Called when the ad playback is done so the video can resume playback.
   */
  public void resumeContentAfterAdPlayback() {
    // Resume playing the content video after ad playback.
    if(mContentVideoUrl == null || mContentVideoUrl.length() == 0) {
      voLog.w(TAG, "No content URL specified.");
      return;
    }
    // Cleared before reloading, so the reloaded content's events and progress count as content
    // again.
    mIsAdDisplayed = false;

    voLog.i(TAG, "Url: " + mContentVideoUrl);

    // The path must be set before the seek. The seek goes to the position saved before the ad,
    // and the content plays on from there.
    if (!mIsContentComplete) {
      mVideoPlayer.ima_setVideoPath(mContentVideoUrl, mSubtitleUrl);
      restorePosition();
      mVideoPlayer.ima_play();
    } else {

        voLog.i(TAG,"We should finish the playback here\n");
        // signal end of stream
        mVideoPlayer.ima_stopPlayback();
    }
  }

  public ViewGroup getAdUiContainer() {
    return mAdUiContainer;
  }

  public VideoAdPlayer getVideoAdPlayer() {
    return mVideoAdPlayer;
  }

  public ContentProgressProvider getContentProgressProvider() {
    return mContentProgressProvider;
  }
  public long getAdsOffset(int inCur) {
        int nOffset;

        // Outside an ad, the engine gets zero positions and false. During an ad, it gets the
        // current AdPosInfo.
        if(!mIsAdDisplayed) {
            nOffset =  mVoEng.getTimeOffset(inCur, false, 0, 0, false);

        } else {
            nOffset =  mVoEng.getTimeOffset(
                            inCur, true,
                            mAdPosInfo.mInsertPos,mAdPosInfo.mPosOfPod, mAdPosInfo.mIsUsedEnd);

        }

        return nOffset;
  }

  public void setAdsComplete(boolean isAdsComplete){


        // False is a no-op. True sends event 47 to the player and records it, so onCompleted will
        // not send it again.
        if(isAdsComplete){


            ((VOCommonPlayerImpl)mVideoPlayer.ima_getPlayer()).onEvent(47, 0, 0,null);
            mIsSendWholeEnd = true;

        }
  }
  public void onPlayerClose() {
    if (mVideoPlayer != null) {
      mVideoPlayer.onPlayerClose();
    }
  }
  public void handleErrorCB() {
    if (mVideoPlayer != null) {
      mVideoPlayer.handleErrorCB();
    }
  }

  public void handlePlayCompleteCB() {
    if (mVideoPlayer != null) {
      mVideoPlayer.handlePlayCompleteCB();
    }
  }

  /**
   * The ad insert position, pod position and end flag passed to the engine. Reset to zero and
   * false in init.
   */
  public class AdPosInfo
  {
    public int mInsertPos;
    public int mPosOfPod;
    public boolean mIsUsedEnd;

  }
}
