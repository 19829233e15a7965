/*
 * Binds books into grid cells with a cover, title, level and page count, and gives each cover
 * block a height derived from the screen width.
 */
package com.mibelix.reading.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.model.VipBookListModel;
import com.mibelix.reading.utils.GlideUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class VipBookAdapter extends BaseQuickAdapter<VipBookListModel.DataBean.AEntity, BaseViewHolder> {

    public VipBookAdapter(List<VipBookListModel.DataBean.AEntity> data) {
        super(R.layout.item_vip_book, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipBookListModel.DataBean.AEntity item) {
        RelativeLayout v_image_content = helper.getView(R.id.v_image_content);
        ImageView img = helper.getView(R.id.img);
        GlideUtils.load(img,item.getImg_new(), R.mipmap.icon_book_placeholder);
        helper.setText(R.id.title, item.getTitle())
                .setText(R.id.tv_level,item.getLevel()+"级")
                .setText(R.id.tv_pages,item.getPage_count()+"页");

        // The cast covers only the float subtraction; the rest uses integer math: at 1080px and
        // dp_40 of 120px, 1080*76/125/3 is 218, minus 120 gives 98, times 20/17 gives 115.
        int height = (int) (ScreenUtils.getScreenWidth() *76/125/3-mContext.getResources().getDimension(R.dimen.dp_40))*20/17;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v_image_content.getLayoutParams();
        // The cast needs the block's parent to be a LinearLayout.
        layoutParams.height = height;
        v_image_content.setLayoutParams(layoutParams );


    }
}
