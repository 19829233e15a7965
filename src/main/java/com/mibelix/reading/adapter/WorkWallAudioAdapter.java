/*
 * Binds each WorkWallBean to an item_audio_work row. It sets the child's name, age and avatar when
 * a kid is attached, the recording duration, and a rank badge that only the first three list
 * positions show.
 */
package com.mibelix.reading.adapter;

import android.view.View;
import android.widget.ImageView;

import com.mibelix.reading.R;
import com.mibelix.reading.model.WorkWallBean;
import com.mibelix.reading.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class WorkWallAudioAdapter extends BaseQuickAdapter<WorkWallBean, BaseViewHolder> {


    public WorkWallAudioAdapter(List<WorkWallBean> data) {
        super(R.layout.item_audio_work, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, WorkWallBean item) {
        WorkWallBean.KidBean kid = item.getKid();
        // When kid is null these three views are left untouched.
        if (kid != null) {
            helper.setText(R.id.tv_name, kid.getNick_name());
            // The sex value picks the boy or girl image that is passed along with the avatar URL.
            GlideUtils.load(helper.getView(R.id.iv_avatar), kid.getAvatar_url(), kid.getSex() == 1 ? R.mipmap.boy : R.mipmap.girl);
            helper.setText(R.id.tv_age, kid.getAge() + "岁");
        }
        helper.setText(R.id.tv_record_length, item.getDuration() + "秒");

        // The badge follows the row's place in the list, not a field of the item. Position 0 gets
        // rank 1, position 2 gets rank 3 and position 5 gets none.
        int position = helper.getLayoutPosition();
        ImageView iv_rank = helper.getView(R.id.iv_rank);
        // Reset to visible first, because a recycled row may have been hidden at a later position.
        iv_rank.setVisibility(View.VISIBLE);
        if (position == 0) {
            iv_rank.setImageResource(R.mipmap.record_rank_1);
        } else if (position == 1) {
            iv_rank.setImageResource(R.mipmap.record_rank_2);
        } else if (position == 2) {
            iv_rank.setImageResource(R.mipmap.record_rank_3);
        } else {
            iv_rank.setVisibility(View.GONE);
        }
    }
}
