/*
 * Parent-facing hub screen. On creation it reads a JUMPPAGE extra and may at once forward to the
 * VIP purchase or user info screen and close itself; otherwise it plays a voice clip and acts as a
 * menu whose rows each open another activity. initData requests two banner advertisements from the
 * server. refreshHeaderAD loads their images and binds taps to disPatchHeaderADEvent, which maps
 * the server's type code to a book, the purchase page, music, a web page, the external browser or
 * a WeChat mini program.
 */
package com.mibelix.reading.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.UserCenterHeaderADModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.GlideUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ParentCenterActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private ImageView ivSetting;
    private ImageView ivTopBanner;
    private ImageView ivButtomBanner;
    private RelativeLayout rlReadReport;
    private RelativeLayout rlMyRes;
    private RelativeLayout rlMyOrder;
    private RelativeLayout rlAboutUs;
    private RelativeLayout rlAudioVideo;
    private RelativeLayout rlHelpCenter;
    /**
     * Redirect code from the JUMPPAGE extra; 0 when absent, which keeps the user on this screen.
     */
    private int jump_page = 0;

    @Override
    public int setContentViewID() {
        return R.layout.activity_parentcenter;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ivBack = findViewById(R.id.iv_back);
        ivSetting = findViewById(R.id.iv_setting);
        ivTopBanner = findViewById(R.id.iv_top_banner);
        ivButtomBanner = findViewById(R.id.iv_buttom_banner);
        rlReadReport = findViewById(R.id.rl_read_report);
        rlMyRes = findViewById(R.id.rl_my_res);
        rlMyOrder = findViewById(R.id.rl_my_order);
        rlAboutUs = findViewById(R.id.rl_about_us);
        rlAudioVideo = findViewById(R.id.rl_audio_video);
        rlHelpCenter = findViewById(R.id.rl_help_center);

        // ParentsValidationActivity passes its own JUMPTO value here as JUMPPAGE, so this is how a
        // caller picks a destination after the parent check.
        if (getIntent().getExtras() != null) {
            jump_page = getIntent().getExtras().getInt("JUMPPAGE", 0);
        }
        Bundle bundle = new Bundle();
        // The target receives the code as JUMPFROM; for example jump_page 3 opens
        // NewVipBuyActivity with JUMPFROM 3 and then this screen finishes.
        bundle.putInt("JUMPFROM", jump_page);
        if (jump_page == 1 || jump_page == 3 || jump_page == 4) {
            startBaseActivity(NewVipBuyActivity.class, bundle);     //跳转vip购买页面
            finish();
        } else if (jump_page == 2) {
            startBaseActivity(UserInfoActivity.class, bundle);     //跳转个人资料页面
            finish();
        } else {
            // Only the plain menu case plays the parent voice clip; the redirect cases close at
            // once without it.
            HXSound.sound().load(R.raw.dub_parent).play(this);
        }

        ivBack.setOnClickListener(this);
        rlReadReport.setOnClickListener(this);
        rlMyRes.setOnClickListener(this);
        rlMyOrder.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlAudioVideo.setOnClickListener(this);
        rlHelpCenter.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getHeaderADInfo();
    }

    @Override
    public void onClick(View view) {
        // Every tap, including back and ids without a case, plays the button sound before the
        // switch acts.
        HXSound.sound().load(R.raw.ef_button).play(this);
        // The bundle is only filled for the read report row, which passes the report address as
        // webUrl.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_setting:
                startBaseActivity(SettingActivity.class);
                break;
            case R.id.rl_read_report:
                bundle.putString("webUrl", Constants.READ_REPORT);
                startBaseActivity(WebPageActivity.class, bundle);
                break;
            case R.id.rl_my_res:
                startBaseActivity(UserInfoActivity.class);
                break;
            case R.id.rl_my_order:
                startBaseActivity(MyOrderActivity.class);
                break;
            case R.id.rl_about_us:
                startBaseActivity(AboutUsActivity.class);
                break;
            case R.id.rl_audio_video:
                startBaseActivity(ChildrenAudioVideoActivity.class);
                break;
            case R.id.rl_help_center:
                startBaseActivity(HelpCenterActivity.class);
                break;

            default:
                break;
        }

    }


    //获取顶部广告信息
    private void getHeaderADInfo() {
        HttpParams params = new HttpParams();
        // The request is sent even with no stored user data; it then carries no token, uid or kid
        // id.
        LoginModel.DataBean userInfoModel = config.getUserInfoModel().getData();
        if (null != userInfoModel) {
            params.put("br_access_token", userInfoModel.getAccessToken());
            params.put("br_uid", userInfoModel.getUid());
            params.put("br_kid", userInfoModel.getKid().getId());
        }

        OkGo.<UserCenterHeaderADModel>post(Api.USER_CENTER_AD_INFO)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<UserCenterHeaderADModel>() {
                    @Override
                    public void onSuccess(Response<UserCenterHeaderADModel> response) {
                        // The body is passed on unchecked; refreshHeaderAD handles a null body or
                        // null data by doing nothing.
                        UserCenterHeaderADModel body = response.body();
                        refreshHeaderAD(body);
                    }

                    @Override
                    public void onFinish() {

                    }

                });
    }

    //刷新顶部广告条目
    private void refreshHeaderAD(UserCenterHeaderADModel adModel) {
        // Both null cases end the refresh early, leaving the banners with whatever image and click
        // behaviour they had.
        if (adModel == null) {
            return;
        }
        UserCenterHeaderADModel.DataBean header_data = adModel.getData();
        if (header_data == null) {
            return;
        }

        UserCenterHeaderADModel.DataBean.FirstEntity first = header_data.getFirst();
        UserCenterHeaderADModel.DataBean.SecondEntity second = header_data.getSecond();
        // Top and bottom banners are handled separately, so a response with only second still
        // fills the bottom one; a missing entity leaves that banner without a click listener.
        if (first != null) {
            GlideUtils.load(ivTopBanner, first.getImg());
            ivTopBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is captured by the listener, so a tap uses the type and action
                    // from the response that set it.
                    disPatchHeaderADEvent(first.getType(), first.getAction());
                }
            });
        }
        if (second != null) {
            GlideUtils.load(ivButtomBanner, second.getImg());
            ivButtomBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disPatchHeaderADEvent(second.getType(), second.getAction());
                }
            });
        }


    }

    /*
     * 处理顶部点击事件
     * */
    private void disPatchHeaderADEvent(String type, String action) {
        // type is the server's string code and action its payload, whose meaning depends on type:
        // a book id, a music source, a URL or a mini-program page path. Unknown codes fall to
        // default and do nothing beyond the button sound.
        HXSound.sound().load(R.raw.ef_button).play(this);
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        switch (type) {
            case "1":
                //绘本id
                bundle.putString("book_id", action);
                intent.putExtras(bundle);
                intent.setClass(this, BookCoverActivity.class);
                startActivity(intent);
                break;
            case "2":
                //跳转充值页面
                intent.setClass(this, NewVipBuyActivity.class);
                startActivity(intent);
                break;
            case "3":
                //音乐地址
                HXMusic.music().load(action).play(this);
                break;
            case "4":
                //网页地址
                bundle.putString("webUrl", action);
                intent.putExtras(bundle);
                intent.setClass(this, WebPageActivity.class);
                startActivity(intent);
                break;
            case "5":
                //小程序页面路径

                if (AppUtils.isWeixinAvilible(this)) {
                    toWxLaunchMini(this, action);
                } else {
                    ToastUtils.showShort("您没有安装微信客户端,请下载安装后重试");

                }
                break;
            case "6":
                //外部浏览器地址
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(action);
                intent.setData(content_url);
                startActivity(intent);
                break;
            case "7":
                //竖版网页
                bundle.putString("webUrl", action);
                // Code "7" matches code "4" except for the extra screenOrientation value
                // "vertical" passed to WebPageActivity.
                bundle.putString("screenOrientation", "vertical");
                intent.putExtras(bundle);
                intent.setClass(this, WebPageActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    //调起微信小程序
    public static void toWxLaunchMini(Context context, String action) {
        // Static, so it needs only a context; a new IWXAPI is created on every call from that
        // context and the fixed app id.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id

        // action from the advertisement becomes the page path inside the mini program.
        req.path = action;           //页面路径;

        Logger.d("小程序原始ID:" + req.userName + "\n路径" + req.path);
        // The release type opens the published mini program rather than a development or trial
        // build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }


}
