/*
 * Shows a five-image intro pager with a row of dot indicators, and opens the home screen when the
 * user keeps dragging forward from the last page. initViews fills imgs, hands that same list to
 * the adapter, builds one dot per entry, and only then attaches the page listener. The listener
 * keeps the dots in step with the selected page and stores the latest scroll state, which
 * onPageScrolled reads to tell a user drag from other scrolling. gotoMain stores the run flag
 * before switching screens, and the activity then finishes itself.
 */
package com.mibelix.reading.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.model.StartDataBean;
import com.mibelix.reading.utils.GlideUtils;
import com.ideal.library.utils.DimenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导页(轮播图)
 */

public class StartActivity extends BaseActivity {

    private ViewPager viewPage;//引导页布局的viewpager
    private LinearLayout viewGroup;//引导页下边布局小圆点
    private List<StartDataBean> imgs = new ArrayList<>();//引导页的数据集合
    /**
     * Set by initPagerIndicator and read by onPageSelected; it stays 0 when there are no images.
     */
    private int count = 0;//数据的总个数
    /**
     * Latest value from onPageScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE, so
     * nothing jumps before the first drag.
     */
    private int scrollState;

    @Override
    public void initViews(Bundle savedInstanceState) {
        viewPage = (ViewPager) findViewById(R.id.viewPage);
        viewGroup = (LinearLayout) findViewById(R.id.viewGroup);

        // List order is page order, so the last page is index 4, the value that onPageScrolled
        // compares against.
        imgs.add(new StartDataBean(R.mipmap.start_img_1));
        imgs.add(new StartDataBean(R.mipmap.start_img_0));
        imgs.add(new StartDataBean(R.mipmap.start_img_2));
        imgs.add(new StartDataBean(R.mipmap.start_img_3));
        imgs.add(new StartDataBean(R.mipmap.start_img_4));
        MyWelcomePagerAdapter adapter = new MyWelcomePagerAdapter(this, imgs);
        viewPage.setAdapter(adapter);
        // Must run after imgs is filled, since it reads imgs.size(), and before the listener is
        // set, so changeState has dot children to update.
        initPagerIndicator();
        viewPage.setOnPageChangeListener(changerListener);
    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_start;
    }

    @Override
    public void initData() {

    }

    private void initPagerIndicator() {
        viewGroup.removeAllViews();//移除所有的viewgroup中的子view
        if (imgs.size() == 0) {//如果没有数据源，直接return
            return;
        }
        count = imgs.size();
        for (int i = 0; i < imgs.size(); i++) {
            // With a single image the dot row is hidden, but INVISIBLE still keeps its space in
            // the layout.
            if (count == 1) {
                viewGroup.setVisibility(View.INVISIBLE);
            } else {
                viewGroup.setVisibility(View.VISIBLE);
            }
            CircleImageView imageView = new CircleImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DimenUtils.dp2px(this, 8), DimenUtils.dp2px(this, 8));
            // The dot size goes through dp2px, but these margins are raw pixels.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            imageView.setLayoutParams(layoutParams);
            if (i == 0) {//第一个小圆点设为选中样式
                imageView.setImageResource(R.drawable.shape_round);
            } else {
                imageView.setImageResource(R.drawable.shape_round_grey);
            }
            viewGroup.addView(imageView, i);//添加小圆点
        }
    }

    /**
     * 记录已运行并跳转到主页
     */

    private void gotoMain() {
        // The flag is changed in config and then written out by savePreferences; both happen
        // before the switch to MainActivity.
        config.setFirstRun(true);
        config.savePreferences();
        startBaseActivity(MainActivity.class);
    }


    /**
     * 轮播图监听，在最后一页继续拖动时进入主页
     */
    ViewPager.OnPageChangeListener changerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {
            // Fires only when the leftmost visible page is the last one and the user is dragging,
            // for example when pulling past the end. A settle or programmatic scroll does not
            // trigger it, because scrollState is then not DRAGGING. A drag reports many scrolls,
            // so only the first one, before finish, opens the home screen.
            if (position == imgs.size() - 1) {    //滑动最后一页
                if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && !isFinishing()) {
                    gotoMain();
                    // Finishing removes the intro from the back stack, and it makes isFinishing()
                    // true, so later drag callbacks stop calling gotoMain.
                    finish();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            changeState(position);
            if (count == 1 && position == 1) {
                viewPage.setCurrentItem(0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }
    };

    /**
     * 更新小圆点状态
     *
     * @param position 当前选中的页面
     */
    private void changeState(int position) {
        // Counts the dots actually in the row, not the field count; for example, with five dots
        // and position 2 only the third dot is drawn as selected.
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            CircleImageView indicator = (CircleImageView) viewGroup
                    .getChildAt(i);
            if (i == position) {
                indicator.setImageResource(R.drawable.shape_round);
            } else {
                indicator.setImageResource(R.drawable.shape_round_grey);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////      下面是一个内部类     /////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 引导页的适配器，进入程序的时候图片的viewpager
     */
    class MyWelcomePagerAdapter extends PagerAdapter {
        /**
         * The same list object as imgs, so getCount follows imgs.size().
         */
        private List<StartDataBean> mList;
        private Context mContext;

        public MyWelcomePagerAdapter(Context context, List<StartDataBean> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_start_viewpager, container, false);//每页的布局都为layout_start_viewpager
            WelViewHolder welViewHolder = new WelViewHolder();
            welViewHolder.mImageView = (ImageView) view.findViewById(R.id.welcome_img);
            view.setTag(welViewHolder);
            //滚动的View
            GlideUtils.load(welViewHolder.mImageView, mList.get(position).getImageRes(),true);
            // The page must be added to the container before it is returned; destroyItem removes
            // that same view using the key.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        class WelViewHolder {
            ImageView mImageView;
        }
    }

}
