/*
 * Shows the signed-in user's orders in a two-column grid. initViews wires the back button, builds
 * the adapter over orderLists and calls getOrderInfo. getOrderInfo posts the user's token, uid and
 * kid id to the order endpoint and, on success, appends the returned entries to orderLists and
 * refreshes the adapter. initData only attaches a click sound to the items, and it needs
 * orderListAdapter to have been created in initViews first.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.MyOrderListAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.OrderListModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

    private ImageView ivBack;
    private RecyclerView recycleMyorder;
    private SmartRefreshLayout refreshOrder;
    /**
     * Backing data for the grid; it is only changed in getOrderInfo, which clears it and then
     * refills it from the response.
     */
    private List<OrderListModel.DataBean> orderLists = new ArrayList<>();
    private MyOrderListAdapter orderListAdapter;

    @Override
    public int setContentViewID() {
        return R.layout.activity_myorder;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ivBack = findViewById(R.id.iv_back);
        refreshOrder = findViewById(R.id.refresh_order);
        recycleMyorder = findViewById(R.id.recycle_myorder);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HXSound.sound().load(R.raw.ef_button).play(MyOrderActivity.this);
                finish();
            }
        });
        recycleMyorder.setLayoutManager(new GridLayoutManager(this, 2));
        orderListAdapter = new MyOrderListAdapter(this, R.layout.item_my_order, orderLists);
        recycleMyorder.setAdapter(orderListAdapter);
        getOrderInfo();
    }

    private void getOrderInfo() {
        // Clearing first makes a repeated call replace the grid contents instead of appending a
        // second copy of the orders.
        if (orderLists.size() > 0) {
            orderLists.clear();
        }
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfoModel = config.getUserInfoModel().getData();
        // Without stored user data the request is still sent, just without the three identity
        // parameters.
        if (null != userInfoModel) {
            params.put("br_access_token", userInfoModel.getAccessToken());
            params.put("br_uid", userInfoModel.getUid());
            params.put("br_kid", userInfoModel.getKid().getId());
        }
        OkGo.<OrderListModel>post(Api.MY_ORDER)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<OrderListModel>(this) {
                    @Override
                    public void onSuccess(Response<OrderListModel> response) {
                        List<OrderListModel.DataBean> data = response.body().getData();
                        orderLists.addAll(data);
                        // The adapter is notified only after addAll, so the grid redraws once with
                        // the full list.
                        orderListAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void initData() {
        orderListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Item taps only play the button sound; no position-based navigation happens here.
                HXSound.sound().load(R.raw.ef_button).play(MyOrderActivity.this);
            }
        });
    }
}
