/*
 * Shows a static about page: a close button that plays a click sound and finishes the activity,
 * and a vertical list of four fixed title and content entries that AboutUsDesAdapter renders with
 * the item_aboutus row layout. No request or stored state is involved, and the list is built once
 * in initViews and not changed afterwards.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.AboutUsDesAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.model.TitleAndContentModel;
import com.huhx0015.hxaudio.audio.HXSound;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends BaseActivity {
    private RecyclerView recycleAboutus;
    private ImageView close;
    /**
     * Filled only in initViews and then handed to the adapter as its data.
     */
    private List<TitleAndContentModel> lists = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        recycleAboutus = findViewById(R.id.recycle_aboutus);
        close = findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click sound is started before finish(), using this activity as its context.
                HXSound.sound().load(R.raw.ef_button).play(AboutUsActivity.this);
                finish();
            }
        });

        // The third constructor argument is false for every entry here; in HelpCenterActivity the
        // same flag is the open state that a tap toggles.
        lists.add(new TitleAndContentModel("我们是谁", "竹子阅读是示例科技有限公司推出的产品，致力于构建一套科学的中文内容分级标准，为2-12岁儿童提供适合其阅读的内容。", false));
        lists.add(new TitleAndContentModel("我们的理念", "竹子阅读秉承“让阅读陪伴成长”的理念，重在帮助父母和教育者为儿童选择合适读物，提升儿童的自主阅读能力和习惯。目前竹子阅读拥有原创的精品儿童读本5000余册，涵盖了生活、自然、社会、科学等方面内容。", false));
        lists.add(new TitleAndContentModel("竹子分级标准", "竹子阅读推出的中文分级阅读标准竹子分级 (Bamboo Reading Level)将中文内容划分为50个等级，标准包括的因素有可通过定量维度评定的如字词长度、字词数量、高频词数量与比例、低频词数量与比例、句子长度，可通过读者专心阅读才可评定的如句子复杂度、句义明晰度、思想内涵、所要求背景知识等，以及基于读者阅读动机的评定因素如阅读目的、对内容兴趣。", false));
        lists.add(new TitleAndContentModel("五维能力评估体系", "在儿童的阅读能力评测方面，竹子分级运用了五维能力评估体系，主要针对儿童获取信息能力、理解词汇的能力、关联信息和推断能力、组织语言表达能力、理解和鉴赏作者用意等方面给出评定", false));

        // RecyclerView lays out no rows until a layout manager is set.
        recycleAboutus.setLayoutManager(new LinearLayoutManager(this));
        AboutUsDesAdapter adapter = new AboutUsDesAdapter(this, R.layout.item_aboutus, lists);
        recycleAboutus.setAdapter(adapter);
    }

    /**
     * Empty because all content is static and is set up in initViews.
     */
    @Override
    public void initData() {

    }

    @Override
    public int setContentViewID() {
        // findViewById in initViews finds recycle_aboutus and close only if this is the layout
        // inflated for the activity.
        return R.layout.activity_aboutus;
    }
}
