/*
 * Binds each WelcomeConvBean to one item_welcome_conv row as a chat bubble. Direction 1 shows the
 * left bubble, whose body is chosen by type; any other direction shows the right bubble with the
 * text and an avatar picked from the sex field. Buttons inside the coupon and test bodies are
 * registered as child clicks, so the screen that owns the adapter handles their taps. Call setSex
 * before rows bind, or right-hand avatars keep the girl image until the list is refreshed.
 */
package com.mibelix.reading.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.model.WelcomeConvBean;
import com.mibelix.reading.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class WelcomeConvListAdapter extends BaseQuickAdapter<WelcomeConvBean, BaseViewHolder> {

    /**
     * Read only at bind time. A value of 1 selects the boy avatar; any other value, including the
     * default 0, selects the girl one.
     */
    private int sex;


    public WelcomeConvListAdapter(List<WelcomeConvBean> data) {
        super(R.layout.item_welcome_conv, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, WelcomeConvBean item) {

        LinearLayout v_conv_left = helper.getView(R.id.v_conv_left);
        LinearLayout v_conv_right = helper.getView(R.id.v_conv_right);
        RelativeLayout v_coupon_content = helper.getView(R.id.v_coupon_content);
        LinearLayout v_test_content = helper.getView(R.id.v_test_content);
        TextView tv_content_left = helper.getView(R.id.tv_content_left);
        ImageView iv_tap_img = helper.getView(R.id.iv_tap_img);
        // A new APNG drawable is built from the asset and started on every bind, so each bound row
        // gets its own running animation.
        iv_tap_img.setVisibility(View.VISIBLE);
        APNGDrawable apngDrawable = new APNGDrawable(new AssetStreamLoader(mContext, "fingertap.png"));
        iv_tap_img.setImageDrawable(apngDrawable);
        apngDrawable.start();
        TextView tv_content_right = helper.getView(R.id.tv_content_right);
        RoundedImageView iv_avatar = helper.getView(R.id.iv_avatar);
        // Each branch sets the visibility of every block it owns. Rows are recycled, and without
        // this they would keep the layout of an earlier item.
        if (item.getDirection() == 1) {
            v_conv_left.setVisibility(View.VISIBLE);
            v_conv_right.setVisibility(View.GONE);
            if (item.getType() == 1) {
                tv_content_left.setVisibility(View.VISIBLE);
                v_coupon_content.setVisibility(View.GONE);
                v_test_content.setVisibility(View.GONE);
                tv_content_left.setText(item.getContent());
            } else if (item.getType() == 2) {
                tv_content_left.setVisibility(View.GONE);
                v_coupon_content.setVisibility(View.VISIBLE);
                v_test_content.setVisibility(View.GONE);
                // Registering the id lets the adapter's item-child click listener receive taps on
                // this view.
                helper.addOnClickListener(R.id.tv_get_fuli);
            } else {
                tv_content_left.setVisibility(View.GONE);
                v_coupon_content.setVisibility(View.GONE);
                v_test_content.setVisibility(View.VISIBLE);
                helper.addOnClickListener(R.id.tv_skip);
                helper.addOnClickListener(R.id.tv_test);
            }
        } else {
            v_conv_left.setVisibility(View.GONE);
            v_conv_right.setVisibility(View.VISIBLE);
            tv_content_right.setText(item.getContent());
            GlideUtils.load(iv_avatar, sex == 1 ? R.mipmap.boy : R.mipmap.girl);
        }
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

}
