/*
 * Shows the works recorded for one book in two tabs, audio recordings on the left and videos on
 * the right, and opens a player when an item is tapped. initViews binds the views, reads the book
 * id from the intent and plays an entrance sound. initData and each tab switch call queryWorks,
 * which posts the user's credentials, the book id and a type to Api.WORK_LIST. On success,
 * setViewInfo fills a four-column grid or shows the empty view. The shared tabIndex field picks
 * both the request type and which adapter and click handler are built, so it must be set before
 * each query.
 */
package com.mibelix.reading.readbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.WorkWallAudioAdapter;
import com.mibelix.reading.adapter.WorkWallVideoAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.WorkWallBean;
import com.mibelix.reading.model.WorkWallModel;
import com.mibelix.reading.utils.PlayUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class WorkWallActivity extends BaseActivity  implements
   View.OnClickListener {

    @Override
    public int setContentViewID() {
        return R.layout.activity_work_wall;
    }

    private RecyclerView recycleview;
    private LinearLayout vEmpty;
    private LinearLayout vWorkTab;
    private LinearLayout vTabLeft;
    private ImageView ivTabLeft;
    private TextView tvTabLeft;
    private LinearLayout vTabRight;
    private ImageView ivTabRight;
    private TextView tvTabRight;
    private ImageView ivBack;

    private WorkWallAudioAdapter audioAdapter;
    private WorkWallVideoAdapter videoAdapter;

    /**
     * Taken from the "book_id" extra. It stays null when the intent carries no extras, and
     * queryWorks still passes it in the request.
     */
    private String bookid;

    /**
     * Registers this activity as the click listener for both tabs and the back icon, so every tap
     * goes through onClick.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        recycleview = findViewById(R.id.recycleview);
        vEmpty = findViewById(R.id.v_empty);
        vWorkTab = findViewById(R.id.v_work_tab);
        vTabLeft = findViewById(R.id.v_tab_left);
        ivTabLeft = findViewById(R.id.iv_tab_left);
        tvTabLeft = findViewById(R.id.tv_tab_left);
        vTabRight = findViewById(R.id.v_tab_right);
        ivTabRight = findViewById(R.id.iv_tab_right);
        tvTabRight = findViewById(R.id.tv_tab_right);
        ivBack = findViewById(R.id.iv_back);

        vTabLeft.setOnClickListener(this);
        vTabRight.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        HXSound.sound().load(R.raw.dub_enter_zuopinqiang).play(this);

        // Without extras there is no book id to read, so the method returns early instead of
        // dereferencing null.
        if (getIntent().getExtras() == null) {
            return;
        }
        bookid = getIntent().getExtras().getString("book_id");
    }


    @Override
    public void initData() {
        queryWorks();
    }

    /**
     * 0 means the left audio tab and 1 the right video tab. It starts at 0, so the first query
     * asks for audio works.
     */
    private int tabIndex = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_tab_left:
                // Each tab branch runs only when switching from the other tab, so tapping the tab
                // that is already selected neither restyles the tabs nor fetches again.
                if (tabIndex == 1) {
                    tabIndex = 0;

                    // The selected tab gets the work_tab_selected background and FF8934 text, and
                    // the other tab gets work_tab_normal and white text.
                    vTabLeft.setBackground(getResources().getDrawable(R.drawable.work_tab_selected));
                    ivTabLeft.setImageResource(R.mipmap.record_icon_nor);
                    tvTabLeft.setTextColor(getResources().getColor(R.color.color_FF8934));

                    vTabRight.setBackground(getResources().getDrawable(R.drawable.work_tab_normal));
                    ivTabRight.setImageResource(R.mipmap.video_icon_sel);
                    tvTabRight.setTextColor(getResources().getColor(R.color.white));

                    // Runs after tabIndex is updated, because queryWorks reads it to choose the
                    // request type.
                    queryWorks();
                }
                break;
            case R.id.v_tab_right:
                if (tabIndex == 0) {
                    tabIndex = 1;

                    vTabLeft.setBackground(getResources().getDrawable(R.drawable.work_tab_normal));
                    ivTabLeft.setImageResource(R.mipmap.record_icon_sel);
                    tvTabLeft.setTextColor(getResources().getColor(R.color.white));

                    vTabRight.setBackground(getResources().getDrawable(R.drawable.work_tab_selected));
                    ivTabRight.setImageResource(R.mipmap.video_icon_nor);
                    tvTabRight.setTextColor(getResources().getColor(R.color.color_FF8934));

                    queryWorks();

                }
                break;
            case R.id.iv_back:
                // The button sound is started before finish() closes the screen.
                HXSound.sound().load(R.raw.ef_button).play(this);
                this.finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops PlayUtil playback and pauses HXSound, so sounds started here, such as the entrance
        // sound, do not keep playing once the screen is left.
        PlayUtil.stop();
        HXSound.pause();
    }

    private void queryWorks() {
        HttpParams params = new HttpParams();
        // The credentials are added only when the stored login model has data. Otherwise the
        // request goes out with just the type and the book id.
        LoginModel loginModel = config.getUserInfoModel();
        LoginModel.DataBean data = loginModel.getData();
        if (data != null) {
            params.put("br_access_token", data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        // The tab index maps to the server type: tab 0 sends 1 for audio, and tab 1 sends 2 for
        // video.
        params.put("type", tabIndex == 0 ? 1 : 2);
        params.put("book_id", bookid);
        // The request is tagged with this activity. Only onSuccess is overridden here, so a failed
        // request leaves the current list and views unchanged.
        OkGo.<WorkWallModel>post(Api.WORK_LIST)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<WorkWallModel>(this, true) {

                    @Override
                    public void onSuccess(Response<WorkWallModel> response) {
                        setViewInfo(response.body());
                    }
                });
    }

    /**
     * Builds a new adapter on every response rather than updating the old one. A null or empty
     * list hides the grid and shows the empty view.
     */
    private void setViewInfo(WorkWallModel model) {
        final List<WorkWallBean> data = model.getData();

        if (data != null && data.size() != 0) {
            recycleview.setVisibility(View.VISIBLE);
            vEmpty.setVisibility(View.GONE);

            // tabIndex is read again when the response arrives, to decide whether the items are
            // shown as audio or video works.
            if (tabIndex == 0) {
                audioAdapter = new WorkWallAudioAdapter(data);
                audioAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // position indexes the same list the adapter was built from, which the
                        // listener captures as the final variable data.
                        WorkWallBean bean = data.get(position);
                        if (bean != null) {
                            ArrayList<String> audioDatas = new ArrayList<>();
                            List<WorkWallBean.AudiosBean> audios = bean.getAudios();
                            // The player opens only when the work has at least one audio entry.
                            // Their URLs are passed in the list's order.
                            if (audios != null && audios.size() > 0) {
                                for (WorkWallBean.AudiosBean audioBen : audios ) {
                                    audioDatas.add(audioBen.getUrl());
                                }

                                // Defaults used when the work has no kid: sex 0 and an empty
                                // avatar and nickname.
                                int sex = 0;
                                String avatar = "";
                                String nick_name = "";

                                WorkWallBean.KidBean kid = bean.getKid();
                                if (kid != null) {
                                    sex = kid.getSex();
                                    avatar = kid.getAvatar_url();
                                    nick_name = kid.getNick_name();
                                }

                                // These keys (SEX, AVATAR, NICKNAME, AUDIO_LIST) are the extras
                                // AudioPlayActivity receives.
                                Bundle bundle = new Bundle();
                                bundle.putInt("SEX", sex);
                                bundle.putString("AVATAR", avatar);
                                bundle.putString("NICKNAME", nick_name);
                                bundle.putStringArrayList("AUDIO_LIST", audioDatas);
                                startBaseActivity(AudioPlayActivity.class, bundle);
                            }
                        }
                    }
                });
                // A vertical grid with 4 columns. A new layout manager is set each time alongside
                // the new adapter.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                recycleview.setLayoutManager(gridLayoutManager);
                recycleview.setAdapter(audioAdapter);
            } else {
                videoAdapter = new WorkWallVideoAdapter(data);
                videoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        WorkWallBean bean = data.get(position);
                        if (bean != null) {
                            WorkWallBean.VideoBean videoBean = bean.getVideo();
                            // A work without a video object opens nothing when tapped.
                            if (videoBean != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("VIDEO_COVER_URL", videoBean.getCover_url());
                                bundle.putString("VIDEO_URL", videoBean.getUrl());
                                startBaseActivity(VideoPlayActivity.class, bundle);
                            }
                        }
                    }
                });
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                recycleview.setLayoutManager(gridLayoutManager);
                recycleview.setAdapter(videoAdapter);
            }
        } else {
            recycleview.setVisibility(View.GONE);
            vEmpty.setVisibility(View.VISIBLE);
        }
    }
}
