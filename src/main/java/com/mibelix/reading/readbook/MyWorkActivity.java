/*
 * Shows a signed-in user's audio recording and video for one book, lets each be marked public or
 * not public, plays them in separate player screens and shares the work to WeChat. initViews binds
 * the views, shows the empty state and reads book_id from the intent extras. initData then posts
 * the work-detail request, and setViewInfo fills both the views and the fields that later clicks
 * depend on: ids, status flags, media URLs and the child's profile. Status changes and sharing are
 * each a POST whose success callback updates the screen. Every request sends the same user
 * credentials whenever login data is present.
 */
package com.mibelix.reading.readbook;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.WorkDetailModel;
import com.mibelix.reading.model.WorkShareModel;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.ShareDialog;
import com.blankj.utilcode.util.ThreadUtils;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//我的作品
public class MyWorkActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout vBg;
    private ImageView ivShare;
    private LinearLayout vEmpty;
    private LinearLayout vContent;
    private LinearLayout vRecord;
    private TextView tvNoPublicRecord;
    private TextView tvPublicRecord;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private LinearLayout vPlayRecord;
    private TextView tvRecordLength;
    private View vDivider;
    private LinearLayout vVideo;
    private TextView tvNoPublicVideo;
    private TextView tvPublicVideo;
    private RelativeLayout vPlayVideo;
    private RoundedImageView ivVideoCover;
    private ImageView ivBack;


    private String bookid;
    private ArrayList<String> audioList;
    /**
     * Work id of the audio entry, sent as work_id when its status is changed; stays 0 until a
     * detail response with audio arrives.
     */
    private int audioId;
    /**
     * Public flag of the audio: 1 highlights the public button, and any other value highlights the
     * not-public one. After each successful change it flips between 0 and 1.
     */
    private int nowAudioStatus;
    private int videoId;
    private int nowVideoStatus;
    /**
     * Video URL passed to the video player; it is also the source for extracting a cover frame
     * when no cover URL is given.
     */
    private String videoUrl;
    private String videoCoverUrl;
    /**
     * nickname, avatar and sex are copied from the audio's kid so the audio player can show who
     * recorded it.
     */
    private String nickname;
    private String avatar;
    private int sex;


    @Override
    public int setContentViewID() {
        return R.layout.activity_my_work;
    }

    /**
     * Every view that can be tapped routes to this activity's onClick. The screen starts on the
     * empty state until a detail response says otherwise.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {

        vBg = findViewById(R.id.v_bg);
        vEmpty = findViewById(R.id.v_empty);
        vContent = findViewById(R.id.v_content);
        vRecord = findViewById(R.id.v_record);
        tvNoPublicRecord = findViewById(R.id.tv_no_public_record);
        tvPublicRecord = findViewById(R.id.tv_public_record);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        vPlayRecord = findViewById(R.id.v_play_record);
        tvRecordLength = findViewById(R.id.tv_record_length);
        vDivider = findViewById(R.id.v_divider);
        vVideo = findViewById(R.id.v_video);
        tvNoPublicVideo = findViewById(R.id.tv_no_public_video);
        tvPublicVideo = findViewById(R.id.tv_public_video);
        vPlayVideo = findViewById(R.id.v_play_video);
        ivVideoCover = findViewById(R.id.iv_video_cover);
        ivShare = findViewById(R.id.iv_share);
        ivBack = findViewById(R.id.iv_back);
        tvNoPublicRecord.setOnClickListener(this);
        tvPublicRecord.setOnClickListener(this);
        vPlayRecord.setOnClickListener(this);
        tvNoPublicVideo.setOnClickListener(this);
        tvPublicVideo.setOnClickListener(this);
        vPlayVideo.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        vEmpty.setVisibility(View.VISIBLE);
        vContent.setVisibility(View.GONE);
        HXSound.sound().load(R.raw.dub_enter_wodezuopin).play(this);
        // Without extras, bookid stays null and initData skips the request, so the screen keeps
        // its empty state.
        if (getIntent().getExtras() == null) {
            return;
        }
        bookid = getIntent().getExtras().getString("book_id");
    }

    /**
     * Does nothing when bookid is null or empty. Otherwise it starts the detail request and
     * creates the list that setViewInfo appends audio URLs to.
     */
    @Override
    public void initData() {
        if (TextUtils.isEmpty(bookid)) {
            return;
        }
        getMyWork(bookid);
        audioList = new ArrayList<>();
    }

    /**
     * Credentials are added only when login data exists, while book_id is always sent. The parsed
     * body goes straight to setViewInfo, and only on success.
     */
    private void getMyWork(String bookId) {
        HttpParams params = new HttpParams();
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if (data != null) {
            params.put("br_access_token", data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        params.put("book_id", bookId);
        // Tagging the request with this activity lets OkGo find or cancel it by that tag.
        OkGo.<WorkDetailModel>post(Api.WORK_DETAIL)
                .tag(this).params(params)
                .execute(new DialogCallback<WorkDetailModel>(this, true) {
            @Override
            public void onSuccess(Response<WorkDetailModel> response) {
                setViewInfo(response.body());

            }
        });
    }

    /**
     * Chooses between the empty and content layouts, then fills the audio and video sections
     * independently. Each section is hidden when its part of the response is null.
     */
    private void setViewInfo(WorkDetailModel model) {
        // A null body, or one without data, leaves the initial empty view in place.
        if (model == null || model.getData() == null) {
            return;
        }
        WorkDetailModel.DataBean data = model.getData();
        WorkDetailModel.DataBean.AudioBean audio = data.getAudio();
        WorkDetailModel.DataBean.VideoBeanX video = data.getVideo();
        if (audio == null && video == null) {
            vEmpty.setVisibility(View.VISIBLE);
            vContent.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        } else {
            vEmpty.setVisibility(View.GONE);
            vContent.setVisibility(View.VISIBLE);
            vDivider.setVisibility(View.VISIBLE);
        }

        if (audio != null) {
            vRecord.setVisibility(View.VISIBLE);
            // The status and id are stored because the public and not-public clicks compare
            // against nowAudioStatus and changeAudioStatus sends audioId.
            nowAudioStatus = audio.getStatus();
            audioId = audio.getId();
            if (nowAudioStatus == 1) {
                tvPublicRecord.setTextColor(getResources().getColor(R.color.color_FF8934));
                tvPublicRecord.setBackground(getResources().getDrawable(R.drawable.shape_work_open_bg));
                tvNoPublicRecord.setTextColor(getResources().getColor(R.color.black_444));
                tvNoPublicRecord.setBackground(null);
            } else {
                tvPublicRecord.setTextColor(getResources().getColor(R.color.black_444));
                tvPublicRecord.setBackground(null);
                tvNoPublicRecord.setTextColor(getResources().getColor(R.color.color_FF8934));
                tvNoPublicRecord.setBackground(getResources().getDrawable(R.drawable.shape_work_open_bg));
            }
            // The duration is shown with the character for seconds appended, so a duration of 12
            // displays as "12秒".
            tvRecordLength.setText(audio.getDuration() + "秒");
            WorkDetailModel.DataBean.AudioBean.KidBean kid = audio.getKid();
            if (kid != null) {
                nickname = kid.getNick_name();
                avatar = kid.getAvatar_url();
                tvName.setText(kid.getNick_name());
                sex = kid.getSex();
                // The placeholder image depends on sex: 1 uses the boy image and any other value
                // the girl image.
                GlideUtils.load(ivAvatar, kid.getAvatar_url(), kid.getSex() == 1 ? R.mipmap.boy : R.mipmap.girl);
            }
            List<WorkDetailModel.DataBean.AudioBean.AudiosBean> audios = audio.getAudios();
            if (audios != null && audios.size() > 0) {
                // URLs are appended in the server's order and become the AUDIO_LIST handed to the
                // audio player.
                for (WorkDetailModel.DataBean.AudioBean.AudiosBean bean : audios) {
                    audioList.add(bean.getUrl());
                }
            }
        } else {
            vRecord.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        }
        if (video != null) {
            vVideo.setVisibility(View.VISIBLE);
            // The divider's final state comes from this branch and its else below. It ends up
            // visible exactly when video is present, whatever the audio branch set.
            vDivider.setVisibility(View.VISIBLE);
            // Stored like the audio values, for the video toggle buttons and changeVideoStatus.
            nowVideoStatus = video.getStatus();
            videoId = video.getId();
            if (nowVideoStatus == 1) {
                tvPublicVideo.setTextColor(getResources().getColor(R.color.color_FF8934));
                tvPublicVideo.setBackground(getResources().getDrawable(R.drawable.shape_work_open_bg));
                tvNoPublicVideo.setTextColor(getResources().getColor(R.color.black_444));
                tvNoPublicVideo.setBackground(null);
            } else {
                tvPublicVideo.setTextColor(getResources().getColor(R.color.black_444));
                tvPublicVideo.setBackground(null);
                tvNoPublicVideo.setTextColor(getResources().getColor(R.color.color_FF8934));
                tvNoPublicVideo.setBackground(getResources().getDrawable(R.drawable.shape_work_open_bg));
            }
            WorkDetailModel.DataBean.VideoBeanX.VideoBean videoBean = video.getVideo();
            if (videoBean != null) {
                videoUrl = videoBean.getUrl();
                videoCoverUrl = videoBean.getCover_url();
                // No cover given: take a frame from the video itself
                if (StringUtils.isEmpty(videoCoverUrl)) {
                    // Pulling a frame from a remote video means network and decoding work, so it
                    // runs on a new thread. Only the finished bitmap is posted back to the UI
                    // thread.
                    new Thread(new Runnable() {
                        public void run() {
                            final Bitmap bitmap = getVideoCoverFromUrl(videoUrl);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                public void run() {
                                    // A null bitmap means extraction failed, and the cover view
                                    // keeps whatever image it already had.
                                    if (bitmap != null) {
                                        ivVideoCover.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    GlideUtils.load(ivVideoCover, videoCoverUrl, true);
                }
            }
        } else {
            vVideo.setVisibility(View.GONE);
            vDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is built on every click, but only the two play cases fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_back:
                HXSound.sound().load(R.raw.ef_button).play(this);
                finish();
                break;
            case R.id.iv_share:
                getShareInfo();
                break;
            // Each toggle button acts only when it is not already the selected state. For example,
            // with nowAudioStatus 1, tapping not-public sends state 0, while tapping public again
            // does nothing.
            case R.id.tv_no_public_record:
                if (nowAudioStatus == 1) {
                    changeAudioStatus();
                }
                break;
            case R.id.tv_no_public_video:
                if (nowVideoStatus == 1) {
                    changeVideoStatus();
                }
                break;
            case R.id.tv_public_record:
                if (nowAudioStatus != 1) {
                    changeAudioStatus();
                }
                break;
            case R.id.tv_public_video:
                if (nowVideoStatus != 1) {
                    changeVideoStatus();
                }
                break;
            // Passes the values cached by setViewInfo. If no detail response has arrived yet, they
            // are still their defaults.
            case R.id.v_play_record:
                bundle.putInt("SEX", sex);
                bundle.putString("AVATAR", avatar);
                bundle.putString("NICKNAME", nickname);
                bundle.putStringArrayList("AUDIO_LIST", audioList);
                startBaseActivity(AudioPlayActivity.class, bundle);
                break;
            // videoCoverUrl may be null or empty here when the cover was taken from a video frame
            // instead of a URL.
            case R.id.v_play_video:
                bundle.putString("VIDEO_COVER_URL", videoCoverUrl);
                bundle.putString("VIDEO_URL", videoUrl);
                startBaseActivity(VideoPlayActivity.class, bundle);
                break;

        }
    }

    /**
     * Sends the state opposite to nowAudioStatus: 1 sends 0 and anything else sends 1. Local state
     * and button styles change only in onSuccess, so the screen follows the server's accepted
     * state rather than the tap.
     */
    private void changeAudioStatus() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if (data != null) {
            params.put("br_access_token", data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        params.put("work_id", audioId);
        if (nowAudioStatus == 1) {
            params.put("state", 0);
        } else {
            params.put("state", 1);
        }
        OkGo.<BaseModel>post(Api.WORK_CHANGE_STATUS)
                .tag(this).params(params)
                .execute(new DialogCallback<BaseModel>(this, true) {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                // The flip mirrors the state that was sent: 1 becomes 0, and 0 or any other value
                // becomes 1.
                if (nowAudioStatus == 1) {
                    nowAudioStatus = 0;
                } else {
                    nowAudioStatus = 1;
                }
                if (nowAudioStatus == 1) {
                    tvPublicRecord.setTextColor(getResources().getColor(R.color.color_FF8934));
                    tvPublicRecord.setBackground(getResources().getDrawable(R.drawable.shape_work_open_bg));
                    tvNoPublicRecord.setTextColor(getResources().getColor(R.color.black_444));
                    tvNoPublicRecord.setBackground(null);
                } else {
                    tvPublicRecord.setTextColor(getResources().getColor(R.color.black_444));
                    tvPublicRecord.setBackground(null);
                    tvNoPublicRecord.setTextColor(getResources().getColor(R.color.color_FF8934));
                    tvNoPublicRecord.setBackground(getResources().getDrawable(R.drawable.shape_work_open_bg));
                }
            }
        });
    }

    /**
     * Same as changeAudioStatus but for the video entry: it sends videoId and the opposite of
     * nowVideoStatus, and restyles the video buttons on success.
     */
    private void changeVideoStatus() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if (data != null) {
            params.put("br_access_token", data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        params.put("work_id", videoId);
        if (nowVideoStatus == 1) {
            params.put("state", 0);
        } else {
            params.put("state", 1);
        }
        OkGo.<BaseModel>post(Api.WORK_CHANGE_STATUS)
                .tag(this).params(params)
                .execute(new DialogCallback<BaseModel>(this, true) {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                if (nowVideoStatus == 1) {
                    nowVideoStatus = 0;
                } else {
                    nowVideoStatus = 1;
                }
                if (nowVideoStatus == 1) {
                    tvPublicVideo.setTextColor(getResources().getColor(R.color.color_FF8934));
                    tvPublicVideo.setBackground(getResources().getDrawable(R.drawable.shape_work_open_bg));
                    tvNoPublicVideo.setTextColor(getResources().getColor(R.color.black_444));
                    tvNoPublicVideo.setBackground(null);
                } else {
                    tvPublicVideo.setTextColor(getResources().getColor(R.color.black_444));
                    tvPublicVideo.setBackground(null);
                    tvNoPublicVideo.setTextColor(getResources().getColor(R.color.color_FF8934));
                    tvNoPublicVideo.setBackground(getResources().getDrawable(R.drawable.shape_work_open_bg));
                }
            }
        });
    }

    /**
     * Fetches the share title, description, image and link for this book. The dialog opens only
     * after the response succeeds.
     */
    private void getShareInfo() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if (data != null) {
            params.put("br_access_token", data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        params.put("book_id", bookid);
        OkGo.<WorkShareModel>post(Api.WORK_SHARE)
                .tag(this).params(params)
                .execute(new DialogCallback<WorkShareModel>(this, true) {
            @Override
            public void onSuccess(Response<WorkShareModel> response) {
                showShareDialog(response.body());
            }
        });
    }

    /**
     * Share media built by showShareDialog and read later inside the dialog's click listener. They
     * are fields because that listener runs after the method has returned.
     */
    private UMImage umImage = null;
    private UMWeb umWeb = null;

    /**
     * Builds an image share when the response has an image URL and a web-link share when it has a
     * link. The type value decides which one a platform tap uses.
     */
    private void showShareDialog(WorkShareModel model) {
        WorkShareModel.DataBean data = model.getData();
        if (data == null) {
            return;
        }
        final int shareType = data.getType();  //2.img, otherwise link


        if (!TextUtils.isEmpty(data.getImg())) {
            umImage = new UMImage(this, data.getImg());//网络图片
            umImage.setDescription(data.getDesc());
            umImage.setTitle(data.getTitle());
        }

        if (!TextUtils.isEmpty(data.getLink())) {
            umWeb = new UMWeb(data.getLink());
            umWeb.setDescription(data.getDesc());
            umWeb.setTitle(data.getTitle());
        }

        // The dialog receives the share link as well as the listener that performs the platform
        // share.
        final ShareDialog shareDialog = new ShareDialog(this, data.getLink());
        shareDialog.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before sharing, on any tap that reaches this listener.
                shareDialog.dismiss();
                switch (v.getId()) {
                    case R.id.v_share_weixin:
                        // Type 2 shares the image, and any other type shares the web link. Nothing
                        // is shared when the chosen media object was not built.
                        if (shareType == 2) {
                            if (umImage != null) {
                                new ShareAction(MyWorkActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(umImage)
                                        .share();
                            }
                        } else {
                            if (umWeb != null) {
                                new ShareAction(MyWorkActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(umWeb)
                                        .share();
                            }
                        }
                        break;
                    // The second button targets the WeChat timeline (WEIXIN_CIRCLE), while the
                    // first targets a WeChat chat (WEIXIN).
                    case R.id.v_share_friend:
                        if (shareType == 2) {
                            if (umImage != null) {
                                new ShareAction(MyWorkActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(umImage)
                                        .share();
                            }
                        } else {
                            if (umWeb != null) {
                                new ShareAction(MyWorkActivity.this)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(umWeb)
                                        .share();
                            }
                        }
                        break;
                }

            }
        });
        shareDialog.show();
    }


    // Grabs a frame of the video at the given url; null on failure
    private static Bitmap getVideoCoverFromUrl(String url) {
        // Blocking call; setViewInfo runs it on a background thread. Any exception is printed and
        // turned into a null result.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            // On API 14 and later, the overload with a header map (empty here) is used so that a
            // network URL can serve as the source.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                media.setDataSource(url, new HashMap<String, String>());//设置Data可以为URL，也可以为路径
            } else {
                media.setDataSource(url);
            }
            // With no time argument, the retriever picks a representative frame of its own
            // choosing.
            return media.getFrameAtTime();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Release runs whether extraction succeeded or threw. Its own exceptions are
                // swallowed so they cannot replace the return value.
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
