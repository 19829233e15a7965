/*
 * Builds the settings screen: a background-music toggle plus rows that each open another screen.
 * The toggle starts from the SharedPreferences flag "isOpenBackgroundMusic" (default true). Each
 * change is written back to that same key before playback is started or ended, so the stored flag
 * and the player agree. All clicks go through one handler, which plays a button sound and then
 * branches on the view id. The four policy rows all open WebPageActivity and differ only in the
 * "webUrl" extra they pass.
 */
package com.mibelix.reading.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.utils.BackGroundMusic;
import com.mibelix.reading.utils.Constants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.huhx0015.hxaudio.audio.HXSound;

/**
 * The activity itself is the single click listener for every row and the back arrow.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton tbBgMusic;
    private TextView tvVersion;
    private LinearLayout vFeedback;
    private LinearLayout vDeviceManagement;
    private LinearLayout vReport;
    private ImageView ivBack;
    private LinearLayout vPrivatePolicy;
    private LinearLayout vPersonalInfoList;
    private LinearLayout vThirdPartyShareList;
    private LinearLayout vPermissionList;

    @Override
    public int setContentViewID() {
        // Layout resource id for this screen.
        return R.layout.activity_setting;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        tbBgMusic = findViewById(R.id.tb_bg_music);
        tvVersion = findViewById(R.id.tv_version);
        vFeedback = findViewById(R.id.v_feedback);
        vDeviceManagement = findViewById(R.id.v_device_management);
        vReport = findViewById(R.id.v_report);
        vPrivatePolicy = findViewById(R.id.v_private_policy);
        vPersonalInfoList = findViewById(R.id.v_personal_info_list);
        vThirdPartyShareList = findViewById(R.id.v_third_party_share_list);
        vPermissionList = findViewById(R.id.v_permission_list);
        ivBack = findViewById(R.id.iv_back);
        // OnClick事件
        vFeedback.setOnClickListener(this);
        vDeviceManagement.setOnClickListener(this);
        vReport.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        vPrivatePolicy.setOnClickListener(this);
        vPersonalInfoList.setOnClickListener(this);
        vThirdPartyShareList.setOnClickListener(this);
        vPermissionList.setOnClickListener(this);
        // 开关
        boolean isOpenBackgroundMusic = SPUtils.getInstance().getBoolean("isOpenBackgroundMusic",true);
        // The checked state is restored before the listener is attached, so this initial
        // setChecked does not run the listener, rewrite the preference or start or stop the music.
        tbBgMusic.setChecked(isOpenBackgroundMusic);
        tbBgMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new choice is stored first in either branch, so it is saved before any
                // player call runs.
                SPUtils.getInstance().put("isOpenBackgroundMusic",isChecked);
                if(isChecked){
                    // Turning the toggle on starts the home track looping at a quarter volume. If
                    // the player still reports it is not playing afterwards, rewindbackgroundmusic
                    // is called on it.
                    BackGroundMusic.getinstance(SettingActivity.this).playbackgroundmusic("bg_home.mp3", true);
                    BackGroundMusic.getinstance(SettingActivity.this).setbackgroundvolume(0.25f);
                    if (!BackGroundMusic.getinstance(SettingActivity.this).isbackgroundmusicplaying())
                    {
                        BackGroundMusic.getinstance(SettingActivity.this).rewindbackgroundmusic();
                    }
                }else{
                    // Turning the toggle off calls end on the player; the stored false keeps the
                    // choice for later launches.
                    BackGroundMusic.getinstance(SettingActivity.this).end();
                }
            }
        });
        // The version label shows the installed package's version name.
        tvVersion.setText(AppUtils.getAppVersionName());
    }

    @Override
    public void initData() {

    }


    @Override
    public void onClick(View v) {
        // The button sound plays for every click, back included, before the switch runs; the
        // bundle is only filled by the web-page cases.
        HXSound.sound().load(R.raw.ef_button).play(this);
        Bundle bundle = new Bundle();
        switch(v.getId()) {
            // Feedback and report rows fall through to the same FeedbackActivity.
            case R.id.v_feedback:
            case R.id.v_report:
            {
                startBaseActivity(FeedbackActivity.class);
                break;
            }
            case R.id.v_device_management:
            {
                startBaseActivity(DevicesManangeActivity.class);
                break;
            }
            case R.id.iv_back:
                // Back just closes this screen.
                finish();
                break;
            // Each policy row puts its own URL constant under "webUrl" and opens WebPageActivity
            // with that bundle; the other three rows below repeat this with different constants.
            case R.id.v_private_policy:{
                bundle.putString("webUrl", Constants.PRIVACY_RULE);
                startBaseActivity(WebPageActivity.class,bundle);
                break;
            }
            case R.id.v_personal_info_list:{
                bundle.putString("webUrl", Constants.PERSONAL_INFO_LIST);
                startBaseActivity(WebPageActivity.class,bundle);
                break;
            }
            case R.id.v_third_party_share_list:{
                bundle.putString("webUrl", Constants.THIRD_PARTY_SHARE_LIST);
                startBaseActivity(WebPageActivity.class,bundle);
                break;
            }
            case R.id.v_permission_list:{
                bundle.putString("webUrl", Constants.PERMISSION_LIST);
                startBaseActivity(WebPageActivity.class,bundle);
                break;
            }
        }
    }
}
