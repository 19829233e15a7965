/*
 * Shows membership cards in rows of three, each sized from the screen width, and outlines the card
 * the caller marks as selected. setDefSelect stores the position and rebinds every row so the
 * outline moves.
 */
package com.mibelix.reading.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.model.VipModel;
import com.mibelix.reading.utils.GlideUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ideal.library.utils.DimenUtils;

import java.util.List;

public class VipAdapter extends BaseQuickAdapter<VipModel.DataBean, BaseViewHolder> {
    private Context mthis;
    /**
     * -1 means nothing selected; while it holds, convert leaves the card background as it was.
     */
    private int defItem = -1;
    public VipAdapter(Context mcontent,int layoutResId, List<VipModel.DataBean> data) {
        super(layoutResId, data);
        this.mthis = mcontent;
    }

    @Override
    protected void convert(BaseViewHolder helper, VipModel.DataBean item) {
        ImageView iv_vipcard = helper.getView(R.id.iv_vipcard);
        LinearLayout ll_vip_itemcontent=helper.getView(R.id.ll_vip_itemcontent);
        // Screen width minus five 20dp gaps, split in three: at 1080px and density 3, 1080 - 300 =
        // 780, so each item is 260 wide and 780*10/57 = 136 high.
        int width = DimenUtils.getScreenWidth(mthis)-SizeUtils.dp2px(20)*5;
        int height = width*10/57;
        ViewGroup.LayoutParams layoutParams = ll_vip_itemcontent.getLayoutParams();
        layoutParams.width = width/3;
        layoutParams.height = height;
        ll_vip_itemcontent.setLayoutParams(layoutParams);

        GlideUtils.load(iv_vipcard, item.getImg());
        // The holder's current adapter position is compared with the stored selection.
        int adapterPosition = helper.getAdapterPosition();
        if (defItem != -1) {
            if (defItem == adapterPosition) {
                iv_vipcard.setBackgroundResource(R.drawable.shape_maincolor_bk);
            } else {
                iv_vipcard.setBackgroundResource(R.color.transparent);
            }
        }
    }

    public void setDefSelect(int position) {
        this.defItem = position;
        notifyDataSetChanged();
    }
}
