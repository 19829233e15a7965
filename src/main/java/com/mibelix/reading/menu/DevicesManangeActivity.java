/*
 * Lists the devices bound to the signed-in account and lets the user unbind one. initViews
 * attaches the adapter to devicesLists and fetches the list with getDevicesList. Tapping a child
 * view of a row calls unBindDevices with that row's entry, and a successful unbind fetches the
 * list again so the removed device disappears. Both requests send the token, uid and kid fields
 * taken from the stored login data, and leave them out when that data is null. devicesLists is the
 * one list shared by the adapter, the tap handler and both callbacks.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.DevicesManageListAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.DevicesInfoModel;
import com.mibelix.reading.model.LoginModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class DevicesManangeActivity extends BaseActivity {
    private RecyclerView recycleDevices;
    private ImageView ivBack;
    private DevicesManageListAdapter devicesManageListAdapter;
    /**
     * The adapter renders this list and tap positions index into it, so any change to it must be
     * followed by a notifyDataSetChanged call.
     */
    private List<DevicesInfoModel.DataBean> devicesLists = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        ivBack = findViewById(R.id.iv_back);
        recycleDevices = findViewById(R.id.recycle_devices);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HXSound.sound().load(R.raw.ef_button).play(DevicesManangeActivity.this);
                finish();
            }
        });

        recycleDevices.setLayoutManager(new LinearLayoutManager(this));
        devicesManageListAdapter = new DevicesManageListAdapter(this, R.layout.item_devicesinfo, devicesLists);
        recycleDevices.setAdapter(devicesManageListAdapter);

        // The first fetch runs after the adapter is attached, so its success callback has an
        // adapter to notify.
        getDevicesList();

        // BaseQuickAdapter calls this for child views of a row that the adapter marks clickable,
        // not for taps on the whole row; position indexes devicesLists because the adapter was
        // built on that list.
        devicesManageListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                HXSound.sound().load(R.raw.ef_button).play(DevicesManangeActivity.this);
                DevicesInfoModel.DataBean dataBean = devicesLists.get(position);
                unBindDevices(dataBean);
            }
        });

    }

    /**
     * Posts the device id to the unbind endpoint; the list is not changed locally, and the row
     * goes away only through the refetch on success.
     */
    private void unBindDevices(DevicesInfoModel.DataBean dataBean) {
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfoModel = config.getUserInfoModel().getData();
        // Without login data the request carries only the id.
        if (null != userInfoModel) {
            params.put("br_access_token", userInfoModel.getAccessToken());
            params.put("br_uid", userInfoModel.getUid());
            params.put("br_kid", userInfoModel.getKid().getId());
        }
        params.put("id", dataBean.getId());

        // tag(this) ties the request to this activity, so OkGo can cancel it by that tag.
        OkGo.<BaseModel>post(Api.UNBIND_DEVICE)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BaseModel>(this) {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        BaseModel body = response.body();
                        // The toast text is a fixed prefix followed by the server's msg field.
                        toast("解绑成功" + body.getMsg());
                        // Refetching rather than removing the row locally keeps the list matching
                        // what the server now holds.
                        getDevicesList();
                    }
                });
    }

    /**
     * Empties the list first and then appends the server's response, so repeated calls never
     * duplicate rows. The adapter is told of the emptied list at once, so no row of the old list is
     * laid out or tapped while the request is pending.
     */
    private void getDevicesList() {
        // Clearing only a non-empty list skips a needless redraw on the first call.
        if (devicesLists.size() > 0) {
            devicesLists.clear();
            devicesManageListAdapter.notifyDataSetChanged();
        }
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfoModel = config.getUserInfoModel().getData();
        if (null != userInfoModel) {
            params.put("br_access_token", userInfoModel.getAccessToken());
            params.put("br_uid", userInfoModel.getUid());
            params.put("br_kid", userInfoModel.getKid().getId());
        }

        OkGo.<DevicesInfoModel>post(Api.DEVICES_LIST)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<DevicesInfoModel>(this) {
                    @Override
                    public void onSuccess(Response<DevicesInfoModel> response) {
                        DevicesInfoModel body = response.body();
                        // addAll appends in server order; together with the clear above, the list
                        // then holds only this response.
                        List<DevicesInfoModel.DataBean> data = body.getData();
                        devicesLists.addAll(data);
                        devicesManageListAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Nothing is loaded here; the first fetch starts from initViews.
     */
    @Override
    public void initData() {

    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_devicesmanange;
    }
}
