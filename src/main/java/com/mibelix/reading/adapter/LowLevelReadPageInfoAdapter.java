/*
 * Lays out one character cell per entry of a reading page: a square box holding the character and
 * an optional pinyin line. Cell size follows whether the device is a tablet, pinyin visibility a
 * saved preference, and text color whether the entry is highlighted.
 */
package com.mibelix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.LrcBean;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ideal.library.utils.StringUtil;

import java.util.List;

public class LowLevelReadPageInfoAdapter extends BaseQuickAdapter<LrcBean, BaseViewHolder> {
    private Context mcontent;
    public LowLevelReadPageInfoAdapter(Context mcontent,int layoutResId, List<LrcBean> data) {
        super(layoutResId, data);
        this.mcontent=mcontent;
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcBean item) {
        LinearLayout ll_content=helper.getView(R.id.ll_content);
        RelativeLayout rl_low_content=helper.getView(R.id.rl_low_content);
        TextView tv_pinyin=helper.getView(R.id.tv_pinyin);
        TextView tv_hanzi= helper.getView(R.id.tv_hanzi);
        LinearLayout.LayoutParams layoutParams;
        // Tablets get 28sp characters and a square box sized from 28sp; phones keep the layout's
        // text size with a box sized from 26sp.
        if(DeviceUtils.isTablet()){
            tv_hanzi.setTextSize(28);
            layoutParams = (LinearLayout.LayoutParams) rl_low_content.getLayoutParams();
            // The box side is 5/4 of the text size in pixels: at a scale of 2, sp2px(28) is 56,
            // giving 70px; the phone branch turns 52 into 65px.
            layoutParams.width=layoutParams.height= ConvertUtils.sp2px(28)*5/4;

            rl_low_content.setLayoutParams(layoutParams);
        }else {
            layoutParams = (LinearLayout.LayoutParams) rl_low_content.getLayoutParams();
            layoutParams.width=layoutParams.height= ConvertUtils.sp2px(26)*5/4;
            rl_low_content.setLayoutParams(layoutParams);
        }

        if(StringUtil.isEmpty(item.getPinyin())){
            tv_pinyin.setVisibility(View.GONE);
        }else {
            // The "isShowPinyin" preference defaults to true; when off, INVISIBLE rather than GONE
            // keeps the pinyin line's space reserved.
            if(SPUtils.getInstance().getBoolean("isShowPinyin", true))
            {
                tv_pinyin.setVisibility(View.VISIBLE);
                tv_pinyin.setText(item.getPinyin());
            }else {
                tv_pinyin.setVisibility(View.INVISIBLE);
            }
        }

        // getLrc must not be null since trim is called on it; blank text or text
        // StringUtils.isHanzi rejects hides both the box and the character.
        if(StringUtil.isEmpty(item.getLrc().trim())||!StringUtils.isHanzi(item.getLrc())){
            rl_low_content.setVisibility(View.GONE);
            tv_hanzi.setVisibility(View.GONE);
        }else{
            tv_hanzi.setVisibility(View.VISIBLE);
            rl_low_content.setVisibility(View.VISIBLE);
        }
        tv_hanzi.setText(item.getLrc());
        // The highlighted entry uses the accent color for both lines; all others go back to
        // black_444, clearing a recycled highlight.
        if(item.isHighLine()){
            tv_hanzi.setTextColor(mcontent.getResources().getColor(R.color.colorAccent));
            tv_pinyin.setTextColor(mcontent.getResources().getColor(R.color.colorAccent));
        }else {
            tv_hanzi.setTextColor(mcontent.getResources().getColor(R.color.black_444));
            tv_pinyin.setTextColor(mcontent.getResources().getColor(R.color.black_444));
        }



    }
}
