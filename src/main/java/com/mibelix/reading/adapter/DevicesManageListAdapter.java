/*
 * Lists the user's bound devices, one row per device showing its name and a fixed unbind label.
 */
package com.mibelix.reading.adapter;

import android.content.Context;

import com.mibelix.reading.R;
import com.mibelix.reading.model.DevicesInfoModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DevicesManageListAdapter extends BaseQuickAdapter<DevicesInfoModel.DataBean, BaseViewHolder> {
    private Context mcontent;
    public DevicesManageListAdapter(Context mcontent,int layoutResId, List<DevicesInfoModel.DataBean> data) {
        super(layoutResId, data);
        this.mcontent=mcontent;
    }

    @Override
    protected void convert(BaseViewHolder helper, DevicesInfoModel.DataBean item) {
        // Registering tv_del sends taps on the unbind label to the adapter's child-click listener,
        // which receives the row position.
        helper.addOnClickListener(R.id.tv_del);
        helper
                .setText(R.id.tv_devices_name,item.getDeviceName())
                .setText(R.id.tv_del,"设备解绑");
    }
}
