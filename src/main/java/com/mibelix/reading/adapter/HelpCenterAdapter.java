/*
 * Shows help questions as an expandable list: each row has a title that acts as a toggle and a
 * content text shown or hidden by the item's open flag, with an arrow icon pointing up when open
 * and down when closed.
 */
package com.mibelix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.model.TitleAndContentModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HelpCenterAdapter extends BaseQuickAdapter<TitleAndContentModel, BaseViewHolder> {
    public HelpCenterAdapter(Context mcontext,int layoutResId, List<TitleAndContentModel> data) {
        super(layoutResId, data);
     }

    @Override
    protected void convert(BaseViewHolder helper, TitleAndContentModel item) {
        // Only the title is registered, so the toggle responds to title taps through the adapter's
        // child-click listener.
        helper.addOnClickListener(R.id.tv_title);
        helper
                .setText(R.id.tv_title,item.getTitle())
                .setText(R.id.tv_content,item.getDes());
        TextView tv_content=helper.getView(R.id.tv_content);
        ImageView iv_showtag=helper.getView(R.id.iv_showtag);
        // Both branches set visibility and icon, so a recycled row never keeps the previous item's
        // expanded state.
        if(item.isOpenTag()){
            tv_content.setVisibility(View.VISIBLE);
            iv_showtag.setImageResource(R.mipmap.code_up_arrow);
        }else{
            iv_showtag.setImageResource(R.mipmap.code_down_arrow);
            tv_content.setVisibility(View.GONE);
        }

    }
}
