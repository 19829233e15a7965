/*
 * Sets up process-wide services when the app process starts: logging, the OkGo HTTP client with
 * shared request parameters, Bugly crash reports, and the Umeng analytics, push and share SDKs.
 * Push taps are turned into page launches: the raw push JSON goes through disPatchEvent, which
 * picks an activity from a type code. The class is also registered for its own activity lifecycle
 * callbacks. These keep a count of started activities and use it, with a stored preference, to
 * start and stop one shared background music player.
 */
package com.mibelix.reading;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.multidex.MultiDex;

import com.alibaba.fastjson.JSON;
import com.mibelix.reading.index.GradeListActivity;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.index.MyBookrackActivity;
import com.mibelix.reading.menu.MyOrderActivity;
import com.mibelix.reading.menu.NewVipBuyActivity;
import com.mibelix.reading.menu.ParentCenterActivity;
import com.mibelix.reading.menu.UserInfoActivity;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.model.StartAdModel;
import com.mibelix.reading.readbook.AudioPlayActivity;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.readbook.ExpressionActivity;
import com.mibelix.reading.readbook.ReReadActivity;
import com.mibelix.reading.readbook.ReadingActivity;
import com.mibelix.reading.readbook.VideoPlayActivity;
import com.mibelix.reading.utils.BackGroundMusic;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.NetWorkInterceptor;
import com.mibelix.reading.utils.SPUserUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ideal.library.http.LoggingInterceptor;
import com.ideal.library.utils.MD5Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.mcxiaoke.packer.helper.PackerNg;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Implements ActivityLifecycleCallbacks itself, so onCreate can pass this to
 * registerActivityLifecycleCallbacks and the callbacks below see every activity in the process.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set as the first step of onCreate, so getContext returns null only for code that runs before
     * onCreate.
     */
    private static MyApplication mContext;
    /**
     * Kept in memory only; it stays null until some caller uses setStartAdData.
     */
    private StartAdModel.DataBean startAdData;
    /**
     * Number of activities between onStart and onStop; when it drops to 0 no activity is visible.
     */
    private int appCount;

    static {
        //启用全局的刷新的头布局和底布局
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            // Runs in the static initializer, so every SmartRefreshLayout built after this class
            // loads gets this header and the footer below, unless a layout sets its own.
            layout.setPrimaryColorsId(R.color.app_white, android.R.color.black);
            return new ClassicsHeader(context);
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) ->
                new ClassicsFooter(context).setDrawableSize(20));
    }

    /**
     * Order matters: initLogger runs first because getAppInfo and the Umeng callbacks log through
     * Logger, and OkGo is set up before any request can be sent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        initLogger();
        initOkGo();
        getAppInfo();
        preInitUmeng();
        initBugly();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Builds one shared OkHttp client for OkGo: a logging interceptor, a network-state interceptor
     * and 60-second timeouts.
     */
    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //log日志拦截器
        builder.addInterceptor(new LoggingInterceptor());
        //网络状态拦截器
        builder.addInterceptor(new NetWorkInterceptor());
        // 60000 ms is 60 seconds for each of read, write and connect.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        // Common params are added by OkGo to every request, so each call carries the level,
        // platform code and the app's version name without setting them itself.
        HttpParams params = new HttpParams();
        params.put("br_level","0");
        params.put("br_platform", "4");
        params.put("br_app_version",AppUtils.getAppVersionName());
        // No caching (a cache time of -1 with NO_CACHE), and OkGo retries a failed request up to 3
        // times.
        OkGo.getInstance().init(this)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)
                .setRetryCount(3).addCommonParams(params);
    }

    /**
     * Bugly waits 2000 ms after start before it reports, and setUploadProcess(true) lets it upload
     * from this process.
     */
    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppReportDelay(2000);
        strategy.setUploadProcess(true);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, strategy);
        CrashReport.setIsDevelopmentDevice(this, false);
    }

    /**
     * 支持多渠道分包
     */
    private void preInitUmeng() {
        // The channel comes from PackerNg's per-channel packaging, so each channel build reports
        // under its own channel name.
        String channel = PackerNg.getChannel(this);
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", channel);
        // The full Umeng start happens only when this stored flag is true.
        boolean isAgree = SPUserUtils.sharedInstance().isFirstRunYinSi();
        if (isAgree) {
            // In a process that is not the main one, initUmeng runs right away.
            if (UMUtils.isMainProgress(this)) {
                //开启子线程
                new Thread(() -> {
                }).start();
            } else {
                initUmeng();
            }
        }
    }

    /**
     * Public, so other code can start the full Umeng setup later. PushAgent.setup comes before
     * UMConfigure.init, and push registration and handlers are set after both.
     */
    public void initUmeng() {
        PushAgent.setup(this, "YOUR_UMENG_APP_KEY", "YOUR_UMENG_MESSAGE_SECRET");
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", PackerNg.getChannel(this),
                UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        // With notifications allowed in the foreground, pushes also show while the app is open.
        final PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationOnForeground(true);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.d("注册成功：deviceToken：-------->  " + deviceToken);
                // The token is kept in a shared static field; it stays unset until registration
                // succeeds, and a failure only logs.
                Constants.DEVICETOKEN = deviceToken;
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.d("注册失败：-------->  " + "s:" + code + "," + "s1:" + message);
            }
        });
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.mibelix.reading.fileprovider");
        // preInitUmeng turned SDK logging on; it is turned off here once setup is done.
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //设置消息额外处理的逻辑回调
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            // Builds the notification shown for each push. Messages with builder_id 1 use the
            // custom notification_view layout.
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Logger.d("===推送消息=======" + JSON.toJSONString(msg));
                // Any other builder_id breaks out of the switch and gets the SDK's default
                // notification.
                switch (msg.builder_id) {
                    case 1: //统一风格
                        Notification.Builder builder = new Notification.Builder(context);
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);
                        // The custom view sets the same small icon on the builder, and the
                        // notification dismisses itself when tapped.
                        return builder.getNotification();
                    default:
                        break;
                }
                return super.getNotification(context, msg);
            }
        });
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            //点击启动应用
            @Override
            public void launchApp(Context context, UMessage msg) {
                // The default behaviour runs first and opens the app; the push data is then used
                // to move to a specific page.
                super.launchApp(context, msg);
                Logger.d("===推送消息===launchApp=点击===" + JSON.toJSONString(msg));
                // The null check comes after the super call and the log line, so it only guards
                // the steps below it.
                if (msg == null) {
                    return;
                }
                HashMap<String, String> extraMap = (HashMap<String, String>) msg.extra;
                JSONObject jsonObject = msg.getRaw();
                //自定义键值对
                Logger.d(extraMap.toString() + "===推送消息===提取数据====" + jsonObject.toString());
                // Both launchApp and dealWithCustomAction send the raw message JSON to the same
                // dispatcher.
                disPatchEvent(context, jsonObject);
            }

            //点击启跳转
            @Override
            public void openUrl(Context context, UMessage msg) {
                // For URL and activity pushes only the default SDK behaviour runs, plus a log
                // line.
                super.openUrl(context, msg);
                Logger.d("===推送消息===launchApp=点击===" + JSON.toJSONString(msg));

            }

            //点击启打开activity
            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                Logger.d("===推送消息===openActivity=点击===" + JSON.toJSONString(msg));
            }

            //点击启自定义
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Unlike launchApp, this does not call super, so the custom action is handled only
                // through disPatchEvent.
                Logger.d("===推送消息====点击===" + JSON.toJSONString(msg));
                if (msg == null) {
                    return;
                }
                HashMap<String, String> extraMap = (HashMap<String, String>) msg.extra;
                JSONObject jsonObject = msg.getRaw();
                Logger.d("===推送消息===提取数据====" + jsonObject.toString());
                disPatchEvent(context, jsonObject);
            }
        });
    }

    /**
     * Reads extra.userInfo.type and action from the raw push JSON and opens a page. For example,
     * {"extra":{"userInfo":{"type":"3","action":"u"}}} opens WebPageActivity with webUrl "u". If
     * extra or userInfo is missing, nothing happens.
     */
    private void disPatchEvent(Context context, JSONObject jsonObject) {
        //推送数据中 extra.userInfo 的 type 决定跳转页面，action 为跳转参数
        if (jsonObject != null) {
            JSONObject extraObject = jsonObject.optJSONObject("extra");
            if (extraObject == null) {
                return;
            }
            JSONObject userInfoObject = extraObject.optJSONObject("userInfo");
            if (userInfoObject == null) {
                return;
            }
            // optString returns an empty string for a missing key, so a missing type falls to the
            // default branch and opens MainActivity.
            String type = userInfoObject.optString("type");
            String action = userInfoObject.optString("action");
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            // NEW_TASK is needed because startActivity is called on the Application, not on an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            switch (type) {
                case "1":
                    bundle.putString("book_id", action);
                    intent.putExtras(bundle);
                    intent.setClass(context, BookCoverActivity.class);
                    break;
                case "2":
                    // For type "2", action must be integer text such as "3". Anything else opens
                    // nothing.
                    try {
                        bundle.putInt("bean", Integer.valueOf(action));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    intent.putExtras(bundle);
                    intent.setClass(mContext, GradeListActivity.class);
                    break;
                case "3":
                    bundle.putString("webUrl", action);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, WebPageActivity.class);
                    break;
                case "4":
                    intent.setClass(mContext, NewVipBuyActivity.class);
                    break;
                case "5":
                    // Type 5 ignores action and always loads the fixed report URL from Constants.
                    bundle.putString("webUrl", Constants.READ_REPORT);
                    intent.putExtras(bundle);
                    intent.setClass(mContext, WebPageActivity.class);
                    break;
                case "6":
                    // Type 6 never builds an intent. It passes action to
                    // MainActivity.toWxLaunchMini if WeChat is installed, or shows a toast if not,
                    // and then returns before startActivity.
                    if (com.mibelix.reading.utils.AppUtils.isWeixinAvilible(mContext)) {
                        MainActivity.toWxLaunchMini(mContext, action);
                    } else {
                        ToastUtils.showShort("您没有安装微信客户端,请下载安装后重试");
                    }
                    return;
                case "7":
                    intent.setClass(mContext, MyBookrackActivity.class);
                    break;
                case "8":
                    intent.setClass(mContext, ParentCenterActivity.class);
                    break;
                case "9":
                    intent.setClass(mContext, UserInfoActivity.class);
                    break;
                case "10":
                    intent.setClass(mContext, MyOrderActivity.class);
                    break;
                case "11":
                    // Type 11 and any unknown type both land on MainActivity.
                    intent.setClass(mContext, MainActivity.class);
                    break;
                default:
                    intent.setClass(mContext, MainActivity.class);
                    break;
            }
            // Reached by every type except 6 and a type 2 whose action is not an integer.
            startActivity(intent);
        }
    }

    /**
     * Logs the app name, package, version code and version name, and signature digests in one
     * Logger entry. It must run after initLogger, because Logger has no adapter before that.
     */
    private void getAppInfo() {
        final StringBuilder sb = new StringBuilder();
        sb.append("获取App名称： ").append(AppUtils.getAppName());
        sb.append("\n获取App包名： ").append(AppUtils.getAppPackageName());
        sb.append("\n获取App版本号：").append(" ").append(AppUtils.getAppVersionCode());
        sb.append("\n获取App版本名：").append(" ").append(AppUtils.getAppVersionName());
        // MD5Utils.encode digests the signature value returned by AppUtils.
        sb.append("\n获取App签名：").append(" ").append(MD5Utils.encode(AppUtils.getAppSignatures()));
        sb.append("\n获取应用签名的的SHA1值：").append(" ").append(AppUtils.getAppSignaturesSHA1());
        sb.append("\n获取应用签名的的SHA256值：").append(" ").append(AppUtils.getAppSignaturesSHA256());
        sb.append("\n获取应用签名的的MD5值： ").append(AppUtils.getAppSignaturesMD5());
        Logger.d(sb.toString());
    }

    /**
     * Returns the instance stored in onCreate, so static code can reach the Application without a
     * Context.
     */
    public static MyApplication getContext() {
        return mContext;
    }

    public StartAdModel.DataBean getStartAdData() {
        return startAdData;
    }

    /**
     * Stores the ad data on the single Application instance, so any later reader in the same
     * process sees it.
     */
    public void setStartAdData(StartAdModel.DataBean startAdData) {
        this.startAdData = startAdData;
    }

    /**
     * 初始化Logger日志
     */
    private void initLogger() {
        // Logs go out under the tag "http", and methodCount 0 hides the call-stack lines.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .tag("http")           // 全局标签.
                .showThreadInfo(false)  // (可选的）是否显示线程信息。默认值为true
                .methodCount(0)         // (可选的）要显示的方法行数,默认为2
                .methodOffset(5)        // (可选的）隐藏内部方法调用的偏移量（默认为5）
                .build();
        AndroidLogAdapter androidLogAdapter = new AndroidLogAdapter(formatStrategy);
        Logger.addLogAdapter(androidLogAdapter);
        Logger.d("初始化Logger");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // load on Android versions without native multidex.
        MultiDex.install(this);
    }

    /**
     * When moving from one activity to another, the new one starts before the old one stops, so
     * the count does not reach 0 between pages.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        appCount++;
    }

    /**
     * The music preference defaults to true when it was never stored. Each resume starts the music
     * if it is enabled and silent; then the five listed media and reading activities stop it
     * again.
     */
    @Override
    public void onActivityResumed(Activity activity) {//=====================背景音乐=========================
        boolean isOpen = SPUtils.getInstance().getBoolean("isOpenBackgroundMusic", true);
        BackGroundMusic backgroundMusic = BackGroundMusic.getinstance(this);
        if (isOpen && !backgroundMusic.isbackgroundmusicplaying()) {
            backgroundMusic.rewindbackgroundmusic();
        }

        // These five checks are the same except for the activity class, so a new page that must
        // stay silent needs one more check like them.
        if (activity instanceof AudioPlayActivity) {
            if (isOpen) {
                if (backgroundMusic.isbackgroundmusicplaying()) {
                    backgroundMusic.stopbackgroundmusic();
                }
            }
        }

        if (activity instanceof VideoPlayActivity) {
            if (isOpen) {
                if (backgroundMusic.isbackgroundmusicplaying()) {
                    backgroundMusic.stopbackgroundmusic();
                }
            }
        }

        if (activity instanceof ExpressionActivity) {
            if (isOpen) {
                if (backgroundMusic.isbackgroundmusicplaying()) {
                    backgroundMusic.stopbackgroundmusic();
                }
            }
        }

        if (activity instanceof ReadingActivity) {
            if (isOpen) {
                if (backgroundMusic.isbackgroundmusicplaying()) {
                    backgroundMusic.stopbackgroundmusic();
                }
            }
        }

        if (activity instanceof ReReadActivity) {
            if (isOpen) {
                if (backgroundMusic.isbackgroundmusicplaying()) {
                    backgroundMusic.stopbackgroundmusic();
                }
            }
        }

        //======================以上写停止背景音乐========================
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }


    /**
     * When the last started activity stops and the count is 0, the app has no visible activity, so
     * the music stops if the preference is on.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        appCount--;
        // The count is decreased first, so the test sees the value after this stop.
        if (appCount == 0) {
            boolean isOpen = SPUtils.getInstance().getBoolean("isOpenBackgroundMusic", true);
            if (isOpen) {
                BackGroundMusic backgroundMusic = BackGroundMusic.getinstance(this);
                if (backgroundMusic.isbackgroundmusicplaying()) {
                    backgroundMusic.stopbackgroundmusic();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
