/*
 * Shows one grade entry as a tappable tile. newInstance packs the entry and two indices into the
 * fragment arguments, and initView reads them back. initView shows the top-right badge when the
 * two indices match, loads the entry's image and wires the click handler. When the click branch
 * runs, it plays a button sound; for any entry whose state is not 3, it also posts the entry's
 * level on the EventBus and finishes the host activity.
 */
package com.mibelix.reading.index.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseFragment;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.model.GradeListModel;
import com.mibelix.reading.utils.GlideUtils;
import com.huhx0015.hxaudio.audio.HXSound;

import org.greenrobot.eventbus.EventBus;

public class ReadCircleListFragment extends BaseFragment implements View
        .OnClickListener {
    private RelativeLayout clickAll;
    private ImageView mImg;
    private LinearLayout mTopRightImg;
    private GradeListModel.DataBean bean;

    /**
     * The two indices are only ever compared with each other. For example, index 2 and mIndex 2
     * show the badge, while 2 and 0 hide it.
     */
    public static ReadCircleListFragment newInstance(GradeListModel.DataBean bean, int index, int mIndex) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("BEAN", bean);
        bundle.putInt("INDEX", index);
        bundle.putInt("mIndex", mIndex);
        ReadCircleListFragment fragment = new ReadCircleListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        clickAll = view.findViewById(R.id.click_all);
        mImg = view.findViewById(R.id.img);
        mTopRightImg = view.findViewById(R.id.top_right_img);
        // The keys must match the ones written in newInstance, or the lookups come back empty.
        bean = (GradeListModel.DataBean) getArguments().getSerializable("BEAN");
        int index = getArguments().getInt("INDEX");
        int mIndex = getArguments().getInt("mIndex");
        // With no bean, the badge, image and click listener are all left untouched, so taps on the
        // tile do nothing.
        if (bean == null) {
            return;
        }
        if (mIndex == index) {
            mTopRightImg.setVisibility(View.VISIBLE);
        } else {
            mTopRightImg.setVisibility(View.GONE);
        }
        GlideUtils.load(mImg, bean.getImg_desc());
        clickAll.setOnClickListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        HXSound.sound().load(R.raw.ef_button).play(getActivity());
        // Checks the fragment's root view, not the clicked view
        if (this.view.getId() == R.id.click_all) {
            // Entries in state 3 are ignored: no event is posted and the activity stays open.
            if (bean.getState() != 3) {
                // The level travels inside the event so that a subscriber can apply it after this
                // screen is closed.
                EventBus.getDefault().post(new MessageEvent("设置读物等级", bean.getLevel()));
                getActivity().finish();
            }
        }
    }


    @Override
    protected int setContentView() {
        return R.layout.item_grade_list;
    }
}
