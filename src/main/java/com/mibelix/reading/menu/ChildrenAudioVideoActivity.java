/*
 * Lists the current user's child audio and video works in a three-column grid and lets the user
 * play, share, delete or change the visibility of each one. The list is built by paged POST
 * requests whose page, type and status come from fields. A pull-to-refresh resets the page to 1
 * and a pull-up adds one. The filter popup changes type or status and then forces a refresh, and
 * each item's buttons start their own request chain. Every callback edits the shared workList in
 * place and hands it back to the adapter, so the grid always shows that one list.
 */
package com.mibelix.reading.menu;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ChildrenAudioVideoAdapter;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.http.JsonCallback;
import com.mibelix.reading.model.BaseModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.WorkBean;
import com.mibelix.reading.model.WorkDetailModel;
import com.mibelix.reading.model.WorkModel;
import com.mibelix.reading.model.WorkShareModel;
import com.mibelix.reading.readbook.AudioPlayActivity;
import com.mibelix.reading.readbook.VideoPlayActivity;
import com.mibelix.reading.widget.GmPopupWindow.CommonPopupWindow;
import com.mibelix.reading.widget.ShareDialog;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen controller that keeps the paging and filter state, the loaded works and the last share
 * and play payloads in fields. The click handlers, the popup and the network callbacks all read
 * and write these fields.
 */
public class ChildrenAudioVideoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivMore;
    private ImageView ivBack;

    private SmartRefreshLayout refreshAudioVideo;
    private RecyclerView recycleAudioVideo;
    private ChildrenAudioVideoAdapter audioVideoAdapter;

    /**
     * Page number sent to the list request. onRefresh sets it to 1, onLoadMore increments it, and
     * queryWorkList clears the list only when it is 1.
     */
    private int page;
    /**
     * Type filter sent as-is with each list request. The popup sets it to 0, 1 or 2 and highlights
     * the matching entry, and it starts at 0.
     */
    private int type;
    /**
     * The one list the adapter shows. It is final so that the adapter, the delete handler and the
     * status handler always work on the same instance.
     */
    private final ArrayList<WorkBean> workList = new ArrayList<>();
    /**
     * Status filter sent as-is with each list request. The popup highlights tv_all_state for -1
     * and tv_closed, tv_open_state or tv_approval for 0, 1 or 2.
     */
    private int status = -1;

    private CommonPopupWindow popupWindow;

    private UMImage umImage = null;
    private UMWeb umWeb = null;

    /**
     * Rebuilt on every audio detail response and passed as AUDIO_LIST to AudioPlayActivity.
     */
    private ArrayList<String> audioList;

    private String nickname;
    private String avatar;
    private int sex;

    /**
     * Filled from the video detail response just before VideoPlayActivity starts, then passed in
     * its bundle.
     */
    private String videoUrl;
    private String videoCoverUrl;

    @Override
    public int setContentViewID() {
        return R.layout.activity_children_audio_video;
    }

    /**
     * Only the back and more icons go to this activity's onClick. Item buttons are handled through
     * the adapter listener set in initData.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        ivMore = findViewById(R.id.iv_more);
        ivBack = findViewById(R.id.iv_back);
        refreshAudioVideo = findViewById(R.id.refresh_audio_video);
        recycleAudioVideo = findViewById(R.id.recycle_audio_video);

        ivMore.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Three columns per row, and the adapter is created around workList itself so later
        // in-place edits show after a notify.
        recycleAudioVideo.setLayoutManager(new GridLayoutManager(this, 3));
        audioVideoAdapter = new ChildrenAudioVideoAdapter(workList);
        audioVideoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item, for example a position that is no longer in the adapter, ends the
                // click without doing anything.
                WorkBean workBean = (WorkBean) adapter.getItem(position);
                if (workBean == null) {
                    return;
                }
                // This local status comes from the tapped item and hides the filter field of the
                // same name. Integer.parseInt throws NumberFormatException if the item's status
                // text is not a whole number.
                int status = Integer.parseInt(workBean.getStatus());
                switch (view.getId()) {
                    case R.id.iv_share:
                        getShareInfo(workBean.getBook_id());
                        break;
                    case R.id.iv_del:
                        showDeleteDialog(workBean.getId());
                        break;
                    // The edit icon and the state label both toggle visibility. A status of 1 or 2
                    // goes straight to the request that closes the work, while any other status,
                    // such as 0, first asks for confirmation before opening it.
                    case R.id.iv_edit:
                    case R.id.tv_state:
                        if(status == 1 || status == 2){
                            changeWorkStatus(workBean.getId(), status);
                        } else {
                            showOpenWorkConfirmDialog(workBean.getId(), status);
                        }
                        break;
                    // The item's type string decides in getWorkDetail which player starts: "1"
                    // opens the audio player and any other value the video player.
                    case R.id.iv_play:
                        getWorkDetail(workBean.getType(), workBean.getBook_id());
                        break;
                }
            }
        });

        recycleAudioVideo.setAdapter(audioVideoAdapter);

        refreshAudioVideo.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from the first page, so queryWorkList will clear the
                // old items before adding the new ones.
                page = 1;
                queryWorkList();
            }
        });

        refreshAudioVideo.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request, so the callback sees a value above 1 and
                // appends instead of clearing.
                page++;
                queryWorkList();
            }
        });

        // Load-more runs only when the user pulls up, never automatically at the list end, so each
        // page comes from an explicit gesture.
        refreshAudioVideo.setEnableLoadMore(true);
        refreshAudioVideo.setEnableAutoLoadMore(false);
        // Triggers the refresh listener above for the first load, so the listeners have to be set
        // before this call.
        refreshAudioVideo.autoRefresh();
    }


    /**
     * Posts the page and both filters, then merges the returned works into workList. Page 1
     * replaces the list and any later page appends to it.
     */
    private void queryWorkList(){
        HttpParams params = new HttpParams();
        // The token, uid and kid id are added only when user data exists. Without it the request
        // is sent with paging and filters alone.
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken());
            params.put("br_uid", dataBean.getUid());
            params.put("br_kid", dataBean.getKid().getId());
        }
        params.put("page", page);
        params.put("type", type);
        params.put("status", status);

        // Tagged with this activity, so OkGo can cancel all of this screen's requests together by
        // tag.
        PostRequest postRequest = OkGo.post(Api.CHILDREN_WORK_LIST).tag(this);
        postRequest.params(params);

        postRequest.execute(new JsonCallback<WorkModel>() {
            @Override
            public void onSuccess(Response<WorkModel> response) {
                WorkModel workModel = response.body();
                WorkModel.DataBean dataBean = workModel.getData();
                // The page value read here is the current field, not the one sent. On page 1 the
                // list is cleared and the refresh spinner stops, and on any other page the
                // load-more spinner stops.
                if (page == 1) {
                    workList.clear();
                    refreshAudioVideo.finishRefresh();
                } else {
                    refreshAudioVideo.finishLoadMore();
                }
                // A missing data object or an empty works list adds nothing. On page 1 this leaves
                // an empty grid, and on later pages the list stays as it was.
                if (dataBean != null) {
                    List<WorkBean> works = dataBean.getWorks();
                    if (works != null && works.size() > 0) {
                        workList.addAll(works);
                    }
                }
                // setNewData gets the same workList instance back, so the adapter keeps its
                // reference to it and then redraws.
                audioVideoAdapter.setNewData(workList);
                audioVideoAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 获取作品详情
     * @param type 1为音频，否则为视频
     * @param book_id 作品id
     */
    private void getWorkDetail(final String type, String book_id) {
        // Looks up one work by book_id and opens the matching player with values from the
        // response.
        HttpParams params = new HttpParams();
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken());
            params.put("br_uid", dataBean.getUid());
            params.put("br_kid", dataBean.getKid().getId());
        }
        params.put("book_id", book_id);

        PostRequest postRequest = OkGo.post(Api.WORK_DETAIL).tag(this);
        postRequest.params(params);

        // Everything happens in onSuccess, so no player opens unless the detail request succeeds.
        postRequest.execute(new DialogCallback<WorkDetailModel>(this, true) {
            @Override
            public void onSuccess(Response<WorkDetailModel> response) {
                WorkDetailModel workDetailModel = response.body();
                WorkDetailModel.DataBean workDetailModelData = workDetailModel.getData();

                // Both parts are read before the type check, but only the one that matches the
                // item type is used.
                WorkDetailModel.DataBean.AudioBean audioBean = workDetailModelData.getAudio();
                WorkDetailModel.DataBean.VideoBeanX videoBeanX = workDetailModelData.getVideo();
                // The type comes from the tapped item, not from the type filter field.
                if("1".equals(type)){ //音频
                    if (audioBean != null) {
                        WorkDetailModel.DataBean.AudioBean.KidBean kid = audioBean.getKid();
                        if (kid != null) {
                            nickname = kid.getNick_name();
                            avatar = kid.getAvatar_url();
                            sex = kid.getSex();
                        }
                        // A new list is built on every response, so an earlier work's tracks never
                        // carry over. An empty or missing audios list still opens the player, with
                        // an empty AUDIO_LIST.
                        audioList = new ArrayList<>();
                        List<WorkDetailModel.DataBean.AudioBean.AudiosBean> audios = audioBean.getAudios();
                        if (audios != null && audios.size() > 0) {
                            for (WorkDetailModel.DataBean.AudioBean.AudiosBean audio : audios) {
                                audioList.add(audio.getUrl());
                            }
                        }
                        // The keys SEX, AVATAR, NICKNAME and AUDIO_LIST are what AudioPlayActivity
                        // receives, so renaming them here means changing them there too.
                        Bundle bundle = new Bundle();
                        bundle.putInt("SEX", sex);
                        bundle.putString("AVATAR", avatar);
                        bundle.putString("NICKNAME", nickname);
                        bundle.putStringArrayList("AUDIO_LIST", audioList);
                        startBaseActivity(AudioPlayActivity.class, bundle);
                    }
                } else if (videoBeanX != null) { //视频
                    WorkDetailModel.DataBean.VideoBeanX.VideoBean videoBean = videoBeanX.getVideo();
                    // Nothing is opened when the response has no video object or no video in it.
                    // In the same way, no audio player starts when audio is null.
                    if (videoBean != null) {
                        // Stored in fields before being copied into the bundle that
                        // VideoPlayActivity receives under VIDEO_COVER_URL and VIDEO_URL.
                        videoUrl = videoBean.getUrl();
                        videoCoverUrl = videoBean.getCover_url();
                        Bundle bundle = new Bundle();
                        bundle.putString("VIDEO_COVER_URL", videoCoverUrl);
                        bundle.putString("VIDEO_URL", videoUrl);
                        startBaseActivity(VideoPlayActivity.class, bundle);
                    }
                }
            }
        });
    }



    /**
     * 点击我创作的筛选菜单
     */
    private void showFilterTypePop(){
        // A new popup is built on every tap of the more icon, so each time it opens its highlight
        // comes from the current type and status fields.
        popupWindow = new CommonPopupWindow.Builder(this)
                .setView(R.layout.popwindow_work_filter)
                .setAnimationStyle(R.style.pop_anim)
                .setViewOnclickListener(new CommonPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        final TextView tvAllType = view.findViewById(R.id.tv_all_type);
                        final TextView tvAudioType = view.findViewById(R.id.tv_audio_type);
                        final TextView tvVideoType = view.findViewById(R.id.tv_video_type);

                        final TextView tvAllState = view.findViewById(R.id.tv_all_state);
                        final TextView tvOpenState = view.findViewById(R.id.tv_open_state);
                        final TextView tvApproval = view.findViewById(R.id.tv_approval);
                        final TextView tvClosed = view.findViewById(R.id.tv_closed);

                        // The selected entry gets the shape_white_10 background and a bold
                        // typeface, and the others get no background and the default face. A type
                        // outside 0 to 2 leaves every entry as the layout defines it.
                        if(type == 0){
                            tvAllType.setBackgroundResource(R.drawable.shape_white_10);
                            tvAllType.setTypeface(Typeface.DEFAULT_BOLD);
                            tvAudioType.setBackgroundResource(0);
                            tvAudioType.setTypeface(Typeface.DEFAULT);
                            tvVideoType.setBackgroundResource(0);
                            tvVideoType.setTypeface(Typeface.DEFAULT);
                        } else if(type == 1){
                            tvAllType.setBackgroundResource(0);
                            tvAllType.setTypeface(Typeface.DEFAULT);
                            tvAudioType.setBackgroundResource(R.drawable.shape_white_10);
                            tvAudioType.setTypeface(Typeface.DEFAULT_BOLD);
                            tvVideoType.setBackgroundResource(0);
                            tvVideoType.setTypeface(Typeface.DEFAULT);
                        } else if(type == 2){
                            tvAllType.setBackgroundResource(0);
                            tvAllType.setTypeface(Typeface.DEFAULT);
                            tvAudioType.setBackgroundResource(0);
                            tvAudioType.setTypeface(Typeface.DEFAULT);
                            tvVideoType.setBackgroundResource(R.drawable.shape_white_10);
                            tvVideoType.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        // The same highlight rule for the status row. Here -1 selects
                        // tv_all_state, and 0, 1 and 2 select tv_closed, tv_open_state and
                        // tv_approval.
                        if(status == -1){
                            tvAllState.setBackgroundResource(R.drawable.shape_white_10);
                            tvAllState.setTypeface(Typeface.DEFAULT_BOLD);
                            tvApproval.setBackgroundResource(0);
                            tvApproval.setTypeface(Typeface.DEFAULT);
                            tvOpenState.setBackgroundResource(0);
                            tvOpenState.setTypeface(Typeface.DEFAULT);
                            tvClosed.setBackgroundResource(0);
                            tvClosed.setTypeface(Typeface.DEFAULT);
                        } else if(status == 0){
                            tvAllState.setBackgroundResource(0);
                            tvAllState.setTypeface(Typeface.DEFAULT);
                            tvApproval.setBackgroundResource(0);
                            tvApproval.setTypeface(Typeface.DEFAULT);
                            tvOpenState.setBackgroundResource(0);
                            tvOpenState.setTypeface(Typeface.DEFAULT);
                            tvClosed.setBackgroundResource(R.drawable.shape_white_10);
                            tvClosed.setTypeface(Typeface.DEFAULT_BOLD);
                        } else if(status == 1){
                            tvAllState.setBackgroundResource(0);
                            tvAllState.setTypeface(Typeface.DEFAULT);
                            tvApproval.setBackgroundResource(0);
                            tvApproval.setTypeface(Typeface.DEFAULT);
                            tvOpenState.setBackgroundResource(R.drawable.shape_white_10);
                            tvOpenState.setTypeface(Typeface.DEFAULT_BOLD);
                            tvClosed.setBackgroundResource(0);
                            tvClosed.setTypeface(Typeface.DEFAULT);
                        } else if(status == 2){
                            tvAllState.setBackgroundResource(0);
                            tvAllState.setTypeface(Typeface.DEFAULT);
                            tvApproval.setBackgroundResource(R.drawable.shape_white_10);
                            tvApproval.setTypeface(Typeface.DEFAULT_BOLD);
                            tvOpenState.setBackgroundResource(0);
                            tvOpenState.setTypeface(Typeface.DEFAULT);
                            tvClosed.setBackgroundResource(0);
                            tvClosed.setTypeface(Typeface.DEFAULT);
                        }

                        //作品类型
                        tvAllType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each filter tap follows the same three steps: set the field,
                                // store it in SPUtils under workFilterType or workFilterState, and
                                // repaint the row. The popup stays open, so several choices can be
                                // made in a row.
                                type = 0;
                                SPUtils.getInstance().put("workFilterType", type);
                                tvAllType.setBackgroundResource(R.drawable.shape_white_10);
                                tvAllType.setTypeface(Typeface.DEFAULT_BOLD);
                                tvAudioType.setBackgroundResource(0);
                                tvAudioType.setTypeface(Typeface.DEFAULT);
                                tvVideoType.setBackgroundResource(0);
                                tvVideoType.setTypeface(Typeface.DEFAULT);

                                // Goes through the refresh listener, which sets the page to 1, so
                                // a filter change always reloads from the first page with the new
                                // value.
                                refreshAudioVideo.autoRefresh();
                            }
                        });

                        tvAudioType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // For example, tapping tv_audio_type sets type to 1 and stores 1
                                // under workFilterType. The next list request then sends type=1
                                // with page=1.
                                type = 1;
                                SPUtils.getInstance().put("workFilterType", type);
                                tvAllType.setBackgroundResource(0);
                                tvAllType.setTypeface(Typeface.DEFAULT);
                                tvAudioType.setBackgroundResource(R.drawable.shape_white_10);
                                tvAudioType.setTypeface(Typeface.DEFAULT_BOLD);
                                tvVideoType.setBackgroundResource(0);
                                tvVideoType.setTypeface(Typeface.DEFAULT);

                                refreshAudioVideo.autoRefresh();
                            }
                        });

                        tvVideoType.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                type = 2;
                                SPUtils.getInstance().put("workFilterType", type);
                                tvAllType.setBackgroundResource(0);
                                tvAllType.setTypeface(Typeface.DEFAULT);
                                tvAudioType.setBackgroundResource(0);
                                tvAudioType.setTypeface(Typeface.DEFAULT);
                                tvVideoType.setBackgroundResource(R.drawable.shape_white_10);
                                tvVideoType.setTypeface(Typeface.DEFAULT_BOLD);

                                refreshAudioVideo.autoRefresh();
                            }
                        });

                        //作品状态
                        tvAllState.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Status -1 is sent to the server as-is and is the value the popup
                                // shows as tv_all_state.
                                status = -1;
                                SPUtils.getInstance().put("workFilterState", status);
                                tvAllState.setBackgroundResource(R.drawable.shape_white_10);
                                tvAllState.setTypeface(Typeface.DEFAULT_BOLD);
                                tvApproval.setBackgroundResource(0);
                                tvApproval.setTypeface(Typeface.DEFAULT);
                                tvOpenState.setBackgroundResource(0);
                                tvOpenState.setTypeface(Typeface.DEFAULT);
                                tvClosed.setBackgroundResource(0);
                                tvClosed.setTypeface(Typeface.DEFAULT);

                                refreshAudioVideo.autoRefresh();
                            }
                        });

                        tvClosed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The status row's ids map out of layout order: tv_closed sets 0,
                                // tv_open_state sets 1 and tv_approval sets 2.
                                status = 0;
                                SPUtils.getInstance().put("workFilterState", status);
                                tvAllState.setBackgroundResource(0);
                                tvAllState.setTypeface(Typeface.DEFAULT);
                                tvApproval.setBackgroundResource(0);
                                tvApproval.setTypeface(Typeface.DEFAULT);
                                tvOpenState.setBackgroundResource(0);
                                tvOpenState.setTypeface(Typeface.DEFAULT);
                                tvClosed.setBackgroundResource(R.drawable.shape_white_10);
                                tvClosed.setTypeface(Typeface.DEFAULT_BOLD);

                                refreshAudioVideo.autoRefresh();
                            }
                        });

                        tvOpenState.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                status = 1;
                                SPUtils.getInstance().put("workFilterState", status);
                                tvAllState.setBackgroundResource(0);
                                tvAllState.setTypeface(Typeface.DEFAULT);
                                tvApproval.setBackgroundResource(0);
                                tvApproval.setTypeface(Typeface.DEFAULT);
                                tvOpenState.setBackgroundResource(R.drawable.shape_white_10);
                                tvOpenState.setTypeface(Typeface.DEFAULT_BOLD);
                                tvClosed.setBackgroundResource(0);
                                tvClosed.setTypeface(Typeface.DEFAULT);

                                refreshAudioVideo.autoRefresh();
                            }
                        });

                        tvApproval.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                status = 2;
                                SPUtils.getInstance().put("workFilterState", status);
                                tvAllState.setBackgroundResource(0);
                                tvAllState.setTypeface(Typeface.DEFAULT);
                                tvApproval.setBackgroundResource(R.drawable.shape_white_10);
                                tvApproval.setTypeface(Typeface.DEFAULT_BOLD);
                                tvOpenState.setBackgroundResource(0);
                                tvOpenState.setTypeface(Typeface.DEFAULT);
                                tvClosed.setBackgroundResource(0);
                                tvClosed.setTypeface(Typeface.DEFAULT);

                                refreshAudioVideo.autoRefresh();
                            }
                        });

                    }
                })
                .setOutsideTouchable(true)
                .create();
        // Above KITKAT the popup opens with the overload that also takes
        // Gravity.CENTER_HORIZONTAL. On older versions it uses the three-argument overload with no
        // gravity.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(ivMore, 0, 0, Gravity.CENTER_HORIZONTAL);
        } else {
            popupWindow.showAsDropDown(ivMore, 0, 0);
        }
    }

    /**
     * 获取作品分享信息
     * @param book_id 作品id
     */
    private void getShareInfo(String book_id) {
        // Asks for the share payload of one work and passes the whole response to showShareDialog,
        // which returns early when the data object is missing.
        HttpParams params = new HttpParams();
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken());
            params.put("br_uid", dataBean.getUid());
            params.put("br_kid", dataBean.getKid().getId());
        }
        params.put("book_id", book_id);

        PostRequest postRequest = OkGo.post(Api.WORK_SHARE).tag(this);
        postRequest.params(params);

        postRequest.execute(new DialogCallback<WorkShareModel>(this, true) {
            @Override
            public void onSuccess(Response<WorkShareModel> response) {
                WorkShareModel workShareModel = response.body();
                showShareDialog(workShareModel);
            }
        });
    }

    /**
     * Builds the image and link payloads from the response and shows a dialog whose two targets
     * share one of them. The response type decides which one is used.
     */
    private void showShareDialog(WorkShareModel workShareModel) {
        WorkShareModel.DataBean workShareModelDataBean = workShareModel.getData();
        if(workShareModelDataBean == null){
            return;
        }

        // Kept final because the click listener below reads it. A type of 2 shares umImage, and
        // any other value shares umWeb.
        final int type = workShareModelDataBean.getType();

        // umImage and umWeb are fields; they are built again for each response, and stay null when
        // it has no img or link, so the media of an earlier share is never sent for this one.
        umImage = null;
        umWeb = null;
        if (!TextUtils.isEmpty(workShareModelDataBean.getImg())) {
            umImage = new UMImage(ChildrenAudioVideoActivity.this, workShareModelDataBean.getImg());
            umImage.setDescription(workShareModelDataBean.getDesc());
            umImage.setTitle(workShareModelDataBean.getTitle());
        }

        if (!TextUtils.isEmpty(workShareModelDataBean.getLink())) {
            umWeb = new UMWeb(workShareModelDataBean.getLink());
            umWeb.setDescription(workShareModelDataBean.getDesc());
            umWeb.setTitle(workShareModelDataBean.getTitle());
        }

        // The dialog also receives the raw link, which may be empty when umWeb stays null.
        ShareDialog shareDialog = new ShareDialog(this, workShareModelDataBean.getLink());
        shareDialog.setOnShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the target is checked, so a tap with no usable media
                // closes it without sharing anything.
                shareDialog.dismiss();
                switch (v.getId()) {
                    case R.id.v_share_weixin:
                        // When the chosen payload is null, for example type 2 with an empty img,
                        // nothing is shared and no message is shown.
                        if (type == 2) {//图片
                            if (umImage != null) {
                                new ShareAction(ChildrenAudioVideoActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(umImage)
                                        .share();
                            }
                        } else {//链接
                            if (umWeb != null) {
                                new ShareAction(ChildrenAudioVideoActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(umWeb)
                                        .share();
                            }
                        }
                        break;
                    // Same choice between umImage and umWeb as above, but sent to
                    // SHARE_MEDIA.WEIXIN_CIRCLE instead of SHARE_MEDIA.WEIXIN.
                    case R.id.v_share_friend:
                        if (type == 2) {//图片
                            if (umImage != null) {
                                new ShareAction(ChildrenAudioVideoActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(umImage)
                                        .share();
                            }
                        } else {//链接
                            if (umWeb != null) {
                                new ShareAction(ChildrenAudioVideoActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(umWeb)
                                        .share();
                            }
                        }
                        break;
                }
            }
        });
        shareDialog.show();
    }


    /**
     * 删除作品dialog
     */
    private void showDeleteDialog(String id){
        // Inflated with a null parent because AlertDialog.setView attaches the layout itself.
        View deleteDialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_del_work_tip, null);
        AlertDialog deleteDialog = new AlertDialog.Builder(this, R.style.appalertdialog).create();
        final TextView tvCancel = deleteDialogLayout.findViewById(R.id.tv_cancel);
        final TextView tvOk = deleteDialogLayout.findViewById(R.id.tv_ok);
        deleteDialog.setView(deleteDialogLayout);
        // The back key can close the dialog but a tap outside it cannot, so a stray touch never
        // confirms or dismisses the delete.
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
        // getWindow is called only after show, once the dialog's window exists, so the centring
        // applies to the shown dialog.
        deleteDialog.getWindow().setGravity(Gravity.CENTER);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, and only the OK button sends the delete request. Cancel
                // and back do nothing further.
                deleteDialog.dismiss();
                deleteWork(id);
            }
        });
    }

    /**
     * 删除作品网络请求
     */
    private void deleteWork(String id) {
        // Deletes by the item's id, not its book_id, and changes the local list only after the
        // server reports success.
        HttpParams params = new HttpParams();
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken());
            params.put("br_uid", dataBean.getUid());
            params.put("br_kid", dataBean.getKid().getId());
        }
        // The key here is id, while changeWorkStatus sends the same value as work_id.
        params.put("id", id);

        PostRequest postRequest = OkGo.post(Api.WORK_DELETE).tag(this);
        postRequest.params(params);

        postRequest.execute(new DialogCallback<BaseModel>(this, true) {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                toast("删除成功");
                // Removes only the first work with a matching id. An id that is not in the list
                // leaves it unchanged.
                for (WorkBean workBean : workList) {
                    if (workBean.getId().equals(id)) {
                        workList.remove(workBean);
                        // The loop stops right after the removal, so the for-each iterator never
                        // moves on over the changed list, which would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
                // The same instance goes back to the adapter and is redrawn, so no reload from the
                // server is needed.
                audioVideoAdapter.setNewData(workList);
                audioVideoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 开启作品消息框
     */
    private void showOpenWorkConfirmDialog(String id, int status){
        // Asks for confirmation before opening a work. It has the same cancel and touch rules as
        // the delete dialog and passes the item's status unchanged to changeWorkStatus.
        View openWorkDialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_open_work_tip, null);
        AlertDialog openWorkDialog = new AlertDialog.Builder(this, R.style.appalertdialog).create();
        final TextView tvCancel = openWorkDialogLayout.findViewById(R.id.tv_cancel);
        final TextView tvOk = openWorkDialogLayout.findViewById(R.id.tv_ok);
        openWorkDialog.setView(openWorkDialogLayout);
        openWorkDialog.setCancelable(true);
        openWorkDialog.setCanceledOnTouchOutside(false);
        openWorkDialog.show();
        openWorkDialog.getWindow().setGravity(Gravity.CENTER);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWorkDialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWorkDialog.dismiss();
                // Passes on the status the item had when it was tapped, which decides the
                // direction of the change in changeWorkStatus.
                changeWorkStatus(id, status);
            }
        });
    }

    /**
     * 改变作品状态
     */
    private void changeWorkStatus(String id, int status) {
        // Toggles visibility in both directions and then updates the matching local item to match,
        // without reloading the list.
        HttpParams params = new HttpParams();
        LoginModel.DataBean dataBean = config.getUserInfoModel().getData();
        if (dataBean != null) {
            params.put("br_access_token", dataBean.getAccessToken());
            params.put("br_uid", dataBean.getUid());
            params.put("br_kid", dataBean.getKid().getId());
        }
        params.put("work_id", id);
        // A status of 1 or 2 sends state 0, and any other status sends state 1. For example, an
        // item at 0 sends state=1.
        if(status == 1 || status == 2){ //关闭
            params.put("state", 0);
        } else {
            params.put("state", 1);
        }

        PostRequest postRequest = OkGo.post(Api.WORK_CHANGE_STATUS).tag(this);
        postRequest.params(params);

        postRequest.execute(new DialogCallback<BaseModel>(this, true) {
            @Override
            public void onSuccess(Response<BaseModel> response) {
                int finalStatus;
                String statusText;
                String statusColor;
                // The local status reflects the result rather than the state that was sent.
                // Closing gives status 0 with "未公开" in #444444, and opening gives status 2 with
                // "审核中" in #FFCF53. So an item tapped at 0 becomes 2, and tapping it again closes
                // it back to 0.
                if(status == 1 || status == 2){
                    finalStatus = 0;
                    statusText = "未公开";
                    statusColor = "#444444";
                } else {
                    finalStatus = 2;
                    statusText = "审核中";
                    statusColor = "#FFCF53";
                }
                // Only the first matching work is updated. The loop stops after it, and an id that
                // is not present changes nothing.
                for (WorkBean workBean : workList) {
                    if (workBean.getId().equals(id)) {
                        workBean.setStatus(String.valueOf(finalStatus));
                        workBean.setStatus_text(statusText);
                        workBean.setStatus_color(statusColor);
                        break;
                    }
                }
                // Because the item's status, text and color were changed in place, resetting and
                // notifying is enough to redraw its label.
                audioVideoAdapter.setNewData(workList);
                audioVideoAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The click sound plays before either action. The more icon opens the filter popup and the
        // back icon closes this activity.
        if(ivMore == view){
            HXSound.sound().load(R.raw.ef_button).play(this);
            showFilterTypePop();
        } else if(ivBack == view){
            HXSound.sound().load(R.raw.ef_button).play(this);
            finish();
        }
    }
}
