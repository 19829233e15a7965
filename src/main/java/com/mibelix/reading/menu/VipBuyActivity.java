/*
 * Shows the VIP subscription plans, lets the user pick one and accept the terms, then starts a
 * WeChat recurring-payment sign-up and checks its result. The plan list is fetched when the views
 * are built. Tapping a grid item records the chosen plan id in vip_id. Tapping pay requests a
 * signing order from the server, stores the returned orderId and opens WeChat with the returned
 * pre-entrust id. When the screen resumes after WeChat, the stored orderId drives a result query.
 * A success broadcasts PayResultEvent and goes to a screen chosen by the JUMPFROM extra, while an
 * unconfirmed result offers a delayed re-query.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.VipAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.PayResultEvent;
import com.mibelix.reading.eventbus.WeChatPayEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.VipModel;
import com.mibelix.reading.model.WechatSubscribeSignModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.readbook.ReadingLevelActivity;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.LoadMyDialog;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mcxiaoke.packer.helper.PackerNg;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc: VIP会员订阅页面
 */
public class VipBuyActivity extends BaseActivity implements View.OnClickListener {


    private NestedScrollView nestscrollview;
    private RecyclerView recycleVip;
    private ImageView ivPandavip;
    private RelativeLayout rlVip01;
    private RelativeLayout rlVip02;
    private RelativeLayout rlVip03;
    private RelativeLayout rlVip04;
    private ImageView ivBack;
    private CheckBox cbUserclause;
    private TextView tvUserclause;
    private TextView tvGopay;
    private VipAdapter vipAdapter;
    /**
     * Backing list shared with vipAdapter; it is cleared and refilled in place, so the adapter
     * keeps the same list reference.
     */
    private List<VipModel.DataBean> vipList = new ArrayList<>();
    /**
     * Id of the selected plan, sent as "id" when signing. It is set to the first plan after
     * loading and again on each grid tap, and stays 0 until a list with items arrives.
     */
    private int vip_id;
    /**
     * Order id returned by the signing request; while it is non-null, every onResume queries its
     * payment result.
     */
    private String orderId;
    /**
     * Where to go when leaving: 1 opens BookCoverActivity, 4 opens ReadingLevelActivity and 3
     * opens MainActivity. Any other value, including the default 0, only finishes this screen.
     */
    private int jumpfrom = 0;
    /**
     * HTML text for the terms line; Html.fromHtml renders the two agreement names in the highlight
     * color.
     */
    private String useclause = "我已认真阅读并同意竹子阅读的<font color='#FF8934'>会员服务协议</font> 和 <font color='#FF8934'>自动续费协议</font>";
    /**
     * True when the plan list request returned code 2, meaning a recurring monthly order already
     * exists; the pay button then only shows a warning.
     */
    private boolean isPay = false;
    /**
     * Loading dialog shown by goPayToWechat; it is dismissed on a signing error or after the
     * request is handed to WeChat.
     */
    private LoadMyDialog loadMyDialog;
    //最近一次延时查询支付结果任务
    private Runnable payResultTask;

    @Override
    public void initViews(Bundle savedInstanceState) {

        nestscrollview = findViewById(R.id.nestscrollview);
        recycleVip = findViewById(R.id.recycle_vip);
        ivPandavip = findViewById(R.id.iv_pandavip);
        rlVip01 = findViewById(R.id.rl_vip01);
        rlVip02 = findViewById(R.id.rl_vip02);
        rlVip03 = findViewById(R.id.rl_vip03);
        rlVip04 = findViewById(R.id.rl_vip04);
        ivBack = findViewById(R.id.iv_back);
        cbUserclause = findViewById(R.id.cb_userclause);
        tvUserclause = findViewById(R.id.tv_userclause);
        tvGopay = findViewById(R.id.tv_gopay);
        ivBack.setOnClickListener(this);
        cbUserclause.setOnClickListener(this);
        tvGopay.setOnClickListener(this);
        tvUserclause.setOnClickListener(this);

        // Guarded so that a repeated initViews call does not register twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // A missing extra leaves 0, so leaving the screen opens no other screen.
            jumpfrom = bundle.getInt("JUMPFROM", 0);
        }

        tvUserclause.setText(Html.fromHtml(useclause));
        // Three plans per row.
        recycleVip.setLayoutManager(new GridLayoutManager(this, 3));
        vipAdapter = new VipAdapter(this, R.layout.item_vip_content, vipList);
        recycleVip.setAdapter(vipAdapter);
        // Plans are loaded last, so the adapter exists before the callback fills vipList.
        requestVipInfo();
    }


    @Override
    protected void onResume() {
        super.onResume();

        Logger.d("=====onResume===去请求结果======");
        // orderId is null until a signing request succeeds, so the first resume makes no query,
        // while returning from WeChat triggers the check. It is not cleared here, so each later
        // resume queries again.
        if (orderId != null) {
            requestPayResult(orderId);
        }

    }


    /**
     * @param orderId 请求结果
     */
    private void requestPayResult(String orderId) {

        HttpParams params = new HttpParams();
        // Login fields are added only when a user is present; order_id is always sent.
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken(), new boolean[0]);
            params.put("br_uid", dataBean.getUid(), new boolean[0]);
            params.put("br_kid", dataBean.getKid().getId(), new boolean[0]);
        }
        params.put("order_id", orderId, new boolean[0]);
        OkGo.<BaseModel>post(Api.WECHAT_PAY_RESULT)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BaseModel>() {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        BaseModel baseModel = response.body();
                        // Code 1 means paid and code 2 means not yet confirmed; any other code
                        // does nothing.
                        if (baseModel.getCode() == 1) {
                            //支付成功
                            View toastview = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                            TextView tv_toastview = toastview.findViewById(R.id.tv_toastview);
                            tv_toastview.setText("支付成功,请开始阅读吧!");
                            toastView(toastview);
                            // The event and the jumpfrom routing match the back button and back
                            // key paths, so every exit behaves alike.
                            EventBus.getDefault().post(new PayResultEvent());
                            if (jumpfrom == 1) {
                                startBaseActivity(BookCoverActivity.class);
                            } else if (jumpfrom == 4) {
                                startBaseActivity(ReadingLevelActivity.class);
                            } else if (jumpfrom == 3) {
                                startBaseActivity(MainActivity.class);
                            }
                            finish();
                        } else if (baseModel.getCode() == 2) {
                            // Code 2 offers a manual retry of the query instead of leaving the
                            // screen.
                            showAgainDialog();
                        }
                    }
                });
    }

    /**
     * 支付失败,会有手动查询按钮
     */
    private void showAgainDialog() {
        View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_pay_result, null);
        AlertDialog alertDialog1 = new AlertDialog.Builder(this, R.style.appalertdialog).create();
        TextView tv_cancel = view1.findViewById(R.id.tv_cancel);
        TextView tv_ok = view1.findViewById(R.id.tv_ok);
        LinearLayout ll_btn = view1.findViewById(R.id.ll_btn);
        // ll_btn holds the cancel and retry buttons and is made visible for this dialog.
        ll_btn.setVisibility(View.VISIBLE);
        alertDialog1.setView(view1);
        alertDialog1.setCancelable(true);
        // The back key closes the dialog, but a touch outside it does not.
        alertDialog1.setCanceledOnTouchOutside(false);
        alertDialog1.show();
        alertDialog1.getWindow().setGravity(Gravity.CENTER);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog1.dismiss();
                // Re-queries after 2000 ms on the main thread. The Runnable is kept in
                // payResultTask so onDestroy can remove it if the screen closes first.
                ThreadUtils.runOnUiThreadDelayed(payResultTask = new Runnable() {
                    @Override
                    public void run() {
                        requestPayResult(orderId);
                    }
                }, 2000);
            }
        });
    }

    /**
     * 请求会员套餐信息
     */
    private void requestVipInfo() {

        // Emptying the list first keeps a reload from appending duplicates.
        if (vipList.size() > 0) {
            vipList.clear();
        }
        HttpParams params = new HttpParams();
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken(), new boolean[0]);
            params.put("br_uid", dataBean.getUid(), new boolean[0]);
            params.put("br_kid", dataBean.getKid().getId(), new boolean[0]);
        }

        OkGo.<VipModel>post(Api.VIP_LIST)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<VipModel>(this) {
                    @Override
                    public void onSuccess(Response<VipModel> response) {
                        VipModel vipModel = response.body();
                        // Codes 1 and 2 both fill the list; code 2 also sets isPay and warns that
                        // a monthly order already exists.
                        if (vipModel.getCode() == 1) {
                            isPay = false;
                        } else if (vipModel.getCode() == 2) {
                            isPay = true;
                            View toastview = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                            TextView tv_toastview = toastview.findViewById(R.id.tv_toastview);
                            tv_toastview.setText("已经存在连续包月订单,请勿重复购买。");
                            toastView(toastview);
                        }
                        List<VipModel.DataBean> dataBeanList = vipModel.getData();
                        vipList.addAll(dataBeanList);
                        vipAdapter.notifyDataSetChanged();
                        // Preselects the first plan so pay works without a tap. For example, plans
                        // with ids 5, 6 and 7 give vip_id 5 and highlight position 0.
                        if (vipList.size() > 0) {
                            VipModel.DataBean dataBean = vipList.get(0);
                            vip_id = dataBean.getId();
                            vipAdapter.setDefSelect(0);
                        }
                    }
                });
    }


    @Override
    public void initData() {

        // The highlighted position and vip_id are updated together, so the plan that is charged
        // matches the visible selection.
        vipAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                vipAdapter.setDefSelect(position);
                VipModel.DataBean dataBean = vipList.get(position);
                vip_id = dataBean.getId();
            }
        });
    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_vipbuy;
    }

    /**
     * Runs on the main thread and reacts only to WeChatPayEvent; because the parameter type is
     * Object, every other posted event reaches here and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

        if (event instanceof WeChatPayEvent) {
            WeChatPayEvent payEvent = (WeChatPayEvent) event;
            // A success finishes without the jumpfrom routing; a failure shows the event's result
            // text and keeps the screen open.
            if (payEvent.isPay()) {
                toast("支付成功");
                finish();
            } else {
                toast(payEvent.getResultinfo());
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A repeat count of 0 reacts only to the first press, not to auto-repeat while the key is
        // held. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            EventBus.getDefault().post(new PayResultEvent());
            if (jumpfrom == 1) {
                startBaseActivity(BookCoverActivity.class);
            } else if (jumpfrom == 4) {
                startBaseActivity(ReadingLevelActivity.class);
            } else if (jumpfrom == 3) {
                startBaseActivity(MainActivity.class);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        // The button sound plays on every click, before the action runs.
        HXSound.sound().load(R.raw.ef_button).play(VipBuyActivity.this);
        switch (v.getId()) {
            case R.id.iv_back:
                EventBus.getDefault().post(new PayResultEvent());
                if (jumpfrom == 1) {
                    startBaseActivity(BookCoverActivity.class);
                } else if (jumpfrom == 4) {
                    startBaseActivity(ReadingLevelActivity.class);
                } else if (jumpfrom == 3) {
                    startBaseActivity(MainActivity.class);
                }
                finish();
                break;

            case R.id.cb_userclause:
                // A click always leaves the box checked, so clicking it cannot withdraw the
                // agreement.
                cbUserclause.setChecked(true);
                break;

            case R.id.tv_userclause:
                Bundle bundle = new Bundle();
                // Opens WebPageActivity with Constants.USER_RULE as its webUrl extra.
                bundle.putString("webUrl", Constants.USER_RULE);
                startBaseActivity(WebPageActivity.class, bundle);
                break;

            case R.id.tv_gopay:
                // Checks run in order: existing subscription, terms accepted, WeChat installed.
                // Signing starts only when all three pass.
                if (isPay) {
                    View toastview = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                    TextView tv_toastview = toastview.findViewById(R.id.tv_toastview);
                    tv_toastview.setText("已经存在连续包月订单,请勿重复购买。");
                    toastView(toastview);
                } else {

                    View toastview = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                    TextView tv_toastview = toastview.findViewById(R.id.tv_toastview);
                    if (cbUserclause.isChecked()) {
                        boolean isinstall = AppUtils.isWeixinAvilible(this);
                        if (isinstall) {
                            goPayToWechat();
                        } else {
                            tv_toastview.setText("您没有安装微信客户端,请下载安装后重试");
                            toastView(toastview);
                        }


                    } else {
                        tv_toastview.setText("请阅读并同意用户条款");
                        toastView(toastview);
                    }
                }
                break;

        }
    }


    /**
     * 去微信支付
     */
    private void goPayToWechat() {
        loadMyDialog = new LoadMyDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false).create();
        loadMyDialog.show();
        HttpParams params = new HttpParams();
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken(), new boolean[0]);
            params.put("br_uid", dataBean.getUid(), new boolean[0]);
            params.put("br_kid", dataBean.getKid().getId(), new boolean[0]);
        }
        // vip_id is the selected plan; pay_channel is the distribution channel that PackerNg reads
        // from the installed package.
        params.put("id", vip_id, new boolean[0]);
        params.put("pay_channel", PackerNg.getChannel(this), new boolean[0]);

        OkGo.<WechatSubscribeSignModel>post(Api.WECHAT_SIGN)
                .tag(this)
                .params(params)
                .execute(new JsonCallback<WechatSubscribeSignModel>() {
                    @Override
                    public void onSuccess(Response<WechatSubscribeSignModel> response) {
                        WechatSubscribeSignModel signBean = response.body();
                        WechatSubscribeSignModel.DataBean dataBean = signBean.getData();
                        // Stored before WeChat is launched, so onResume can query the order when
                        // the user returns.
                        orderId = dataBean.getOrderId();
                        String preEntrustwebId = dataBean.getPreEntrustwebId();
                        // WeChat is opened only when the pre-entrust id is non-empty.
                        if (!StringUtils.isEmpty(preEntrustwebId)) {
                            lunchWechatPay(preEntrustwebId);
                        }
                    }

                    @Override
                    public void onError(Response<WechatSubscribeSignModel> response) {
                        super.onError(response);
                        toast("打开微信失败");
                        loadMyDialog.dismiss();
                    }
                });

    }


    /**
     * @param preEntrustwebId 开通页面跳转到微信
     */
    private void lunchWechatPay(String preEntrustwebId) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        // The pre-entrust id reaches WeChat under the key pre_entrustweb_id in queryInfo.
        HashMap<String, String> map = new HashMap<>();
        map.put("pre_entrustweb_id", preEntrustwebId);
        req.queryInfo = map;
        wxapi.sendReq(req);
        // Dismissed once the request has been handed to WeChat.
        loadMyDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes a pending delayed re-query so it cannot run after the screen is destroyed.
        ThreadUtils.getMainHandler().removeCallbacks(payResultTask);
    }
}
