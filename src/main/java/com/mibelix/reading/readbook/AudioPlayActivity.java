/*
 * Plays a reader's recorded audio pages in order and shows their avatar, nickname and current page
 * number. initViews reads the page list and profile from the intent extras and calls play() 500 ms
 * later. play() either pauses the shared PlayUtil player or starts the current page. Its
 * completion listener moves to the next page after another 500 ms, and after the last page it
 * resets to page 1. onPause stops playback, and onDestroy clears every pending callback and
 * message on the main handler, including these delayed play calls.
 */
package com.mibelix.reading.readbook;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.PlayUtil;
import com.blankj.utilcode.util.ThreadUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AudioPlayActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvPage;
    private ImageView ivPlay;
    private ImageView ivBack;
    private ArrayList<String> audioList;
    private String avatar;
    private String nickname;
    private int sex;
    /**
     * One-based page number; play() reads audioList.get(page - 1), so page 1 maps to index 0.
     */
    private int page = 1;
    @Override
    public void initViews(Bundle savedInstanceState) {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvPage = findViewById(R.id.tv_page);
        ivPlay = findViewById(R.id.iv_play);
        ivBack = findViewById(R.id.iv_back);
        ivPlay.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // Without extras, no auto-play is scheduled and audioList stays null, so the play button
        // then does nothing.
        if (getIntent().getExtras() == null)
            return;
        audioList = getIntent().getExtras().getStringArrayList("AUDIO_LIST");
        avatar = getIntent().getExtras().getString("AVATAR");
        nickname = getIntent().getExtras().getString("NICKNAME");
        sex = getIntent().getExtras().getInt("SEX");
        // A sex value of 1 picks the boy placeholder; any other value, including a missing extra
        // read as 0, picks the girl one.
        GlideUtils.load(ivAvatar,avatar,sex==1?R.mipmap.boy:R.mipmap.girl);
        tvName.setText(nickname);
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                play();
            }
        },500);
    }

    @Override
    public void initData() {

    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_audio_play;
    }

    @Override
    public void onPause() {
        super.onPause();
        PlayUtil.stop();
        // Resets the icon to the play image so the screen shows the stopped state when it returns.
        ivPlay.setImageResource(R.mipmap.play_big);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                AudioPlayActivity.this.finish();
                break;
            case R.id.iv_play:
                play();
                break;
        }
    }

    private void play() {
        // A press during playback pauses instead of starting; page is unchanged, so the next press
        // calls PlayUtil.play with the same path.
        if (PlayUtil.player!=null&&PlayUtil.player.isPlaying()){
            PlayUtil.pause();
            ivPlay.setImageResource(R.mipmap.play_big);
            return;
        }
        // With a missing or empty list there is nothing to play, and the page label and icon are
        // left as they are.
        if (audioList==null||audioList.size()<=0)
            return;
        tvPage.setText("第"+page+"页");
        String path = audioList.get(page - 1);
        ivPlay.setImageResource(R.mipmap.pause_big);
        PlayUtil.play(this,path);
        // The listener goes on whatever player PlayUtil holds after play(); if it is null, pages
        // do not advance automatically.
        if (PlayUtil.player!=null){
            // Example with 3 pages: page 1 ends and page 2 plays, page 2 ends and page 3 plays,
            // then page 3 ends with page equal to size 3, so the label resets to page 1 and
            // playback stops.
            PlayUtil.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivPlay.setImageResource(R.mipmap.play_big);
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After the last page, page goes back to 1 and playback stops.
                            // Otherwise the next page starts unless PlayUtil.CURRENT_STATE is PAUSE.
                            // The player has finished, so play() skips its pause branch.
                            if (page==audioList.size()){
                                page = 1;
                                tvPage.setText("第"+page+"页");
                                PlayUtil.stop();
                            }else {
                                if (PlayUtil.CURRENT_STATE==PlayUtil.PAUSE){
                                    return;
                                }
                                page++;
                                play();
                            }
                        }
                    },500);
                }
            });
        }
    }
}
