/*
 * A full-screen video preview built entirely in code: a black RelativeLayout holding an
 * AutoVideoView that fills it, with a centred loading text on top. The video path comes from the
 * launching intent under KEY_VIDEO_URL. When the player is prepared, playback starts and the
 * loading text is hidden. Tapping the root layout closes the activity. onResume and onPause
 * forward to the video view, so it can pause and later resume at its saved position.
 */
package com.zennotia.media.album;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Description:视频预览
 *
 */
public class VideoPreviewActivity extends AppCompatActivity
{
    public static final String KEY_VIDEO_URL = "KEY_VIDEO_URL";
    private AutoVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final RelativeLayout rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(0xFF000000);
        setContentView(rootLayout);

        mVideoView = new AutoVideoView(getApplicationContext());
        RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoView.setLayoutParams(videoViewParams);
        rootLayout.addView(mVideoView);

        String videoPath = getIntent().getStringExtra(KEY_VIDEO_URL);
        // A missing extra gives a null path, which is passed to setVideoPath unchanged.
        mVideoView.setVideoPath(videoPath);

        // loading
        final TextView loadingView = new TextView(VideoPreviewActivity.this);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(loadingParams);
        loadingView.setTextColor(0xFFFFFFFF);
        loadingView.setTextSize(18);
        loadingView.setText("正在努力加载中...");
        // Added after the video view so it is drawn above it.
        rootLayout.addView(loadingView);

        // This replaces the prepared listener that AutoVideoView installs in its constructor, so
        // playback must be started here as well. The info listener that enables resuming stays in
        // place.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mVideoView.start();
                loadingView.setVisibility(View.GONE);
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // 播放结束，不做处理
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Restarts only if the view has already rendered a frame and is not playing; see
        // AutoVideoView.
        mVideoView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mVideoView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
