/*
 * Shows a book's cover page and the paths from it into reading, buying or unlocking. initViews
 * reads the book id and level type from the intent and starts a chain: getEasyBookInfo fetches the
 * summary, setView fills the views and plays the title audio, then queryUnlockInfo decides whether
 * the share-unlock overlay appears. Start reading passes a permission check, then getBookPagesInfo
 * either opens the reader directly when the book's folder already exists in app data, or shows a
 * progress dialog and downloads and unzips the archive. Buy paths set Constants.TOBUY_VIP_BOOKID
 * so that a later PayResultEvent refreshes VIP state and book info. A launched share sets
 * is2Share, which the next onResume turns into an unlock request followed by a new unlock query.
 */
package com.mibelix.reading.readbook;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.PayResultEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.http.FileCallback;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.menu.ParentsValidationActivity;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.BookCoverModel;
import com.mibelix.reading.model.BookIsUnlockModel;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.model.BookUnlockModel;
import com.mibelix.reading.model.CheckVipModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.CenterAlignImageSpan;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.utils.ZipUtil;
import com.mibelix.reading.widget.GoodProgressView;
import com.mibelix.reading.widget.ShareDialog;
import com.mibelix.reading.widget.ShareUnlockDialog;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.MD5Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that handles its own clicks: onClick dispatches on the view id for every view
 * registered in initViews.
 */
public class BookCoverActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlLeftContent;
    private RelativeLayout rlRightContent;
    private LinearLayout llHeader;
    private ImageView ivBookBg;
    private LinearLayout llImg;
    private ImageView ivBookcoverPic;
    private LinearLayout llStartread;
    private LinearLayout llBuyNow;
    private LinearLayout llReadDes;
    private ImageView ivBack;
    private ImageView ivMore;
    private TextView tvTitle;
    private TextView tvAuthor;
    private TextView tvLevel;
    private TextView tvFitAge;
    private TextView tvExpendedMinute;
    private TextView tvVocabulary;
    private TextView tvBookcoverDes;
    /**
     * Set only by getEasyBookInfo's success callback and null until then; the description tap and
     * the reader bundles read whatever it holds at that moment.
     */
    private BookBean bookInfo;
    private String bookid;
    private LinearLayout ll_startread_dialog;
    private GoodProgressView up_progress;
    private LinearLayout ll_progressbar;
    /**
     * Page data from the last successful getBookPagesInfo with code 1, passed to the reader under
     * "bookpagesdate".
     */
    private BookModel.DataBean bookModelData;
    /**
     * Holds the most recent download dialog; its close and start-read handlers read this field, so
     * they act on whichever dialog was created last.
     */
    private AlertDialog alertDialog;
    private ArrayList<Integer> levelTypeList;
    /**
     * Taken from the intent; the value 2 selects the record-audio permission and ReReadActivity,
     * and any other value selects storage permission and ReadingActivity.
     */
    private int levelType;
    private TextView tvShareInfo;
    private LinearLayout llShareUnlock;
    private IWXAPI weixinAPI;
    /**
     * Share media is kept between calls and replaced only when new share info carries a non-empty
     * image address; otherwise the previous object stays.
     */
    private UMImage umImage = null;
    private UMWeb umWeb = null;
    /**
     * Set once a share action has been launched; onResume clears it and calls unlockBook, so
     * returning from the share is what triggers the unlock.
     */
    private boolean is2Share = false;

    @Override
    public int setContentViewID() {
        return R.layout.activity_bookcover;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        rlLeftContent = findViewById(R.id.rl_left_content);
        ivBookBg = findViewById(R.id.iv_book_bg);
        llImg = findViewById(R.id.ll_img);
        ivBookcoverPic = findViewById(R.id.iv_bookcover_pic);
        llStartread = findViewById(R.id.ll_startread);
        llBuyNow = findViewById(R.id.ll_buy_now);
        llShareUnlock = findViewById(R.id.ll_share_unlock);
        tvShareInfo = findViewById(R.id.tv_share_info);
        rlRightContent = findViewById(R.id.rl_right_content);
        llHeader = findViewById(R.id.ll_header);
        tvTitle = findViewById(R.id.tv_title);
        tvAuthor = findViewById(R.id.tv_author);
        llReadDes = findViewById(R.id.ll_read_des);
        tvLevel = findViewById(R.id.tv_level);
        tvFitAge = findViewById(R.id.tv_fit_age);
        tvExpendedMinute = findViewById(R.id.tv_expended_minute);
        tvVocabulary = findViewById(R.id.tv_vocabulary);
        tvBookcoverDes = findViewById(R.id.tv_bookcover_des);
        ivBack = findViewById(R.id.iv_back);
        ivMore = findViewById(R.id.iv_more);

        llStartread.setOnClickListener(this);
        llBuyNow.setOnClickListener(this);
        tvBookcoverDes.setOnClickListener(this);
        llShareUnlock.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        // Registration happens before the extras check, so sticky events reach the subscriber even
        // when the page was opened without a book.
        EventBus.getDefault().register(this);

        // Without extras the page stays blank: no share API setup, no book id and no request.
        if (getIntent().getExtras() == null) return;
        weixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // 注册微信
        weixinAPI.registerApp("YOUR_WECHAT_APP_ID");
        bookid = getIntent().getExtras().getString("book_id");
        // getInt yields 0 when LEVEL_TYPE is absent, which leads to the normal reading path.
        levelType = getIntent().getExtras().getInt("LEVEL_TYPE");
        levelTypeList = getIntent().getExtras().getIntegerArrayList("LEVEL_TYPE_LIST");
        // An empty id stops the chain here, leaving bookInfo and shareData null, so the
        // description tap and share-unlock do nothing.
        if (!StringUtils.isEmpty(bookid)) getEasyBookInfo(bookid);
    }

    /**
     * Sends book_id plus the user's access token, uid and kid id when user data exists; without
     * user data only book_id is posted.
     */
    private void getEasyBookInfo(String bookid) {
        HttpParams params = new HttpParams();
        LoginModel.DataBean loginModel = config.getUserInfoModel().getData();
        if (loginModel != null) {
            params.put("br_access_token", loginModel.getAccessToken());
            params.put("br_uid", loginModel.getUid());
            params.put("br_kid", loginModel.getKid().getId());
        }
        params.put("book_id", bookid);
        OkGo.<BookCoverModel>post(Api.BOOK_EASYDETAIL)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BookCoverModel>(){
                    @Override
                    public void onSuccess(Response<BookCoverModel> response) {
                        bookInfo = response.body().getData();
                        setView(bookInfo);
                    }
                });
    }

    /**
     * Appends a unit to each value: level 3 shows "3级", ages 4 and 8 show "4~8岁", 15 minutes shows
     * "15min".
     */
    private void setView(BookBean bookBean) {
        GlideUtils.load(ivBookcoverPic, bookBean.getImg());
        GlideUtils.load(ivBookBg, bookBean.getImg());
        tvTitle.setText(bookBean.getTitle());
        tvAuthor.setText("作者: "+bookBean.getAuther());
        tvLevel.setText(bookBean.getLevel() + "级");
        tvFitAge.setText(bookBean.getMinAge()+"~"+bookBean.getMaxAge()+"岁");
        tvExpendedMinute.setText(bookBean.getExpectedExpendedMinutes()+"min");
        tvVocabulary.setText(bookBean.getVocabularyAmount()+"个");
        // The two leading spaces give the span a character to cover: the icon replaces index 0
        // only, and the second space separates it from the description text.
        SpannableString ss = new SpannableString("  "+bookBean.getShortDescription());
        Drawable d = mContext.getResources().getDrawable(R.mipmap.small_loudspeaker);
        // The span draws the drawable at its bounds, so they are set to its intrinsic size first.
        d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
        CenterAlignImageSpan span = new CenterAlignImageSpan(d);
        ss.setSpan(span, 0, 1, 1);
        // Adds 12 pixels between lines while keeping the multiplier at 1.
        tvBookcoverDes.setLineSpacing(12,(float)1);
        tvBookcoverDes.setText(ss);
        HXMusic.music().load(bookBean.getTitleAudio()).play(this);
        // The unlock query waits until the book summary has arrived, so the overlay state is
        // decided after the cover is drawn.
        queryUnlockInfo();
    }

    /**
     * Filled by queryUnlockInfo; share-unlock taps do nothing until it is non-null.
     */
    private BookIsUnlockModel.DataBean shareData;
    /**
     * True only when the unlock response code is 2.
     */
    private boolean isShareCanView;

    private void queryUnlockInfo() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean loginModel = config.getUserInfoModel().getData();
        if (loginModel != null) {
            params.put("br_access_token", loginModel.getAccessToken());
            params.put("br_uid", loginModel.getUid());
            params.put("br_kid", loginModel.getKid().getId());
        }
        params.put("book_id", bookid);
        OkGo.<BookIsUnlockModel>post(Api.BOOK_IS_UNLOCK)
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BookIsUnlockModel>(false){

                    @Override
                    public void onSuccess(Response<BookIsUnlockModel> response) {
                        BookIsUnlockModel unlockModel = response.body();
                        if (unlockModel != null) {
                            // Code 1 shows the share-unlock overlay; code 2 and every other code
                            // hide it.
                            switch (unlockModel.getCode()) {
                                case 1:
                                    // 显示"解锁" 浮层
                                    llShareUnlock.setVisibility(View.VISIBLE);
                                    isShareCanView = false;
                                    break;
                                case 2:
                                    llShareUnlock.setVisibility(View.GONE);
                                    isShareCanView = true;
                                    break;
                                default:
                                    llShareUnlock.setVisibility(View.GONE);
                                    isShareCanView = false;
                                    break;
                            }
                            // The count is shown whenever data is present, even if the overlay is
                            // hidden; count_left 3 gives "分享解锁(剩3次)".
                            if (unlockModel.getData() != null) {
                                shareData = unlockModel.getData();
                                tvShareInfo.setText("分享解锁(剩"+shareData.getCount_left()+"次)");
                            }
                        }

                    }
                });
    }

    /**
     * The subscription is sticky, so a PayResultEvent posted before this activity registered is
     * still delivered on registration. It only refreshes when TOBUY_VIP_BOOKID was set by one of
     * the buy paths, and then reloads this page's own book, whose id the unlock query also uses.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof PayResultEvent) {
            PayResultEvent payResultEvent = (PayResultEvent) event;
            Logger.d(Constants.TOBUY_VIP_BOOKID+"===="+"收到evenbus==="+"支付页返回=" + payResultEvent.toString());
            // Only checks that a buy path set the value, without comparing it to this page's
            // bookid.
            if (!StringUtils.isEmpty(Constants.TOBUY_VIP_BOOKID)) {
                // 刷新VIP状态和是否显示buy书的按钮
                checkVipState();
                // 刷新图书信息
                if (!StringUtils.isEmpty(bookid)) getEasyBookInfo(bookid);
            }

        }
    }

    /**
     * Posts only the user fields. An isVip of 1 shows start reading and hides buy, any other value
     * does the reverse, so one of the two buttons is visible after the reply.
     */
    private void checkVipState() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean loginInfo = config.getUserInfoModel().getData();
        if (loginInfo != null) {
            params.put("br_access_token", loginInfo.getAccessToken());
            params.put("br_uid", loginInfo.getUid());
            params.put("br_kid", loginInfo.getKid().getId());
        }
        OkGo.<CheckVipModel>post(Api.ISVIP)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<CheckVipModel>(){

                    @Override
                    public void onSuccess(Response<CheckVipModel> response) {
                        CheckVipModel vipModel = response.body();
                        if (vipModel.getData().getIsVip() == 1) {
                            llStartread.setVisibility(View.VISIBLE);
                            llBuyNow.setVisibility(View.GONE);
                        } else {
                            llBuyNow.setVisibility(View.VISIBLE);
                            llStartread.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so a later resume does not send a second unlock.
        if (is2Share) {
            is2Share = false;
            // 解锁图书
            unlockBook();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every view this handler receives, including back.
        HXSound.sound().load(R.raw.ef_button).play(this);
        Bundle bundle;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_startread:
                // Start, buy and share-unlock each send a logged-out user to login and stop there.
                if (!config.isLogin()) {
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                // Level type 2 goes through the record-audio check and records no reading start
                // time here.
                if (levelType == 2) { // 是复读大爆炸
                    startReRead();
                } else if (!StringUtils.isEmpty(bookid)) {
                    // bookid must parse as an int here, because a non-numeric id throws
                    // NumberFormatException. A page opened without a book has nothing to read.
                    startRead(Integer.parseInt(bookid));
                    // Recorded when the fetch starts; getBookPagesInfo and the download dialog set
                    // it again just before ReadingActivity opens.
                    Constants.READING_STARTTIME = TimeUtils.date2String(TimeUtils.getNowDate()); //开始阅读时间
                }
                break;
            case R.id.iv_more:
                startBaseActivity(ReadingSettingActivity.class);
                break;
            case R.id.tv_bookcover_des:
                if (bookInfo != null) {
                    HXMusic.music().load(bookInfo.getAudio()).play(this);
                }
                break;
            case R.id.ll_buy_now:
                if (!config.isLogin()) {
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                bundle = new Bundle();
                bundle.putInt("JUMPTO", 1);
                // Setting this is what lets onMessageEvent refresh the page after payment.
                Constants.TOBUY_VIP_BOOKID = bookid;
                startBaseActivity(ParentsValidationActivity.class, bundle);
                break;
            case R.id.ll_share_unlock:
                if (!config.isLogin()) {
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                // Stays inert until queryUnlockInfo has returned data.
                if (shareData != null) {
                    showShareDialog();
                }
                break;
        }
    }

    /**
     * Without storage permission, an explanation dialog appears first. Only its positive button
     * requests the permission, and the page data is fetched only when the request reports all
     * permissions granted. Cancel, back or a refusal leave the user on the cover with nothing
     * fetched.
     */
    private void startRead(int bookId) {
        if (!XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XXPermissions.with(BookCoverActivity.this)
                            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // A partial grant ends here without a fetch.
                                    if (!all) {
                                        return;
                                    }
                                    getBookPagesInfo(bookId);
                                }
                            });
                }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle("存储权限申请")
                    .setMessage("阅读图书，保存图书数据需要申请存储权限")
                    .setPositiveButton("去授权", clickListener)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(cancelListener)
                    .show();
        } else {
            getBookPagesInfo(bookId);
        }
    }

    /**
     * Same flow as startRead but for RECORD_AUDIO, reading bookid from the field, so an empty id
     * means no fetch after the grant.
     */
    private void startReRead() {
        if (!XXPermissions.isGranted(this, Permission.RECORD_AUDIO)) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XXPermissions.with(BookCoverActivity.this)
                            .permission(Permission.RECORD_AUDIO)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    if (!all) {
                                        return;
                                    }
                                    if (!StringUtils.isEmpty(bookid)) {
                                        getBookPagesInfo(Integer.parseInt(bookid));
                                    }

                                }
                            });
                }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle("录音权限申请")
                    .setMessage("阅读图书需要申请录音权限")
                    .setPositiveButton("去授权", clickListener)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(cancelListener)
                    .show();
        } else {
            if (!StringUtils.isEmpty(bookid)) {
                getBookPagesInfo(Integer.parseInt(bookid));
            }
        }
    }

    /**
     * On code 1 the book counts as present when a directory named after the id exists under
     * internal app data's book folder, so book 42 checks ".../book/42". Present books open the
     * reader directly; missing ones show the download dialog and then start the download. Codes
     * other than 1 and 6 are ignored.
     */
    private void getBookPagesInfo(int bookId) {
        HttpParams params = new HttpParams();
        LoginModel.DataBean loginModel = config.getUserInfoModel().getData();
        if (loginModel != null) {
            params.put("br_access_token", loginModel.getAccessToken());
            params.put("br_uid", loginModel.getUid());
            params.put("br_kid", loginModel.getKid().getId());
        }
        params.put("book_id", bookId);
        OkGo.<BookModel>post(Api.BOOK_DETAIL_PAGE)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BookModel>(this) {

                    @Override
                    public void onSuccess(Response<BookModel> response) {
                        BookModel bookModel = response.body();
                        if (bookModel.getCode() == 1) { //操作成功
                            bookModelData = bookModel.getData();
                            // The archive address comes from the page data and is used only when
                            // the folder is missing.
                            String zipPath = bookModelData.getZipFile();
                            // 判断本地是否有该目录 有的话则直接进入阅读页面
                            if (FileUtils.isDir(PathUtils.getInternalAppDataPath() + "/book/" + bookId)) {
                                // 跳转阅读页
                                Bundle bundle = new Bundle();
                                // The reader gets the page data, the cover summary and both level
                                // values unchanged.
                                bundle.putSerializable("bookpagesdate", bookModelData);
                                bundle.putSerializable("BOOKINFO", bookInfo);
                                bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
                                bundle.putInt("LEVEL_TYPE", levelType);
                                if (levelType == 2) { // 是复读大爆炸
                                    Constants.RECORD_STARTTIME = TimeUtils.date2String(TimeUtils.getNowDate()); //开始录音时间
                                    startBaseActivity(ReReadActivity.class, bundle);
                                } else {
                                    Constants.READING_STARTTIME = TimeUtils.date2String(TimeUtils.getNowDate()); //开始阅读时间
                                    startBaseActivity(ReadingActivity.class, bundle);
                                }
                                // Finishing means leaving the reader does not return to this cover
                                // page.
                                finish();
                            } else {
                                // 显示下载弹框显示
                                showDownLoadRes(bookModelData);
                                // 开始进行资源下载
                                downLoadRes(bookId, zipPath);
                            }
                        } else if (bookModel.getCode() == 6) {//无操作权限
                            // Code 6 switches the buttons to buy at once, without waiting for
                            // checkVipState, then shows the buy prompt.
                            llBuyNow.setVisibility(View.VISIBLE);
                            llStartread.setVisibility(View.GONE);

                            showBuyTipsDialog();
                        }
                    }

                    @Override
                    public void onError(Response<BookModel> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Posts the unlock for this page's bookid. On code 1 it re-runs queryUnlockInfo so the overlay
     * and remaining count reflect the new state; a null body or any other code leaves the page as
     * it is.
     */
    private void unlockBook() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean loginModel = config.getUserInfoModel().getData();
        if (loginModel != null) {
            params.put("br_access_token", loginModel.getAccessToken());
            params.put("br_uid", loginModel.getUid());
            params.put("br_kid", loginModel.getKid().getId());
        }
        params.put("book_id", bookid);
        OkGo.<BookUnlockModel>post(Api.BOOK_UNLOCK)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BookUnlockModel>(){

                    @Override
                    public void onSuccess(Response<BookUnlockModel> response) {
                        BookUnlockModel unlockModel = response.body();
                        if (unlockModel != null) {
                            if (unlockModel.getCode() == 1) { // success
                                // 刷新解锁信息
                                queryUnlockInfo();
                            }
                        }
                    }
                });
    }

    /**
     * Downloads the archive from the page data's address into a File, updating the dialog's
     * progress bar as it arrives. On success the file is unzipped into the book folder under
     * internal app data, and the progress bar is swapped for the start-read button. Closing the
     * dialog does not cancel this request in the shown code.
     */
    private void downLoadRes(int bookId, String zipPath) {
        OkGo.<File>get(zipPath)
                .tag(this)
                .execute(new FileCallback() {

            @Override
            public void onStart(Request<File, ? extends Request> request) {
                super.onStart(request);
                Logger.d("=====onStart====" + request.getHeaders().toJSONString());

            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<File> response) {
                // 文件下载完毕进行文件解压
                String sToMd5Pwd = MD5Utils.encode(bookId + "YOUR_ZIP_PASSWORD_SALT");
                Logger.d("=下载文件大小========"+response.body().length());

                // The password is the MD5 of the book id joined with a fixed suffix, so each book
                // id yields its own password.
                ZipUtil.unZip(response.body(), sToMd5Pwd, PathUtils.getInternalAppDataPath()+"/book"); //解压路径 存入私有目录
                ll_progressbar.setVisibility(View.GONE);
                ll_startread_dialog.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<File> response) {
                super.onError(response);
                // On failure the dialog stays with its progress bar, and only a toast reports the
                // error.
                toast("下载资源失败啦,请检查网络");
            }

            @Override
            public void downloadProgress(Progress progress) {
                Logger.d(progress.currentSize+"=========downloadProgress======"+progress.toString());
                long currentSize = progress.currentSize;  // 当前已经下载的大小
                long totalSize = progress.totalSize;      // 总的需要下载的数据大小
                // fraction runs from 0 to 1, so 0.375 becomes 37.5 and is cut to 37 by the int
                // cast.
                up_progress.setProgressValue((int) (progress.fraction*100));
                up_progress.postInvalidate();
                if (progress.status == Progress.FINISH) {
                    // Progress views are assigned in showDownLoadRes, which getBookPagesInfo
                    // always calls before downLoadRes. Starting the download first would leave these
                    // fields null when the first callback arrives.
                    ll_progressbar.setVisibility(View.GONE);
                    ll_startread_dialog.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds a new download dialog from a freshly inflated layout and stores its progress views in
     * fields for downLoadRes to update. Back can cancel it, but touching outside cannot.
     */
    private void showDownLoadRes(BookModel.DataBean bookModelData) {
        View viewLayout = LayoutInflater.from(this).inflate(R.layout.download_dialog_book, null);
        alertDialog = new AlertDialog.Builder(this, R.style.appalertdialog)
                .create();
        ll_progressbar = viewLayout.findViewById(R.id.ll_progressbar);
        ll_startread_dialog = viewLayout.findViewById(R.id.ll_startread_dialog);
        up_progress = viewLayout.findViewById(R.id.up_progress);
        ImageView iv_close_dialog = viewLayout.findViewById(R.id.iv_close_updialog);
        alertDialog.setView(viewLayout);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The window size and gravity are set after show, giving the dialog full width and content
        // height in the centre.
        alertDialog.show();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.WRAP_CONTENT);
        //设置window位置
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        // Repeats the direct-open branch of getBookPagesInfo once the archive is in place, then
        // closes both the dialog and this page.
        ll_startread_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转阅读页
                Bundle bundle = new Bundle();
                bundle.putSerializable("bookpagesdate", bookModelData);
                bundle.putSerializable("BOOKINFO", bookInfo);
                bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
                bundle.putInt("LEVEL_TYPE", levelType);
                if (levelType == 2) { // 是复读大爆炸
                    Constants.RECORD_STARTTIME = TimeUtils.date2String(TimeUtils.getNowDate()); //开始录音时间
                    startBaseActivity(ReReadActivity.class, bundle);
                } else {
                    Constants.READING_STARTTIME = TimeUtils.date2String(TimeUtils.getNowDate()); //开始阅读时间
                    startBaseActivity(ReadingActivity.class, bundle);
                }
                alertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 显示购买提示框
     */
    private void showBuyTipsDialog() {
        // Plays a reminder sound, then shows a dialog whose VIP area leads to the same purchase
        // path as the buy button.
        HXSound.sound().load(R.raw.dub_vip_bug).play(this);//麦麦提醒声音
        View viewLayout = LayoutInflater.from(this).inflate(R.layout.dialog_buybook_tips, null);
        // A local dialog that shadows the field, so its close handlers never touch the download
        // dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.appalertdialog).create();
        LinearLayout ll_vip_dialog = viewLayout.findViewById(R.id.ll_vip_dialog);
        ImageView iv_close = viewLayout.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        ll_vip_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Bundle bundle = new Bundle();
                bundle.putInt("JUMPTO", 1);
                // Set before leaving so the payment result refreshes this page.
                Constants.TOBUY_VIP_BOOKID = bookid;
                startBaseActivity(ParentsValidationActivity.class, bundle);
            }
        });
        //设置对话框布局
        alertDialog.setView(viewLayout);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                , WindowManager.LayoutParams.WRAP_CONTENT);
        //设置window位置
        alertDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
    }

    /**
     * Offers two choices built from shareData. Buy goes to the VIP path and sets TOBUY_VIP_BOOKID.
     * Share opens the platform chooser only when the WeChat client is installed, and otherwise
     * shows a custom toast view.
     */
    private void showShareDialog() {
        ShareUnlockDialog shareDialog = new ShareUnlockDialog(this);
        shareDialog.setShareData(shareData);
        shareDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                switch (v.getId()) {
                case R.id.iv_buy_vip:
                    Bundle bundle = new Bundle();
                    bundle.putInt("JUMPTO", 1);
                    Constants.TOBUY_VIP_BOOKID = bookid;
                    startBaseActivity(ParentsValidationActivity.class, bundle);
                    break;
                case R.id.iv_share:
                    View view = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);//提前加载好布局
                    TextView tv_toastview = view.findViewById(R.id.tv_toastview);
                    if (AppUtils.isWeixinAvilible(BookCoverActivity.this)) {
                        //分享弹框
                        showShareDialog(shareData.getShare_info());
                    } else {
                        tv_toastview.setText("您没有安装微信客户端,请下载安装后重试");
                        toastView(view);
                    }
                    break;
                }
            }
        });
        shareDialog.show();
    }

    /**
     * Type 2 shares the image; any other type shares a web item. Both use the share info's title
     * and description. is2Share is set only when a share action actually starts, so onResume
     * unlocks only after a launched share.
     */
    private void showShareDialog(BookIsUnlockModel.DataBean.Share_infoEntity share_info) {
        if (share_info == null) return;
        final int shareType = share_info.getType(); // 2:图片分享
        if (!TextUtils.isEmpty(share_info.getBigImg())) {
            umImage = new UMImage(this, share_info.getBigImg());
            umImage.setDescription(share_info.getDesc());
            umImage.setTitle(share_info.getTitle());
        }
        if (!TextUtils.isEmpty(share_info.getBigImg())) {
            // The web item uses the big-image address as its link, so both media depend on the
            // same field.
            umWeb = new UMWeb(share_info.getBigImg());// 分享链接
            umWeb.setDescription(share_info.getDesc());
            umWeb.setTitle(share_info.getTitle());
        }

        final ShareDialog shareDialog = new ShareDialog(this, share_info.getBigImg());
        shareDialog.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                switch (v.getId()) {
                // Sends to a chat; the image or web choice follows shareType.
                case R.id.v_share_weixin:
                    if (shareType == 2) {
                        if (umImage != null) {
                            new ShareAction(BookCoverActivity.this)
                                    .setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withMedia(umImage)
                                    .share();
                            is2Share = true;
                        }
                    } else {
                        if (umWeb != null) {
                            new ShareAction(BookCoverActivity.this)
                                    .setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withMedia(umWeb)
                                    .share();
                            is2Share = true;
                        }
                    }
                    break;
                // Same choice as the chat case, sent to the circle platform instead.
                case R.id.v_share_friend:
                    if (shareType == 2) {
                        if (umImage != null) {
                            new ShareAction(BookCoverActivity.this)
                                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withMedia(umImage)
                                    .share();
                            is2Share = true;
                        }
                    } else {
                        if (umWeb != null) {
                            new ShareAction(BookCoverActivity.this)
                                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                    .withMedia(umWeb)
                                    .share();
                            is2Share = true;
                        }
                    }
                    break;
                }
            }
        });
        shareDialog.show();
    }
}
