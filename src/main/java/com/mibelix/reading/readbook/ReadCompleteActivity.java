/*
 * Completion screen shown after a reading stage ends. It reads the stage name, book and level data
 * from the intent extras, plays a matching voice clip, sets the message and configures up to two
 * action buttons, then shows an animated PNG from assets. Clicks choose the next screen by the
 * text shown on the tapped button and pass the same book id, book info, level list and level type
 * along. The follow-along path first makes sure the microphone permission is granted, then fetches
 * the book's page data and opens the re-read screen only if the book's local folder exists.
 */
package com.mibelix.reading.readbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.http.Api;
import com.mibelix.reading.http.DialogCallback;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.PlayUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.huhx0015.hxaudio.audio.HXSound;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import java.util.ArrayList;
import java.util.List;

public class ReadCompleteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivReadokApng, ivLeft, ivRight, ivBack;
    private TextView tvComplete, tvLeft, tvRight;
    /**
     * Stage list for this book. Only 3 and 4 are checked here: 3 offers the button that opens
     * MentalPassActivity after read_aloud, and 4 offers the button that opens ExpressionActivity
     * after mental_pass.
     */
    private ArrayList<Integer> levelTypeList;
    /**
     * Only forwarded in bundles; never read on this screen.
     */
    private int levelType;
    private LinearLayout llCompelete, llLeft, llRight;
    /**
     * fromPage picks the branch in initViews; book_id is forwarded, sent in the page request and
     * used to build the local folder path.
     */
    private String book_id, fromPage;
    /**
     * Forwarded unchanged to whichever screen opens next.
     */
    private BookBean bookBean;

    @Override
    public int setContentViewID() {
        return R.layout.activity_readcomplete;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ivReadokApng = findViewById(R.id.iv_readok_apng);
        tvComplete =  findViewById(R.id.tv_complete);
        llCompelete =  findViewById(R.id.ll_compelete);
        llLeft =  findViewById(R.id.ll_left);
        ivLeft =  findViewById(R.id.iv_left);
        tvLeft =  findViewById(R.id.tv_left);
        llRight =  findViewById(R.id.ll_right);
        ivRight =  findViewById(R.id.iv_right);
        tvRight =  findViewById(R.id.tv_right);
        ivBack =  findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        llRight.setOnClickListener(this);

        // With no extras, every field stays null or 0 and the layout's default texts remain. No
        // sound plays and the animation is not set, because this return comes before the APNG
        // setup.
        if (getIntent().getExtras()==null) {
            return;
        }
        fromPage = getIntent().getExtras().getString("FROM_PAGE");
        book_id = getIntent().getExtras().getString("book_id");
        bookBean = (BookBean) getIntent().getExtras().getSerializable("BOOKINFO");
        levelTypeList = getIntent().getExtras().getIntegerArrayList("LEVEL_TYPE_LIST");
        levelType = getIntent().getExtras().getInt("LEVEL_TYPE");

        // After fun_reading, both buttons are shown: read again on the left and follow-along on
        // the right.
        if ("fun_reading".equals(fromPage)){
            HXSound.sound().load(R.raw.dub_langshenggendu_begin).play(this);
            tvComplete.setText("恭喜你读完这本书，小朋友做好准备，马上开启朗声跟读");
            llLeft.setVisibility(View.VISIBLE);
            llRight.setVisibility(View.VISIBLE);
            ivLeft.setImageResource(R.mipmap.read_again);
            tvLeft.setText("再读一遍");
            ivRight.setImageResource(R.mipmap.icon_read_white);
            tvRight.setText("朗声跟读");
        }else if("mental_pass".equals(fromPage)){
            // Any list containing 4 hides the left button and offers only the expression stage;
            // otherwise the standard finish screen is used.
            if(levelTypeList.contains(4)){
                HXSound.sound().load(R.raw.due_zuzhibiaoda_begin).play(this);
                tvComplete.setText("完成的很好，做好准备，让我们开启组织表达吧");
                llLeft.setVisibility(View.GONE);
                llRight.setVisibility(View.VISIBLE);
                ivRight.setImageResource(R.mipmap.icon_zuzhibiaoda_white);
                tvRight.setText("组织表达");
            }else{
                HXSound.sound().load(R.raw.dub_readfinish).play(this);
                tvComplete.setText("小朋友恭喜你完成这本书的阅读");
                llLeft.setVisibility(View.VISIBLE);
                llRight.setVisibility(View.VISIBLE);
                ivLeft.setImageResource(R.mipmap.home_back);
                tvLeft.setText("回到书架");
                ivRight.setImageResource(R.mipmap.icon_my_work_white);
                tvRight.setText("我的作品");
            }
        }else if("expression".equals(fromPage)){
            HXSound.sound().load(R.raw.dub_readfinish).play(this);
            tvComplete.setText("小朋友恭喜你完成这本书的阅读");
            llLeft.setVisibility(View.VISIBLE);
            llRight.setVisibility(View.VISIBLE);
            ivLeft.setImageResource(R.mipmap.home_back);
            tvLeft.setText("回到书架");
            ivRight.setImageResource(R.mipmap.icon_my_work_white);
            tvRight.setText("我的作品");
        }else if("read_aloud".equals(fromPage)){
            // A null or empty list falls through to the standard finish screen, the same as a list
            // without 3.
            if(levelTypeList !=null && levelTypeList.size()>0){
                if(levelTypeList.contains(3)){
                    HXSound.sound().load(R.raw.due_naolichuangguan_begin).play(this);
                    tvComplete.setText("读的真棒，做好准备，马上开启脑力闯关");
                    llLeft.setVisibility(View.GONE);
                    llRight.setVisibility(View.VISIBLE);
                    ivRight.setImageResource(R.mipmap.icon_naolichuangguan_white);
                    tvRight.setText("脑力闯关");
                }else{
                    HXSound.sound().load(R.raw.dub_readfinish).play(this);
                    tvComplete.setText("小朋友恭喜你完成这本书的阅读");
                    llLeft.setVisibility(View.VISIBLE);
                    llRight.setVisibility(View.VISIBLE);
                    ivLeft.setImageResource(R.mipmap.home_back);
                    tvLeft.setText("回到书架");
                    ivRight.setImageResource(R.mipmap.icon_my_work_white);
                    tvRight.setText("我的作品");
                }
            }else{
                HXSound.sound().load(R.raw.dub_readfinish).play(this);
                tvComplete.setText("小朋友恭喜你完成这本书的阅读");
                llLeft.setVisibility(View.VISIBLE);
                llRight.setVisibility(View.VISIBLE);
                ivLeft.setImageResource(R.mipmap.home_back);
                tvLeft.setText("回到书架");
                ivRight.setImageResource(R.mipmap.icon_my_work_white);
                tvRight.setText("我的作品");
            }
        }else{
            HXSound.sound().load(R.raw.dub_readfinish).play(this);
            tvComplete.setText("小朋友恭喜你完成这本书的阅读");
            llLeft.setVisibility(View.VISIBLE);
            llRight.setVisibility(View.VISIBLE);
            ivLeft.setImageResource(R.mipmap.home_back);
            tvLeft.setText("回到书架");
            ivRight.setImageResource(R.mipmap.icon_my_work_white);
            tvRight.setText("我的作品");
        }

        // Runs for every fromPage value once extras exist, loading the animation from the assets
        // file.
        AssetStreamLoader loader = new AssetStreamLoader(this, "finishlisten.png");
        APNGDrawable drawable = new APNGDrawable(loader);
        ivReadokApng.setImageDrawable(drawable);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The click sound also plays for the back button.
        HXSound.sound().load(R.raw.ef_button).play(this);
        // The bundle is built before the switch, so the same extras go to every target. It does
        // not include fromPage.
        Bundle bundle = new Bundle();
        bundle.putString("book_id",book_id);
        bundle.putSerializable("BOOKINFO",bookBean);
        bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
        bundle.putInt("LEVEL_TYPE",levelType);
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_left:
                // The left action is chosen by its label, so these strings must match the ones set
                // in initViews. Only "再读一遍" opens BookCoverActivity; "回到书架" just finishes this
                // screen.
                String leftTxt = tvLeft.getText().toString();
                if("再读一遍".equals(leftTxt)){
                    startBaseActivity(BookCoverActivity.class, bundle);
                }
                finish();
                break;
            case R.id.ll_right:
                // Labels are matched exactly. A label with no matching case makes the tap do
                // nothing. Example: fromPage read_aloud with list [3] sets "脑力闯关", so this tap
                // opens MentalPassActivity and closes this screen.
                String rightTxt = tvRight.getText().toString();
                if("朗声跟读".equals(rightTxt)){
                    // Unlike the other branches, this one does not finish here; the screen closes
                    // only after the page request succeeds.
                    startReRead();
                }else if("脑力闯关".equals(rightTxt)){
                    startBaseActivity(MentalPassActivity.class, bundle);
                    finish();
                }else if("组织表达".equals(rightTxt)){
                    startBaseActivity(ExpressionActivity.class, bundle);
                    finish();
                }else if("我的作品".equals(rightTxt)){
                    startBaseActivity(MyWorkActivity.class, bundle);
                    finish();
                }
                break;
        }
    }

    /**
     * 重读
     */
    private void startReRead() {
        // If the permission is already granted, the page data is fetched at once. Otherwise an
        // explanation dialog must be accepted first.
        if (!XXPermissions.isGranted(this, Manifest.permission.RECORD_AUDIO)) {
            AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
            normalDialog.setTitle("录音权限申请");
            normalDialog.setMessage("阅读图书需要申请录音权限");
            normalDialog.setPositiveButton(
                    "去授权",
                    (dialog, which) -> XXPermissions.with(this)
                            .permission(Manifest.permission.RECORD_AUDIO)
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // The fetch runs only when every requested permission is
                                    // granted. No denial callback is overridden, so a denial
                                    // leaves the user on this screen.
                                    if (all) {
                                        getBookPagesInfo();
                                    }
                                }
                            }));
            normalDialog.setNegativeButton(
                    "取消",
                    (dialog, which) -> {
                        dialog.dismiss();
                    });
            // Dismissing the dialog with back or an outside tap does nothing further.
            normalDialog.setOnCancelListener(dialog -> {
            });

            normalDialog.show();
        }else{
            getBookPagesInfo();
        }

    }
    private void getBookPagesInfo() {
        HttpParams params = new HttpParams();
        // With no user data only book_id is sent. Otherwise the token, uid and kid id are sent
        // with it.
        LoginModel.DataBean data = config.getUserInfoModel().getData();
        if (data != null) {
            params.put("br_access_token", data.getAccessToken());
            params.put("br_uid", data.getUid());
            params.put("br_kid", data.getKid().getId());
        }
        params.put("book_id", book_id);
        // The request is tagged with this activity, so it can be found by that tag later.
        OkGo.<BookModel>post(Api.BOOK_DETAIL_PAGE)
                .tag(this)
                .params(params)
                .execute(new DialogCallback<BookModel>(ReadCompleteActivity.this) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BookModel> response) {
                        BookModel model = response.body();
                        // Any code other than 1 is ignored, and the user stays here without a
                        // message from this method.
                        if (model.getCode() == 1) {
                            BookModel.DataBean data = model.getData();
                            // 检测应用数据目录下book/book_id文件夹是否存在
                            if (FileUtils.isDir(PathUtils.getInternalAppDataPath() + "/book/" + book_id)) {
                                // Stores the current time as a global start mark just before the
                                // re-read screen opens, so it is set only when that screen
                                // actually launches.
                                Constants.RECORD_STARTTIME = TimeUtils.date2String(TimeUtils.getNowDate());
                                // Unlike the click bundle, this one carries the fetched page data
                                // under "bookpagesdate" and leaves out book_id.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("bookpagesdate", data);
                                bundle.putSerializable("BOOKINFO",bookBean);
                                bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
                                bundle.putInt("LEVEL_TYPE",levelType);
                                startBaseActivity(ReReadActivity.class, bundle);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<BookModel> response) {
                        // Only the base callback's error handling runs. No retry is made here.
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playback and pauses HXSound audio when the screen leaves the foreground, so
        // clips do not keep playing behind the next screen.
        PlayUtil.stop();
        HXSound.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
