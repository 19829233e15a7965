/*
 * Base for the app's activities. onCreate inflates the layout the subclass names, runs the
 * initViews and initData hooks, and last wires a presenter and model to this view through the MVP
 * library. Each instance joins a static queue shared by all subclasses; finishAll and finishBefore
 * use it to close activities, and onDestroy trims it. Depending on stored settings it starts push
 * and background music. It also keeps the window full screen with the screen on, reports resume
 * and pause to analytics, pins the font scale and hides the keyboard on outside taps.
 */
package com.mibelix.reading.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mibelix.reading.R;
import com.mibelix.reading.utils.BackGroundMusic;
import com.mibelix.reading.utils.SPUserUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.ideal.library.basemvp.BaseModel;
import com.ideal.library.basemvp.BasePresenter;
import com.ideal.library.basemvp.BaseView;
import com.ideal.library.utils.NetWorkUtil;
import com.ideal.library.utils.SoftKeyGoardUtil;
import com.ideal.library.utils.TClassUtil;
import com.ideal.library.utils.ToastUtil;
import com.ideal.library.utils.ToolUtil;
import com.ideal.library.utils.UiUtils;
import com.lzy.okgo.OkGo;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity<P extends BasePresenter, M extends BaseModel> extends AppCompatActivity implements BaseView {
    /**
     * Simple class name of the concrete subclass, used as a log prefix.
     */
    public String TAG = this.getClass().getSimpleName();
    /**
     * Static registry of activities, shared by all subclasses, in creation order. onCreate adds
     * entries; onDestroy, finishAll and finishBefore remove them.
     */
    protected static ConcurrentLinkedQueue<Activity> allActivity = new ConcurrentLinkedQueue<>();

    protected SPUserUtils config;
    private View view_statusbar;
    /**
     * Paging counter for subclasses; onCreate resets it to 1.
     */
    public int pageNo = 1;
    /**
     * Layout resource that onCreate inflates before initViews runs, so views can be looked up
     * inside initViews.
     */
    public abstract int setContentViewID();

    public int totalPage;
    public Context mContext;
    public P mPresenter;
    public M mModel;
    public ImmersionBar mImmersionBar;


    private SoftKeyGoardUtil softKeyGoardUtil;
    /**
     * Only ever set to false here; setScreenVertical reads it to choose between unspecified and
     * landscape orientation.
     */
    private boolean isAlwaysVertical = false;
    public abstract void initViews(Bundle savedInstanceState);

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentViewID());
        config = SPUserUtils.sharedInstance();
        // Push start is skipped whenever config.isFirstRunYinSi() returns false.
        boolean hasAgreePrivacyAgreement = config.isFirstRunYinSi();
        if (hasAgreePrivacyAgreement) {
            PushAgent pushAgent = PushAgent.getInstance(this);
            pushAgent.onAppStart();
        }
        Logger.d(TAG + " onCreate");
        mContext = this;
        // The activity is added before initViews, so a subclass that calls finishBefore from its
        // hooks counts itself as the most recent entry.
        allActivity.add(this);
        pageNo = 1;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initViews(savedInstanceState);

        // Background music plays unless the stored flag is false. A missing key counts as true.
        if (SPUtils.getInstance().getBoolean("isOpenBackgroundMusic",true)) {
            initBGM();
        }
        hideStatusBar();

        // initData runs before initMVP, so mPresenter and mModel are still null inside initViews
        // and initData of a newly created activity.
        initData();
        initMVP();
        keepScreenLongLight(this);
    }
    private void initBGM() {
        // Plays the home track in a loop at a quarter of full volume.
        BackGroundMusic.getinstance(this).playbackgroundmusic("bg_home.mp3", true);
        BackGroundMusic.getinstance(this).setbackgroundvolume(0.25f);
    }
    private void hideStatusBar() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The bitwise OR adds the fullscreen flag and keeps the window's other flags.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
    }
    /**
     * Reads the status bar dimension id by reflection on the platform's internal resource class,
     * then converts it to pixels. Any failure is printed and the method returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int resourceId = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Whatever the argument, each call creates and initialises an ImmersionBar for this activity
     * and stores it in mImmersionBar.
     */
    protected void setStatusBar(boolean isStatusBar) {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    private void initMVP() {
        // Indexes 0 and 1 follow the order of the type parameters P and M. When no presenter comes
        // back, no context, model or lifecycle link is set.
        mPresenter = (P) TClassUtil.getT(this, 0);
        mModel = (M) TClassUtil.getT(this, 1);
        if (mPresenter != null) {
            mPresenter.setContext(this);
            mPresenter.setMV(mModel, this);
            // As a lifecycle observer, the presenter receives this activity's lifecycle events.
            getLifecycle().addObserver(mPresenter);
        }
    }

    private void initSoft() {
        softKeyGoardUtil = SoftKeyGoardUtil.initInstance(this);
    }

    public void setScreenVertical(boolean isOpenStatusBar) {
        if (isAlwaysVertical) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 and later the request is dropped when UiUtils reports a translucent or
        // floating window; otherwise it goes to the platform.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UiUtils.isTranslucentOrFloating(this)) {
            return;
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Finishes every registered activity in creation order, then empties the queue, so the later
     * remove calls in onDestroy find nothing.
     */
    public static void finishAll() {
        for (Activity activity : allActivity) {
            activity.finish();
        }
        allActivity.clear();
    }

    public static void finishBefore() {
        // finish every activity except the most recent one
        int count = allActivity.size() - 1;
        for (int i = 0; i < count; i++) {
            // The queue head is the oldest entry, so activities are finished from the bottom of
            // the stack upward.
            allActivity.peek().finish();
            allActivity.remove();
        }
    }

    public void toast(String msg) {
        ToastUtil.showShortToast(BaseActivity.this, msg);
    }

    public void toast(Context context, String msg) {
        ToastUtil.showShortToast(context, msg);
    }

    public void toastView(View view) {
        ToastUtil.show(mContext, view, Gravity.CENTER);
    }

    public void toastView(String content) {
        // Inflates the sticker toast layout, puts the given text in it and shows it centred.
        View inflate = LayoutInflater.from(BaseActivity.this).inflate(R.layout.view_receivables_sticker_toast, null);
        TextView toast_view = inflate.findViewById(R.id.tv_view);
        toast_view.setText(content);
        ToastUtil.show(mContext, inflate, Gravity.CENTER);
    }

    public void toast(String msg, int length) {
        // Any length other than Toast.LENGTH_SHORT is shown as a long toast.
        if (length == Toast.LENGTH_SHORT) {
            ToastUtil.showShortToast(BaseActivity.this, msg, Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showShortToast(BaseActivity.this, msg, Toast.LENGTH_LONG);
        }
    }

    public void toast(int resid) {
        ToastUtil.showShortToast(BaseActivity.this, resid);
    }

    public void toast(Context context, int resid) {
        ToastUtil.showShortToast(context, resid);
    }

    public void toastSetCenter(String msg) {

        ToastUtil.setGravityToast(BaseActivity.this, msg);

    }

    public void showInputMethod() {
        // The keyboard helper is fetched again on every call rather than kept from onCreate.
        initSoft();
        softKeyGoardUtil.showInputMethod();
    }

    public void hideSoftInput() {
        initSoft();
        softKeyGoardUtil.hideSoftInput();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a touch-down, the keyboard is closed when ToolUtil.isShouldHideInput returns true for
        // the focused view and this event. The event still goes through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (ToolUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        // Other actions bypass the activity's default dispatch. The window's view tree gets them
        // first, and onTouchEvent runs only when no view consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public void startBaseActivity(Class<?> desClass, Bundle bundle) {

        // A null bundle becomes an empty one, so putExtras always receives a bundle.
        bundle = bundle == null ? new Bundle() : bundle;
        Intent intent = new Intent(this, desClass);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void startBaseActivity(Class<?> desClass) {
        Intent intent = new Intent(this, desClass);
        startActivity(intent);
    }

    public void startBaseActivityForResult(Class<?> desClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, desClass);
        startActivityForResult(intent, requestCode);
    }

    public void startBaseActivityForResult(Class<?> desClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, desClass);
        // Here a null bundle simply adds no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Only warns the user; nothing else depends on this network check.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            ToastUtil.showShortToastSafe(BaseActivity.this, "当前网络不可用,请检查网络连接");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Logs whether the app is still in the foreground after this pause.
        Logger.d("========App运行状态=====" + AppUtils.isAppForeground());
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Logger.d(TAG + " onDestroy");
        // Cancels OkGo requests tagged with this activity and takes it out of the registry. The
        // EventBus unregister is guarded so that activities which never registered are skipped.
        OkGo.getInstance().cancelTag(this);
        allActivity.remove(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // super.onDestroy runs last, after requests are cancelled and the activity has left the
        // registry.
        super.onDestroy();
    }
    public void keepScreenLongLight(Activity activity) {
        // Keeps the display awake while this window is visible; onCreate applies it to every
        // activity.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            Configuration configuration = res.getConfiguration();
            // Any scale other than 1 is forced back to 1, so a system setting of 1.3 becomes 1 and
            // sp text is sized as if the system font size were normal.
            if (configuration != null && configuration.fontScale != 1) {
                configuration.fontScale = 1;
                res.updateConfiguration(configuration, res.getDisplayMetrics());
            }
        }
        return res;
    }
    @Override
    public Context _getContext() {
        // Gives the MVP library a context from the view; here it is the activity itself.
        return this;
    }
}
