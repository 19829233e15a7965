/*
 * Records a spoken answer to a book's video question and submits it. The question is the book's
 * first question of type 3; its image and title are shown while an intro sound and then the
 * question audio play. Recording needs camera and microphone permission, stops by tap or after a
 * 30-second countdown, and keeps only takes of at least 2 seconds. Front-camera takes are flipped
 * with EpEditor, and the result loops on a second surface. Submitting fetches upload credentials,
 * uploads rotationVideoPath with the Alibaba Cloud VOD client, reports the video id, then opens
 * ReadCompleteActivity. finishVideoRecord must have set rotationVideoPath before getUploadParams
 * reads its size.
 */
package com.mibelix.reading.readbook;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.QuestionsBean;
import com.mibelix.reading.model.UploadQuestionVideoModel;
import com.mibelix.reading.utils.CameraUtils;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.widget.CirclePercentView;
import com.mibelix.reading.widget.LoadingDialog;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.DimenUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 表达 - 最后一页 - 视频录制界面
public class ExpressionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Screen size read once in initViews, so that onGlobalLayout can give the video frames the
     * screen's aspect ratio.
     */
    private int screenWidth, screenHeight;
    private RelativeLayout vContent;
    private ImageView ivImage, ivLaba; // 页面顶部图片控件, 问题音频控件
    private LinearLayout vLaba;
    private TextView tvTitle; // 问题标题

    private RelativeLayout vVideo;
    private FrameLayout vVideoBg;
    private SurfaceView surfaceView, surfaceViewPlay; // 录像控件, 播放
    private ImageView ivSwitchCamera; // 切换摄像头
    private ImageView ivBack;
    private LinearLayout vRecordVideo; // 开始/停止录制视频父控件
    private ImageView ivRecord; // 开始录制视频
    private CirclePercentView cvPercent; // 停止录制, 圆形进度条

    private LinearLayout vVideoOption;
    private ImageView ivRetry, ivFinish; // 重录, 提交作品

    /**
     * Only the gap endTime - startTime is used, for the 2-second minimum checked in
     * finishVideoRecord.
     */
    private long startTime, endTime; // 开始录制视频的时间, 结束录制视频的时间
    private CameraUtils cameraUtils;
    private String recordVideoPath; // 录制完成后视频的路径
    /**
     * The file that is played back, measured and uploaded. It equals recordVideoPath when the rear
     * camera was used or when the flip fails.
     */
    private String rotationVideoPath; // 录制视频翻转完后的视频路径
    /**
     * Player for the finished take. playVideo creates it, and retry and onDestroy stop and release
     * it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * startVideoRecord sets this, and a successful finishVideoRecord or a retry clears it. While
     * it is set, camera switching is refused and a second start call acts as a stop.
     */
    private boolean isRecording; // 是否正在录制视频

    /**
     * Starts false on every new instance, so initViews always plays the intro clip before the
     * question audio.
     */
    private boolean hasPlayed; // 问题音频是否播放过

    private BookBean bookBean;
    /**
     * bookid, bookBean, levelTypeList and levelType come from the intent extras and are passed on
     * unchanged to ReadCompleteActivity.
     */
    private ArrayList<Integer> levelTypeList;
    private int levelType;
    private String bookid;
    /**
     * Stays null when the book has no question of type 3. The title, image and audio are then
     * never set, and questionId stays 0.
     */
    private QuestionsBean videoQuestion;
    private APNGDrawable apngDrawable;
    private int questionId; // 当前问题id

    /**
     * Created afresh in uploadVideo for each submit. It is stopped in onDestroy only if a submit
     * got that far.
     */
    private VODUploadClient uploadClient;
    /**
     * uploadAuth is replaced when the token expires. uploadVideoId is what setUploadVideoSuccess
     * reports to the server.
     */
    private String uploadAuth, uploadAddress, uploadVideoId; // 视频上传凭证

    @Override
    public int setContentViewID() {
        return R.layout.activity_expression;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        vContent = findViewById(R.id.v_content);
        ivImage = findViewById(R.id.iv_image);
        vLaba = findViewById(R.id.v_laba);
        ivLaba = findViewById(R.id.iv_laba);
        tvTitle = findViewById(R.id.tv_title);
        vVideo = findViewById(R.id.v_video);
        vVideoBg = findViewById(R.id.v_video_bg);
        surfaceView = findViewById(R.id.surfaceView);
        surfaceViewPlay = findViewById(R.id.surfaceView_play);
        ivSwitchCamera = findViewById(R.id.iv_switch_camera);
        ivBack = findViewById(R.id.iv_back);
        vRecordVideo = findViewById(R.id.v_record_video);
        ivRecord = findViewById(R.id.iv_record);
        cvPercent = findViewById(R.id.cv_percent);
        vVideoOption = findViewById(R.id.v_video_option);
        ivRetry = findViewById(R.id.iv_retry);
        ivFinish = findViewById(R.id.iv_finish);

        vLaba.setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivRetry.setOnClickListener(this);
        ivFinish.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        cvPercent.setOnClickListener(this);

        // With no extras or no book, initViews returns here after wiring the listeners, so
        // cameraUtils stays null. The lifecycle callbacks check for that.
        if (getIntent().getExtras() == null) return;
        bookid = getIntent().getExtras().getString("book_id");
        bookBean = (BookBean) getIntent().getExtras().getSerializable("BOOKINFO");
        levelTypeList = getIntent().getExtras().getIntegerArrayList("LEVEL_TYPE_LIST");
        levelType = getIntent().getExtras().getInt("LEVEL_TYPE");
        if (bookBean == null)
            return;
        cameraUtils = new CameraUtils();
        // Calls the dialog with isStart false, so refusing camera permission at this point
        // finishes the activity.
        if (XXPermissions.isGranted(ExpressionActivity.this, Manifest.permission.CAMERA)) {
            surfaceView.setVisibility(View.VISIBLE);
            cameraUtils.create(surfaceView, ExpressionActivity.this);
        } else {
            showCameraPermissionDialog(false);
        }

        // Only the first question of type 3 is used; later ones of that type are ignored.
        List<QuestionsBean> questions = bookBean.getQuestions();
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                QuestionsBean questionsBean = questions.get(i);
                if (questionsBean.getType() == 3) {
                    videoQuestion = questionsBean;
                    break;
                }
            }
        }

        // A single animated speaker drawable, shared by every audio playback. playQuestionAudio
        // starts it, and it stops when that audio completes or a recording starts.
        AssetStreamLoader loader = new AssetStreamLoader(this, "laba.png");
        apngDrawable = new APNGDrawable(loader);

        if (videoQuestion != null) {
            questionId = videoQuestion.getId();
            String urlImg = videoQuestion.getImg();
            String title = videoQuestion.getText();
            tvTitle.setText(title);
            GlideUtils.load(ivImage, urlImg);

            // 播放提示音频
            if (!hasPlayed) {
                hasPlayed = true;
                // The intro clip comes from a raw resource. Its completion listener chains into
                // the question audio, so the two play in sequence. If PlayUtil.player is null
                // after play, nothing is chained.
                Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video_introduce); // 视频-音频
                PlayUtil.play(this, uri);
                if (PlayUtil.player != null) {
                    PlayUtil.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playQuestionAudio();
                        }
                    });
                }
            } else {
                playQuestionAudio();
            }
        }

        screenWidth = DimenUtils.getScreenWidth(this);
        screenHeight = DimenUtils.getScreenHeight(this);
        // Waits for the first layout so vVideoBg has a real height. The listener removes itself
        // first, so the resize runs only once.
        vVideoBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vVideoBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int vVideoBgHeight = vVideoBg.getHeight();
                // Width is screenWidth * height / screenHeight, multiplied before dividing to keep
                // integer precision. Example: a 1080x2340 screen and a 600 px frame give 648000 /
                // 2340 = 276 px. vVideo gets dp_7 of extra width around the frame.
                DimenUtils.setViewLayoutParams(vVideoBg, screenWidth * vVideoBgHeight / screenHeight, vVideoBgHeight);
                DimenUtils.setViewLayoutParams(surfaceView, screenWidth * vVideoBgHeight / screenHeight, vVideoBgHeight);
                DimenUtils.setViewLayoutParams(surfaceViewPlay, screenWidth * vVideoBgHeight / screenHeight, vVideoBgHeight);
                DimenUtils.setViewLayoutParams(vVideo, (int) (screenWidth * vVideoBgHeight / screenHeight + getResources().getDimension(R.dimen.dp_7)), vVideoBgHeight);
            }
        });
    }

    /**
     * Each call restarts the question audio through PlayUtil and replaces the completion listener
     * on PlayUtil.player. Repeated taps on the speaker therefore start it over.
     */
    private void playQuestionAudio() {
        String audioUrl = videoQuestion == null ? null : videoQuestion.getAudio();
        // A null audio URL, or a book without a video question, skips both playback and the
        // speaker animation. Tapping the speaker area then does nothing.
        if (audioUrl != null) {
            if (ivLaba != null) ivLaba.setImageDrawable(apngDrawable);
            apngDrawable.start();
            PlayUtil.play(this, audioUrl);
            if (PlayUtil.player != null) {
                PlayUtil.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        apngDrawable.stop();
                    }
                });
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        // Click handling for the speaker, camera switch, back, record, countdown ring, retry and
        // submit views.
        switch (view.getId()) {
            case R.id.v_laba:
                playQuestionAudio();
                break;
            case R.id.iv_switch_camera:
                if (isRecording) {
                    ToastUtils.showShort("正在录制中，无法切换摄像头...");
                    return;
                }
                cameraUtils.changeCamera();
                break;
            case R.id.iv_back:
                HXSound.sound().load(R.raw.ef_button).play(this);
                finish();
                break;
            case R.id.iv_record:
                // Camera permission is checked before microphone permission. Each missing
                // permission opens its own dialog, and a grant there carries on into recording.
                if (!XXPermissions.isGranted(ExpressionActivity.this, Manifest.permission.CAMERA)) {
                    showCameraPermissionDialog(true);
                    return;
                }
                if (!XXPermissions.isGranted(ExpressionActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    showRecordAudioPermissionDialog();
                    return;
                }
                // Stops the speaker animation, prompt audio and sound effects so none of them keep
                // playing during the take.
                apngDrawable.stop();
                PlayUtil.stop();
                HXSound.pause();
                startVideoRecord();
                break;
            case R.id.cv_percent:
                // Tapping the ring stops early, but finishVideoRecord ignores the tap if less than
                // 2 seconds have passed.
                finishVideoRecord();
                break;
            case R.id.iv_retry:
                // Returns to the live preview. Record button shown, options hidden, ring
                // cancelled, surfaces swapped back and the playback player released. The old files
                // stay on disk; the next start overwrites recordVideoPath.
                isRecording = false;
                vRecordVideo.setVisibility(View.VISIBLE);
                vVideoOption.setVisibility(View.GONE);
                ivRecord.setVisibility(View.VISIBLE);
                cvPercent.cancel();
                cvPercent.setVisibility(View.GONE);
                surfaceView.setVisibility(View.VISIBLE);
                surfaceViewPlay.setVisibility(View.GONE);
                ivSwitchCamera.setVisibility(View.VISIBLE);
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                break;
            case R.id.iv_finish:
                // The dialog opened here is closed when the upload parameters fail, in
                // onUploadFailed or in the success callback of setUploadVideoSuccess.
                LoadingDialog.initMyDialog(ExpressionActivity.this);
                LoadingDialog.showMyDialog("正在生成作品...");
                getUploadParams(false);
                break;
        }
    }

    // 提示用户获取摄像头权限
    private void showCameraPermissionDialog(final boolean isStart) {
        // isStart is true when the record button asked. On a full grant the preview starts, and
        // with isStart true recording also begins, or the microphone dialog opens. Denial with
        // isStart false (from initViews) finishes the activity; with true the screen stays as it
        // is. Cancel only dismisses.
        new AlertDialog.Builder(ExpressionActivity.this)
                .setTitle("拍照权限申请")
                .setMessage("组织表达需要申请拍照权限")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XXPermissions.with(ExpressionActivity.this)
                                .permission(Manifest.permission.CAMERA)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (all) {
                                            surfaceView.setVisibility(View.VISIBLE);
                                            cameraUtils.create(surfaceView, ExpressionActivity.this);
                                            if (isStart) {
                                                if (XXPermissions.isGranted(ExpressionActivity.this, Manifest.permission.RECORD_AUDIO)) {
                                                    apngDrawable.stop();
                                                    PlayUtil.stop();
                                                    HXSound.pause();
                                                    startVideoRecord();
                                                } else {
                                                    showRecordAudioPermissionDialog();
                                                }
                                            }
                                        } else {
                                            if (!isStart) {
                                                finish();
                                            }
                                        }
                                    }
                                });
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).show();
    }

    // 提示用户获取麦克风/录音权限
    private void showRecordAudioPermissionDialog() {
        // A full grant starts recording straight away, since camera permission was checked first
        // on every path here. Denial or cancel leaves the screen unchanged.
        new AlertDialog.Builder(ExpressionActivity.this)
                .setTitle("录音权限申请")
                .setMessage("组织表达需要申请录音权限")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XXPermissions.with(ExpressionActivity.this)
                                .permission(Manifest.permission.RECORD_AUDIO)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        if (all) {
                                            apngDrawable.stop();
                                            PlayUtil.stop();
                                            HXSound.pause();
                                            startVideoRecord();
                                        }
                                    }
                                });
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                }).show();
    }

    // 开始录制视频
    private void startVideoRecord() {
        // A call while already recording is treated as a request to stop.
        if (isRecording) { // 是录制状态
            finishVideoRecord();
        } else { // 开始录制
            isRecording = true;
            startTime = System.currentTimeMillis();
            // The millisecond timestamp gives each take its own file name. cameraUtils.startRecord
            // returns the path it records to, and that path becomes recordVideoPath.
            String videoPath = PathUtils.getExternalAppDataPath() + "/video";
            String videoName = "video_" + System.currentTimeMillis();
            recordVideoPath = cameraUtils.startRecord(videoPath, videoName); // 开始录制视频

            vRecordVideo.setVisibility(View.VISIBLE);
            vVideoOption.setVisibility(View.GONE);
            ivRecord.setVisibility(View.GONE);
            cvPercent.setVisibility(View.VISIBLE);
            // The ring counts down 30 * 1000 ms and then calls finishVideoRecord, which always
            // passes the 2-second check at that point.
            cvPercent.setOnFinishListener(new CirclePercentView.OnFinishListener() {
                @Override
                public void onFinish() {
                    finishVideoRecord();
                }
            });
            cvPercent.setCountdownTime(30 * 1000);
        }
    }

    // 结束视频录制
    private void finishVideoRecord() {
        // 录制时长
        endTime = System.currentTimeMillis();
        // Example: a start at 10000 ms and a tap at 11500 ms give 1500 < 2000. The toast shows and
        // the method returns, leaving isRecording true and the ring still running.
        long time = endTime - startTime;
        if (time < 2000) {
            toast("录制时间太短啦");
            return;
        }

        isRecording = false;
        // Recording stops before getRecordCamera is read, and before the file is handed to the
        // editor or the player.
        cameraUtils.stopRecord(); // 停止录制视频

        vRecordVideo.setVisibility(View.GONE);
        vVideoOption.setVisibility(View.VISIBLE);
        cvPercent.cancel();

        // 如果是前置摄像头录制的视频, 需要翻转成正常的角度
        if (cameraUtils.getRecordCamera() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            String videoPath = PathUtils.getExternalAppDataPath() + "/video";
            String videoName = "video_" + "rotation_" + System.currentTimeMillis();

            File file = new File(videoPath);
            // Creates the output folder so EpEditor can write the flipped file into it.
            if (!file.exists()) {
                file.mkdirs();
            }

            rotationVideoPath = videoPath + File.separator + videoName + ".mp4";
            try {
                EpVideo epVideo = new EpVideo(recordVideoPath);
                epVideo.rotation(0, true);
                // Writes a flipped copy. Each callback posts to the UI thread before touching the
                // dialog or the views, and success or failure both end in playVideo.
                EpEditor.exec(epVideo, new EpEditor.OutputOption(rotationVideoPath), new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.closeMyDialog();
                                playVideo();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        // As when setting up the edit throws, the unrotated recording becomes the
                        // file to play and upload.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.closeMyDialog();
                                rotationVideoPath = recordVideoPath;
                                playVideo();
                            }
                        });
                    }

                    @Override
                    public void onProgress(float progress) {
                        // Each progress report re-creates and shows a blank loading dialog;
                        // onSuccess or onFailure closes it.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.initMyDialog(ExpressionActivity.this);
                                LoadingDialog.showMyDialog("");
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // If setting up the edit throws, the unflipped take is played and uploaded
                // instead.
                rotationVideoPath = recordVideoPath;
                playVideo();
            }
        } else {
            rotationVideoPath = recordVideoPath;
            playVideo(); // 播放录制的视频
        }
    }

    /**
     * Hides the preview and the camera switch, shows the playback surface, and loops
     * rotationVideoPath in a new MediaPlayer. prepare() runs synchronously. Any exception is only
     * printed, and the playback surface stays visible.
     */
    private void playVideo() {
        try {
            ivSwitchCamera.setVisibility(View.GONE);
            surfaceViewPlay.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
            SurfaceHolder holder = surfaceViewPlay.getHolder();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            holder.addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {

                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });

            // The take is a local file, so it is passed as a file Uri.
            mediaPlayer.setDataSource(this, Uri.fromFile(new File(rotationVideoPath)));
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mp.setDisplay(holder);
                        mp.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the prompt audio and sound effects when the screen leaves the foreground. Camera and
     * playback are left alone here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PlayUtil.stop();
        HXSound.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // cameraUtils is null when initViews returned early for lack of extras or a book.
        if (cameraUtils != null) {
            cameraUtils.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending post on the main handler that ThreadUtils shares, so UI updates
        // queued by the editor or upload callbacks do not run after destroy.
        ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);

        if (cameraUtils != null) {
            cameraUtils.destroy();
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Stops any upload still in progress when the screen is destroyed.
        if (uploadClient != null) {
            uploadClient.stop();
        }
    }

    // 获取上传的参数
    private void getUploadParams(final boolean isRefresh) {
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfo = config.getUserInfoModel().getData();
        if (userInfo != null) {
            params.put("br_access_token", userInfo.getAccessToken());
            params.put("br_uid", userInfo.getUid());
            params.put("br_kid", userInfo.getKid().getId());
        }
        params.put("question_id", String.valueOf(questionId));
        params.put("video_type", "mp4");
        // File.length() gives the size in bytes, and 0 if rotationVideoPath does not exist.
        long fileSize = new File(rotationVideoPath).length();
        params.put("file_size",String.valueOf(fileSize));
        // tag(this) ties the request to this activity in OkGo.
        OkGo.<UploadQuestionVideoModel>post(Api.UPLOAD_QUESTION_VIDEO)
                .tag(this)
                .params(params)
                .execute(new JsonCallback<UploadQuestionVideoModel>() {
                    @Override
                    public void onSuccess(Response<UploadQuestionVideoModel> response) {
                        UploadQuestionVideoModel body = response.body();
                        if (isRefresh) {
                            // isRefresh is true only when onUploadTokenExpired fires. In that case
                            // the existing client is resumed, with the new auth, rather than a new
                            // upload started.
                            if (body != null && body.getData() != null) uploadAuth = body.getData().getUploadAuth();
                            uploadClient.resumeWithAuth(uploadAuth);
                        } else {
                            uploadVideo(body);
                        }
                    }

                    @Override
                    public void onError(Response<UploadQuestionVideoModel> response) {
                        super.onError(response);
                        // A failed request closes the "正在生成作品..." dialog opened by the submit
                        // button.
                        LoadingDialog.closeMyDialog();
                    }
                });
    }

    // 上传视频到阿里云
    private void uploadVideo(UploadQuestionVideoModel body) {
        // A missing body or data returns here without creating an upload client, and the loading
        // dialog goes as when the upload fails.
        if (body == null || body.getData() == null) {
            LoadingDialog.closeMyDialog();
            toast("上传作品失败");
            return;
        }
        // The credentials are kept in fields so that onUploadStarted and a token refresh can reuse
        // them.
        UploadQuestionVideoModel.DataBean data = body.getData();
        uploadAuth = data.getUploadAuth();
        uploadAddress = data.getUploadAddress();
        uploadVideoId = data.getVideoId();

        uploadClient = new VODUploadClientImpl(getApplicationContext());
        // 上传监听器
        VODUploadCallback callback = new VODUploadCallback() {

            @Override
            public void onUploadSucceed(UploadFileInfo info) {
                // Success is logged and setUploadVideoSuccess is posted to the UI thread, which
                // reports the video id to the server.
                LogUtils.d("onsucceed ------------------" + info.getFilePath());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setUploadVideoSuccess();
                    }
                });
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                LogUtils.d("onfailed ------------------" + info.getFilePath());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.closeMyDialog();
                        toast("上传作品失败");
                    }
                });
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                LogUtils.d("onProgress ------------------ " + info.getFilePath() + " " + uploadedSize + " " + totalSize);
            }

            @Override
            public void onUploadTokenExpired() {
                LogUtils.d("onExpired ------------- ");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getUploadParams(true);
                    }
                });
            }

            @Override
            public void onUploadRetry(String code, String message) {
                LogUtils.d("onUploadRetry ------------- ");
            }

            @Override
            public void onUploadRetryResume() {
                LogUtils.d("onUploadRetryResume ------------- ");
            }

            @Override
            public void onUploadStarted(UploadFileInfo info) {
                LogUtils.d("onUploadStarted ------------- ");
                // Attaches the stored auth and address to the file as its upload starts.
                uploadClient.setUploadAuthAndAddress(info, uploadAuth, uploadAddress);
            }
        };
        uploadClient.init(callback);
        VodInfo vodInfo = new VodInfo();
        // Queues the one file with an empty VodInfo; start() then begins the upload through the
        // callback above.
        uploadClient.addFile(rotationVideoPath, vodInfo);
        // 文件上传开始
        uploadClient.start();
    }

    // 上传视频后
    private void setUploadVideoSuccess() {
        // Sends the same user fields and question id as getUploadParams, plus the VOD video id
        // from the credentials reply.
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfo = config.getUserInfoModel().getData();
        if (userInfo != null) {
            params.put("br_access_token", userInfo.getAccessToken());
            params.put("br_uid", userInfo.getUid());
            params.put("br_kid", userInfo.getKid().getId());
        }
        params.put("question_id", String.valueOf(questionId));
        params.put("video_id", uploadVideoId);
        OkGo.<BaseModel>post(Api.UPLOAD_VIDEO_SUCCESS)
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseModel>() {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        // On success the dialog closes and the book extras are passed on, with
                        // FROM_PAGE set to "expression".
                        LoadingDialog.closeMyDialog();
                        Bundle bundle = new Bundle();
                        bundle.putString("book_id", bookid);
                        bundle.putString("FROM_PAGE", "expression");
                        bundle.putSerializable("BOOKINFO", bookBean);
                        bundle.putInt("LEVEL_TYPE", levelType);
                        bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
                        startBaseActivity(ReadCompleteActivity.class, bundle);
                        // Finishing after the launch takes this screen off the back stack, so
                        // going back does not return to the recorder.
                        finish();
                    }
                });
    }
}
