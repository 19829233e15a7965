/*
 * Pages through one book: every page in the book data from the intent becomes a ReadPageFragment
 * in a ViewPager. The end of the book is reached either by dragging on the last page or by an auto
 * page turn event arriving on the last page. Both paths call goReadingOk, guarded by canJumpPage
 * so it runs once; it reports completion and opens ReadCompleteActivity. The back button instead
 * reports the current page as not yet finished and closes.
 */
package com.mibelix.reading.readbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.Constants;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.youth.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadingActivity extends BaseActivity {

    private ViewPager vpReading;
    private ImageView ivBack;
    private List<Fragment> fragments = new ArrayList<>();
    private BookModel.DataBean bookpagesdate;
    private ViewPageAdapter viewPageAdapter;
    /**
     * True while the current item is the last page; kept up to date by onPageSelected.
     */
    private boolean isLastPage = false;
    /**
     * True only while the user is dragging the pager.
     */
    private boolean isDragPage = false;
    /**
     * One-shot guard so completion is reported and the next screen opened only once, even if a
     * drag and an auto page event both arrive.
     */
    private boolean canJumpPage = true;
    private BookBean bookBean;
    private int levelType;
    private ArrayList<Integer> levelTypeList;
    private boolean isAutoPage;

    @Override
    public void initViews(Bundle savedInstanceState) {
        vpReading = findViewById(R.id.vp_reading);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HXSound.sound().load(R.raw.ef_button).play(ReadingActivity.this);
                        // Without the book extras there is no book to report.
                        if (bookpagesdate != null) updateReadingHistory(bookpagesdate.getId(), 0);
                        finish();
                    }
                }
        );

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (getIntent().getExtras() == null) {
            return;
        }
        bookpagesdate = (BookModel.DataBean) getIntent().getExtras().getSerializable("bookpagesdate");
        bookBean = (BookBean) getIntent().getExtras().getSerializable("BOOKINFO");
        levelTypeList = getIntent().getExtras().getIntegerArrayList("LEVEL_TYPE_LIST");
        levelType = getIntent().getExtras().getInt("LEVEL_TYPE");
        // Without both book objects no pages are built and the pager stays empty.
        if (bookpagesdate == null || bookBean == null) {
            return;
        }

        Logger.d("=====收到数据=====" + bookpagesdate.toString());
        List<BookModel.DataBean.PagesBean> pages = bookpagesdate.getPages();
        int level = bookpagesdate.getLevel();
        // Each fragment gets its zero-based position before its view exists; ReadPageFragment
        // stores it and shows it in initView.
        for (int i = 0; i < pages.size(); i++) {
            fragments.add(ReadPageFragment.newInstance(pages.get(i), level));
            ((ReadPageFragment) fragments.get(i)).setPageIndex(i);
        }
        // onPageSelected does not fire for the first page, so a one-page book has to start as the
        // last page here.
        isLastPage = fragments.size() == 1;
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), fragments);
        vpReading.setAdapter(viewPageAdapter);
        // The true flag makes the pager draw its pages in reverse order for the depth effect.
        vpReading.setPageTransformer(true, new DepthPageTransformer());

    }

    @Override
    public void initData() {

        vpReading.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll clears every pending task on the shared main handler, which removes
                // the fragments' delayed hints and a pending auto page turn.
                ThreadUtils.getMainHandler().removeCallbacksAndMessages(null);
                // On the last page a forward drag cannot move the pager, so the offset stays 0;
                // such a drag counts as finishing the book.
                if (isLastPage && isDragPage && positionOffsetPixels == 0) {
                    if (canJumpPage) {
                        canJumpPage = false;
                        goReadingOk();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                isLastPage = position == (fragments.size() - 1);
                ((ReadPageFragment) fragments.get(position)).setPageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragPage = state == ViewPager.SCROLL_STATE_DRAGGING;
            }
        });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getAction().equalsIgnoreCase("自动翻页")) {
            // With 5 pages, current item 3 advances to 4 after one second; at item 4, the last,
            // the book is finished instead.
            if ((vpReading.getCurrentItem() + 1) < fragments.size()) {
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vpReading.setCurrentItem(vpReading.getCurrentItem() + 1, true);
                    }
                }, 1000);

            } else {
                if (canJumpPage) {
                    canJumpPage = false;
                    goReadingOk();
                }
            }
        }
    }

    private void goReadingOk() {
        // Reports the book as finished before the completion screen opens.
        updateReadingHistory(bookpagesdate.getId(), 1);

        Bundle bundle = new Bundle();
        // The completion screen gets the book id as a string plus the book info and level extras
        // this activity received.
        bundle.putString("book_id", bookpagesdate.getId() + "");
        bundle.putString("FROM_PAGE", "fun_reading");
        bundle.putSerializable("BOOKINFO", bookBean);
        bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
        bundle.putInt("LEVEL_TYPE", levelType);
        startBaseActivity(ReadCompleteActivity.class, bundle);
        finish();
    }

    //type : 1完成进行中 0未完成
    private void updateReadingHistory(int bookId, int type) {
        // Credentials are added only when user data exists; the request is sent either way.
        HttpParams httpParams = new HttpParams();
        LoginModel.DataBean userData = config.getUserInfoModel().getData();
        if (userData != null) {
            httpParams.put("br_access_token", userData.getAccessToken());
            httpParams.put("br_uid", userData.getUid());
            httpParams.put("br_kid", userData.getKid().getId());
        }
        int currentItem = vpReading.getCurrentItem();

        httpParams.put("book_id", bookId);
        // A not-finished report sends type 2 with the zero-based current page; a finished report
        // sends type 3 with no page.
        if (type == 0) {
            httpParams.put("type", 2);
            httpParams.put("page", currentItem);
        } else {
            httpParams.put("type", 3);
        }
        // Start time is the shared value in Constants; end time is now, formatted in TimeUtils'
        // default pattern.
        httpParams.put("begin_time", Constants.READING_STARTTIME);
        httpParams.put("end_time", TimeUtils.date2String(TimeUtils.getNowDate()));

        // Only success is handled, by logging the response body.
        OkGo.<BaseModel>post(Api.UPDATE_READINGHISTORY)
                .params(httpParams)
                .execute(new DialogCallback<BaseModel>() {
                    @Override
                    public void onSuccess(Response<BaseModel> response) {
                        Logger.d("========阅读记录上传成功===========" + response.body().toString());
                    }
                });
    }


    @Override
    public int setContentViewID() {
        return R.layout.activity_reading;
    }

}
