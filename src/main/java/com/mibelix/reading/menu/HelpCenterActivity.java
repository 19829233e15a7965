/*
 * Shows a help page as an expandable list of six fixed question and answer entries, built in
 * initViews and rendered by HelpCenterAdapter with the item_helpme_center row. The boolean on each
 * entry is its open state, and only the first entry starts open. initData attaches a child-click
 * listener that flips that flag on the tapped entry and has the adapter rebind just that row, so
 * the change shows up only through the adapter's rebinding.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.HelpCenterAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.model.TitleAndContentModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXSound;

import java.util.ArrayList;
import java.util.List;

public class HelpCenterActivity extends BaseActivity {
    private RecyclerView recycleHelpme;
    private ImageView close;
    private HelpCenterAdapter helpCenterAdapter;
    /**
     * The click listener changes entries in place; the list is never resized after initViews.
     */
    private List<TitleAndContentModel> lists = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        recycleHelpme = findViewById(R.id.recycle_helpme);
        close = findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HXSound.sound().load(R.raw.ef_button).play(HelpCenterActivity.this);
                finish();
            }
        });


        // True makes this first answer open when the screen appears; the other five start closed.
        lists.add(new TitleAndContentModel(
                "竹子阅读怎么收费？",
                "- 您可以开通竹子阅读会员服务（月卡35元、季卡98元、年卡368元），会员有效期内可以享受所有分级绘本阅读。",
                true
        ));

        lists.add(new TitleAndContentModel(
                "会员到期后，已经下载的绘本可以继续阅读吗？",
                "- 当会员权益过期后，您将无法阅读收费绘本，在成功续费后，才可以正常阅读这些内容。每天为孩子花费1元，孩子收获的远远更多。",
                false
        ));

        lists.add(new TitleAndContentModel(
                "我可以使用账号登录几个手机或pad？",
                "- 竹子阅读系统支持最多5台设备同时登录，如您需要在更多设备使用时，需在个人中心设备管理中解绑。",
                false
        ));

        lists.add(new TitleAndContentModel(
                "如何取消自动续费订阅？",
                "- 请打开微信->我 ->支付->右上角设置->扣费服务，选择竹子阅读取消定阅即可。",
                false
        ));

        lists.add(new TitleAndContentModel(
                "联系我们",
                "- 官网：https://www.books.example\n" +
                        "- 微信公众号：示例绘本\n" +
                        "- 邮箱：service@books.example",
                false
        ));

        lists.add(new TitleAndContentModel(
                "服务协议&隐私条款",
                "服务协议：：https://api.books.example/v1/web/ruler_register\n" +
                        "隐私条款：https://api.books.example/v1/web/ruler_privacy",
                false
        ));

        // The adapter is built only after all six entries have been added.
        recycleHelpme.setLayoutManager(new LinearLayoutManager(this));
        helpCenterAdapter = new HelpCenterAdapter(this, R.layout.item_helpme_center, lists);
        recycleHelpme.setAdapter(helpCenterAdapter);
    }

    /**
     * This relies on initViews having run first, because helpCenterAdapter is created there and is
     * null before that.
     */
    @Override
    public void initData() {
        helpCenterAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                HXSound.sound().load(R.raw.ef_button).play(HelpCenterActivity.this);
                TitleAndContentModel helpCenterModel = lists.get(position);
                // Open becomes closed and closed becomes open; each entry has its own flag, so
                // several can be open at once.
                if (helpCenterModel.isOpenTag()) {
                    helpCenterModel.setOpenTag(false);
                } else {
                    helpCenterModel.setOpenTag(true);
                }
                // notifyItemChanged rebinds only this row instead of redrawing the whole list.
                helpCenterAdapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public int setContentViewID() {
        // findViewById in initViews finds recycle_helpme and close only if this is the layout
        // inflated for the activity.
        return R.layout.activity_helpcenter;
    }
}
