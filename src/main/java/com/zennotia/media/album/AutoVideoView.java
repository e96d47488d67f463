/*
 * A VideoView that starts playing as soon as its media is prepared and can pause and resume at a
 * saved position. The constructor installs prepared, info and error listeners. The info listener
 * clears the background and enables resuming once the first frame renders. onPause stores the
 * position while playing, and onResume seeks back to it and restarts. Detaching from the window
 * stops playback, suspends the player and clears all four listeners.
 */
package com.zennotia.media.album;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 自动播放VideoView
 */
public class AutoVideoView extends VideoView
{
    /**
     * Set only when the first video frame renders; until then onResume does nothing, so a pause
     * before anything was drawn never restarts playback.
     */
    private boolean canPlay = false;
    /**
     * Milliseconds saved by onPause; it stays 0 until the first pause, so a resume before any
     * pause seeks to the beginning.
     */
    private int mStopSeek = 0;

    public AutoVideoView(Context context)
    {
        this(context, null);
    }

    public AutoVideoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoVideoView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                start();
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                {
                    // 视频开始渲染后去掉背景色，并允许恢复播放
                    setBackgroundColor(Color.TRANSPARENT);
                    canPlay = true;
                }
                // Returning true reports every info event as handled, not just the rendering-start
                // one.
                return true;
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // 错误不做处理，返回true避免系统弹出错误对话框
                return true;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (isPlaying())
        {
            pause();
        }
        stopPlayback();
        suspend();

        // Clearing the listeners drops the anonymous callbacks, which hold this view, once it has
        // left the window.
        setOnErrorListener(null);
        setOnPreparedListener(null);
        setOnInfoListener(null);
        setOnCompletionListener(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onResume()
    {
        if (canPlay && !isPlaying())
        {
            seekTo(mStopSeek);
            start();
        }
    }

    public void onPause()
    {
        if (isPlaying())
        {
            pause();
            mStopSeek = getCurrentPosition();
        }
    }
}
