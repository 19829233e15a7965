/*
 * Shows a promotional popup for one activity item passed in as "extra_data", and closes at once if
 * none is given. initViews sizes the image from the item's aspect ratio, loads the big image and
 * button text, and plays the item's sound, which onPause stops. A tap on the close icon reports
 * action 0 and closes. A tap on the image or button runs the item's action by type and then
 * reports action 1. Type "3" plays audio inside the popup and changes the button text while it
 * plays; onDestroy stops that audio and drops its listener.
 */
package com.mibelix.reading.index;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.menu.NewVipBuyActivity;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.model.ActModel;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.utils.SPUserUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.audio.HXSound;
import com.huhx0015.hxaudio.interfaces.HXMusicListener;
import com.huhx0015.hxaudio.model.HXMusicItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MainAdActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in initViews; calculateHeightAndWidth and upActBehavior read it without a null
     * check.
     */
    private ActModel.DataBean tempActivityInfo;
    private String mUrl;
    private LinearLayout vImage;
    private RoundedImageView ivImage;
    private TextView tvBuy;
    private ImageView ivClose;
    /**
     * Pixel sizes kept as floats, though only whole-number values are ever assigned.
     */
    private float finalWidth;
    private float finalHeight;

    @Override
    public int setContentViewID() {
        return R.layout.activity_main_ad;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        vImage = findViewById(R.id.v_image);
        ivImage = findViewById(R.id.iv_image);
        tvBuy = findViewById(R.id.tv_buy);
        ivClose = findViewById(R.id.iv_close);
        ivImage.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves this null, and the screen then finishes below.
            tempActivityInfo = (ActModel.DataBean) intent.getSerializableExtra("extra_data");
        }
        if (tempActivityInfo == null) {
            finish();
            // Returning here skips the sizing and loading, which need the item.
            return;
        }
        // Sizing reads the item, so it runs only after the null check.
        calculateHeightAndWidth();
        mUrl = tempActivityInfo.getBig_img();
        GlideUtils.load(ivImage,mUrl);
        tvBuy.setText(tempActivityInfo.getBtn_text());
        String sound = tempActivityInfo.getSound();
        if (!TextUtils.isEmpty(sound)) {
            // A sound is played only when its address is non-empty.
            PlayUtil.play(MainAdActivity.this, sound);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the intro sound whenever the screen leaves the foreground, including when an
        // action opens another screen.
        PlayUtil.stop();
    }

    /**
     * The audio of a type "3" item ends with the popup, and the player lets go of the listener
     * that holds this screen.
     */
    @Override
    protected void onDestroy() {
        if (tempActivityInfo != null && "3".equals(tempActivityInfo.getType())) {
            HXMusic.setListener(null);
            HXMusic.stop();
        }
        super.onDestroy();
    }

    /**
     * Height is capped at half the screen and width follows the aspect ratio (width over height).
     * For example, screen height 1920 gives 960, and a ratio of 0.75 gives a width of 720. A width
     * past the screen's is cut to the screen width, and the height follows the ratio.
     */
    private void calculateHeightAndWidth() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        int maxHeight = screenHeight / 2;
        Double aspectRatio = Double.valueOf(tempActivityInfo.getAspect_ratio());
        finalHeight = maxHeight;
        finalWidth = Double.valueOf(Double.valueOf(finalHeight) * aspectRatio).intValue();
        // Example of the cut: a 1080 by 1920 screen with ratio 1.5 gives height 960 and width
        // 1440, which is past 1080, so width becomes 1080 and height becomes 1080 / 1.5 = 720.
        if (finalWidth > screenWidth) {
            finalWidth = screenWidth;
            finalHeight = Double.valueOf(screenWidth / aspectRatio).intValue();
        }
        // The cast requires the image's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
        layoutParams.width = (int) finalWidth;
        layoutParams.height = (int) finalHeight;
        ivImage.setLayoutParams(layoutParams);
    }

    /**
     * 上传点击或者关闭行为
     */
    private void upActBehavior(int type) {
        HttpParams params = new HttpParams();
        String id = tempActivityInfo.getId();
        // The action is 0 for a close and 1 for a click, as passed from onClick.
        params.put("action", type);
        params.put("activity_id", id);
        LoginModel.DataBean userInfo = SPUserUtils.sharedInstance().getUserInfoModel().getData();
        // Credentials are added only when user info is stored; otherwise just the action and
        // activity id are sent.
        if (userInfo != null) {
            params.put("br_access_token", userInfo.getAccessToken());
            params.put("br_uid", userInfo.getUid());
            params.put("br_kid", userInfo.getKid().getId());
        }
        // The response is only logged, and nothing on screen depends on it.
        OkGo.<BaseModel>post(Api.AD_ACTIVITY_BEHAVIOR).params(params).execute(new JsonCallback<BaseModel>() {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                Logger.d("=====弹窗点击行为上传=="+response.body());
            }
        });

    }


    private void disPatchType() {
        if(tempActivityInfo==null){
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Types outside "0" to "6" match no case, and the popup stays open; a null type throws
        // NullPointerException, because a switch on a String dereferences it.
        switch (tempActivityInfo.getType()) {
            case "0"://无点击行为
                finish();
                break;
            case "1"://书籍链接
                bundle.putString("book_id",tempActivityInfo.getAction());
                intent.putExtras(bundle);
                intent.setClass(this, BookCoverActivity.class);
                startActivity(intent);
                finish();
                break;
            case "2"://会员礼包
                intent.setClass(this, NewVipBuyActivity.class);
                startActivity(intent);
                finish();
                break;
            case "3"://音频
                // The popup stays open while the audio plays; the listener shows a playing label
                // once the audio is prepared and restores the item's button text on completion.
                HXMusic.music().load(tempActivityInfo.getAction()).play(this);
                HXMusic.setListener(new HXMusicListener() {
                    @Override
                    public void onMusicPrepared(HXMusicItem musicItem) {
                        tvBuy.setText("播放中");
                    }
                    @Override
                    public void onMusicCompletion(HXMusicItem musicItem) {
                        tvBuy.setText(tempActivityInfo.getBtn_text());
                    }
                    @Override
                    public void onMusicBufferingUpdate(HXMusicItem musicItem, int percent) {

                    }

                    @Override
                    public void onMusicPause(HXMusicItem musicItem) {

                    }

                    @Override
                    public void onMusicStop(HXMusicItem musicItem) {

                    }
                });
                break;
            case "4"://H5活动链接
                bundle.putString("webUrl",tempActivityInfo.getAction());
                intent.putExtras(bundle);
                intent.setClass(this, WebPageActivity.class);
                startActivity(intent);
                finish();
                break;
            case "5"://小程序跳转
                // If WeChat is not installed, only a toast shows and the popup stays open.
                if (AppUtils.isWeixinAvilible(this)) {
                    toWxLaunchMini(this,tempActivityInfo.getAction());
                }else{
                    ToastUtils.showShort("您没有安装微信客户端,请下载安装后重试");
                }
                break;
            case "6"://外部链接
                // The action string is opened as a URI by whichever app handles ACTION_VIEW;
                // unlike types 1, 2 and 4, this branch does not finish the popup.
                intent.setAction("android.intent.action.VIEW");
                String url = tempActivityInfo.getAction();
                intent.setData(Uri.parse(url));
                startActivity(intent);
                break;
        }
    }

    /**
     * 唤起微信小程序
     */
    public static void toWxLaunchMini(Context context,String url) {
        // Builds a WeChat SDK request for the released mini program and sends it; the given url
        // becomes the page path opened inside it.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
        req.path = url;                  ////拉起小程序页面的可带参路径
        Logger.d("小程序原始ID:" + req.userName+"\n路径"+req.path);
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);

    }

    @Override
    public void onClick(View view) {
        // The button sound plays on every click before the click is handled.
        HXSound.sound().load(R.raw.ef_button).play(this);
        switch (view.getId()){
            case R.id.iv_close:
                upActBehavior(0);
                finish();
                break;
            case R.id.iv_image:
            case R.id.tv_buy:
                // The action runs first and the click is reported afterwards, even when the action
                // has already called finish().
                disPatchType();
                upActBehavior(1);
                break;
        }
    }
}
