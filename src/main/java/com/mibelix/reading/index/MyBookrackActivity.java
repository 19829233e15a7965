/*
 * Shows the user's bookshelf as a horizontally scrolling two-row grid. initViews builds the grid
 * with an empty adapter and requests page 1 of the shelf. On success the books replace the
 * adapter's data, or an empty-shelf view is shown; a no-network error shows a view whose refresh
 * button repeats the request. initData attaches the item click, which opens the book's cover
 * screen with its id, so it relies on the adapter created in initViews.
 */
package com.mibelix.reading.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;
import com.mibelix.reading.adapter.MainAdapterLeft;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.model.MainIndexModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.utils.GlideUtils;
import com.mibelix.reading.utils.NetWorkInterceptor;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal;

import java.util.ArrayList;

/**
 * 页面功能：我的书架
 */
public class MyBookrackActivity extends BaseActivity {
    private ImageView ivBack;
    private ImageView topImg;
    private SmartRefreshHorizontal refreshBookrack;
    private RelativeLayout linIncludeTleft;
    private RecyclerView recleBookrack;
    /**
     * A placeholder until the response replaces it; refreshLeftUI reads the replaced value.
     */
    MainIndexModel.DataBean dataBean;
    MainAdapterLeft mMainAdapterLeft;
    @Override
    public void initViews(Bundle savedInstanceState) {
        ivBack = findViewById(R.id.iv_back);
        refreshBookrack = findViewById(R.id.refresh_bookrack);
        linIncludeTleft = findViewById(R.id.lin_include_tleft);
        topImg = findViewById(R.id.top_img);
        recleBookrack = findViewById(R.id.recycle_bookrack);
        HXSound.sound().load(R.raw.dub_shelf).play(this);
        dataBean=new MainIndexModel.DataBean();

        // Starts empty so the grid can be attached before any data arrives.
        mMainAdapterLeft=new MainAdapterLeft(new ArrayList<BookBean>());
        // With horizontal orientation, the span count of 2 means two rows, and the grid scrolls
        // sideways.
        GridLayoutManager layoutManager=new GridLayoutManager(this,2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recleBookrack.setLayoutManager(layoutManager);
        recleBookrack.setAdapter(mMainAdapterLeft);

        GlideUtils.load(topImg,R.drawable.panda_walk_left_1000);
        // The request is sent before initViews returns, and its result fills the adapter later.
        getData();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HXSound.sound().load(R.raw.ef_button).play(MyBookrackActivity.this);
               finish();
            }
        });

    }

    private void getData() {
        HttpParams params = new HttpParams();
        // Only the first page is requested.
        params.put("page","1");
        LoginModel.DataBean userInfo = config.getUserInfoModel().getData();
        // Without stored user info, only the page number is sent.
        if (userInfo != null) {
            params.put("br_access_token", userInfo.getAccessToken());
            params.put("br_uid", userInfo.getUid());
            params.put("br_kid", userInfo.getKid().getId());
        }
        OkGo.<MainIndexModel>post(Api.MYBOOKRACK)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<MainIndexModel>(this) {
                    @Override
                    public void onSuccess(Response<MainIndexModel> response) {
                        dataBean = response.body().getData();
                        // An empty shelf installs the no-book empty view and leaves the adapter's
                        // list as it was.
                        if (dataBean.getBook().size()>0) {
                            refreshLeftUI();
                        }else{
                            // Inflated with no parent; the adapter attaches it as its empty view.
                            View noData = LayoutInflater.from(mContext).inflate(R.layout.view_empty_nobook, null);
                            mMainAdapterLeft.setEmptyView(noData);
                        }
                    }

                    @Override
                    public void onError(Response<MainIndexModel> response) {
                        super.onError(response);
                        // Only the no-network case gets a visible view; other errors get only what
                        // super.onError does.
                        if (response.getException() instanceof NetWorkInterceptor.NoNetworkException){
                            View mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.view_empty_main, null);
                            ImageView iv_empty = mEmptyView.findViewById(R.id.iv_empty);
                            Button refresh= mEmptyView.findViewById(R.id.refresh);
                            Glide.with(mContext)
                                    .load(R.mipmap.nowifi)
                                    .dontAnimate()
                                    .into(iv_empty);
                            mMainAdapterLeft.setEmptyView(mEmptyView);
                            refresh.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The retry rebuilds the params and posts the same page-1
                                    // request again, and its success then puts in the books or the
                                    // no-book view.
                                    getData();
                                }
                            });
                        }

                    }
                });
    }

    private void refreshLeftUI() {
        // setNewData replaces the whole list, so a repeated load never appends duplicates.
        mMainAdapterLeft.setNewData(dataBean.getBook());
    }

    @Override
    public void initData() {
        mMainAdapterLeft.setOnItemClickListener(new BaseQuickAdapter. OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current list, the one set by refreshLeftUI.
                BookBean bookBean = mMainAdapterLeft.getData().get(position);
                Bundle bundle=new Bundle();
                bundle.putString("book_id",bookBean.getId());
                startBaseActivity(BookCoverActivity.class,bundle);
            }
        });
    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_mybookrack;
    }
}
