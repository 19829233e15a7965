/*
 * Shows the app's home screen: a horizontal two-row grid of books for the current reading level, a
 * header with a banner and two image slots, and buttons for the level list, bookshelf, parent
 * centre and profile. Setup runs in initViews, then initData starts the network requests; the book
 * list is paged through the shared pageNo, br_level and isEnd fields, which the pull-to-refresh,
 * load-more, next-grade footer and level-change event all reset or advance. Incoming links or a
 * pending start-screen ad are turned into activity launches by disPatchEvent, and hasDispatch then
 * stops the promotional popup. A consent dialog gates the initUmeng call.
 */
package com.mibelix.reading.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibelix.reading.MyApplication;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.MainAdapterLeft;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.menu.MyOrderActivity;
import com.mibelix.reading.menu.NewVipBuyActivity;
import com.mibelix.reading.menu.ParentCenterActivity;
import com.mibelix.reading.menu.ParentsValidationActivity;
import com.mibelix.reading.menu.UserInfoActivity;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.model.ActModel;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.BookFinishList;
import com.mibelix.reading.model.HomeHeaderADModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.MainIndexModel;
import com.mibelix.reading.model.NextGradeModel;
import com.mibelix.reading.model.StartAdModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.readbook.ReadingLevelActivity;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.NetWorkInterceptor;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.utils.SystemUtil;
import com.mibelix.reading.utils.VolumeChangeObserver;
import com.mibelix.reading.widget.MyBanner;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.DimenUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the click listener for the four top buttons and as the volume listener; it
 * is also subscribed to MessageEvent on EventBus from initViews onward.
 */
public class MainActivity extends BaseActivity implements VolumeChangeObserver.VolumeChangeListener, View.OnClickListener {

    /**
     * Reading level sent as br_level when paging books; starts at 1, is replaced by the stored
     * "book_level" in initViews, and changes through the next-grade footer or a level-change
     * event.
     */
    private int br_level = 1;


    private CircleImageView cirIvHead;
    private LinearLayout gradeList;
    private ImageView topImg;
    private LinearLayout userTop;
    private RelativeLayout reHead;
    private TextView chengjiu;
    private TextView name;
    private ImageView ivLoadmore;
    private TextView levelBook;
    private LinearLayout llMyBookrack;
    private LinearLayout llPraentcenter;
    private SmartRefreshHorizontal refreshBookrack;
    private RecyclerView mRecyclerView;
    private VolumeChangeObserver mVolumeChangeObserver;
    /**
     * Inflated once in initViews and reused; queryNextGrade attaches it as the list footer after
     * the last page, and a refresh removes it again.
     */
    private View footerView;
    private ImageView ivNextGrade;
    /**
     * Set by disPatchEvent so that a popup response arriving later does not open over the screen
     * the user was already sent to.
     */
    private boolean hasDispatch = false;
    /**
     * True once the last page for the current level has loaded; load-more requests are skipped
     * until a refresh resets it.
     */
    private boolean isEnd;

    MainAdapterLeft mMainAdapterLeft; //左侧适配器
    private RelativeLayout userMsg;
    ImageView home_slogan; //头部标语
    MyBanner left_banner; //banner
    ImageView left_img2; //中间1
    ImageView left_img3; //中间2

    @Override
    public int setContentViewID() {
        return R.layout.activity_main;
    }

    /**
     * Finds the views, builds the list with its header, restores the name and level, and sets up
     * volume, refresh and consent handling; initData then issues the requests that fill these
     * views.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        userTop = findViewById(R.id.user_top);
        userMsg = findViewById(R.id.user_msg);
        name = findViewById(R.id.name);
        chengjiu = findViewById(R.id.chengjiu);
        cirIvHead = findViewById(R.id.cir_iv_head);
        gradeList = findViewById(R.id.grade_list);
        levelBook = findViewById(R.id.level_book);
        llMyBookrack = findViewById(R.id.ll_my_bookrack);
        llPraentcenter = findViewById(R.id.ll_praentcenter);
        refreshBookrack = findViewById(R.id.refresh_bookrack);
        reHead = findViewById(R.id.re_head);
        topImg = findViewById(R.id.top_img);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        ivLoadmore = findViewById(R.id.iv_loadmore);
        // Inflated with the list's parent only for layout params and not attached, since the
        // adapter adds it as a footer later.
        footerView = getLayoutInflater().inflate(R.layout.layout_next_grade_footer, (ViewGroup) mRecyclerView.getParent(), false);
        ivNextGrade = footerView.findViewById(R.id.iv_next_grade);

        gradeList.setOnClickListener(this);
        llMyBookrack.setOnClickListener(this);
        llPraentcenter.setOnClickListener(this);
        userMsg.setOnClickListener(this);

        //注册订阅者
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mMainAdapterLeft = new MainAdapterLeft(new ArrayList<>());
        // Two cells per column scrolling sideways, so each page of books fills two rows.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);


        //头部控件
        View headerView = getLayoutInflater().inflate(R.layout.item_head, (ViewGroup) mRecyclerView.getParent(), false);
        home_slogan = headerView.findViewById(R.id.home_slogan);
        left_banner = headerView.findViewById(R.id.left_banner);
        left_img2 = headerView.findViewById(R.id.left_img2);
        left_img3 = headerView.findViewById(R.id.left_img3);

        // The header holds the slogan, banner and two image slots that refreshHeaderAD fills;
        // adding it before setAdapter means it is in place for the first layout.
        mMainAdapterLeft.addHeaderView(headerView, 0, 0);
        mRecyclerView.setAdapter(mMainAdapterLeft);
        left_banner.setSmartRefreshHorizontal(refreshBookrack);

        // Shows the stored kid nickname when user data exists; initUserInfo later overwrites it
        // and sets the avatar too.
        if (config.getUserInfoModel().getData() == null) {
            name.setText("未登录");
        } else {
            name.setText(config.getUserInfoModel().getData().getKid().getNickName());
        }

        GlideUtils.load(topImg, R.drawable.panda_walk_left_1000);
        GlideUtils.load(ivLoadmore, R.drawable.panda_walk_left_1000);

        // Restores the last chosen level so the first bookFinishList call requests the same level
        // as the previous session.
        br_level = SPUtils.getInstance().getInt("book_level", br_level);
        levelBook.setText("阅读" + br_level + "级");

        //音量的相关操作
        mVolumeChangeObserver = new VolumeChangeObserver(this);
        // Only logs the current and maximum music volume; setVolumeControlStream makes the
        // hardware keys change the music stream while this screen is in front.
        mVolumeChangeObserver.setVolumeChangeListener(this);
        int initVolume = mVolumeChangeObserver.getCurrentMusicVolume();
        Logger.d(mVolumeChangeObserver.getMaxMusicVolume() + "====初始化==initVolume = " + initVolume);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Load more stays enabled; the listener set below ignores it once isEnd is true.
        refreshBookrack.autoLoadMore();
        refreshBookrack.setEnableAutoLoadMore(true);
        //内容不满一屏时不允许上拉加载
        refreshBookrack.setEnableLoadMoreWhenContentNotFull(false);
        refreshBookrack.setEnableScrollContentWhenLoaded(true);

        // A pull resets paging to the first page and clears the next-grade footer, then getData
        // reloads the header and books; refreshLeftUI replaces the list because the page comes
        // back as "1".
        refreshBookrack.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mMainAdapterLeft.removeAllFooterView();
                pageNo = 1;
                isEnd = false;
                refreshBookrack.setEnableLoadMore(true);
                getData();
            }
        });
        // Each load more asks for the page in pageNo, which refreshLeftUI has already advanced
        // past the last loaded page.
        refreshBookrack.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (!isEnd) {
                    bookFinishList();
                }
            }
        });

        mRecyclerView.scrollToPosition(0);
        reHead.setFocusable(true);
        reHead.setFocusableInTouchMode(true);
        reHead.requestFocus();

        //判断版本号是否有更新，如果有更新隐私协议政策重新更新
        int oldVersionCode = SPUtils.getInstance().getInt("old_version_code");
        // When the installed version code is higher than the stored one, consent is cleared and
        // the new code saved, so the dialog below is shown again after every upgrade.
        if (AppUtils.getAppVersionCode() > oldVersionCode) {
            config.setFirstRunYinSi(false);
            config.savePreferences();
            SPUtils.getInstance().put("old_version_code", AppUtils.getAppVersionCode());
        }

        //尚未同意隐私条款时弹窗
        if (!config.isFirstRunYinSi()) {
            showYinSiDialog();
        } else {
            //因为用户同意了所以放心初始化友盟
            MyApplication.getContext().initUmeng();
        }

    }


    /**
     * description: 必须得用户自己同意，所以用自定义dialog
     */
    private void showYinSiDialog() {
        // The dialog inflates with no parent because setView attaches it; consent is stored only
        // from the agree button, so cancelling leaves the flag false and the dialog returns on the
        // next initViews.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_yinsi, null);

        AlertDialog yinsialertDialog = new AlertDialog.Builder(this, R.style.appalertdialog).create();
        TextView titleView = contentView.findViewById(R.id.tv_yinsi_title);
        TextView desView = contentView.findViewById(R.id.tv_yinsi_des);
        TextView cancelView = contentView.findViewById(R.id.tv_cancel);
        TextView okView = contentView.findViewById(R.id.tv_ok);
        RelativeLayout layout = contentView.findViewById(R.id.ll_content);

        desView.setText("请您务必审慎阅读、充分理解“服务协议”和“隐私条款”各条款，包括但不限于为了向你提供绘本阅读、阅读评测、阅读报告等服务，我们需要收集您的设备信息、操作日志等个人信息，你可以在设置中查看、变更、删除个人信息并管理你的授权。你可阅读");
        SpannableString string = new SpannableString("《服务协议》和《隐私条款》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。");


        // Span ranges count characters in the second string: indices 0 to 5 are the first
        // bracketed title with its brackets (end 6 exclusive), index 6 is the joining character,
        // and 7 to 12 are the second bracketed title (end 13). Changing the text means recounting
        // these offsets.
        string.setSpan(new NoLineClickSpan("服务协议"), 0, 6, Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        string.setSpan(new NoLineClickSpan("隐私条款"), 7, 13, Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        desView.append(string);
        // LinkMovementMethod is what routes taps to the ClickableSpan objects; without it the
        // titles would not respond.
        desView.setMovementMethod(LinkMovementMethod.getInstance());
        // 点击时底色透明
        desView.setHighlightColor(Color.parseColor("#00000000"));

        yinsialertDialog.setView(contentView);
        // Back can still close the dialog while outside taps cannot; either way no consent is
        // saved.
        yinsialertDialog.setCancelable(true);
        yinsialertDialog.setCanceledOnTouchOutside(false);

        int height = DimenUtils.getScreenHeight(this);
        int width = DimenUtils.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // For example a 2400 by 1080 screen gives a 540 pixel content area, and the window below
        // is made 1200 pixels wide.
        layoutParams.height = height / 2;// 内容区高度设为屏幕高度的一半
        layout.setLayoutParams(layoutParams);

        yinsialertDialog.show();
        // Sizing and gravity are applied after show(), once the dialog's window is set up for the
        // content.
        yinsialertDialog.getWindow().setLayout(width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        yinsialertDialog.getWindow().setGravity(Gravity.CENTER);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving the flag before calling initUmeng keeps the dialog from reappearing on
                // the next launch unless the version check clears it again.
                config.setFirstRunYinSi(true);
                config.savePreferences();
                yinsialertDialog.dismiss();
                //用户同意后再初始化友盟
                MyApplication.getContext().initUmeng();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog, so initUmeng is not called during this run.
                yinsialertDialog.dismiss();
            }
        });
    }


    /**
     * Device binding, the header and book requests, link handling and the popup request run in
     * this order; disPatchScheme must run before the popup response arrives for hasDispatch to
     * suppress it.
     */
    @Override
    public void initData() {


        bindDevices();
        getData();
        disPatchScheme();
        getAdActivityInfo();
        initListener();
        initUserInfo();
    }

    /**
     * description:处理第三方跳转过来的事件方法
     */
    private void disPatchScheme() {
        //第三方跳转过来
        Intent intent = getIntent();
        // A launch link takes priority; the start-screen ad is used only when the intent carries
        // no data.
        Uri uri = intent.getData();

        if (uri != null) {
            //开始拆分
            Logger.d("url:====scheme=== " + uri.toString());
            Logger.d("scheme: =====scheme=======" + uri.getScheme());
            String host = uri.getHost();
            Logger.d("host: =======scheme====" + host);
            int port = uri.getPort();
            Logger.d("port: ======scheme=====" + port);
            String path = uri.getPath();
            Logger.d("path: =====scheme======" + path);
            // The path segments are serialized to JSON only for logging; just host and query are
            // used.
            String json = JSON.toJSONString(uri.getPathSegments());
            Logger.d("====scheme===" + json);
            String query = uri.getQuery();
            Logger.d("query: ======scheme=====" + query);

            // The host acts as the target code and the query as its argument, for example a link
            // whose host is "1" and query is a book id opens that book's cover.
            disPatchEvent(host, query);
        } else {
            //没有外部跳转时处理开屏广告
            StartAdModel.DataBean adData = MyApplication.getContext().getStartAdData();
            if (adData != null) {
                int type = adData.getType();
                String action = adData.getAction();

                // Cleared before dispatching so the same start ad is not handled again when this
                // activity is created a second time.
                MyApplication.getContext().setStartAdData(null);
                disPatchEvent(String.valueOf(type), action);
            }
        }
    }

    /**
     * description:判断广告类型
     * host:
     * query:
     */
    private void disPatchEvent(String host, String query) {

        // Set before the switch, so it stays true even when a case returns early without launching
        // anything, such as a non-numeric level or a redirect to login.
        hasDispatch = true;
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        // Codes 1 to 10 each select a screen; "11" and any unknown code start MainActivity again.
        // Codes 4 and 6 return on their own, and every other case falls to the startActivity call
        // at the end.
        switch (host) {
            case "1":
                bundle.putString("book_id", query);
                intent.putExtras(bundle);
                intent.setClass(this, BookCoverActivity.class);//书籍封面页
                break;
            case "2":
                int br_level;
                try {
                    // A query such as "3" opens the level list at level 3; anything not parseable
                    // as an int ends the dispatch with nothing launched.
                    br_level = Integer.valueOf(query);
                } catch (NumberFormatException e) {
                    return; //没有等级或等级不是数字时不跳转
                }
                bundle.putInt("bean", br_level);
                intent.putExtras(bundle);
                intent.setClass(this, GradeListActivity.class);//等级列表页
                break;
            case "3":
                bundle.putString("webUrl", query);
                intent.putExtras(bundle);
                intent.setClass(this, WebPageActivity.class);
                break;
            case "4":
                // Logged-out users go to login with "vipbuy" recorded as the target page, the same
                // key onMessageEvent handles.
                if (!config.isLogin()) {
                    com.mibelix.reading.utils.AppUtils.setLoginGoPage("vipbuy");
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                intent.setClass(this, NewVipBuyActivity.class);//会员购买
                break;
            case "5": //阅读报告
                bundle.putString("webUrl", Constants.READ_REPORT);
                intent.putExtras(bundle);
                intent.setClass(this, WebPageActivity.class);
                break;
            case "6": //小程序
                // Launches the mini program with the query as its page path when the app is
                // installed, otherwise shows a toast; neither branch reaches startActivity below.
                if (com.mibelix.reading.utils.AppUtils.isWeixinAvilible(this)) {
                    toWxLaunchMini(this, query);
                    return;
                } else {
                    ToastUtils.showShort("您没有安装微信客户端,请下载安装后重试");
                    return;
                }
            case "7": //我的书架
                intent.setClass(this, MyBookrackActivity.class);
                break;
            case "8": //家长中心
                intent.setClass(this, ParentCenterActivity.class);
                break;
            case "9": //用户信息
                intent.setClass(this, UserInfoActivity.class);
                break;
            case "10": //我的订单
                intent.setClass(this, MyOrderActivity.class);
                break;
            case "11":
                intent.setClass(this, MainActivity.class);
                break;
            default:
                intent.setClass(this, MainActivity.class);
                break;
        }

        // Only reached by cases that filled in the intent's class or data.
        startActivity(intent);
    }


    //获取活动弹窗信息
    private void getAdActivityInfo() {


        // Position 1 is sent with the user's tokens when logged in; anonymous users get the
        // request with position alone.
        HttpParams params = new HttpParams();
        params.put("position", 1);
        LoginModel.DataBean userData = config.getUserInfoModel().getData();
        if (userData != null) {
            params.put("br_access_token", userData.getAccessToken());
            params.put("br_uid", userData.getUid());
            params.put("br_kid", userData.getKid().getId());

        }

        Logger.d("========活动弹窗====");
        OkGo.<String>post(Api.AD_ACTIVITY).tag(this).params(params).execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                String result = response.body();
                Logger.d("========活动弹窗==result==" + result);

                // Checked at response time, since the link or start ad may already have opened
                // another screen.
                if (hasDispatch) {
                    return; //跳走了就不用在做强制跳转了
                }
                try {
                    // Any parse failure or missing field, including a null data object, lands in
                    // the catch, which plays the entry sound instead of showing the popup.
                    ActModel actModel = JSONObject.parseObject(result, ActModel.class);
                    if (actModel.getCode() == 1) {
                        ActModel.DataBean data = actModel.getData();//投放尚未开始,活动未配置等情况data是空值出现异常
                        // State "1" opens the popup activity with the whole data object; any other
                        // state falls back to the entry sound.
                        if (data.getState().equals("1")) { //state = 1,显示弹窗
                            Intent intent = new Intent(MainActivity.this, MainAdActivity.class);
                            intent.putExtra("extra_data", data);
                            startActivity(intent);
                        } else {
                            // Constants.ISREAD is a static flag, so the entry sound plays at most
                            // once while the process lives, even if this screen is recreated.
                            if (!Constants.ISREAD) {
                                HXSound.sound().load(R.raw.due_enter_app).play(MainActivity.this);
                                Constants.ISREAD = true;
                            }

                        }

                    } else {
                        if (!Constants.ISREAD) {
                            HXSound.sound().load(R.raw.due_enter_app).play(MainActivity.this);
                            Constants.ISREAD = true;
                        }

                    }
                } catch (Exception e) {
                    // Same one-time entry sound as the other two fallbacks, so a failed popup
                    // still greets the user.
                    if (!Constants.ISREAD) {
                        HXSound.sound().load(R.raw.due_enter_app).play(MainActivity.this);
                        Constants.ISREAD = true;
                    }
                }
            }

        });

    }


    private void initUserInfo() {
        // Only non-empty avatar and nickname values are applied, so an empty field leaves the
        // current picture or name in place; it is called again after every EventBus message.
        LoginModel.DataBean userData = config.getUserInfoModel().getData();
        if (userData != null && userData.getKid() != null) {
            if (!StringUtils.isEmpty(userData.getKid().getAvatar())) {
                GlideUtils.load(cirIvHead, userData.getKid().getAvatar());
            }
            if (!StringUtils.isEmpty(userData.getKid().getNickName())) {
                name.setText(userData.getKid().getNickName());
            }
        }
    }


    @Override
    protected void onResume() {
        // The volume receiver is registered here and unregistered in onPause, so it is only active
        // while the screen is visible; the banner restarts its auto-play.
        mVolumeChangeObserver.registerReceiver();
        if (left_banner != null) {
            left_banner.start();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (left_banner != null) {
            left_banner.stopAutoPlay();
        }

        // Stops any audio started from a header ad of type "3" so it does not keep playing after
        // the screen leaves the foreground.
        HXMusic.stop();
        mVolumeChangeObserver.unregisterReceiver();
        super.onPause();
    }

    //Recycleview点击
    private void initListener() {

        mMainAdapterLeft.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The position is used as an index into the adapter's data list, and the chosen
                // book's id is passed to the reading level screen.
                BookBean bean = (BookBean) adapter.getData().get(position);

                Bundle bundle = new Bundle();
                bundle.putString("book_id", bean.getId());
                startBaseActivity(ReadingLevelActivity.class, bundle);

            }
        });

    }


    /**
     * description: 绑定设备
     */
    private void bindDevices() {
        // Binding only happens when a push token has already been stored in Constants.DEVICETOKEN.
        if (!TextUtils.isEmpty(Constants.DEVICETOKEN)) {
            goBindDevice(Constants.DEVICETOKEN);
        }
    }

    /**
     * description: 上传token
     *
     * @param deviceToken
     */
    private void goBindDevice(final String deviceToken) {
        // The "zr" prefix goes into the id DeviceUtils generates, so the same device reports the
        // same id on each bind.
        String uniqueDeviceId = DeviceUtils.getUniqueDeviceId("zr");
        HttpParams params = new HttpParams();
        LoginModel.DataBean userData = config.getUserInfoModel().getData();
        if (userData != null) {
            params.put("br_access_token", userData.getAccessToken());
            params.put("br_uid", userData.getUid());
            params.put("br_kid", userData.getKid().getId());
        }
        params.put("device_id", uniqueDeviceId);//设备id
        params.put("device_token", deviceToken);//推送token
        params.put("device_model", SystemUtil.getSystemModel());
        params.put("device_name", SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel());
        // The response is only logged; a failed bind is neither retried nor shown.
        params.put("device_type", "2");
        OkGo.<String>post(Api.BIND_DEVICE).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d(response.toString());
            }

        });
    }

    //获取数据
    private void getData() {

        // The header request always runs; for a logged-out user the book page is loaded at once,
        // while a logged-in user first fetches the finished-book list and the page request starts
        // from its onFinish.
        getHeaderADInfo();

        if (!config.isLogin()) {
            bookFinishList();
            return;
        }
        HttpParams params = new HttpParams();
        LoginModel.DataBean userData = config.getUserInfoModel().getData();
        if (userData != null) {
            params.put("br_access_token", userData.getAccessToken());
            params.put("br_uid", userData.getUid());
            params.put("br_kid", userData.getKid().getId());
        }

        // Requests are tagged with this activity, so OkGo can find or cancel them by that tag.
        OkGo.<BookFinishList>post(Api.book_finish_list).tag(this).params(params).execute(new DialogCallback<BookFinishList>() {
            @Override
            public void onFinish() {
                // onFinish runs after success or failure, so the bookshelf page loads even when
                // this request fails.
                bookFinishList();
            }

            @Override
            public void onSuccess(Response<BookFinishList> response) {
                // The finished-book list is stored through AppUtils, which other screens can read;
                // it is not shown here.
                com.mibelix.reading.utils.AppUtils.setDataBean(response.body());
            }

        });

    }


    /**
     * description: 获取首页banner等数据
     */
    private void getHeaderADInfo() {
        // Logged-in users send their tokens; the response is passed to refreshHeaderAD, which
        // returns early on a null body.
        HttpParams params = new HttpParams();

        LoginModel.DataBean userData = config.getUserInfoModel().getData();
        if (userData != null) {
            params.put("br_access_token", userData.getAccessToken());
            params.put("br_uid", userData.getUid());
            params.put("br_kid", userData.getKid().getId());
        }

        // onFinish is overridden with an empty body, so this callback adds nothing when the
        // request ends.
        OkGo.<HomeHeaderADModel>post(Api.HOME_AD_INFO).tag(this).params(params).execute(new DialogCallback<HomeHeaderADModel>() {
            @Override
            public void onSuccess(Response<HomeHeaderADModel> response) {
                HomeHeaderADModel model = response.body();
                refreshHeaderAD(model);
            }

            @Override
            public void onFinish() {
            }
        });
    }


    //获取书架列表
    private void bookFinishList() {
        // Loads one page of books for br_level; the page number comes from pageNo, which
        // refreshLeftUI advances after each successful response.
        HttpParams params = new HttpParams();

        LoginModel.DataBean userData = config.getUserInfoModel().getData();
        if (userData != null) {
            params.put("br_access_token", userData.getAccessToken());
            params.put("br_uid", userData.getUid());
            params.put("br_kid", userData.getKid().getId());

        }
        // pageNo is sent as a string, for example "2" for the second page after the first one
        // loaded.
        params.put("page", pageNo + "");//当前页
        params.put("br_level", br_level);


        OkGo.<MainIndexModel>post(Api.MainBook).tag(this).params(params).execute(new DialogCallback<MainIndexModel>() {
            @Override
            public void onSuccess(Response<MainIndexModel> response) {
                MainIndexModel model = response.body();
                refreshLeftUI(model);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (refreshBookrack != null) {
                    // The same request serves both pull-to-refresh and load more, so the layout
                    // state decides which indicator to stop.
                    if (refreshBookrack.getState() ==
                            RefreshState.Refreshing) {
                        refreshBookrack.finishRefresh();
                    } else {
                        refreshBookrack.finishLoadMore();
                    }
                }
            }

            @Override
            public void onError(Response<MainIndexModel> response) {
                super.onError(response);
                // Only a NoNetworkException from NetWorkInterceptor shows the offline view; other
                // errors leave the list as it was.
                if (response.getException() instanceof NetWorkInterceptor.NoNetworkException) {
                    View view_empty = LayoutInflater.from(mContext).inflate(R.layout.view_empty_main, null);
                    ImageView ivEmpty = view_empty.findViewById(R.id.iv_empty);
                    Button refresh = view_empty.findViewById(R.id.refresh);

                    Glide.with(mContext).load(R.mipmap.nowifi).dontAnimate().into(ivEmpty);
                    // The empty view's button calls getData, reloading the header and page for the
                    // current pageNo.
                    mMainAdapterLeft.setEmptyView(view_empty);

                    refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getData();
                        }
                    });
                }
            }
        });
    }


    /**
     * 查询下一等级图片
     */
    private void queryNextGrade() {
        // Asks the server what comes after the current level; called only when refreshLeftUI finds
        // the last page.
        HttpParams params = new HttpParams();
        LoginModel.DataBean userData = config.getUserInfoModel().getData();
        if (userData != null) {
            params.put("br_access_token", userData.getAccessToken());
            params.put("br_uid", userData.getUid());
            params.put("br_kid", userData.getKid().getId());
        }
        // The level is sent as a string, for example "2" when br_level is 2.
        params.put("grade", br_level + "");
        OkGo.<NextGradeModel>post(Api.QUERY_NEXT_GRADE).tag(this).params(params).execute(new DialogCallback<NextGradeModel>() {
            @Override
            public void onSuccess(Response<NextGradeModel> response) {
                NextGradeModel model = response.body();
                if (model != null && model.getData() != null) {
                    NextGradeModel.DataBean data = model.getData();
                    // The footer is added on every call; the onRefresh listener removes all
                    // footers before a new level is loaded.
                    mMainAdapterLeft.addFooterView(footerView, 0, GridLayoutManager.HORIZONTAL);
                    ivNextGrade.setVisibility(View.VISIBLE);

                    // At the top level the description image is shown and a tap only shows a
                    // toast.
                    if (data.getHas_next_grade() == 0) { //0 代表没有下一等级
                        GlideUtils.load(ivNextGrade, data.getImg_desc());
                        ivNextGrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ToastUtils.showShort("更多绘本，敬请期待。");
                            }
                        });
                    } else { //可进阶到下一等级
                        GlideUtils.load(ivNextGrade, data.getImg());
                        ivNextGrade.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Moving up resets paging, saves the new level so the next launch
                                // starts there, and autoRefresh triggers the refresh listener,
                                // which clears the footer, resets isEnd and loads the first page.
                                pageNo = 1;
                                br_level = data.getNext_grade_level();
                                levelBook.setText("阅读" + br_level + "级");
                                SPUtils.getInstance().put("book_level", br_level);
                                ivNextGrade.setVisibility(View.GONE);
                                refreshBookrack.autoRefresh();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Page "1" replaces the list, while later pages are appended, and pageNo advances until it
     * reaches the total page count.
     */
    private void refreshLeftUI(MainIndexModel model) {
        if (model == null) {
            return;
        }

        MainIndexModel.DataBean data = model.getData();

        // The slogan is loaded before the page check, so it updates even when the first page has
        // no books.
        GlideUtils.load(home_slogan, data.getHomeSlogan()); //大标题口号

        // The page is compared as a string, so only the exact value "1" counts as a first page.
        if (data.getPage().equals("1")) {
            if (data.getBook() == null || data.getBook().size() == 0) { //没有书籍列表返回缺省页
                View view_empty = LayoutInflater.from(mContext).inflate(R.layout.view_empty_main, null);
                ImageView ivEmpty = view_empty.findViewById(R.id.iv_empty);
                Button refresh = view_empty.findViewById(R.id.refresh);

                Glide.with(mContext).load(R.mipmap.nowifi).dontAnimate().into(ivEmpty);
                mMainAdapterLeft.setEmptyView(view_empty);
                // Clearing the data makes the empty view visible in place of books left from the
                // previous level; the return below skips paging and the next-grade check.
                mMainAdapterLeft.setNewData(null); //清掉上一等级的书籍，显示缺省页

                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getData();
                    }
                });

                return;
            }
            mMainAdapterLeft.setNewData(data.getBook());
            // The scroll back to the start waits 600 ms after setNewData, and a
            // NullPointerException during it is only printed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mRecyclerView.smoothScrollToPosition(0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, 600);
        } else {
            // Later pages are added after the existing items without clearing them.
            mMainAdapterLeft.addData(data.getBook());
        }

        // With totalPages 3: after page 1 pageNo becomes 2, after page 2 it becomes 3, and after
        // page 3 the list ends, load more is turned off and the next-grade footer is requested.
        if (pageNo < data.getTotalPages()) {
            pageNo++;
        } else {
            isEnd = true;
            refreshBookrack.finishLoadMoreWithNoMoreData();
            refreshBookrack.setEnableLoadMore(false);
            queryNextGrade();
        }
    }


    /**
     * description: 赋值和事件绑定
     *
     * @param model
     */
    private void refreshHeaderAD(final HomeHeaderADModel model) {
        // The first group feeds the banner, the second and third fill the two image slots; each
        // part is skipped when missing, so stale content stays in its place.
        if (model == null) {
            return;
        }
        HomeHeaderADModel.DataBean data = model.getData();
        final List<HomeHeaderADModel.DataBean.FirstEntity> firsts = data.getFirst();
        final HomeHeaderADModel.DataBean.SecondEntity second = data.getSecond();
        final HomeHeaderADModel.DataBean.ThirdEntity third = data.getThird();

        //第一张是轮播banner
        if (firsts != null && firsts.size() > 0) {
            // Banner images come from the entries in order, so a click position maps back to the
            // same entry in firsts.
            List<String> bannerList = new ArrayList<>();
            for (HomeHeaderADModel.DataBean.FirstEntity first : firsts) {
                bannerList.add(first.getImg());
            }
            left_banner.setImages(bannerList);
            left_banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            left_banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    GlideUtils.load(imageView, (String) path);
                }
            });
            left_banner.setBannerAnimation(Transformer.Default);
            left_banner.setDelayTime(3000);
            left_banner.setIndicatorGravity(BannerConfig.CENTER);
            left_banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Clicks dispatch the entry's type and action through disPatchHeaderADEvent,
                    // which uses its own type codes.
                    disPatchHeaderADEvent(firsts.get(position).getType(), firsts.get(position).getAction());
                }
            });
            left_banner.start();

        }

        //第二张
        if (second != null) {
            // Each slot's image and its click target come from the same entity.
            GlideUtils.load(left_img2, second.getImg());
            left_img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disPatchHeaderADEvent(second.getType(), second.getAction());
                }
            });
        }

        //第三张
        if (third != null) {
            GlideUtils.load(left_img3, third.getImg());
            left_img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disPatchHeaderADEvent(third.getType(), third.getAction());

                }
            });
        }
    }

    /**
     * 跳转到等级列表界面
     */
    public void actionStart(Context context, int grade) {
        // Starts the level list with the given grade under the "bean" key, the same key
        // disPatchEvent uses for code "2".
        Intent intent = new Intent(context, GradeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("bean", grade);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {

        // Actions are matched ignoring case. The first one sets a new reading level and reloads
        // the list the same way as the next-grade footer.
        if (event.getAction().equalsIgnoreCase("设置读物等级")) {
            pageNo = 1;
            br_level = event.getIndex();
            levelBook.setText("阅读" + br_level + "级");
            SPUtils.getInstance().put("book_level", br_level);
            refreshBookrack.autoRefresh();
        } else if (event.getAction().equalsIgnoreCase("center")) {
            startBaseActivity(ParentCenterActivity.class);
        } else if (event.getAction().equalsIgnoreCase("bookrack")) {
            startBaseActivity(MyBookrackActivity.class);
        } else if (event.getAction().equalsIgnoreCase("vipbuy")) {
            startBaseActivity(NewVipBuyActivity.class);
        } else if (event.getAction().equalsIgnoreCase("userinfo")) {
            startBaseActivity(UserInfoActivity.class);
        }
        // Runs for every event, including unknown actions, so avatar and nickname refresh after
        // any event.
        initUserInfo();

    }

    /**
     * True for two seconds after the first back press; a second press in that window exits.
     */
    private boolean isExit;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit time is saved under "APPENDTIME" as a formatted date string before every
            // activity is finished.
            if (isExit) {
                String dateToString = TimeUtils.date2String(TimeUtils.getNowDate());
                SPUtils.getInstance().put("APPENDTIME", dateToString);
                finishAll();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                isExit = true;
                // Clears the flag after 2000 ms, so a second press later shows the toast again
                // instead of exiting.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onVolumeChanged(int volume) {
        // Only logs the new volume; it causes no other change.
        Logger.d("====onVolumeChanged==initVolume = " + volume);
    }

    /**
     * description:处理广告跳转的跳转
     */
    private void disPatchHeaderADEvent(String type, String action) {
        // Plays the button sound for every type, including unknown ones that the default case
        // ignores.
        HXSound.sound().load(R.raw.ef_button).play(this);
        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        // These codes differ from disPatchEvent's, for example "2" here opens the VIP purchase
        // screen but there opens the level list.
        switch (type) {
            case "1": //书籍封面页
                bundle.putString("book_id", action);
                intent.putExtras(bundle);
                intent.setClass(this, BookCoverActivity.class);
                startActivity(intent);
                break;
            case "2": //会员购买
                if (!config.isLogin()) {
                    com.mibelix.reading.utils.AppUtils.setLoginGoPage("vipbuy");
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                intent.setClass(this, NewVipBuyActivity.class);
                startActivity(intent);
                break;
            case "3": //语音播放
                // The action is loaded as the audio source; HXMusic.stop in onPause ends it.
                HXMusic.music().load(action).play(this);
                break;
            case "4": //横屏H5
                bundle.putString("webUrl", action);
                bundle.putString("screenOrientation", "horizontal");
                intent.putExtras(bundle);
                intent.setClass(this, WebPageActivity.class);
                startActivity(intent);
                break;
            case "5": //小程序
                if (com.mibelix.reading.utils.AppUtils.isWeixinAvilible(this)) {
                    toWxLaunchMini(this, action);
                    return;
                } else {
                    ToastUtils.showShort("您没有安装微信客户端,请下载安装后重试");
                    return;
                }
            case "6": //外链地址
                // The action is opened with ACTION_VIEW, letting the system choose the app that
                // handles the link.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action));
                startActivity(intent);
                break;

            case "7": //竖屏H5
                bundle.putString("webUrl", action);
                bundle.putString("screenOrientation", "vertical");
                intent.putExtras(bundle);
                intent.setClass(this, WebPageActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    public static void toWxLaunchMini(Context context, String path) {
        // Launches the configured mini program's release build at the given path through the
        // Weixin SDK; the request is sent without waiting for a result.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        Logger.d("小程序原始ID:" + req.userName + "\n路径" + req.path);
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    @Override
    public void onClick(View v) {
        // The button sound plays before every branch, including redirects to login.
        HXSound.sound().load(R.raw.ef_button).play(this);
        switch (v.getId()) {
            case R.id.grade_list:
                // Opens the level list at the current level.
                actionStart(this, br_level);
                break;
            case R.id.ll_my_bookrack:
                if (!config.isLogin()) {
                    com.mibelix.reading.utils.AppUtils.setLoginGoPage("bookrack");
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                startBaseActivity(MyBookrackActivity.class);
                break;
            case R.id.ll_praentcenter:
                if (!config.isLogin()) {
                    com.mibelix.reading.utils.AppUtils.setLoginGoPage("center");
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                // Parent centre access goes through ParentsValidationActivity first.
                startBaseActivity(ParentsValidationActivity.class);

                break;
            case R.id.user_msg:
                if (!config.isLogin()) {
                    com.mibelix.reading.utils.AppUtils.setLoginGoPage("userinfo");
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                Bundle bundle = new Bundle();
                // JUMPTO 2 is passed to ParentsValidationActivity, which reads it there; the
                // parent centre button passes no bundle.
                bundle.putInt("JUMPTO", 2);
                startBaseActivity(ParentsValidationActivity.class, bundle);
                break;

            default:
                break;
        }
    }


    /**
     * Opens a web page for each title in the consent text; updateDrawState colours it orange
     * without an underline.
     */
    private class NoLineClickSpan extends ClickableSpan {
        String txt;

        public NoLineClickSpan(String text) {
            super();
            txt = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF8934"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(MainActivity.this, WebPageActivity.class);
            // Only the exact first title opens the first page; any other text opens the privacy
            // page.
            if (txt.equals("服务协议")) {
                intent.putExtra("webUrl", "https://api.app-host.example/v1/web/ruler_register");
            } else {
                intent.putExtra("webUrl", "https://api.app-host.example/v1/web/ruler_privacy");
            }
            MainActivity.this.startActivity(intent);

        }
    }
}
