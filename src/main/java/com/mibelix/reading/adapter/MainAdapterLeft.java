/*
 * Binds books into grid rows: cover with placeholder, title, a corner badge for trial or new
 * books, and two markers driven by AppUtils.isListener and AppUtils.isRead for the book id. The
 * badge logic runs in order, so the new flag wins over the price check.
 */
package com.mibelix.reading.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MainAdapterLeft extends BaseQuickAdapter<BookBean, BaseViewHolder> {

    public MainAdapterLeft(List<BookBean> bookBeanList) {
        super(R.layout.item_main_right, bookBeanList);
    }

    @Override
    protected void convert(BaseViewHolder helper, BookBean item) {
        ImageView img = helper.getView(R.id.img);
        GlideUtils.load(img,item.getImg(), R.mipmap.icon_book_placeholder);

        helper.setText(R.id.title, item.getTitle());
        ImageView img_top = helper.getView(R.id.img_top);
        ImageView img_icon_look = helper.getView(R.id.img_icon_look);
        ImageView icon_sound_recording_look = helper.getView(R.id.icon_sound_recording_look);
        View pad_view_content = helper.getView(R.id.view_pad);
        LinearLayout pad = helper.getView(R.id.pad);
        // A priced book loads the new icon but hides the badge; a free book shows the trial badge.
        if(item.getPrice()>0) {//付费
            GlideUtils.load(img_top, R.mipmap.icon_new);
            img_top.setVisibility(View.GONE);
        }else{//试读
            GlideUtils.load(img_top, R.mipmap.ic_trial_reading);
            img_top.setVisibility(View.VISIBLE);
        }
        // Running after the price check, isNew == 1 replaces either result with a visible new
        // badge, e.g. a priced new book still shows it.
        if(item.getIsNew() == 1){//最新
            GlideUtils.load(img_top, R.mipmap.icon_new);
            img_top.setVisibility(View.VISIBLE);
        }
        // Both markers are set in both branches, so a recycled row is always reset to the current
        // book.
        if(AppUtils.isListener(item.getId())){
            img_icon_look.setVisibility(View.VISIBLE);
        }else{
            img_icon_look.setVisibility(View.GONE);
        }

        if(AppUtils.isRead(item.getId())){
            icon_sound_recording_look.setVisibility(View.VISIBLE);
        }else{
            icon_sound_recording_look.setVisibility(View.GONE);
        }
        // Every row shows pad and hides view_pad regardless of the item.
        pad.setVisibility(View.VISIBLE);
        pad_view_content.setVisibility(View.GONE);
    }

}
