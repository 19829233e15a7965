/*
 * VideoView does the playing and follows the activity lifecycle. initViews wires the back button
 * and the listeners and starts playback at once. onPause, onResume and onDestroy then pause,
 * resume and stop it around the shared position field. initData is empty, so all the setup happens
 * in initViews.
 */
package com.mibelix.reading.readbook;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.utils.GlideUtils;

/**
 * Plays a work's video from VIDEO_URL, with the player's controls; the cover from VIDEO_COVER_URL
 * is shown until the video starts. Without a video URL only the cover shows.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
    private VideoView videoView;
    private ImageView ivCover;
    private ImageView ivBack;
    /*where playback was when the screen was left, to go on from there*/
    private int position;

    @Override
    public void initViews(Bundle savedInstanceState) {
        videoView = findViewById(R.id.video_view);
        ivCover = findViewById(R.id.iv_cover);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        // With no extras there are no URLs at all, so the screen keeps its empty cover and only
        // the back button does anything.
        if (getIntent().getExtras() == null)
            return;
        String coverUrl = getIntent().getExtras().getString("VIDEO_COVER_URL");
        String videoUrl = getIntent().getExtras().getString("VIDEO_URL");
        if (!TextUtils.isEmpty(coverUrl)) {
            GlideUtils.load(ivCover, coverUrl);
        }
        if (TextUtils.isEmpty(videoUrl))
            return;
        videoView.setMediaController(new MediaController(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ivCover.setVisibility(View.GONE);
            }
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and calls no completion listener; the toast is the only message.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                toast("视频播放失败");
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
        // Calling start before preparation is allowed: VideoView keeps the request and begins
        // playing once the stream is prepared.
        videoView.start();
    }

    @Override
    public void initData() {

    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved before pausing, so coming back goes on from here; it stays 0 if
        // the video never played, and onResume then leaves the player alone.
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At 0, as on the first resume right after initViews, nothing is sought, since initViews
        // already called start.
        if (position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the underlying MediaPlayer; after this the view needs a new URI to
        // play again.
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
