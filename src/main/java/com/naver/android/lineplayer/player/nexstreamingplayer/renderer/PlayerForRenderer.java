/*
 * Contract a player implements for NexRenderer, which calls onFirstVideoRenderCreate and
 * onSizeChanged when its video view reports a first render create or a video size change.
 */
package com.naver.android.lineplayer.player.nexstreamingplayer.renderer;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;

import com.nexstreaming.nexplayerengine.GLRenderer;

public interface PlayerForRenderer {

    void onFirstVideoRenderCreate();

    void onSizeChanged();

    void setRectForRenderer(int left, int top, int width, int height);

    void setBitmap(Bitmap bitmap);

    void setSurfaceHolder(SurfaceHolder surfaceHolder);

    GLRenderer getGLRenderer(GLRenderer.IListener listener);
}
