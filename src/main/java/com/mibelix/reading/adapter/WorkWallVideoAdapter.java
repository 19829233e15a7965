/*
 * Binds each WorkWallBean to an item_video_work row: the child's name and age come from the kid
 * and the cover image from the video, and either part is skipped when its object is null.
 */
package com.mibelix.reading.adapter;

import com.mibelix.reading.R;
import com.mibelix.reading.model.WorkWallBean;
import com.mibelix.reading.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class WorkWallVideoAdapter extends BaseQuickAdapter<WorkWallBean, BaseViewHolder> {


    public WorkWallVideoAdapter(List<WorkWallBean> data) {
        super(R.layout.item_video_work, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, WorkWallBean item) {
        WorkWallBean.KidBean kid = item.getKid();
        if (kid != null) {
            helper.setText(R.id.tv_name, kid.getNick_name());
            helper.setText(R.id.tv_age, kid.getAge() + "岁");
        }

        WorkWallBean.VideoBean video = item.getVideo();
        if (video != null) {
            // Loads the cover URL with no placeholder argument, unlike the avatar in the audio
            // rows.
            GlideUtils.load(helper.getView(R.id.iv_video_cover), video.getCover_url());
        }
    }

}
