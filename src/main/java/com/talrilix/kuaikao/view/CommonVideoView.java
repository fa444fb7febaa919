/*
 * Wraps a VideoView inflated from common_video_view together with two text controls. The play
 * control pauses or resumes depending on whether the video is playing, and relabels itself to
 * match. start() loads and plays the url of a list's first entry. The full-screen control only
 * asks the hosting activity for the other orientation. The flag it reads, and its own label,
 * change only when the host calls setFullScreen() or setNormalScreen().
 */
package com.talrilix.kuaikao.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.talrilix.kuaikao.R;
import com.talrilix.kuaikao.model.VideoInfo;

import java.util.List;

/**
 * A video player with a play/pause control and a full-screen control that turns its activity to
 * landscape (and back to portrait).
 */
public class CommonVideoView extends FrameLayout {
    private final VideoView videoView;
    private final TextView play;
    private final TextView fullScreen;
    /**
     * False until setFullScreen() is called, so the first click on the full-screen control
     * requests landscape.
     */
    private boolean isFullScreen;

    public CommonVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_video_view, this);
        videoView = (VideoView) findViewById(R.id.video_view);
        play = (TextView) findViewById(R.id.tv_video_play);
        fullScreen = (TextView) findViewById(R.id.tv_video_full_screen);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided by the player's own state rather than by a stored flag; start() sets the
                // label to "暂停" so the two agree.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    play.setText("播放");
                } else {
                    videoView.start();
                    play.setText("暂停");
                }
            }
        });
        // getContext() must be an Activity, otherwise the cast in the listener throws when the
        // control is clicked.
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).setRequestedOrientation(isFullScreen
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    /** Plays the first source of the list. */
    public void start(List<VideoInfo> videos) {
        // The list must hold at least one entry; any later entries are ignored.
        videoView.setVideoURI(Uri.parse(videos.get(0).getUrl()));
        videoView.start();
        play.setText("暂停");
    }

    public void setFullScreen() {
        isFullScreen = true;
        fullScreen.setText("退出全屏");
    }

    public void setNormalScreen() {
        isFullScreen = false;
        fullScreen.setText("全屏");
    }
}
