/*
 * Shows a centered promotion popup that the back key and outside touches cannot cancel, built from
 * an ActModel.DataBean. It has an image sized from the screen height and the data's aspect ratio,
 * a close icon and an action button, all added in code to the rl_ad container. Clicking the image
 * or the button runs the action chosen by the data's type string and reports action 1 to the
 * behavior endpoint. The close icon reports 0, stops audio started by type "3" and dismisses.
 * onCreate must set the content view before these views are built, because they go into a
 * container found in it.
 */
package com.mibelix.reading.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.menu.NewVipBuyActivity;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.model.ActModel;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.utils.SPUserUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huhx0015.hxaudio.audio.HXMusic;
import com.huhx0015.hxaudio.interfaces.HXMusicListener;
import com.huhx0015.hxaudio.model.HXMusicItem;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

public class AdDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private String mUrl;                                  //图片网址
    private int padding = 50;                             //内边距
    /**
     * Set by calculateHeightAndWidth and used only as the image's layout size; both hold
     * whole-pixel values even though they are floats.
     */
    private float finalHeight, finalWidth;                //最终摆放位置的宽度和长度
    private TextView tv_button;                           //按钮
    /**
     * The constructor reads getBig_img from this right away, so null data throws there; its type,
     * action, button text and id drive the click handling.
     */
    private ActModel.DataBean tempActivityInfo;

    public AdDialog(Context context, ActModel.DataBean data) {
        super(context, R.style.custom_dialog2);
        this.context = context;
        this.tempActivityInfo = data;
        mUrl = this.tempActivityInfo.getBig_img();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 通过Window去设置dialog的一些属性(这里是dialog去除标题)
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad);
        //设置图片
        calculateHeightAndWidth();
        initLayoutParams();
        // With back and outside touches disabled, this class closes the dialog only through the
        // dismiss calls in onClick and disPatchType.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置摆放位置
     */
    private void calculateHeightAndWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int windowHeight = dm.heightPixels;
        int windowWidth = dm.widthPixels;
        // Integer division happens before the float conversion, so a 1921-pixel-high screen gives
        // 5763 / 5 = 1152, not 1152.6.
        finalHeight = windowHeight * 3 / 5;
        Double aspectRatio = Double.valueOf(tempActivityInfo.getAspect_ratio());
        // Width is height times the ratio, for example 1152 × 0.75 = 864.0; intValue below drops
        // any fraction.
        Double width = Double.valueOf(finalHeight) * aspectRatio;
        finalWidth = width.intValue();

        initAdView((int) finalWidth, (int) finalHeight);

    }

    /**
     * @describe 动态初始化 widget
     * @param: width 图片的实际宽度
     * @param: height 图片的实际高度
     */
    private void initAdView(float width, float height) {
        RelativeLayout layout = findViewById(R.id.rl_ad);
        //设置图片
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER); //设置图片布局显示方式
        // The ids 222, 333 and 444 are fixed numbers shared with onClick and with the BELOW rule
        // for the button, so changing one means changing those uses too.
        view.setId(222);
        view.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(view, layoutParams);

        RequestOptions requestOptions = new RequestOptions();
        // The 12 dp radius is converted to pixels by dp2Px before CornersTransform draws it on the
        // bitmap.
        CornersTransform transform = new CornersTransform(dp2Px(12));
        requestOptions.transform(transform);
        Glide.with(this.context).load(mUrl).apply(requestOptions).into(view);

        //设置关闭按钮
        ImageView imageClose = new ImageView(context);
        imageClose.setId(333);
        imageClose.setOnClickListener(this);
        imageClose.setImageResource(R.mipmap.home_alert_close);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(dp2Px(20), dp2Px(20));
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Only the left margin is set, so the close icon sits at the container's top, 15 dp in
        // from its left edge.
        params2.setMargins(dp2Px(15), 0, 0, 0);
        layout.addView(imageClose, params2);

        //设置按钮
        tv_button = new TextView(context);
        tv_button.setId(444);
        tv_button.setOnClickListener(this);
        if (tempActivityInfo != null) {
            tv_button.setText(tempActivityInfo.getBtn_text());
        }
        // px2sp turns 32 pixels into sp, and setTextSize takes sp, so the text ends up about 32
        // pixels tall whatever the screen density.
        tv_button.setTextSize(SizeUtils.px2sp(32));
        tv_button.setTextColor(Color.parseColor("#693d21"));
        tv_button.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(dp2Px(96), dp2Px(27));
        params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the button under the image, which is centered in the parent, so the button's
        // position moves with the image height.
        params3.addRule(RelativeLayout.BELOW, 222);
        tv_button.setBackgroundResource(R.mipmap.btn_home_alert_bg);
        layout.addView(tv_button, params3);

    }

    /**
     * @describe 设置位置
     */
    private void initLayoutParams() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Centers the dialog window; the attributes take effect only once written back with
        // setAttributes.
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Image and button share one path: run the type's action, then report action 1, which
            // is sent even when the action has already dismissed the dialog.
            case 222:
            case 444:
                disPatchType();
                upActBehavior(1);
                break;
            case 333:
                // The close is reported first, so it is sent even if stopping the audio throws.
                upActBehavior(0);
                try {
                    // A null type throws here and is caught, so the dialog still dismisses below.
                    if (tempActivityInfo.getType().equals("3")) {
                        HXMusic.setListener(null); //播放器不再持有已关闭的弹窗
                        if (HXMusic.instance() != null) {
                            if (HXMusic.isPlaying()) {
                                HXMusic.stop();
                            }
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                dismiss();
                break;

        }
    }

    /**
     * Maps the type string to an action: 0 just closes, 1 opens the book page with action as
     * book_id, 2 opens VIP purchase, 3 plays action as audio and keeps the dialog open, 4 opens
     * action as a web page; any other non-null type does nothing.
     */
    private void disPatchType() {
        if (tempActivityInfo == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (tempActivityInfo.getType()) {
            case "0"://仅显示
                dismiss();
                break;
            case "1"://书籍详情
                bundle.putString("book_id", tempActivityInfo.getAction());
                intent.putExtras(bundle);
                intent.setClass(context, BookCoverActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case "2"://购买VIP
                intent.setClass(context, NewVipBuyActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case "3"://语音播放
                // The dialog stays open while audio plays, so the close icon is the path that
                // stops playback.
                HXMusic.music().load(tempActivityInfo.getAction()).play(context);
                HXMusic.setListener(new HXMusicListener() {
                    @Override
                    public void onMusicPrepared(HXMusicItem musicItem) {
                        // Runs when the audio is ready and marks the button as playing; completion
                        // below restores the data's button text.
                        tv_button.setText("播放中");
                    }

                    @Override
                    public void onMusicCompletion(HXMusicItem musicItem) {
                        tv_button.setText(tempActivityInfo.getBtn_text());
                    }

                    @Override
                    public void onMusicBufferingUpdate(HXMusicItem musicItem, int i) {

                    }

                    @Override
                    public void onMusicPause(HXMusicItem musicItem) {

                    }

                    @Override
                    public void onMusicStop(HXMusicItem musicItem) {

                    }
                });
                break;
            case "4"://打开网页
                bundle.putString("webUrl", tempActivityInfo.getAction());
                intent.putExtras(bundle);
                intent.setClass(context, WebPageActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
        }
    }

    /**
     * 点击行为上传
     */
    private void upActBehavior(int action) {
        HttpParams params = new HttpParams();
        String id = tempActivityInfo.getId();
        // action is 1 for an image or button click and 0 for the close icon.
        params.put("action", action);
        params.put("activity_id", id);
        LoginModel.DataBean data = SPUserUtils.sharedInstance().getUserInfoModel().getData();
        // Without a stored login only action and activity_id are sent.
        if (data != null) {
            params.put("br_access_token", data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        OkGo.<BaseModel>post(Api.AD_ACTIVITY_BEHAVIOR)
                .params(params)
                .execute(new JsonCallback<BaseModel>() {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        // Only success is logged; the response has no effect on the dialog.
                        Logger.d("=====弹窗点击行为上传==" + response.body());
                    }
                });
    }

    /**
     * dip转为PX
     */
    public int dp2Px(int dipValue) {
        // Rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5 + 0.5 = 23.0, cast to 23.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }
}
