/*
 * Shows grade cards in a ViewPager that fills the middle of the screen, with side margins where
 * neighbouring cards stay visible. initViews sizes the pager, reads the starting card from the
 * "bean" extra and wires the close button. initData then posts the grade-list request, and on
 * success it builds one ReadCircleListFragment per grade, installs the adapter and page animation,
 * forwards touches from the outer layout to the pager, and selects the starting card. mIndex is
 * written in initViews and read later inside the response callback.
 */
package com.mibelix.reading.index;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.index.fragment.ReadCircleListFragment;
import com.mibelix.reading.model.GradeListModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.widget.ZoomOutPageTransformer;
import com.huhx0015.hxaudio.audio.HXSound;
import com.ideal.library.utils.DimenUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面功能：年级列表，以卡片方式排列
 */
public class GradeListActivity extends BaseActivity {

    /**
     * Starts empty and is replaced wholesale by the server's list in onSuccess.
     */
    private List<GradeListModel.DataBean> gradelistModel = new ArrayList<>();
    private RelativeLayout llGalleryOuter;
    private ViewPager viewPager;
    private ImageView close;
    /**
     * Zero-based page shown first, also handed to every fragment.
     */
    private int mIndex;

    @Override
    public void initViews(Bundle savedInstanceState) {
        llGalleryOuter = findViewById(R.id.ll_gallery_outer);
        viewPager = findViewById(R.id.viewPager);
        close = findViewById(R.id.close);
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        ViewGroup.MarginLayoutParams mParams;
        // Margins can only be set on MarginLayoutParams, so any other params are wrapped in a new
        // MarginLayoutParams that keeps the same width and height.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            mParams = (ViewGroup.MarginLayoutParams) layoutParams;
        } else {
            mParams = new ViewGroup.MarginLayoutParams(layoutParams);
        }
        int width = DimenUtils.getScreenWidth(this);

        // The pager keeps 9/15 of the screen width, and the rest is split into two equal side
        // margins; for a width of 1080, 1080*9/15 = 648, spaceW = 432, and each margin is 216.
        int spaceW = width - width * 9 / 15;

        Logger.d(spaceW + "======宽=====" + width);

        int px = DimenUtils.dp2px(this, 220);
        int px1 = DimenUtils.dp2px(this, 150);
        mParams.setMargins(spaceW / 2, 0, spaceW / 2, 0);

        viewPager.setLayoutParams(mParams);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra is taken as one-based and shifted down, so 3 opens page 2; a missing key
            // gives 0 and then -1, while no extras at all leaves mIndex at 0.
            mIndex = extras.getInt("bean", 0);
            mIndex--;
        }
        Logger.d("=====收到下标======" + mIndex);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HXSound.sound().load(R.raw.ef_button).play(GradeListActivity.this);
                finish();
            }
        });
    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_grade_list;
    }

    @Override
    public void initData() {
        // The voice-over starts at once, before the response arrives.
        HXSound.sound().load(R.raw.dub_level).play(this);
        HttpParams params = new HttpParams();
        LoginModel.DataBean userInfo = config.getUserInfoModel().getData();
        if (userInfo != null) {
            // Without stored user info the request goes out with only the "new" field.
            params.put("br_access_token", userInfo.getAccessToken());
            params.put("br_uid", userInfo.getUid());
            params.put("br_kid", userInfo.getKid().getId());
        }
        params.put("new", 2);
        OkGo.<GradeListModel>post(Api.GRADELIST)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<GradeListModel>(this) {
                    @Override
                    public void onSuccess(Response<GradeListModel> response) {
                        gradelistModel = response.body().getData();
                        List<Fragment> fragments = new ArrayList<>();

                        for (int i = 0; i < gradelistModel.size(); i++) {
                            // Each fragment gets its grade, its own position and the starting
                            // index, so it can compare the two.
                            fragments.add(ReadCircleListFragment.newInstance(gradelistModel.get(i), i,mIndex));
                        }
                        ViewPageAdapter adapter = new ViewPageAdapter(
                                getSupportFragmentManager(), fragments);

                        viewPager.setAdapter(adapter);
                        // A limit equal to the page count keeps every card alive, so swiping never
                        // rebuilds one.
                        viewPager.setOffscreenPageLimit(fragments.size());// 预加载page数量
                        viewPager.setPageMargin(0);
                        // With clipping off, neighbouring cards draw into the side margins instead
                        // of being cut at the pager's edge.
                        viewPager.setClipChildren(false);
                        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());// 添加动画效果

                        // 在需要处理触摸事件的顶层控件设置窗体事件分发器
                        try {
                            // Touches on the outer layout, including the side margins, are handed
                            // to the pager, so a swipe that starts beside the centre card still
                            // turns pages; false is returned only when the pager is null.
                            llGalleryOuter.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (viewPager != null) {
                                        return viewPager.dispatchTouchEvent(event);
                                    }
                                    return false;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the adapter is set, so the page exists to be selected.
                        viewPager.setCurrentItem(mIndex);
                    }
                });

    }

}
