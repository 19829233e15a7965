/*
 * Shows one book page: its picture, its text as timed segments with pinyin, and audio playback
 * that highlights the segment being read. initView loads the page from the fragment arguments,
 * builds the segment list and its pinyin, and picks an adapter by level. onUserVisible then starts
 * playback and a 200 ms polling Timer that marks the segment under the playback position. On
 * completion the Timer stops, highlights clear, an auto page turn event may go to the hosting
 * activity, and delayed hint animations follow. The timer, lrcBeans and the two adapters are
 * shared between the UI thread and the Timer thread.
 */
package com.mibelix.reading.readbook;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.LowLevelReadPageInfoAdapter;
import com.mibelix.reading.adapter.ReadPageInfoAdapter;
import com.mibelix.reading.base.LazyFragment;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.model.PinYinDisParity;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.LrcUtil;
import com.mibelix.reading.utils.MediaManager;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.utils.StringUtils;
import com.mibelix.reading.widget.LrcBean;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.ideal.library.utils.DimenUtils;
import com.ideal.library.utils.StringUtil;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadPageFragment extends LazyFragment implements View.OnClickListener {

    private ImageView ivBookpagePic;
    private ImageView ivTapImg;
    private TextView tvPageNum;
    private ImageView ivNextGif;
    private RelativeLayout rlReadingbook;
    /**
     * Name of the page's explanation audio; a non-empty value enables the picture tap in onClick
     * and the tap hint in showNextPageGif.
     */
    private String explain;
    /**
     * Page data from the arguments; when it is null, initView stops before any audio, animation or
     * segment setup.
     */
    private BookModel.DataBean.PagesBean bean;

    /**
     * The page's image, audio, lyric and explanation names are appended to this directory, so each
     * is a file under the app's internal data path.
     */
    private String pageFilePath = PathUtils.getInternalAppDataPath() + "/";
    /**
     * Null until initView runs with page data; initPlay will not start playback while it is null.
     */
    private String musicFilePath;

    /**
     * Zero-based position of the page in the book, stored by setPageIndex.
     */
    private int pageIndex;
    /**
     * Timed text segments of the page; the adapter shows this same list, and the Timer changes its
     * highlight flags in place.
     */
    private List<LrcBean> lrcBeans;

    /**
     * The shown number is one-based, so index 0 shows "1". Before initView the TextView is still
     * null and only the field is stored; initView shows it.
     */
    public void setPageIndex(int index) {
        this.pageIndex = index;
        if (tvPageNum != null) {
            tvPageNum.setText(String.valueOf(index + 1));
        }
    }

    private NestedScrollView nestscrollview;
    private RecyclerView recycleviewContent;
    private ImageView ivReadingpanda;
    private ImageView ivAudiocontralStart;
    private ImageView ivAudiocontralStop;
    private ImageView ivMore;
    /**
     * Talking panda animation in ivReadingpanda, started and stopped along with the audio.
     */
    private APNGDrawable apngDrawable;
    /**
     * Only one of the two adapters is created, chosen by level in initViewPage; the other stays
     * null, so the highlight code checks both.
     */
    private ReadPageInfoAdapter readPageInfoAdapter;
    private LowLevelReadPageInfoAdapter levelReadPageInfoAdapter;
    // The latest tap hint and swipe hint posted with a delay to the shared main handler
    private Runnable tapHintTask;
    private Runnable swipeHintTask;

    /**
     * Page data travels as a Serializable argument so the fragment can be recreated with it; level
     * selects the item layout.
     */
    public static ReadPageFragment newInstance(BookModel.DataBean.PagesBean pagesBean, int level) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("PAGEBEAN", pagesBean);
        bundle.putInt("LEVEL", level);
        ReadPageFragment fragment = new ReadPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        // Paired with the unregister in onDestroyView; lets every live page receive page-number
        // events.
        EventBus.getDefault().register(this);

        ivBookpagePic = view.findViewById(R.id.iv_bookpage_pic);
        ivTapImg = view.findViewById(R.id.iv_tap_img);
        tvPageNum = view.findViewById(R.id.tv_page_num);
        // Shows the index the activity stored through setPageIndex before this view existed.
        setPageIndex(pageIndex);
        ivNextGif = view.findViewById(R.id.iv_next_gif);

        nestscrollview = view.findViewById(R.id.nestscrollview);
        recycleviewContent = view.findViewById(R.id.recycleview_content);

        rlReadingbook = view.findViewById(R.id.rl_readingbook);
        ivReadingpanda = view.findViewById(R.id.iv_readingpanda);
        ivAudiocontralStart = view.findViewById(R.id.iv_audiocontral_start);
        ivAudiocontralStop = view.findViewById(R.id.iv_audiocontral_stop);
        ivMore = view.findViewById(R.id.iv_more);

        ivBookpagePic.setOnClickListener(this);
        rlReadingbook.setOnClickListener(this);
        ivMore.setOnClickListener(this);

        bean = (BookModel.DataBean.PagesBean) getArguments().getSerializable("PAGEBEAN");
        int level = getArguments().getInt("LEVEL");
        // Without page data the rest of setup is skipped, leaving lrcBeans, musicFilePath and
        // apngDrawable null.
        if (bean == null) {
            return;
        }

        Logger.d("=======currentPage=====" + bean.toString());
        getPinYinFormat();

        GlideUtils.load(ivBookpagePic, pageFilePath + bean.getImg());
        AssetStreamLoader assetStreamLoader = new AssetStreamLoader(getActivity(), "panda_speak.png");
        apngDrawable = new APNGDrawable(assetStreamLoader);

        musicFilePath = pageFilePath + bean.getAudio();

        explain = bean.getExplain();

        // The lyric file is parsed into timed segments; the three pinyin passes below run in
        // order, so a later pass overwrites an earlier one for the same segment.
        String lrcStr = LrcUtil.getFileContent(new File(pageFilePath + bean.getLrc()));
        lrcBeans = LrcUtil.parseStr2List(lrcStr);
        Logger.d("=======歌词处理==========" + JSON.toJSONString(lrcBeans));
        if (lrcBeans != null && lrcBeans.size() > 0) {
            for (LrcBean lrcBean : lrcBeans) {
                lrcBean.setPinyin(hanZi2PinYin(lrcBean.getLrc()));
            }
        }

        Logger.d("=======拼音未处理==========" + JSON.toJSONString(lrcBeans));
        // Stored corrections: each segment whose text equals a stored hanzi exactly takes the
        // stored pinyin, replacing the hanZi2PinYin result.
        String json = SPUtils.getInstance().getString("PINYIN");
        if (!StringUtils.isEmpty(json)) {
            PinYinDisParity pinYinDisParity = GsonUtils.fromJson(json, PinYinDisParity.class);
            List<PinYinDisParity.HanzisBean> pinyins = pinYinDisParity.getPinyins();
            if (lrcBeans != null && lrcBeans.size() > 0) {
                for (LrcBean lrcBean : lrcBeans) {
                    for (PinYinDisParity.HanzisBean hanzisBean : pinyins) {
                        if (lrcBean.getLrc().equals(hanzisBean.getHanzi())) {
                            lrcBean.setPinyin(hanzisBean.getPinyin());
                        }
                    }
                }
            }
        }
        Logger.d("=======机翻不同的有差异的==========" + JSON.toJSONString(lrcBeans));

        //handle multi tone
        List<BookModel.DataBean.PagesBean.PinyinBean> pinyinBeans = bean.getPinyin();
        if (pinyinBeans != null && pinyinBeans.size() > 0) {
            for (BookModel.DataBean.PagesBean.PinyinBean wordPinyinDTO : pinyinBeans) {
                String word = wordPinyinDTO.getWord();
                String correctPinyin = wordPinyinDTO.getCorrectPinyin();
                int index = 1;
                for (LrcBean lrcBean : lrcBeans) {
                    if (lrcBean.getLrc().equals(word)) {
                        if (index == wordPinyinDTO.getIndex()) {
                            lrcBean.setPinyin(correctPinyin);
                        }
                        index++;
                    }
                }
            }

        }

        Logger.d(lrcStr +"===歌词=="+ JSON.toJSONString(lrcBeans));
        initViewPage(level);

    }

    private void initViewPage(int level) {
        // Segments flow in horizontal, centered rows that wrap onto new lines like chips.
        ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getActivity())
                .setChildGravity(Gravity.CENTER)
                .setScrollingEnabled(true)
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setRowStrategy(ChipsLayoutManager.STRATEGY_DEFAULT)
                .withLastRow(true)
                .build();

        recycleviewContent.setLayoutManager(chipsLayoutManager);
        // Levels below 4 use the low-level item layout with 10 dp horizontal spacing and a
        // centered list; level 4 and up use the regular layout with no added spacing.
        if (level < 4) {
            levelReadPageInfoAdapter = new LowLevelReadPageInfoAdapter(getActivity(), R.layout.item_readpageinfo_lowlevel, lrcBeans);
            recycleviewContent.setAdapter(levelReadPageInfoAdapter);

            int spacingPx = DimenUtils.dp2px(getActivity(), 10);
            recycleviewContent.addItemDecoration(new SpacingItemDecoration(spacingPx, 0));
            centerInParent(recycleviewContent);
        } else {
            readPageInfoAdapter = new ReadPageInfoAdapter(getActivity(), R.layout.item_readpageinfo, lrcBeans);
            recycleviewContent.setAdapter(readPageInfoAdapter);
        }

    }

    /**
     * The view's parent must be a FrameLayout, since its layout params are cast to
     * FrameLayout.LayoutParams.
     */
    public void centerInParent(View view) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
    }


    @Override
    protected void onUserVisible() {

        // Runs when LazyFragment reports the page as visible to the user, starting playback and
        // highlighting for this page.
        initPlay();

    }

    private void initPlay() {
        // Auto play counts as on when the setting was never stored; when it is off, the player is
        // only prepared and the user starts it from rl_readingbook.
        boolean isAutoPlay = SPUtils.getInstance().getBoolean("isAutoPlay", true);
        if (isAutoPlay) {
            ivReadingpanda.setImageDrawable(apngDrawable);
            // While audio plays the start icon is hidden and the stop icon shown; the completion
            // and click handlers swap them back.
            ivAudiocontralStart.setVisibility(View.GONE);
            ivAudiocontralStop.setVisibility(View.VISIBLE);
            // Returning here also skips the completion listener and the highlight Timer.
            if (musicFilePath == null) {
                toast("播放音频出错啦!请重新加载");
                return;
            }
            PlayUtil.play(getActivity(), musicFilePath);
        } else {
            PlayUtil.init(getActivity());
        }

        // The listener goes on whatever player PlayUtil holds now, so this must follow play or
        // init.
        if (PlayUtil.player != null) {
            PlayUtil.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Logger.d("=====onCompletioncurrentMillis===" + mp.getCurrentPosition());
                    if (getActivity() == null) {
                        return;
                    }
                    // Stops highlight polling; nulling the field lets a later resume click start a
                    // new Timer.
                    if (timer != null) {
                        timer.purge();
                        timer.cancel();
                        timer = null;
                    }
                    apngDrawable.stop();
                    ivAudiocontralStart.setVisibility(View.VISIBLE);
                    ivAudiocontralStop.setVisibility(View.GONE);
                    resetTextShow();

                    // Auto page turn counts as off unless stored; when on, the hosting activity
                    // gets this event and advances or finishes the book.
                    if (SPUtils.getInstance().getBoolean("isAutoPage", false)) {
                        EventBus.getDefault().post(new MessageEvent("自动翻页"));
                    }
                    // The tap hint appears two seconds after completion, and showNextPageGif adds
                    // the swipe hint three seconds later, five seconds after completion in all.
                    ThreadUtils.runOnUiThreadDelayed(tapHintTask = new Runnable() {
                        @Override
                        public void run() {
                            showNextPageGif();
                        }
                    }, 2000);
                }
            });

            // The Timer starts even when audio was only prepared; each tick still matches the
            // current position against the segments.
            readBookHightText();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Each registered page fragment receives this event and shows the event's zero-based index
        // as index + 1.
        if (event.getAction().equalsIgnoreCase("阅读翻页")) {
            int position = event.getIndex();
            tvPageNum.setText(String.valueOf(position + 1));
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops page audio whenever the host pauses, such as when the screen is left.
        PlayUtil.stop();
    }

    @Override
    protected void onUserInvisible() {
        super.onUserInvisible();
        // Highlight polling stops when the page leaves view; audio is stopped separately in
        // onPause.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in initView so no events reach a fragment whose view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only this page's pending hints; other pages' and components' posts stay.
        ThreadUtils.getMainHandler().removeCallbacks(tapHintTask);
        ThreadUtils.getMainHandler().removeCallbacks(swipeHintTask);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_readpage;
    }

    private void showNextPageGif() {
        // Runs from a delayed task, so it checks that the fragment is still attached before
        // touching views.
        if (getActivity() == null) {
            return;
        }
        // The tap hint appears only on pages with an explanation, since only they react to a
        // picture tap.
        if (!StringUtil.isEmpty(bean.getExplain())) {
            AssetStreamLoader tapassetStreamLoader = new AssetStreamLoader(getActivity(), "fingertap.png");
            APNGDrawable tapapngDrawable = new APNGDrawable(tapassetStreamLoader);
            ivTapImg.setImageDrawable(tapapngDrawable);
            tapapngDrawable.start();
        }

        // The posted task is kept in swipeHintTask so onDestroy can remove it.
        ThreadUtils.runOnUiThreadDelayed(swipeHintTask = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                AssetStreamLoader assetStreamLoader = new AssetStreamLoader(getActivity(), "finger_swiper.png");
                APNGDrawable apngDrawable = new APNGDrawable(assetStreamLoader);
                ivNextGif.setImageDrawable(apngDrawable);
                apngDrawable.start();
            }
        }, 3000);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bookpage_pic:
                Logger.d("========当前页面数据======" + bean.toString());

                // A picture tap plays the explanation audio through MediaManager, apart from the
                // page audio in PlayUtil, with the panda animating until it ends; the tap hint is
                // then hidden.
                if (!StringUtil.isEmpty(explain)) {
                    ivReadingpanda.setImageDrawable(apngDrawable);
                    apngDrawable.start();
                    MediaManager.playSound(pageFilePath + explain, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            apngDrawable.stop();
                        }
                    });
                    ivTapImg.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_more:
                startBaseActivity(ReadingSettingActivity.class);
                break;
            // Toggles page audio: pauses when playing, otherwise plays and restarts highlighting;
            // with no player yet it falls back to initPlay.
            case R.id.rl_readingbook:
                if (PlayUtil.player != null) {
                    if (PlayUtil.player.isPlaying()) {
                        apngDrawable.stop();
                        PlayUtil.pause();
                        ivAudiocontralStart.setVisibility(View.VISIBLE);
                        ivAudiocontralStop.setVisibility(View.GONE);
                    } else {
                        ivAudiocontralStart.setVisibility(View.GONE);
                        ivAudiocontralStop.setVisibility(View.VISIBLE);
                        apngDrawable.start();
                        PlayUtil.play(getActivity(), musicFilePath);
                        // The null check keeps a second Timer from starting while one is already
                        // polling.
                        if (timer == null) readBookHightText();
                    }
                } else {
                    initPlay();
                }
                break;
        }
    }


    /**
     * Current highlight Timer, or null when no polling runs; nulled on completion and when the
     * page leaves view.
     */
    private Timer timer;

    // Polls the playback position and highlights the lyric segment being read
    private void readBookHightText() {
        // The field keeps only the newest Timer, so one still running is cancelled first;
        // cancelling goes through this field. Ticks start at once and repeat every 200 ms on the
        // Timer's own thread. Only the adapter refresh and scrolling are posted to the UI thread.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With segments [0, 800) and [800, 1500) and a position of 900 ms, the second is
                // marked and the first cleared; a position outside every range clears all marks,
                // and with overlapping ranges the last match becomes highBean.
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

                // Copied to an effectively final local so the UI runnable can capture it.
                LrcBean finalHighBean = highBean;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (readPageInfoAdapter != null) {
                            readPageInfoAdapter.notifyDataSetChanged();
                            if (finalHighBean != null) {
                                int index = lrcBeans.indexOf(finalHighBean);
                                Log.e("index", String.valueOf(index));
                                // Scrolling happens only on lists longer than 20 segments and
                                // stops near the end: with 30 segments, indexes 0 to 10 are
                                // scrolled to and later ones leave the list where it is.
                                if (lrcBeans.size() > 20 && index < (lrcBeans.size() - 19)) {
                                    recycleviewContent.scrollToPosition(index);
                                }
                            }
                        }
                        if (levelReadPageInfoAdapter != null) {
                            levelReadPageInfoAdapter.notifyDataSetChanged();
                            if (finalHighBean != null) {
                                int index = lrcBeans.indexOf(finalHighBean);
                                Log.e("index", String.valueOf(index));
                                if (lrcBeans.size() > 20 && index < (lrcBeans.size() - 19)) {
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
     * Clears every highlight flag and redraws whichever adapter exists; called when playback
     * completes.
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

}
