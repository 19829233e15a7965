/*
 * Runs a membership purchase screen with three parts: a grid of paid plans from the pay-list
 * endpoint, four rows of sample books whose tabs swap each row's contents, and an activity banner.
 * A purchase goes through a confirmation dialog and then takes one of two WeChat routes: a one-off
 * payment order for pay_type 2, or a recurring-deduction signing page for pay_type 1. Either route
 * first asks the server for an order and keeps its id in orderId. When the screen resumes,
 * onResume sends that id to the result endpoint. A pending answer offers a retry that checks again
 * after two seconds; a success posts PayResultEvent, may open a screen chosen by the JUMPFROM
 * extra, and finishes. A WeChatPayEvent from EventBus ends the flow directly and clears orderId so
 * resuming stops checking, and the buy path depends on queryPayList having filled vip_id,
 * selectVipItem, hasPay and activityPayEntity.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.VipBookAdapter;
import com.mibelix.reading.adapter.VipBuyAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.PayResultEvent;
import com.mibelix.reading.eventbus.WeChatPayEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.KidBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.PayListModel;
import com.mibelix.reading.model.VipBookListModel;
import com.mibelix.reading.model.WechatPayModel;
import com.mibelix.reading.model.WechatSubscribeSignModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.readbook.ReadingLevelActivity;
import com.mibelix.reading.utils.AppUtils;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.LoadMyDialog;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.mcxiaoke.packer.helper.PackerNg;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so that one switch in onClick handles every view that initViews
 * registers, including the tabs, the buy and protocol links, the banner and the back arrow.
 */
public class NewVipBuyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout vTitle;
    private ImageView ivAd;
    private TextView tvTab1;
    private TextView tvTab2;
    private TextView tvTab3;
    private RecyclerView recycleview1;
    private TextView tvTab4;
    private TextView tvTab5;
    private TextView tvTab6;
    private RecyclerView recycleview2;
    private TextView tvTab7;
    private TextView tvTab8;
    private TextView tvTab9;
    private RecyclerView recycleview3;
    private TextView tvTab10;
    private TextView tvTab11;
    private TextView tvTab12;
    private RecyclerView recycleview4;
    private CircleImageView ivAvatar;
    private TextView tvName;
    private TextView tvVipLevel;
    private RecyclerView recycleVip;
    private TextView tvBuy;
    private TextView tvProtocol;
    private TextView tvAutoProtocol;
    private ImageView ivBack;
    /**
     * Product id sent to both order endpoints. It is set when a plan is tapped, when the pay list
     * preselects its first plan, and by payActivity to the banner's id, and each order request
     * uses whichever value was written last.
     */
    private int vip_id;
    /**
     * The plan whose pay_type payVipItem branches on. It stays null until the pay list returns at
     * least one plan or the user taps one, and while it is null the buy button does nothing after
     * its confirmation dialog.
     */
    private PayListModel.DataBean.PaysEntity selectVipItem;
    /**
     * Loading dialog that each order request creates anew; the request callbacks or lunchWechatPay
     * dismiss it.
     */
    private LoadMyDialog loadMyDialog;
    /**
     * Id of the order created by the last payment or signing request. A non-empty value makes
     * onResume ask the server for the result, and WeChatPayEvent resets it to empty so later
     * resumes skip that check.
     */
    private String orderId;
    /**
     * Read from the JUMPFROM extra and defaults to 0. On leaving the screen, 1 opens
     * BookCoverActivity, 4 opens ReadingLevelActivity and 3 opens MainActivity; any other value
     * just finishes.
     */
    private int jumpfrom = 0;
    /**
     * Each row list below is replaced with a new ArrayList whenever its row is refilled, and the
     * matching adapter receives the new instance through setNewData.
     */
    private ArrayList<VipBookListModel.DataBean.AEntity> AListLine1;
    private VipBookAdapter lineAdapter1;
    private ArrayList<VipBookListModel.DataBean.AEntity> AListLine2;
    private VipBookAdapter lineAdapter2;
    private ArrayList<VipBookListModel.DataBean.AEntity> AListLine3;
    private VipBookAdapter lineAdapter3;
    private ArrayList<VipBookListModel.DataBean.AEntity> AListLine4;
    private VipBookAdapter lineAdapter4;
    /**
     * True when the pay list answered with code 2 and false for code 1. While true, any pay_type 1
     * (recurring) purchase is refused with a toast.
     */
    private boolean hasPay = false;
    private VipBuyAdapter vipBuyAdapter;
    /**
     * Cached book-list response that the row tabs read. Until queryVipBookList succeeds it is
     * null, and tab clicks return without changing anything.
     */
    private VipBookListModel.DataBean vipBookDataEntity;
    /**
     * Backing list for the plan grid; queryPayList swaps in a fresh list on each load.
     */
    private ArrayList<PayListModel.DataBean.PaysEntity> vipBuyList;
    /**
     * Banner offer from the pay list. While it is null, tapping the banner does nothing.
     */
    private PayListModel.DataBean.Activity_payEntity activityPayEntity;
    //最近一次延时查询支付结果任务
    private Runnable payResultTask;

    @Override
    public int setContentViewID() {
        return R.layout.activity_new_vip_buy;
    }


    /**
     * Binds views and click listeners, registers for EventBus, reads the jump source and builds
     * the plan grid and four book rows. The rows start empty; the adapters are filled later by
     * initData's requests.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {

        vTitle = findViewById(R.id.v_title);
        ivAd = findViewById(R.id.iv_ad);
        tvTab1 = findViewById(R.id.tv_tab_1);
        tvTab2 = findViewById(R.id.tv_tab_2);
        tvTab3 = findViewById(R.id.tv_tab_3);
        recycleview1 = findViewById(R.id.recycleview_1);
        tvTab4 = findViewById(R.id.tv_tab_4);
        tvTab5 = findViewById(R.id.tv_tab_5);
        tvTab6 = findViewById(R.id.tv_tab_6);
        recycleview2 = findViewById(R.id.recycleview_2);
        tvTab7 = findViewById(R.id.tv_tab_7);
        tvTab8 = findViewById(R.id.tv_tab_8);
        tvTab9 = findViewById(R.id.tv_tab_9);
        recycleview3 = findViewById(R.id.recycleview_3);
        tvTab10 = findViewById(R.id.tv_tab_10);
        tvTab11 = findViewById(R.id.tv_tab_11);
        tvTab12 = findViewById(R.id.tv_tab_12);
        recycleview4 = findViewById(R.id.recycleview_4);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvVipLevel = findViewById(R.id.tv_vip_level);
        recycleVip = findViewById(R.id.recycle_vip);
        tvBuy = findViewById(R.id.tv_buy);
        tvProtocol = findViewById(R.id.tv_protocol);
        tvAutoProtocol = findViewById(R.id.tv_auto_protocol);
        ivBack = findViewById(R.id.iv_back);

        ivAd.setOnClickListener(this);
        tvTab1.setOnClickListener(this);
        tvTab2.setOnClickListener(this);
        tvTab3.setOnClickListener(this);
        tvTab4.setOnClickListener(this);
        tvTab5.setOnClickListener(this);
        tvTab6.setOnClickListener(this);
        tvTab7.setOnClickListener(this);
        tvTab8.setOnClickListener(this);
        tvTab9.setOnClickListener(this);
        tvTab10.setOnClickListener(this);
        tvTab11.setOnClickListener(this);
        tvTab12.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvAutoProtocol.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // this instance is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Extras can be null when the screen is started without a bundle, and jumpfrom then stays
        // 0, which means no follow-up screen on exit.
        if (getIntent().getExtras() != null) {
            jumpfrom = getIntent().getExtras().getInt("JUMPFROM", 0);
        }
        vipBuyList = new ArrayList<>();
        // Plans are laid out in three columns; the book rows below use the same three-column grid.
        recycleVip.setLayoutManager(new GridLayoutManager(this, 3));
        vipBuyAdapter = new VipBuyAdapter(vipBuyList);
        // A tap records both the id and the whole entity. payVipItem needs the entity for
        // pay_type, and the order requests need vip_id; setDefSelect moves the highlight to the
        // tapped cell.
        vipBuyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                PayListModel.DataBean.PaysEntity item = (PayListModel.DataBean.PaysEntity) adapter.getItem(position);
                if (item != null) {
                    vipBuyAdapter.setDefSelect(position);
                    vip_id = item.getId();
                    selectVipItem = item;
                }
            }
        });
        recycleVip.setAdapter(vipBuyAdapter);

        // AListLine1 is still null at this point, so row one stays empty until queryVipBookList or
        // a tab click hands the adapter a list through setNewData.
        lineAdapter1 = new VipBookAdapter(AListLine1);
        lineAdapter1.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the reading-level screen for the tapped book, passing its numeric id as a
                // string under "book_id".
                VipBookListModel.DataBean.AEntity item = (VipBookListModel.DataBean.AEntity) adapter.getItem(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", String.valueOf(item.getId()));
                    startBaseActivity(ReadingLevelActivity.class, bundle);
                }
            }
        });
        recycleview1.setLayoutManager(new GridLayoutManager(this, 3));
        recycleview1.setAdapter(lineAdapter1);

        // Same tap handling as row one, for row two, which tabs 4 to 6 fill.
        lineAdapter2 = new VipBookAdapter(AListLine2);
        lineAdapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VipBookListModel.DataBean.AEntity item = (VipBookListModel.DataBean.AEntity) adapter.getItem(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", String.valueOf(item.getId()));
                    startBaseActivity(ReadingLevelActivity.class, bundle);
                }
            }
        });
        recycleview2.setLayoutManager(new GridLayoutManager(this, 3));
        recycleview2.setAdapter(lineAdapter2);

        // Same tap handling as row one, for row three, which tabs 7 to 9 fill.
        lineAdapter3 = new VipBookAdapter(AListLine3);
        lineAdapter3.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VipBookListModel.DataBean.AEntity item = (VipBookListModel.DataBean.AEntity) adapter.getItem(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", String.valueOf(item.getId()));
                    startBaseActivity(ReadingLevelActivity.class, bundle);
                }
            }
        });
        recycleview3.setLayoutManager(new GridLayoutManager(this, 3));
        recycleview3.setAdapter(lineAdapter3);

        // Same tap handling as row one, for row four, which tabs 10 and 11 fill.
        lineAdapter4 = new VipBookAdapter(AListLine4);
        lineAdapter4.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                VipBookListModel.DataBean.AEntity item = (VipBookListModel.DataBean.AEntity) adapter.getItem(position);
                if (item != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("book_id", String.valueOf(item.getId()));
                    startBaseActivity(ReadingLevelActivity.class, bundle);
                }
            }
        });
        recycleview4.setLayoutManager(new GridLayoutManager(this, 3));
        recycleview4.setAdapter(lineAdapter4);

    }

    /**
     * The plan list and the book list are requested one after the other without waiting, and each
     * response fills its own part of the screen independently.
     */
    @Override
    public void initData() {
        queryPayList();
        queryVipBookList();
    }

    /**
     * On the first resume orderId is still null, so nothing is requested. After the user comes
     * back from WeChat with an order pending, the server is asked for its result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("=====onResume===去请求结果======");
        if (!TextUtils.isEmpty(orderId)) {
            requestPayResult(orderId);
        }
    }

    /**
     * Posts order_id, plus the login parameters when a user is present, to the result endpoint.
     * Code 1 means the membership is active: the method shows a toast, posts PayResultEvent, may
     * open the jumpfrom screen, and finishes. Code 2 means still unpaid, and the retry dialog is
     * shown. Any other code leaves the screen as it is.
     */
    private void requestPayResult(String orderId) {
        HttpParams params = new HttpParams();
        // The three login parameters are added only when user data exists; otherwise the request
        // carries order_id alone.
        LoginModel.DataBean userInfoModelData = config.getUserInfoModel().getData();
        if (userInfoModelData != null) {
            params.put("br_access_token", userInfoModelData.getAccessToken());
            params.put("br_uid", userInfoModelData.getUid());
            params.put("br_kid", userInfoModelData.getKid().getId());
        }
        params.put("order_id", orderId);
        OkGo.<BaseModel>post(Api.WECHAT_PAY_RESULT)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BaseModel>() {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        BaseModel body = response.body();
                        if (body.getCode() == 1) {//开通成功
                            View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                            TextView tvToast = toastView.findViewById(R.id.tv_toastview);
                            tvToast.setText("支付成功,请开始阅读吧!");
                            toastView(toastView);
                            // Broadcast so that other subscribers can refresh after a successful
                            // payment, before this screen closes.
                            EventBus.getDefault().post(new PayResultEvent());
                            // Same jumpfrom mapping as the back arrow and onKeyDown, for example
                            // jumpfrom 4 reopens ReadingLevelActivity before finish.
                            if (jumpfrom == 1) {
                                startBaseActivity(BookCoverActivity.class);
                            } else if (jumpfrom == 4) {
                                startBaseActivity(ReadingLevelActivity.class);
                            } else if (jumpfrom == 3) {
                                startBaseActivity(MainActivity.class);
                            }
                            finish();
                        } else if (body.getCode() == 2) {//待支付,再次发起请求
                            showAgainDialog();
                        }
                    }


                });
    }

    /**
     * Asks whether to check the payment again. Cancel only closes the dialog and keeps orderId, so
     * the next onResume checks again. OK schedules one more check two seconds later on the main
     * thread.
     */
    private void showAgainDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_result, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.appalertdialog).create();
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        LinearLayout llBtn = view.findViewById(R.id.ll_btn);
        llBtn.setVisibility(View.VISIBLE);
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The runnable is stored in payResultTask so onDestroy can remove it. Each OK
                // press overwrites the field, so only the most recently scheduled check can be
                // removed there.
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
     * Confirmation step in front of every plan purchase: OK closes the dialog and calls
     * payVipItem, and Cancel abandons the purchase with no request made.
     */
    private void showPayTipDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_tip, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.appalertdialog).create();
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        dialog.setView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                payVipItem();
            }
        });
    }


    /**
     * Loads the plans, the banner offer, the membership description and the child's name and
     * avatar. The response code sets hasPay (1 gives false, 2 gives true, and any other code keeps
     * the previous value). The first plan is then preselected so that buying works without a tap.
     */
    private void queryPayList() {
        HttpParams params = new HttpParams();
        LoginModel userInfoModel = config.getUserInfoModel();
        LoginModel.DataBean userInfoModelData = userInfoModel.getData();
        if (userInfoModelData != null) {
            params.put("br_access_token", userInfoModelData.getAccessToken());
            params.put("br_uid", userInfoModelData.getUid());
            params.put("br_kid", userInfoModelData.getKid().getId());
        }

        // Tells the server which device class is asking: 1 on a tablet and 0 otherwise, for
        // example 0 on a phone.
        params.put("is_pad", DeviceUtils.isTablet() ? 1 : 0);

        OkGo.<PayListModel>post(Api.PAY_LIST)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<PayListModel>() {
                    @Override
                    public void onSuccess(Response<PayListModel> response) {
                        PayListModel payListModel = response.body();
                        if (payListModel != null) {
                            int code = payListModel.getCode();
                            if (code == 1) {
                                hasPay = false;
                            } else if (code == 2) {
                                hasPay = true;
                            }
                            PayListModel.DataBean data = payListModel.getData();
                            if (data != null) {
                                activityPayEntity = data.getActivity_pay();

                                if (activityPayEntity != null) {
                                    GlideUtils.load(ivAd, activityPayEntity.getImg());
                                    String sound = activityPayEntity.getSound();
                                    if (!TextUtils.isEmpty(sound)) {
                                        // The banner sound starts 500 ms after the response on a
                                        // handler bound to the calling thread, and onPause stops
                                        // playback through PlayUtil.stop.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlayUtil.play(NewVipBuyActivity.this, sound);
                                            }
                                        }, 500);
                                    }
                                }

                                // A new list is built rather than clearing the old one, and the
                                // adapter is pointed at the new instance.
                                vipBuyList = new ArrayList<>();
                                List<PayListModel.DataBean.PaysEntity> pays = data.getPays();
                                vipBuyList.addAll(pays);
                                vipBuyAdapter.setNewData(vipBuyList);

                                // With an empty plan list, vip_id and selectVipItem keep their
                                // earlier values, which are still unset on the first load, so
                                // buying does nothing until a plan exists.
                                if (vipBuyList.size() > 0) {
                                    PayListModel.DataBean.PaysEntity dataBean = vipBuyList.get(0);
                                    vip_id = dataBean.getId();
                                    selectVipItem = dataBean;
                                    vipBuyAdapter.setDefSelect(0);
                                }
                                tvVipLevel.setText(data.getVip_desc());
                                // Uses the user data read before the request. Without a kid the
                                // name and avatar keep their layout defaults.
                                if (userInfoModelData != null) {
                                    KidBean kid = userInfoModel.getData().getKid();
                                    if (kid != null) {
                                        tvName.setText(kid.getNickName());
                                        // Placeholder avatar by sex: 1 shows the boy image and any
                                        // other value shows the girl image.
                                        GlideUtils.load(ivAvatar, kid.getAvatar(), kid.getSex() == 1 ? R.mipmap.boy : R.mipmap.girl);
                                    }
                                }

                            }

                        }
                    }

                });

    }

    /**
     * Stops any sound started by the pay-list banner so it does not keep playing after the screen
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        PlayUtil.stop();
    }

    /**
     * Caches the whole book-list response for the tabs and fills each row with its first tab's
     * list: a1 for row one, a4 for row two, a7 for row three and a10 for row four. A null or empty
     * list leaves that row as it was.
     */
    private void queryVipBookList() {
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfoModelData = config.getUserInfoModel().getData();
        if (userInfoModelData != null) {
            params.put("br_access_token", userInfoModelData.getAccessToken());
            params.put("br_uid", userInfoModelData.getUid());
            params.put("br_kid", userInfoModelData.getKid().getId());
        }
        OkGo.<VipBookListModel>post(Api.VIP_BOOK_LIST)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<VipBookListModel>() {
                    @Override
                    public void onSuccess(Response<VipBookListModel> response) {
                        VipBookListModel vipBookListModel = response.body();
                        if (vipBookListModel != null && vipBookListModel.getData() != null) {
                            VipBookListModel.DataBean data = vipBookListModel.getData();
                            vipBookDataEntity = data;
                            List<VipBookListModel.DataBean.AEntity> a1 = data.getA1();
                            if (a1 != null && a1.size() > 0) {
                                AListLine1 = new ArrayList<>();
                                AListLine1.addAll(a1);
                                lineAdapter1.setNewData(AListLine1);
                            }
                            List<VipBookListModel.DataBean.AEntity> a4 = data.getA4();
                            if (a4 != null && a4.size() > 0) {
                                AListLine2 = new ArrayList<>();
                                AListLine2.addAll(a4);
                                lineAdapter2.setNewData(AListLine2);
                            }
                            List<VipBookListModel.DataBean.AEntity> a7 = data.getA7();
                            if (a7 != null && a7.size() > 0) {
                                AListLine3 = new ArrayList<>();
                                AListLine3.addAll(a7);
                                lineAdapter3.setNewData(AListLine3);
                            }
                            List<VipBookListModel.DataBean.AEntity> a10 = data.getA10();
                            if (a10 != null && a10.size() > 0) {
                                AListLine4 = new ArrayList<>();
                                AListLine4.addAll(a10);
                                lineAdapter4.setNewData(AListLine4);
                            }
                        }

                    }
                });
    }


    /**
     * Subscribes to Object, so EventBus delivers every posted event type here on the main thread,
     * including the PayResultEvent this screen posts; only WeChatPayEvent is acted on and the rest
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        if (event instanceof WeChatPayEvent) {
            WeChatPayEvent weChatPayEvent = (WeChatPayEvent) event;
            // On success the screen closes straight away, without the jumpfrom navigation that the
            // result check and the back actions use.
            if (weChatPayEvent.isPay()) {
                toast("支付成功");
                finish();
            } else {
                toast(weChatPayEvent.getResultinfo());
            }
            // Cleared in both branches because the outcome is already known, so the next onResume
            // sends no result request.
            orderId = "";
        }
    }


    /**
     * Plays the button sound for every click before dispatching. The Bundle is used only by the
     * two protocol links. Tabs 1–3 fill row one with a1–a3, tabs 4–6 fill row two with a4–a6, tabs
     * 7–9 fill row three with a7–a9 and tabs 10–11 fill row four with a10–a11. A tab whose list is
     * empty leaves the row unchanged.
     */
    @Override
    public void onClick(View v) {
        HXSound.sound().load(R.raw.ef_button).play(this);
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_tab_1:
                // Before the book list arrives every book tab returns here, which has the same
                // effect as break because nothing follows the switch.
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a1 = vipBookDataEntity.getA1();
                if (a1 != null && a1.size() > 0) {
                    AListLine1 = new ArrayList<>();
                    AListLine1.addAll(a1);
                    lineAdapter1.setNewData(AListLine1);
                }
                break;
            case R.id.tv_tab_2:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a2 = vipBookDataEntity.getA2();
                if (a2 != null && a2.size() > 0) {
                    AListLine1 = new ArrayList<>();
                    AListLine1.addAll(a2);
                    lineAdapter1.setNewData(AListLine1);
                }
                break;
            case R.id.tv_tab_3:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a3 = vipBookDataEntity.getA3();
                if (a3 != null && a3.size() > 0) {
                    AListLine1 = new ArrayList<>();
                    AListLine1.addAll(a3);
                    lineAdapter1.setNewData(AListLine1);
                }
                break;
            case R.id.tv_tab_4:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a4 = vipBookDataEntity.getA4();
                if (a4 != null && a4.size() > 0) {
                    AListLine2 = new ArrayList<>();
                    AListLine2.addAll(a4);
                    lineAdapter2.setNewData(AListLine2);
                }
                break;
            case R.id.tv_tab_5:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a5 = vipBookDataEntity.getA5();
                if (a5 != null && a5.size() > 0) {
                    AListLine2 = new ArrayList<>();
                    AListLine2.addAll(a5);
                    lineAdapter2.setNewData(AListLine2);
                }
                break;
            case R.id.tv_tab_6:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a6 = vipBookDataEntity.getA6();
                if (a6 != null && a6.size() > 0) {
                    AListLine2 = new ArrayList<>();
                    AListLine2.addAll(a6);
                    lineAdapter2.setNewData(AListLine2);
                }
                break;
            case R.id.tv_tab_7:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a7 = vipBookDataEntity.getA7();
                if (a7 != null && a7.size() > 0) {
                    AListLine3 = new ArrayList<>();
                    AListLine3.addAll(a7);
                    lineAdapter3.setNewData(AListLine3);
                }
                break;
            case R.id.tv_tab_8:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a8 = vipBookDataEntity.getA8();
                if (a8 != null && a8.size() > 0) {
                    AListLine3 = new ArrayList<>();
                    AListLine3.addAll(a8);
                    lineAdapter3.setNewData(AListLine3);
                }
                break;
            case R.id.tv_tab_9:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a9 = vipBookDataEntity.getA9();
                if (a9 != null && a9.size() > 0) {
                    AListLine3 = new ArrayList<>();
                    AListLine3.addAll(a9);
                    lineAdapter3.setNewData(AListLine3);
                }
                break;
            case R.id.tv_tab_10:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a10 = vipBookDataEntity.getA10();
                if (a10 != null && a10.size() > 0) {
                    AListLine4 = new ArrayList<>();
                    AListLine4.addAll(a10);
                    lineAdapter4.setNewData(AListLine4);
                }
                break;
            case R.id.tv_tab_11:
                if (vipBookDataEntity == null) return;
                List<VipBookListModel.DataBean.AEntity> a11 = vipBookDataEntity.getA11();
                if (a11 != null && a11.size() > 0) {
                    AListLine4 = new ArrayList<>();
                    AListLine4.addAll(a11);
                    lineAdapter4.setNewData(AListLine4);
                }
                break;
            // Tab 12 has no book list behind it and only shows a toast encouraging membership.
            case R.id.tv_tab_12:
                toast("新内容不断更新，快成为会员吧！");
                break;
            // Buying a plan always goes through showPayTipDialog; payVipItem runs only after the
            // user confirms.
            case R.id.tv_buy:
                showPayTipDialog();
                break;
            case R.id.tv_protocol:
                bundle.putString("webUrl", Constants.USER_RULE);
                startBaseActivity(WebPageActivity.class, bundle);
                break;
            // Both protocol links open the same Constants.USER_RULE page in WebPageActivity.
            case R.id.tv_auto_protocol:
                bundle.putString("webUrl", Constants.USER_RULE);
                startBaseActivity(WebPageActivity.class, bundle);
                break;
            // The banner buys the activity offer directly, without the confirmation dialog used
            // for plans.
            case R.id.iv_ad:
                payActivity();
                break;
            // Same exit sequence as the hardware back key: post PayResultEvent, open the jumpfrom
            // screen if any, then finish.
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
        }
    }

    /**
     * Routes the selected plan by pay_type. 1 starts recurring signing through goPayToWechat
     * unless hasPay is set; 2 creates a one-off order through createWechatPayOrder; any other
     * value does nothing. Both routes first check that WeChat is installed, and if it is not, a
     * toast asks the user to install it.
     */
    private void payVipItem() {
        if (selectVipItem != null) {
            int pay_type = selectVipItem.getPay_type();
            if (pay_type == 1) {
                // For example, when the pay list answered code 2, choosing a pay_type 1 plan only
                // shows the "already have a continuous monthly order" toast and sends no request.
                if (hasPay) {
                    View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                    TextView tvToast = toastView.findViewById(R.id.tv_toastview);
                    tvToast.setText("已经存在连续包月订单,请勿重复购买。");
                    toastView(toastView);
                } else {
                    // The toast view is inflated on both branches but shown only when WeChat is
                    // not available.
                    View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                    TextView tvToast = toastView.findViewById(R.id.tv_toastview);
                    if (AppUtils.isWeixinAvilible(this)) {
                        goPayToWechat();
                    } else {
                        tvToast.setText("您没有安装微信客户端,请下载安装后重试");
                        toastView(toastView);
                    }
                }
            } else if (pay_type == 2) {
                View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                TextView tvToast = toastView.findViewById(R.id.tv_toastview);
                if (AppUtils.isWeixinAvilible(this)) {
                    createWechatPayOrder();
                } else {
                    tvToast.setText("您没有安装微信客户端,请下载安装后重试");
                    toastView(toastView);
                }
            }
        }
    }

    /**
     * Buys the banner offer using the same pay_type routing as payVipItem. vip_id is set to the
     * banner's id before branching, so whichever order request follows sends the banner product.
     */
    private void payActivity() {
        if (activityPayEntity == null) return;
        int pay_type = activityPayEntity.getPay_type();
        vip_id = activityPayEntity.getId();
        if (pay_type == 1) {
            if (hasPay) {
                View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                TextView tvToast = toastView.findViewById(R.id.tv_toastview);
                tvToast.setText("已经存在连续包月订单,请勿重复购买。");
                toastView(toastView);
            } else {
                View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                TextView tvToast = toastView.findViewById(R.id.tv_toastview);
                if (AppUtils.isWeixinAvilible(this)) {
                    goPayToWechat();
                } else {
                    tvToast.setText("您没有安装微信客户端,请下载安装后重试");
                    toastView(toastView);
                }
            }
        } else if (pay_type == 2) {
            View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
            TextView tvToast = toastView.findViewById(R.id.tv_toastview);
            if (AppUtils.isWeixinAvilible(this)) {
                createWechatPayOrder();
            } else {
                tvToast.setText("您没有安装微信客户端,请下载安装后重试");
                toastView(toastView);
            }
        }
    }


    /**
     * Shows a loading dialog, then posts product_id (vip_id), the build's packaging channel and
     * channel 2 to the payment endpoint. From the response it records the order id and sends a
     * PayReq built from the server's fields to the WeChat app. The result comes back later through
     * WeChatPayEvent or the onResume check.
     */
    private void createWechatPayOrder() {
        loadMyDialog = new LoadMyDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        loadMyDialog.show();
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfoModelData = config.getUserInfoModel().getData();
        if (userInfoModelData != null) {
            params.put("br_access_token", userInfoModelData.getAccessToken());
            params.put("br_uid", userInfoModelData.getUid());
            params.put("br_kid", userInfoModelData.getKid().getId());
        }
        params.put("product_id", vip_id);
        // The channel name comes from the APK's packaging metadata through PackerNg, so each
        // distributed build reports its own channel.
        params.put("pay_channel", PackerNg.getChannel(this));
        params.put("channel", 2);

        OkGo.<WechatPayModel>post(Api.WECHAT_PAY)
                .tag(this)
                .params(params)
                .execute(new JsonCallback<WechatPayModel>() {
                    @Override
                    public void onSuccess(Response<WechatPayModel> response) {
                        WechatPayModel wechatPayModel = response.body();
                        if (wechatPayModel != null && wechatPayModel.getData() != null) {
                            WechatPayModel.DataBean data = wechatPayModel.getData();
                            // Converted to a string so that onResume's TextUtils.isEmpty check and
                            // the result request can use it.
                            orderId = String.valueOf(data.getOrder_id());
                            IWXAPI msgApi = WXAPIFactory.createWXAPI(NewVipBuyActivity.this, "YOUR_WECHAT_APP_ID");
                            // The app is registered with the WeChat API before sendReq is called
                            // on the same instance.
                            msgApi.registerApp("YOUR_WECHAT_APP_ID");
                            PayReq req = new PayReq();
                            req.appId = "YOUR_WECHAT_APP_ID";
                            req.partnerId = data.getPartnerid();
                            req.prepayId = data.getPrepayid();
                            req.packageValue = data.getPackageX();
                            req.nonceStr = data.getNoncestr();
                            req.timeStamp = data.getTimestamp();
                            req.sign = data.getSign();
                            // sendReq hands the request to the WeChat app and returns at once; the
                            // loading dialog is then dismissed here, on the success path.
                            msgApi.sendReq(req);
                            loadMyDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<WechatPayModel> response) {
                        // Failures show a toast and close the loading dialog, and orderId keeps
                        // its previous value.
                        super.onError(response);
                        toast("打开微信失败");
                        loadMyDialog.dismiss();
                    }

                });

    }

    /**
     * Signing route for recurring plans: posts id (vip_id) and the packaging channel to the
     * signing endpoint. The response supplies an order id and a pre-entrust id, and a non-empty
     * pre-entrust id is passed to lunchWechatPay, which opens WeChat's signing page.
     */
    private void goPayToWechat() {
        loadMyDialog = new LoadMyDialog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        loadMyDialog.show();
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfoModelData = config.getUserInfoModel().getData();
        if (userInfoModelData != null) {
            params.put("br_access_token", userInfoModelData.getAccessToken());
            params.put("br_uid", userInfoModelData.getUid());
            params.put("br_kid", userInfoModelData.getKid().getId());
        }
        params.put("id", vip_id);
        params.put("pay_channel", PackerNg.getChannel(this));

        OkGo.<WechatSubscribeSignModel>post(Api.WECHAT_SIGN)
                .tag(this)
                .params(params)
                .execute(new JsonCallback<WechatSubscribeSignModel>() {
                    @Override
                    public void onSuccess(Response<WechatSubscribeSignModel> response) {
                        WechatSubscribeSignModel wechatSubscribeSignModel = response.body();
                        WechatSubscribeSignModel.DataBean data = wechatSubscribeSignModel.getData();
                        // Stored before WeChat opens so that the result check in onResume can run
                        // when the user returns.
                        orderId = data.getOrderId();
                        String preEntrustwebId = data.getPreEntrustwebId();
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
     * Sends a WXOpenBusinessWebview request whose queryInfo carries pre_entrustweb_id, so WeChat
     * opens the business page for that pending signing. Closing the loading dialog here ends the
     * success path that goPayToWechat began.
     */
    private void lunchWechatPay(String preEntrustwebId) {
        String appid = "YOUR_WECHAT_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, appid);
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        req.businessType = 12;
        HashMap<String, String> queryInfo = new HashMap<>();
        queryInfo.put("pre_entrustweb_id", preEntrustwebId);
        req.queryInfo = queryInfo;
        api.sendReq(req);
        loadMyDialog.dismiss();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial key-down of a back press is handled; auto-repeat events from a held key
        // have a non-zero count and go to super.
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
            return true;//将该事件消费掉，不再向下传递
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's delayed result check from the shared main handler, so it cannot
        // run after the screen is gone; other components' posts stay.
        ThreadUtils.getMainHandler().removeCallbacks(payResultTask);
    }


}
