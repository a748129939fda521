/*
 * Hosts a NexVideoRenderer view inside a caller-supplied LinearLayout and bridges its events to a
 * PlayerForRenderer. The constructor creates the view and registers two listeners, and init binds
 * the player and adds the view to the container. The view becomes visible only after init has
 * finished and the engine has reported render-prepared, in whichever order those two happen. Size
 * and first-create events go to the PlayerForRenderer, and release detaches the view and drops
 * every reference.
 */
package com.naver.android.lineplayer.player.nexstreamingplayer.renderer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.naver.android.lineplayer.player.DisplayParameter;
import com.nexstreaming.nexplayerengine.NexPlayer;
import com.nexstreaming.nexplayerengine.NexVideoRenderer;

public class NexRenderer {

    private NexPlayer mNexPlayer = null;

    private boolean isPrepared = false;
    private boolean isInitComplete = false;
    /**
     * Set once, when the view is first made visible, and never cleared, so setVisibility(VISIBLE)
     * runs at most once per instance.
     */
    private boolean isVisibleSetted = false;

    private LinearLayout mContainer;

    private PlayerForRenderer mPlayerForRenderer;

    private NexVideoRenderer mNexVideoRenderer;

    public NexRenderer(Context context) {
        mNexVideoRenderer = new NexVideoRenderer(context);
        mNexVideoRenderer.setListener(mNexVideoRendererListener);
        mNexVideoRenderer.setPostNexPlayerVideoRendererListener(mPostVideoRendererListener);
        mNexVideoRenderer.setShouldFilterBitmap(false);
    }

    public int getColorDepth() {
        return mNexVideoRenderer.getColorDepth();
    }

    public void init(NexPlayer nexPlayer, LinearLayout container, PlayerForRenderer playerForRenderer) {
        mContainer = container;
        mNexPlayer = nexPlayer;
        mPlayerForRenderer = playerForRenderer;

        mNexVideoRenderer.init(mNexPlayer);
        mContainer.addView(mNexVideoRenderer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        isInitComplete = true;

        // Mirrors the check in onVideoRenderPrepared: if render-prepared has already arrived, init
        // shows the view itself; otherwise the callback will do it later.
        synchronized (NexRenderer.this) {
            if (isPrepared && !isVisibleSetted) {
                isVisibleSetted = true;
                mNexVideoRenderer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered as the post-render listener; only onVideoRenderPrepared does anything.
     */
    NexPlayer.IVideoRendererListener mPostVideoRendererListener = new NexPlayer.IVideoRendererListener() {

        @Override
        public void onVideoRenderRender(NexPlayer nexplayer) {
        }

        @Override
        public void onVideoRenderPrepared(NexPlayer nexplayer) {
            isPrepared = true;
            synchronized (NexRenderer.this) {
                // release() clears isInitComplete, so a callback after it changes nothing.
                if (isInitComplete && !isVisibleSetted) {
                    isVisibleSetted = true;
                    mNexVideoRenderer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onVideoRenderDelete(NexPlayer nexplayer) {
        }

        @Override
        public void onVideoRenderCreate(NexPlayer nexplayer, int width, int height, Object rgbBuffer) {
        }

        @Override
        public void onVideoRenderCapture(NexPlayer nexplayer, int width, int height, int pixelbyte, Object bitmap) {
        }
    };

    NexVideoRenderer.IListener mNexVideoRendererListener = new NexVideoRenderer.IListener() {

        @Override
        public void onSizeChanged() {
        }

        @Override
        public void onFirstVideoRenderCreate() {
            // mPlayerForRenderer is null before init and again after release, so view events
            // outside that window are dropped.
            if (mPlayerForRenderer != null) {
                mPlayerForRenderer.onFirstVideoRenderCreate();
            }
        }

        @Override
        public void onVideoSizeChanged() {
            if (mPlayerForRenderer != null) {
                mPlayerForRenderer.onSizeChanged();
            }
        }

        @Override
        public void onDisplayedRectChanged() {
        }
    };

    public void setContentSize(int width, int height) {
        // Centers the content inside the renderer size from DisplayParameter using integer
        // division. For example, a 1080x1920 renderer and 1080x608 content give x = (1080-1080)/2
        // = 0 and y = (1920-608)/2 = 656. Content larger than the renderer gives negative offsets.
        if (mNexVideoRenderer != null)
            mNexVideoRenderer.setOutputPos((DisplayParameter.INSTANCE.getRendererWidth() - width) / 2, (DisplayParameter.INSTANCE.getRendererHeight() - height) / 2, width, height);
    }

    public void clear() {
        if (mNexVideoRenderer != null)
            mNexVideoRenderer.clearCanvas();
    }

    public void release() {
        // Removes the view only if init supplied a container; afterwards setContentSize and clear
        // do nothing because their null checks see the cleared renderer.
        if (mContainer != null) {
            mContainer.removeView(mNexVideoRenderer);
        }
        mContainer = null;
        mPlayerForRenderer = null;
        isInitComplete = false;
        mNexVideoRenderer = null;
    }
}
