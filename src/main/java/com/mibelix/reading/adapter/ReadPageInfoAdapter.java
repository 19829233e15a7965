/*
 * Lays out one text cell per lyric entry of a reading page, sized from the screen height, with an
 * optional pinyin line and a highlight color for the current entry. Unlike
 * LowLevelReadPageInfoAdapter, it does not test for Chinese characters and keeps the layout's text
 * size.
 */
package com.mibelix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.widget.LrcBean;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ideal.library.utils.DimenUtils;
import com.ideal.library.utils.StringUtil;

import java.util.List;

public class ReadPageInfoAdapter extends BaseQuickAdapter<LrcBean, BaseViewHolder> {
    private Context mcontent;
    public ReadPageInfoAdapter(Context mcontent,int layoutResId, List<LrcBean> data) {
        super(layoutResId, data);
        this.mcontent=mcontent;
    }

    @Override
    protected void convert(BaseViewHolder helper, LrcBean item) {
        LinearLayout ll_content=helper.getView(R.id.ll_content);
        TextView tv_pinyin=helper.getView(R.id.tv_pinyin);
        TextView tv_hanzi= helper.getView(R.id.tv_hanzi);
        // The cell budget is a quarter of the screen height minus 10dp: at 1920px and density 3,
        // 480 - 30 = 450, so the two sizes passed on are 180 and 225.
        int size = DimenUtils.getScreenHeight(mcontent) * 1/4 - DimenUtils.dp2px(mcontent, 10);
        DimenUtils.setViewLayoutParams(ll_content, size *2/5, size/2 );
        if(StringUtil.isEmpty(item.getPinyin())){
            tv_pinyin.setVisibility(View.GONE);
        }else {
            // Same preference as the low-level cells; INVISIBLE keeps the pinyin space when it is
            // turned off.
            if(SPUtils.getInstance().getBoolean("isShowPinyin", true))
            {
                tv_pinyin.setVisibility(View.VISIBLE);
                tv_pinyin.setText(item.getPinyin());
            }else {
                tv_pinyin.setVisibility(View.INVISIBLE);
            }
        }

        // Only an empty lyric hides the character; no trim or character check is applied here.
        if(StringUtil.isEmpty(item.getLrc())){
            tv_hanzi.setVisibility(View.GONE);
        }else{
            tv_hanzi.setVisibility(View.VISIBLE);
        }
        tv_hanzi.setText(item.getLrc());
        if(item.isHighLine()){
            tv_hanzi.setTextColor(mcontent.getResources().getColor(R.color.colorAccent));
            tv_pinyin.setTextColor(mcontent.getResources().getColor(R.color.colorAccent));
        }else {
            tv_hanzi.setTextColor(mcontent.getResources().getColor(R.color.black_444));
            tv_pinyin.setTextColor(mcontent.getResources().getColor(R.color.black_444));
        }
    }
}
