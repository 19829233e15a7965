/*
 * Displays one book page for read-along: the page image, the text lines from the page's lrc file
 * with pinyin, and a button that plays the page's audio. initView loads these from the app's
 * internal data directory using the names in the page bean passed through newInstance, builds each
 * line's pinyin in three passes of rising precedence, and picks a list adapter by level. readText
 * plays the audio through the static PlayUtil player while readBookHightText's timer marks the
 * line being spoken; on completion, or when the fragment pauses, showPlaybackEnded resets the
 * page. isReading blocks new taps while audio plays and for two seconds after it ends. A
 * RecordEvent from EventBus shows or hides a swipe hint.
 */
package com.mibelix.reading.readbook;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.LowLevelReadPageInfoAdapter;
import com.mibelix.reading.adapter.ReadPageInfoAdapter;
import com.mibelix.reading.base.LazyFragment;
import com.mibelix.reading.eventbus.RecordEvent;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.model.PinYinDisParity;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.LrcUtil;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.LrcBean;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.ideal.library.utils.DimenUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Describe:这是录音的fragment
 *
 */
public class RecordReadFragment extends LazyFragment {

    private CardView cardviewImg;
    private ImageView ivPageImg, ivLabaGif, ivNextGif;
    private LinearLayout llPlaytext, llListenAgainCurrentpage;
    private NestedScrollView nestscrollview;
    private RecyclerView recycleviewContent;
    private TextView tvReadagain;
    //将绘图资源之一设为PNG动画即可
    private APNGDrawable apngDrawable;
    /**
     * Page data from the PAGEBEAN argument; when it is null, initView returns early and the views
     * stay unfilled.
     */
    private BookModel.DataBean.PagesBean bean;
    private String musicFilePath;

    /**
     * Base directory for the page's image, audio and lrc files; the file names from bean are
     * appended directly.
     */
    private String pageFilePath = PathUtils.getInternalAppDataPath() + "/";
    /**
     * One entry per timed line, shared by both adapters and the timer; its highLine flags are what
     * the adapters draw as highlighted.
     */
    private List<LrcBean> lrcBeans;
    private ReadPageInfoAdapter readPageInfoAdapter;
    /**
     * Highlighting timer, replaced on each play and cancelled on completion, pause or leaving
     * sight.
     */
    private Timer timer;
    // The latest delayed isReading reset posted to the shared main handler
    private Runnable readAgainTask;
    /**
     * True from a tap on the play button until two seconds after completion, or until onPause
     * resets it.
     */
    private boolean isReading = false;
    /**
     * Only one of the two adapters is created, depending on level, so the other stays null and is
     * skipped wherever both are refreshed.
     */
    private LowLevelReadPageInfoAdapter levelReadPageInfoAdapter;

    /**
     * The arguments are read back in initView; the page bean travels in the Bundle as a
     * Serializable.
     */
    public static RecordReadFragment newInstance(BookModel.DataBean.PagesBean bean, int level) {

        Bundle args = new Bundle();

        args.putSerializable("PAGEBEAN", bean);
        args.putInt("LEVEL", level);
        RecordReadFragment fragment = new RecordReadFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int setContentView() {
        return R.layout.fragment_recordread;
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void initView(View view) {
        cardviewImg = view.findViewById(R.id.cardview_img);
        ivPageImg = view.findViewById(R.id.iv_page_img);
        llPlaytext = view.findViewById(R.id.ll_playtext);
        llListenAgainCurrentpage = view.findViewById(R.id.ll_listen_again_currentpage);
        ivLabaGif = view.findViewById(R.id.iv_laba_gif);
        tvReadagain = view.findViewById(R.id.tv_readagain);
        ivNextGif = view.findViewById(R.id.iv_next_gif);
        nestscrollview = view.findViewById(R.id.nestscrollview);
        recycleviewContent = view.findViewById(R.id.recycleview_content);
        llListenAgainCurrentpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readText();
            }
        });
        // The fragment registers before the empty-page return, so the unregister in onDestroyView
        // always has a matching register.
        EventBus.getDefault().register(this);
        bean = (BookModel.DataBean.PagesBean) getArguments().getSerializable("PAGEBEAN");
        int level = getArguments().getInt("LEVEL");
        //判断此页数据是否为空，为空则不加载
        if (bean == null) {
            return;
        }

        // Tablets get a 10dp top margin on the play row; the cast requires its parent to be a
        // LinearLayout.
        if (DeviceUtils.isTablet()) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) llPlaytext.getLayoutParams();
            linearParams.setMargins(0, SizeUtils.dp2px(10), 0, 0);
            llPlaytext.setLayoutParams(linearParams);
        }

        //获取并格式化pinyin
        getPinYinFormat();
        // The card height is three quarters of the screen height minus 60dp, scaled by 16/25, all
        // in integer math: a 1920px screen at 3x density gives (1920-180)*3/4 = 1305, then
        // 1305*16/25 = 835px.
        int rectHight = (ScreenUtils.getScreenHeight() - SizeUtils.dp2px(60)) * 3 / 4 * 16 / 25;

        ViewGroup.LayoutParams detailsParam = cardviewImg.getLayoutParams();
        detailsParam.height = rectHight;
        cardviewImg.setLayoutParams(detailsParam);
        GlideUtils.load(ivPageImg, pageFilePath + bean.getImg(), true);
        // The animated PNG asset withe_play.png is used as the speaker animation during playback.
        AssetStreamLoader asset = new AssetStreamLoader(getActivity(), "withe_play.png");
        apngDrawable = new APNGDrawable(asset);
        musicFilePath = pageFilePath + bean.getAudio();
        String lrcContent = LrcUtil.getFileContent(new File(pageFilePath + bean.getLrc()));
        lrcBeans = LrcUtil.parseStr2List(lrcContent);
        Logger.d("=======歌词处理==========" + JSON.toJSONString(lrcBeans));
        //先由汉字生成默认拼音
        if (lrcBeans != null && lrcBeans.size() > 0) {
            // The loop variable bean shadows the page field here and in the next loop; after the
            // loops, bean again means the page.
            for (LrcBean bean : lrcBeans) {
                bean.setPinyin(hanZi2PinYin(bean.getLrc()));
            }
        }
        Logger.d("=======拼音未处理==========" + JSON.toJSONString(lrcBeans));
        String json = SPUtils.getInstance().getString("PINYIN");

        // Pass two: a saved global list under the PINYIN key replaces the pinyin of every line
        // whose text equals one of its hanzi entries; if the list holds the same hanzi twice, the
        // later entry wins.
        if (!StringUtils.isEmpty(json)) {
            PinYinDisParity pinyin = GsonUtils.fromJson(json, PinYinDisParity.class);
            List<PinYinDisParity.HanzisBean> hanzis = pinyin.getPinyins();
            if (lrcBeans != null && lrcBeans.size() > 0) {
                for (LrcBean bean : lrcBeans) {
                    for (PinYinDisParity.HanzisBean pinyinbean : hanzis) {
                        if (bean.getLrc().equals(pinyinbean.getHanzi())) {
                            bean.setPinyin(pinyinbean.getPinyin());
                        }
                    }
                }
            }
        }
        Logger.d("=======机翻不同的有差异的==========" + JSON.toJSONString(lrcBeans));
        List<BookModel.DataBean.PagesBean.PinyinBean> pinyinBeans = bean.getPinyin();
        if (pinyinBeans != null && pinyinBeans.size() > 0) {
            for (BookModel.DataBean.PagesBean.PinyinBean wordPinyin : pinyinBeans) {
                String word = wordPinyin.getWord();
                String correctPinyin = wordPinyin.getCorrectPinyin();
                int index = 1;
                for (LrcBean lrcBean : lrcBeans) {
                    if (lrcBean.getLrc().equals(word)) {
                        if (index == wordPinyin.getIndex()) {
                            lrcBean.setPinyin(correctPinyin);
                        }
                        index++;
                    }
                }
            }
        }
        Logger.d(lrcContent + "===歌词==" + JSON.toJSONString(lrcBeans));
        initViewPage(level);
    }

    private void initViewPage(int level) {
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getActivity())
                .setChildGravity(Gravity.CENTER)
                .setScrollingEnabled(true)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
                .withLastRow(true)
                .build();
        recycleviewContent.setLayoutManager(chipsLayoutManager);

        // Levels below 4 use the low-level item layout with 10dp horizontal spacing; higher levels
        // use the regular layout with no decoration.
        if (level < 4) {
            levelReadPageInfoAdapter = new LowLevelReadPageInfoAdapter(getActivity(), R.layout.item_readpageinfo_lowlevel, lrcBeans);
            recycleviewContent.setAdapter(levelReadPageInfoAdapter);
            int spacingPx = DimenUtils.dp2px(getActivity(), 10);
            recycleviewContent.addItemDecoration(new SpacingItemDecoration(spacingPx, 0));
        } else {
            readPageInfoAdapter = new ReadPageInfoAdapter(getActivity(), R.layout.item_readpageinfo, lrcBeans);
            recycleviewContent.setAdapter(readPageInfoAdapter);
        }
    }

    /**
     * Works only for views whose parent is a FrameLayout, because the layout params are cast to
     * FrameLayout.LayoutParams.
     */
    public void centerInParent(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
    }

    /**
     * Receives every posted event type on the main thread and reacts only to RecordEvent: true
     * shows the swipe hint, false hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object object) {
        if (object instanceof RecordEvent) {
            RecordEvent recordEvent = (RecordEvent) object;
            if (recordEvent.isRecord()) {
                showNextPageGif();
            } else {
                ivNextGif.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every 200 ms, on the Timer thread, highlights the line whose [start, end) range contains the
     * playback position. Adapter refresh and scrolling are posted to the UI thread. This timer is
     * cancelled when the audio completes, in onUserInvisible, and before the next one starts.
     */
    private void readBookHightText() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread. Ranges are half-open, so at a shared boundary
                // only the later line lights up. When no range contains the position, every flag
                // is cleared and no scrolling happens. If ranges overlap, the last match becomes
                // highBean.
                int currentPosition = PlayUtil.getCurrentPosition();
                LrcBean highBean = null;
                for (LrcBean bean : lrcBeans) {
                    if (currentPosition >= bean.getStart() && currentPosition < bean.getEnd()) {
                        bean.setHighLine(true);
                        highBean = bean;
                    } else {
                        bean.setHighLine(false);
                    }
                }
                final LrcBean finalHighBean = highBean;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (readPageInfoAdapter != null) {
                            readPageInfoAdapter.notifyDataSetChanged();
                            if (finalHighBean != null) {
                                int index = lrcBeans.indexOf(finalHighBean);
                                Log.e("index", String.valueOf(index));
                                // Scrolls only on pages with more than 20 lines, and only for
                                // lines before the last 19: with 30 lines, index 10 scrolls but
                                // index 11 does not, because 11 < 11 fails.
                                if (lrcBeans.size() > 20 && index < lrcBeans.size() - 19) {
                                    recycleviewContent.scrollToPosition(index);
                                }

                            }
                        }
                        if (levelReadPageInfoAdapter != null) {
                            levelReadPageInfoAdapter.notifyDataSetChanged();
                            if (finalHighBean != null) {
                                int index = lrcBeans.indexOf(finalHighBean);
                                Log.e("index", String.valueOf(index));
                                if (lrcBeans.size() > 20 && index < lrcBeans.size() - 19) {
                                    recycleviewContent.scrollToPosition(index);
                                }
                            }
                        }

                    }
                });
            }
        }, 0, 200);
    }

    /**
     * Sets the page back as playback ends: the highlighting timer stops (it is already gone when
     * the page was swiped away while it played), the speaker stops and all highlights are cleared.
     */
    private void showPlaybackEnded() {
        if (timer != null) timer.cancel();
        ivLabaGif.setImageResource(R.mipmap.withe_play_static);
        tvReadagain.setText("忘记了，再听一遍");
        resetTextShow();
    }

    /**
     * Clears every highlight and refreshes whichever adapter exists.
     */
    private void resetTextShow() {
        for (LrcBean bean : lrcBeans) {
            if (bean.isHighLine()) {
                bean.setHighLine(false);
            }
        }
        if (readPageInfoAdapter != null) {
            readPageInfoAdapter.notifyDataSetChanged();
        }
        if (levelReadPageInfoAdapter != null) {
            levelReadPageInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops audio whenever the fragment pauses, so a page never keeps playing in the
        // background. The stopped player never reports completion, so a page that was playing is
        // set back here as on completion and can be played again.
        PlayUtil.stop();
        if (isReading) {
            showPlaybackEnded();
            isReading = false;
        }
    }

    /**
     * Stops highlighting when the page leaves sight and drops the timer reference; the audio is
     * not stopped here.
     */
    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment's delayed isReading reset; other components' posts stay.
        ThreadUtils.getMainHandler().removeCallbacks(readAgainTask);
    }

    /**
     * 播放声音
     */
    private void readText() {
        //防抖：播放结束2秒后才允许再次点击
        // A page without data has no audio to play.
        if (isReading || bean == null) {
            return;
        }
        // Set before playback starts, so any further tap is ignored until the delayed reset or
        // onPause.
        isReading = true;

        ivLabaGif.setImageDrawable(apngDrawable);
        // PlayUtil.player is static and shared; if it is already playing, this tap pauses it and
        // shows the speaker at rest instead of starting this page's audio.
        if (null != PlayUtil.player && PlayUtil.player.isPlaying()) {
            apngDrawable.stop();
            PlayUtil.pause();
            ivLabaGif.setImageResource(R.mipmap.withe_play_static);
            tvReadagain.setText("忘记了，再听一遍");
        } else {
            PlayUtil.play(getActivity(), musicFilePath);
            tvReadagain.setText("播放中...");
            apngDrawable.start();
        }
        // The completion listener is set on whichever player PlayUtil holds after the play or
        // pause call, replacing any earlier listener, and the highlight timer starts in both
        // branches.
        PlayUtil.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Logger.d("=====onCompletioncurrentMillis===" + mediaPlayer.getCurrentPosition());
                // A detached fragment skips both the UI reset and the delayed isReading reset.
                if (getActivity() == null) {
                    return;
                }
                showPlaybackEnded();
                // The two-second delay stops a tap right after the audio ends from replaying it;
                // the Runnable is kept so onDestroy can remove it.
                ThreadUtils.runOnUiThreadDelayed(readAgainTask = new Runnable() {
                    @Override
                    public void run() {
                        isReading = false;
                    }
                }, 2000);
            }
        });
        readBookHightText();
    }

    private void showNextPageGif() {
        if (getActivity() == null) {
            return;
        }
        ivNextGif.setVisibility(View.VISIBLE);
        AssetStreamLoader asset = new AssetStreamLoader(getActivity(), "finger_swiper.png");
        // A new animated drawable is built from finger_swiper.png on each call; this local
        // apngDrawable shadows the speaker field.
        APNGDrawable apngDrawable = new APNGDrawable(asset);
        ivNextGif.setImageDrawable(apngDrawable);
        apngDrawable.start();
    }
}
