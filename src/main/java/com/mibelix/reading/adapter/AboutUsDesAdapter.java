/*
 * Binds a list of title-and-description items into rows of the layout the caller passes in,
 * filling one title text and one content text per row.
 */
package com.mibelix.reading.adapter;

import android.content.Context;

import com.mibelix.reading.R;
import com.mibelix.reading.model.TitleAndContentModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AboutUsDesAdapter extends BaseQuickAdapter<TitleAndContentModel, BaseViewHolder> {
    public AboutUsDesAdapter(Context mcontext,int layoutResId, List<TitleAndContentModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TitleAndContentModel item) {
        // Chained setters on the holder put the title and the description into their two text
        // views.
        helper
                .setText(R.id.tv_title,item.getTitle())
                .setText(R.id.tv_content,item.getDes());
    }
}
