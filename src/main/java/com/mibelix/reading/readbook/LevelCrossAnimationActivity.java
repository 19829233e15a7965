/*
 * Plays a short transition before one of three book activities, chosen by the LEVEL_TYPE extra.
 * That value picks an APNG asset, a voice clip and a title image. A circle view then shrinks from
 * 15 times its size to normal over 1200 ms. When the shrink ends, the book id, level type, book
 * and level list are forwarded to the matching screen and this one finishes. A level type other
 * than 2, 3 or 4 keeps the default asset with no sound or title, and the animation end then opens
 * nothing and does not finish.
 */
package com.mibelix.reading.readbook;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.model.BookBean;
import com.github.penfeizhou.animation.apng.APNGDrawable;
import com.github.penfeizhou.animation.loader.AssetStreamLoader;
import com.huhx0015.hxaudio.audio.HXSound;

import java.util.ArrayList;

public class LevelCrossAnimationActivity extends BaseActivity {

    private RelativeLayout vParent;
    private View vCircle;
    private RelativeLayout vImage;
    private ImageView ivReadAni;
    private ImageView ivText;
    private AssetStreamLoader assetLoader;
    private int levelType;
    private BookBean bookBean;
    private String bookid;

    @Override
    public void initViews(Bundle savedInstanceState) {
        vParent = findViewById(R.id.v_parent);
        vCircle = findViewById(R.id.v_circle);
        vImage = findViewById(R.id.v_image);
        ivReadAni = findViewById(R.id.iv_read_ani);
        ivText = findViewById(R.id.iv_text);
        // Without extras no animation is started, so the screen never moves on.
        if (getIntent().getExtras() == null)
            return;
        bookid = getIntent().getExtras().getString("book_id");
        levelType = getIntent().getExtras().getInt("LEVEL_TYPE");
        bookBean = (BookBean) getIntent().getExtras().getSerializable("BOOKINFO");
        // Not used here; it is only handed on unchanged to the next screen.
        ArrayList<Integer> levelTypeList = getIntent().getExtras().getIntegerArrayList("LEVEL_TYPE_LIST");
        // Default asset, kept for level types outside 2 to 4.
        assetLoader=new AssetStreamLoader(LevelCrossAnimationActivity.this, "red_ani.png");
        if (levelType==2){//读书
            assetLoader = new AssetStreamLoader(LevelCrossAnimationActivity.this, "red_ani.png");
            HXSound.sound().load(R.raw.dub_langshenggendu).play(LevelCrossAnimationActivity.this);
            ivText.setImageResource(R.mipmap.lang_sheng_gen_du_text);
        }else if (levelType==3){//游戏
            assetLoader = new AssetStreamLoader(LevelCrossAnimationActivity.this, "game_ani.png");
            HXSound.sound().load(R.raw.dub_naolichuangguan).play(LevelCrossAnimationActivity.this);
            ivText.setImageResource(R.mipmap.nao_li_chuang_guan_text);
        }else if (levelType==4){//表情
            assetLoader = new AssetStreamLoader(LevelCrossAnimationActivity.this, "video_ani.png");
            HXSound.sound().load(R.raw.dub_zuzhibiaoda).play(LevelCrossAnimationActivity.this);
            ivText.setImageResource(R.mipmap.zuzhibiaoda_text);
        }
        APNGDrawable apngDrawable = new APNGDrawable(assetLoader);
        ivReadAni.setImageDrawable(apngDrawable);
        apngDrawable.start();
        // Scales from 15x to 1x on both axes around the view's centre; setFillAfter keeps the
        // final 1x size, and the accelerate interpolator starts slowly and speeds up toward the
        // end.
        ScaleAnimation scaleAnimation = new ScaleAnimation(15, 1, 15, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1200);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Rebuilds the same four extras so the next screen receives the same book, level
                // type and level list.
                Bundle bundle = new Bundle();
                bundle.putString("book_id", bookid);
                bundle.putInt("LEVEL_TYPE", levelType);
                bundle.putSerializable("BOOKINFO", bookBean);
                // levelTypeList is a local captured by the listener, so the list passed on is the
                // one read in initViews.
                bundle.putIntegerArrayList("LEVEL_TYPE_LIST", levelTypeList);
                if (levelType == 2) {//读书
                    // Finishing right after the start keeps the transition out of the back stack.
                    startBaseActivity(BookCoverActivity.class, bundle);
                    LevelCrossAnimationActivity.this.finish();
                } else if (levelType == 3) {//游戏
                    startBaseActivity(MentalPassActivity.class, bundle);
                    LevelCrossAnimationActivity.this.finish();
                } else if (levelType == 4) {//表情
                    startBaseActivity(ExpressionActivity.class, bundle);

                    LevelCrossAnimationActivity.this.finish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vCircle.startAnimation(scaleAnimation);
    }

    @Override
    public void initData() {

    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_level_cross_animation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
