/*
 * Renders a child's works as rows styled either as an audio recording or as a video, chosen by the
 * work's type string, then fills like count, title, text, level, status and date.
 */
package com.mibelix.reading.adapter;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.model.WorkBean;
import com.mibelix.reading.utils.GlideUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ChildrenAudioVideoAdapter extends BaseQuickAdapter<WorkBean, BaseViewHolder> {
    public ChildrenAudioVideoAdapter(ArrayList<WorkBean> workBeans) {
        super(R.layout.item_children_audio_video, workBeans);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, WorkBean workBean) {
        // Registering these ids sends taps on share, delete, edit, status and play to the
        // adapter's child-click listener rather than to the row.
        baseViewHolder.addOnClickListener(R.id.iv_share);
        baseViewHolder.addOnClickListener(R.id.iv_del);
        baseViewHolder.addOnClickListener(R.id.iv_edit);
        baseViewHolder.addOnClickListener(R.id.tv_state);
        baseViewHolder.addOnClickListener(R.id.iv_play);
        RelativeLayout workContent = baseViewHolder.getView(R.id.v_work_content);
        RoundedImageView imageView = baseViewHolder.getView(R.id.iv_video_cover);
        String type = workBean.getType();
        // The cast needs the content block's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) workContent.getLayoutParams();
        // Type "1" gets a 100dp block, the radio icon, getImg as image and a hidden description;
        // any other value, null included, becomes a video row.
        if ("1".equals(type)){
            //录音
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.dp_100);
            baseViewHolder.setImageResource(R.id.iv_play,R.mipmap.work_radio);
            GlideUtils.load(imageView, workBean.getImg());
            baseViewHolder.setGone(R.id.tv_work_desc,false);
        }else {
            layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.dp_80);
            baseViewHolder.setImageResource(R.id.iv_play,R.mipmap.work_play);
            GlideUtils.load(imageView, workBean.getCover_url());
            baseViewHolder.setVisible(R.id.tv_work_desc,true);
        }
        workContent.setLayoutParams(layoutParams);

        baseViewHolder.setText(R.id.tv_do_like, workBean.getZan_count())
        .setText(R.id.tv_work_name,workBean.getTitle())
        .setText(R.id.tv_work_desc,workBean.getText())
        .setText(R.id.tv_level,"LV"+workBean.getLevel())
        .setText(R.id.tv_state,workBean.getStatus_text())
        .setText(R.id.tv_date,workBean.getTime())
        .setTextColor(R.id.tv_state, Color.parseColor(workBean.getStatus_color()));
    }
}
