/*
 * Shows a picture book's level map and sends the user on to the chosen level, the work wall or the
 * purchase flow. Each time the screen resumes, it posts the book id and the user's token fields to
 * Api.BOOK_LEVEL, and setViewInfo fills up to five level slots with a title, an icon and open or
 * locked styling. The book bean, the five level beans and the list of level types are kept in
 * fields so that onClick can put them into the Bundle for the next screen. The activity is
 * registered with EventBus in initViews and unregistered in onDestroy. In between, a
 * PayResultEvent reloads the levels for the book id that the buy click stored in
 * Constants.TOBUY_VIP_BOOKID.
 */
package com.mibelix.reading.readbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.PayResultEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.menu.ParentsValidationActivity;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.BookLevelModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
绘本闯关界面
 */
public class ReadingLevelActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout vBg;
    private RelativeLayout vContent;
    private TextView tvBookTitle;
    private LinearLayout vLevel1;
    private ImageView ivLevel1;
    private ImageView ivLevel1Lock;
    private TextView tvLevel1;
    private ImageView ivLine1;
    private LinearLayout vLevel2;
    private ImageView ivLevel2;
    private ImageView ivLevel2Lock;
    private TextView tvLevel2;
    private ImageView ivLine2;
    private LinearLayout vLevel3;
    private ImageView ivLevel3;
    private ImageView ivLevel3Lock;
    private TextView tvLevel3;
    private ImageView ivLine3;
    private LinearLayout vLevel4;
    private ImageView ivLevel4;
    private ImageView ivLevel4Lock;
    private TextView tvLevel4;
    private ImageView ivLine4;
    private LinearLayout vLevel5;
    private ImageView ivLevel5;
    private ImageView ivLevel5Lock;
    private TextView tvLevel5;
    private RelativeLayout vWorkWall;
    private ImageView ivFlower;
    private TextView tvWorkWall;
    private ImageView ivArrowRight;
    private ImageView ivBuy;
    private ImageView ivBack;

    /**
     * Starts as the "book_id" intent extra and is then replaced by the id in each server response.
     * It is passed as "book_id" to the level and work wall screens and copied into
     * Constants.TOBUY_VIP_BOOKID on a buy click.
     */
    private String bookid;
    /**
     * Holds the types, in server order, of the response entries whose type is 1 to 5. It is
     * rebuilt on every response and sent to every next screen under "LEVEL_TYPE_LIST".
     */
    private ArrayList<Integer> levelTypeList = new ArrayList<>();//把所有的关卡都放进来
    private BookBean bookBean;
    /**
     * Slot n holds the n-th kept entry of the latest response. Each bean stays null until a
     * response fills that slot, which is why onClick checks slots 2 to 5 for null before reading
     * isIsOpen.
     */
    private BookLevelModel.DataBean.ListBean level1Bean;
    private BookLevelModel.DataBean.ListBean level2Bean;
    private BookLevelModel.DataBean.ListBean level3Bean;
    private BookLevelModel.DataBean.ListBean level4Bean;
    private BookLevelModel.DataBean.ListBean level5Bean;
    /**
     * Holds the six background resource ids. initData shuffles them and uses only the first.
     */
    private ArrayList<Integer> bgResIds = new ArrayList<>();

    /**
     * Layout that supplies every view id looked up in initViews.
     */
    @Override
    public int setContentViewID() {
        return R.layout.activity_reading_level;
    }

    /**
     * Binds every view and routes all clicks to this activity's onClick, which tells them apart by
     * view id.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        vBg = findViewById(R.id.v_bg);
        vContent = findViewById(R.id.v_content);
        tvBookTitle = findViewById(R.id.tv_book_title);
        vLevel1 = findViewById(R.id.v_level1);
        ivLevel1 = findViewById(R.id.iv_level1);
        ivLevel1Lock = findViewById(R.id.iv_level1_lock);
        tvLevel1 = findViewById(R.id.tv_level1);
        ivLine1 = findViewById(R.id.iv_line_1);
        vLevel2 = findViewById(R.id.v_level2);
        ivLevel2 = findViewById(R.id.iv_level2);
        ivLevel2Lock = findViewById(R.id.iv_level2_lock);
        tvLevel2 = findViewById(R.id.tv_level2);
        ivLine2 = findViewById(R.id.iv_line_2);
        vLevel3 = findViewById(R.id.v_level3);
        ivLevel3 = findViewById(R.id.iv_level3);
        ivLevel3Lock = findViewById(R.id.iv_level3_lock);
        tvLevel3 = findViewById(R.id.tv_level3);
        ivLine3 = findViewById(R.id.iv_line_3);
        vLevel4 = findViewById(R.id.v_level4);
        ivLevel4 = findViewById(R.id.iv_level4);
        ivLevel4Lock = findViewById(R.id.iv_level4_lock);
        tvLevel4 = findViewById(R.id.tv_level4);
        ivLine4 = findViewById(R.id.iv_line_4);
        vLevel5 = findViewById(R.id.v_level5);
        ivLevel5 = findViewById(R.id.iv_level5);
        ivLevel5Lock = findViewById(R.id.iv_level5_lock);
        tvLevel5 = findViewById(R.id.tv_level5);
        vWorkWall = findViewById(R.id.v_work_wall);
        ivFlower = findViewById(R.id.iv_flower);
        tvWorkWall = findViewById(R.id.tv_work_wall);
        ivArrowRight = findViewById(R.id.iv_arrow_right);
        ivBuy = findViewById(R.id.iv_buy);
        ivBack = findViewById(R.id.iv_back);
        vLevel1.setOnClickListener(this);
        vLevel2.setOnClickListener(this);
        vLevel3.setOnClickListener(this);
        vLevel4.setOnClickListener(this);
        vLevel5.setOnClickListener(this);
        vWorkWall.setOnClickListener(this);
        ivBuy.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        // Registration comes after all views are found. With a sticky subscriber, EventBus
        // delivers a stored sticky event as soon as register runs, and the handler may call
        // getBookLevel, which touches vContent.
        EventBus.getDefault().register(this);
        // Without extras, bookid stays null, onResume skips the request, and the slots are never
        // filled.
        if (this.getIntent().getExtras() == null) return;
        bookid = this.getIntent().getExtras().getString("book_id");
    }

    /**
     * Picks a random background for this screen instance.
     */
    @Override
    public void initData() {
        bgResIds.add(R.mipmap.answer_bg1);
        bgResIds.add(R.mipmap.answer_bg2);
        bgResIds.add(R.mipmap.answer_bg3);
        bgResIds.add(R.mipmap.answer_bg4);
        bgResIds.add(R.mipmap.answer_bg5);
        bgResIds.add(R.mipmap.answer_bg6);
        // After the shuffle, index 0 is any of the six images with equal chance, so the background
        // can differ each time the screen is created.
        Collections.shuffle(bgResIds);
        vBg.setBackground(getResources().getDrawable(bgResIds.get(0)));
    }

    /*
    获取绘本的关卡
     */
    private void getBookLevel(String bookId) {
        // Hides the level map until setViewInfo makes it visible again. Only onSuccess is
        // overridden here, so on a failed request nothing in this class shows it again.
        vContent.setVisibility(View.GONE);
        HttpParams httpParams = new HttpParams();
        // When the stored user info has no data, the request carries only book_id. When data is
        // present, the kid object is dereferenced to read its id.
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            httpParams.put("br_access_token", dataBean.getAccessToken());
            httpParams.put("br_uid", dataBean.getUid());
            httpParams.put("br_kid", dataBean.getKid().getId());
        }
        // The id comes from onResume (bookid) or from the payment event
        // (Constants.TOBUY_VIP_BOOKID).
        httpParams.put("book_id", bookId);
        // Tags the request with this activity. The response body is parsed as BookLevelModel and
        // handed to setViewInfo.
        OkGo.<BookLevelModel>post(Api.BOOK_LEVEL)
                .tag(this)
                .params(httpParams)
                .execute(new DialogCallback<BookLevelModel>(this, true) {
                    @Override
                    public void onSuccess(Response<BookLevelModel> response) {
                        setViewInfo(response.body());
                    }
                });
    }

    /**
     * Requests the levels again on every resume, so open or locked states are refreshed when the
     * user comes back from a level, login or payment screen.
     */
    @Override
    protected void onResume() {
        // The request is made only when a book id is known, whether from the intent or from an
        // earlier response.
        super.onResume();
        if (!StringUtils.isEmpty(bookid)) getBookLevel(bookid);
    }

    /*
    设置绘本关卡信息
     */
    private void setViewInfo(BookLevelModel model) {
        // A new list is built for each response, so repeated refreshes do not append duplicate
        // types.
        levelTypeList = new ArrayList<>();
        // The map is made visible before the null check on the book, so a response without a book
        // shows the map with its previous contents.
        vContent.setVisibility(View.VISIBLE);
        // Assumes the response body and its data are non-null.
        BookLevelModel.DataBean data = model.getData();
        bookBean = data.getBook();//绘本信息
        if (bookBean == null) return;
        // The server's id replaces the intent id, and later clicks and refreshes use it.
        bookid = bookBean.getId();
        int countWork = data.getCount_works();//作品墙数量
        List<BookLevelModel.DataBean.ListBean> listBeans = data.getList();//关卡信息
        // Shows the work wall count as "作品墙(n)", for example "作品墙(12)" when count_works is 12.
        tvWorkWall.setText("作品墙(" + countWork + ")");
        tvBookTitle.setText(bookBean.getTitle());
        // When the list is null or empty, no slot is changed, so the layout's initial state or the
        // previous response's state stays on screen.
        if (listBeans != null && listBeans.size() > 0) {
            //把类型为1~5的关卡实体类都放到list集合里面
            List<BookLevelModel.DataBean.ListBean> levelBeans = new ArrayList<>();
            // Keeps each entry whose type is 1 to 5 and drops the rest, keeping their order. For
            // example, entries of type 1, 7, 2, 5 give levelBeans of types 1, 2, 5 and a
            // levelTypeList of [1, 2, 5].
            for (BookLevelModel.DataBean.ListBean bean : listBeans) {
                if (bean.getType() == 1) {
                    levelBeans.add(bean);
                    levelTypeList.add(1);
                }
                if (bean.getType() == 2) {
                    levelBeans.add(bean);
                    levelTypeList.add(2);
                }
                if (bean.getType() == 3) {
                    levelBeans.add(bean);
                    levelTypeList.add(3);
                }
                if (bean.getType() == 4) {
                    levelBeans.add(bean);
                    levelTypeList.add(4);
                }
                if (bean.getType() == 5) {
                    levelBeans.add(bean);
                    levelTypeList.add(5);
                }
            }
            // The number of kept entries picks the layout. Slots 1 to levelSize are shown, later
            // slots and their connectors are hidden, and any entries after the fifth are ignored.
            int levelSize = levelBeans.size();//关卡数量
            // With one level, only slot 1 is shown and all four connectors are hidden.
            if (levelSize == 1) {
                vLevel1.setVisibility(View.VISIBLE);
                level1Bean = levelBeans.get(0);
                // Slot 1 only switches its text between black (open) and grey (locked). Slots 2 to
                // 5 also show or hide their lock icon.
                if (level1Bean.isIsOpen()) tvLevel1.setTextColor(getResources().getColor(R.color.black));
                else tvLevel1.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                showLevelImage(ivLevel1, level1Bean.getType());
                tvLevel1.setText(level1Bean.getTitle());
                vLevel2.setVisibility(View.GONE);
                vLevel3.setVisibility(View.GONE);
                vLevel4.setVisibility(View.GONE);
                vLevel5.setVisibility(View.GONE);
                ivLine1.setVisibility(View.GONE);
                ivLine2.setVisibility(View.GONE);
                ivLine3.setVisibility(View.GONE);
                ivLine4.setVisibility(View.GONE);
            } else if (levelSize == 2) {
                vLevel1.setVisibility(View.VISIBLE);
                vLevel2.setVisibility(View.VISIBLE);
                ivLine1.setVisibility(View.VISIBLE);
                level1Bean = levelBeans.get(0);
                level2Bean = levelBeans.get(1);
                if (level1Bean.isIsOpen()) tvLevel1.setTextColor(getResources().getColor(R.color.black));
                else tvLevel1.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                showLevelImage(ivLevel1, level1Bean.getType());
                tvLevel1.setText(level1Bean.getTitle());
                // An open level hides the lock and uses black text. A locked level shows the lock
                // and uses grey text. The same rule repeats for every slot from 2 up.
                if (level2Bean.isIsOpen()) {
                    ivLevel2Lock.setVisibility(View.GONE);
                    tvLevel2.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel2Lock.setVisibility(View.VISIBLE);
                    tvLevel2.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel2, level2Bean.getType());
                tvLevel2.setText(level2Bean.getTitle());
                vLevel3.setVisibility(View.GONE);
                vLevel4.setVisibility(View.GONE);
                vLevel5.setVisibility(View.GONE);
                ivLine2.setVisibility(View.GONE);
                ivLine3.setVisibility(View.GONE);
                ivLine4.setVisibility(View.GONE);
            } else if (levelSize == 3) {
                vLevel1.setVisibility(View.VISIBLE);
                vLevel2.setVisibility(View.VISIBLE);
                vLevel3.setVisibility(View.VISIBLE);
                ivLine1.setVisibility(View.VISIBLE);
                ivLine2.setVisibility(View.VISIBLE);
                level1Bean = levelBeans.get(0);
                level2Bean = levelBeans.get(1);
                level3Bean = levelBeans.get(2);
                if (level1Bean.isIsOpen()) tvLevel1.setTextColor(getResources().getColor(R.color.black));
                else tvLevel1.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                showLevelImage(ivLevel1, level1Bean.getType());
                tvLevel1.setText(level1Bean.getTitle());
                if (level2Bean.isIsOpen()) {
                    ivLevel2Lock.setVisibility(View.GONE);
                    tvLevel2.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel2Lock.setVisibility(View.VISIBLE);
                    tvLevel2.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel2, level2Bean.getType());
                tvLevel2.setText(level2Bean.getTitle());
                if (level3Bean.isIsOpen()) {
                    ivLevel3Lock.setVisibility(View.GONE);
                    tvLevel3.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel3Lock.setVisibility(View.VISIBLE);
                    tvLevel3.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel3, level3Bean.getType());
                tvLevel3.setText(level3Bean.getTitle());
                vLevel4.setVisibility(View.GONE);
                vLevel5.setVisibility(View.GONE);
                ivLine3.setVisibility(View.GONE);
                ivLine4.setVisibility(View.GONE);
            } else if (levelSize == 4) {
                vLevel1.setVisibility(View.VISIBLE);
                vLevel2.setVisibility(View.VISIBLE);
                vLevel3.setVisibility(View.VISIBLE);
                vLevel4.setVisibility(View.VISIBLE);
                ivLine1.setVisibility(View.VISIBLE);
                ivLine2.setVisibility(View.VISIBLE);
                ivLine3.setVisibility(View.VISIBLE);
                level1Bean = levelBeans.get(0);
                level2Bean = levelBeans.get(1);
                level3Bean = levelBeans.get(2);
                level4Bean = levelBeans.get(3);
                if (level1Bean.isIsOpen()) tvLevel1.setTextColor(getResources().getColor(R.color.black));
                else tvLevel1.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                showLevelImage(ivLevel1, level1Bean.getType());
                tvLevel1.setText(level1Bean.getTitle());
                if (level2Bean.isIsOpen()) {
                    ivLevel2Lock.setVisibility(View.GONE);
                    tvLevel2.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel2Lock.setVisibility(View.VISIBLE);
                    tvLevel2.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel2, level2Bean.getType());
                tvLevel2.setText(level2Bean.getTitle());
                if (level3Bean.isIsOpen()) {
                    ivLevel3Lock.setVisibility(View.GONE);
                    tvLevel3.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel3Lock.setVisibility(View.VISIBLE);
                    tvLevel3.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel3, level3Bean.getType());
                tvLevel3.setText(level3Bean.getTitle());
                if (level4Bean.isIsOpen()) {
                    ivLevel4Lock.setVisibility(View.GONE);
                    tvLevel4.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel4Lock.setVisibility(View.VISIBLE);
                    tvLevel4.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel4, level4Bean.getType());
                tvLevel4.setText(level4Bean.getTitle());
                vLevel5.setVisibility(View.GONE);
                ivLine4.setVisibility(View.GONE);
            } else if (levelSize >= 5) {
                vLevel1.setVisibility(View.VISIBLE);
                vLevel2.setVisibility(View.VISIBLE);
                vLevel3.setVisibility(View.VISIBLE);
                vLevel4.setVisibility(View.VISIBLE);
                vLevel5.setVisibility(View.VISIBLE);
                ivLine1.setVisibility(View.VISIBLE);
                ivLine2.setVisibility(View.VISIBLE);
                ivLine3.setVisibility(View.VISIBLE);
                ivLine4.setVisibility(View.VISIBLE);
                level1Bean = levelBeans.get(0);
                level2Bean = levelBeans.get(1);
                level3Bean = levelBeans.get(2);
                level4Bean = levelBeans.get(3);
                level5Bean = levelBeans.get(4);
                if (level1Bean.isIsOpen()) tvLevel1.setTextColor(getResources().getColor(R.color.black));
                else tvLevel1.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                showLevelImage(ivLevel1, level1Bean.getType());
                tvLevel1.setText(level1Bean.getTitle());
                if (level2Bean.isIsOpen()) {
                    ivLevel2Lock.setVisibility(View.GONE);
                    tvLevel2.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel2Lock.setVisibility(View.VISIBLE);
                    tvLevel2.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel2, level2Bean.getType());
                tvLevel2.setText(level2Bean.getTitle());
                if (level3Bean.isIsOpen()) {
                    ivLevel3Lock.setVisibility(View.GONE);
                    tvLevel3.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel3Lock.setVisibility(View.VISIBLE);
                    tvLevel3.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel3, level3Bean.getType());
                tvLevel3.setText(level3Bean.getTitle());
                if (level4Bean.isIsOpen()) {
                    ivLevel4Lock.setVisibility(View.GONE);
                    tvLevel4.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel4Lock.setVisibility(View.VISIBLE);
                    tvLevel4.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel4, level4Bean.getType());
                tvLevel4.setText(level4Bean.getTitle());
                if (level5Bean.isIsOpen()) {
                    ivLevel5Lock.setVisibility(View.GONE);
                    tvLevel5.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ivLevel5Lock.setVisibility(View.VISIBLE);
                    tvLevel5.setTextColor(getResources().getColor(R.color.color_BBBBBB));
                }
                showLevelImage(ivLevel5, level5Bean.getType());
                tvLevel5.setText(level5Bean.getTitle());
            }
        }
    }

    /**
     * Chooses the icon from the level's type, not from its slot, so a slot shows whichever type
     * the server placed there. Any type outside 1 to 5 leaves the image unchanged.
     */
    private void showLevelImage(ImageView imageView, int levelType) {
        if (levelType == 1) {//趣味阅读
            imageView.setImageResource(R.mipmap.qu_wei_yue_du);
        } else if (levelType == 2) {//朗声跟读
            imageView.setImageResource(R.mipmap.lang_sheng_gen_du);
        } else if (levelType == 3) {//脑力闯关
            imageView.setImageResource(R.mipmap.nao_li_chuang_guan);
        } else if (levelType == 4) {//组织表达
            imageView.setImageResource(R.mipmap.zu_zhi_biao_da);
        } else if (levelType == 5) {//我的作品
            imageView.setImageResource(R.mipmap.wo_de_zuo_pin);
        }
    }

    /**
     * Every click, including back, first plays the button sound.
     */
    @Override
    public void onClick(View view) {
        HXSound.sound().load(R.raw.ef_button).play(this);
        // The book bean and the level type list go into the Bundle for every target. Before the
        // first response, bookBean is null and the list is empty.
        Bundle bundle = new Bundle();
        bundle.putSerializable("BOOKINFO", bookBean);
        bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            // Level 1 has no login or open check and always goes to BookCoverActivity with its
            // type.
            case R.id.v_level1://关卡1
                bundle.putString("book_id", bookid);
                bundle.putInt("LEVEL_TYPE", level1Bean.getType());
                startBaseActivity(BookCoverActivity.class, bundle);
                break;
            case R.id.v_level2://关卡2
                // Levels 2 to 5 send a logged-out user to LoginActivity and stop there.
                if (!config.isLogin()) {
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                // A slot is blocked only when its bean exists and is closed. The toast names the
                // previous slot's title, for example "完成" + the title of level 1 + "才能开启该内容" when
                // slot 2 is locked.
                if (level2Bean != null && !level2Bean.isIsOpen()) {
                    if (level1Bean != null)
                        ToastUtils.showShort("完成" + level1Bean.getTitle() + "才能开启该内容");
                    else ToastUtils.showShort("还不能开启该内容");
                    return;
                }
                bundle.putString("book_id", bookid);
                bundle.putInt("LEVEL_TYPE", level2Bean.getType());
                // A type 5 entry goes to MyWorkActivity and any other type goes to
                // LevelCrossAnimationActivity. The same type-based choice is used for slots 3 to
                // 5.
                if(level2Bean.getType()==5) startBaseActivity(MyWorkActivity.class, bundle);
                else  startBaseActivity(LevelCrossAnimationActivity.class, bundle);
                break;
            case R.id.v_level3://关卡3
                if (!config.isLogin()) {
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                if (level3Bean != null && !level3Bean.isIsOpen()) {
                    if (level2Bean != null)
                        ToastUtils.showShort("完成" + level2Bean.getTitle() + "才能开启该内容");
                    else ToastUtils.showShort("还不能开启该内容");
                    return;
                }
                bundle.putString("book_id", bookid);
                bundle.putInt("LEVEL_TYPE", level3Bean.getType());
                if(level3Bean.getType()==5) startBaseActivity(MyWorkActivity.class, bundle);
                else  startBaseActivity(LevelCrossAnimationActivity.class, bundle);
                break;
            case R.id.v_level4://关卡4
                if (!config.isLogin()) {
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                if (level4Bean != null && !level4Bean.isIsOpen()) {
                    if (level3Bean != null)
                        ToastUtils.showShort("完成" + level3Bean.getTitle() + "才能开启该内容");
                    else ToastUtils.showShort("还不能开启该内容");
                    return;
                }
                bundle.putString("book_id", bookid);
                bundle.putInt("LEVEL_TYPE", level4Bean.getType());
                if(level4Bean.getType()==5) startBaseActivity(MyWorkActivity.class, bundle);
                else  startBaseActivity(LevelCrossAnimationActivity.class, bundle);
                break;
            case R.id.v_level5://关卡5
                if (!config.isLogin()) {
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                if (level5Bean != null && !level5Bean.isIsOpen()) {
                    if (level4Bean != null)
                        ToastUtils.showShort("完成" + level4Bean.getTitle() + "才能开启该内容");
                    else ToastUtils.showShort("还不能开启该内容");
                    return;
                }
                bundle.putString("book_id", bookid);
                bundle.putInt("LEVEL_TYPE", level5Bean.getType());
                if(level5Bean.getType()==5) startBaseActivity(MyWorkActivity.class, bundle);
                else  startBaseActivity(LevelCrossAnimationActivity.class, bundle);
                break;
            // The work wall needs only the book id and has no login check.
            case R.id.v_work_wall://作品墙
                bundle.putString("book_id", bookid);
                startBaseActivity(WorkWallActivity.class, bundle);
                break;
            case R.id.iv_buy://购买
                // Buying requires login, like levels 2 to 5.
                if (!config.isLogin()) {
                    startBaseActivity(LoginActivity.class);
                    return;
                }
                // JUMPTO 4 tells ParentsValidationActivity where to go after validation.
                bundle.putInt("JUMPTO", 4);
                // Stores the book id in a static field so that onMessageEvent can reload this book
                // when the payment result arrives.
                Constants.TOBUY_VIP_BOOKID = bookid;
                startBaseActivity(ParentsValidationActivity.class, bundle);//家长验证界面
                break;
        }
    }

    /*
    EventBus事件监听
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {
        // The subscriber takes Object, so it receives every posted type, including sticky ones on
        // registration, and acts only on PayResultEvent.
        if (event instanceof PayResultEvent) {
            PayResultEvent payResultEvent = (PayResultEvent) event;
            Logger.d(Constants.TOBUY_VIP_BOOKID + "====收到evenbus===支付页返回=" + payResultEvent.toString());
            // Reloads using the stored purchase book id rather than bookid. When the buy click has
            // not set it, nothing is reloaded.
            if(!StringUtils.isEmpty(Constants.TOBUY_VIP_BOOKID)) getBookLevel(Constants.TOBUY_VIP_BOOKID);//重新获取绘本的关卡信息（是否解锁）
        }
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops event delivery for this instance, pairing with the register call in initViews.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
