/*
 * Shows payment options as image cards and gives the one at the selected position a highlighted
 * background while the rest get the normal one.
 */
package com.mibelix.reading.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.model.PayListModel;
import com.mibelix.reading.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class VipBuyAdapter extends BaseQuickAdapter<PayListModel.DataBean.PaysEntity, BaseViewHolder> {
    /**
     * -1 means no selection; then neither background is applied and the layout's own stays.
     */
    private int defItem = -1;
    public VipBuyAdapter(List<PayListModel.DataBean.PaysEntity> data) {
        super(R.layout.item_vip_buy, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayListModel.DataBean.PaysEntity item) {
        ImageView iv_vipcard = helper.getView(R.id.iv_vipcard);
        GlideUtils.load(iv_vipcard,item.getImg());
        LinearLayout v_item_content = helper.getView(R.id.v_item_content);
        int adapterPosition = helper.getAdapterPosition();
        if (defItem != -1) {
            if (defItem == adapterPosition) {
                v_item_content.setBackgroundResource(R.drawable.shape_vip_buy_selected);
            } else {
                v_item_content.setBackgroundResource(R.drawable.shape_vip_buy_normal);
            }
        }
    }
    /**
     * Storing the position and calling notifyDataSetChanged rebinds all rows, so the old selection
     * returns to normal and the new one is highlighted.
     */
    public void setDefSelect(int position) {
        this.defItem = position;
        notifyDataSetChanged();
    }


}
