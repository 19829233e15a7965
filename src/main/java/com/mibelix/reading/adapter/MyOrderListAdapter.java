/*
 * Lists the user's orders: each row shows an image, an optional state label, the order number,
 * plan title, remaining-day text, current price and struck-through old price. The context is kept
 * only to clear images through Glide.
 */
package com.mibelix.reading.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.model.OrderListModel;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MyOrderListAdapter extends BaseQuickAdapter<OrderListModel.DataBean, BaseViewHolder> {
    private Context mcontent;
    public MyOrderListAdapter(Context mcontext,int layoutResId, List<OrderListModel.DataBean> data) {
        super(layoutResId, data);
        this.mcontent=mcontext;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListModel.DataBean item) {
        TextView tv_old_price=helper.getView(R.id.tv_old_price);
        TextView tv_state=helper.getView(R.id.tv_state);
        ImageView iv_vip_img=helper.getView(R.id.iv_vip_img);
        // Strike-through is added to the paint's flags, so anti-aliasing and the others stay.
        tv_old_price.getPaint().setFlags(tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The image loads only when the url is non-empty; otherwise a recycled row's image is cleared.
        if(!TextUtils.isEmpty(item.getImg())){
            GlideUtils.load(iv_vip_img,item.getImg());
        }else{
            Glide.with(mcontent).clear(iv_vip_img);
        }
        // An empty state description hides the label; otherwise it is shown and filled, resetting
        // recycled rows either way.
        if(StringUtils.isEmpty(item.getStateDesc())){
            tv_state.setVisibility(View.GONE);
        }else{
            tv_state.setVisibility(View.VISIBLE);
            tv_state.setText(item.getStateDesc());
        }
        // The order text joins a two-space lead, a fixed label, the prefix and the id, e.g. prefix
        // "A" and id 42 give "  订单号A42"; both prices get "¥" in front, so amount 30 shows "¥30".
        helper.setText(R.id.tv_ordernum_time,"  订单号"+item.getOrderNumPrefix()+item.getId())
                .setText(R.id.tv_vipname,item.getTitle())
                .setText(R.id.tv_date,item.getVipLeftDay())
                .setText(R.id.tv_now_price,"¥"+item.getAmount())
                .setText(R.id.tv_old_price,"¥"+item.getAmountOld());


    }
}
