/*
 * Shows four reading preferences as toggles and keeps each one in the default SPUtils store under
 * the keys isShowPinyin, isAutoPage, isAutoPlay and isOpenBackgroundMusic. initViews loads the
 * saved values into the toggles before it attaches any listener. It then wires the rules between
 * the toggles: auto page can only be switched on while auto play is on. Switching off auto play or
 * pinyin goes through a confirmation dialog, and only that dialog writes the false value.
 * Confirming auto play off also turns auto page off. The background music toggle starts or ends
 * playback through BackGroundMusic as soon as it changes.
 */
package com.mibelix.reading.readbook;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mibelix.reading.R;
import com.mibelix.reading.base.BaseActivity;
import com.mibelix.reading.utils.BackGroundMusic;
import com.blankj.utilcode.util.SPUtils;
import com.huhx0015.hxaudio.audio.HXSound;

public class ReadingSettingActivity extends BaseActivity {

    private ImageView ivBack;
    /**
     * Read only once in initViews to seed the toggles; the listeners work from each toggle's own
     * checked state, so these fields are not updated by later changes.
     */
    private boolean isShowPinyin, isAutoPage, isAutoPlay, isOpenBackgroundMusic;
    private ToggleButton tbAutoPlay, tbAutoPage, tbBgMusic, tbShowPinyin;

    @Override
    public void initViews(Bundle savedInstanceState) {
        tbAutoPlay = findViewById(R.id.tb_auto_play);
        tbAutoPage = findViewById(R.id.tb_auto_page);
        tbShowPinyin = findViewById(R.id.tb_show_pinyin);
        tbBgMusic = findViewById(R.id.tb_bg_music);

        ivBack = findViewById(R.id.iv_back);
        // The back icon plays the button sound effect and then closes the screen.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HXSound.sound().load(R.raw.ef_button).play(ReadingSettingActivity.this);

                ReadingSettingActivity.this.finish();
            }
        });

        // These defaults apply when a key was never saved: pinyin, auto play and background music
        // start on, and auto page starts off.
        isShowPinyin = SPUtils.getInstance().getBoolean("isShowPinyin", true);
        isAutoPage = SPUtils.getInstance().getBoolean("isAutoPage", false);
        isAutoPlay = SPUtils.getInstance().getBoolean("isAutoPlay", true);
        isOpenBackgroundMusic = SPUtils.getInstance().getBoolean("isOpenBackgroundMusic", true);
        // These setChecked calls must stay before the listeners below. The background music toggle
        // uses an OnCheckedChangeListener, which also fires on programmatic changes, so
        // registering it first would start or end music just by opening the screen. Click
        // listeners are not fired by setChecked.
        tbShowPinyin.setChecked(isShowPinyin);
        tbAutoPlay.setChecked(isAutoPlay);
        tbAutoPage.setChecked(isAutoPage);
        tbBgMusic.setChecked(isOpenBackgroundMusic);

        // The toggle has already flipped when onClick runs, so isChecked() is the new state the
        // user asked for.
        tbAutoPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbAutoPage.isChecked()) {
                    if (tbAutoPlay.isChecked()) {
                        tbAutoPage.setChecked(true);
                        SPUtils.getInstance().put("isAutoPage", tbAutoPage.isChecked());
                    } else {
                        View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                        ((TextView) toastView.findViewById(R.id.tv_toastview)).setText("需要先开启自动播放音频");
                        toastView(toastView);
                        tbAutoPage.setChecked(false);
                        SPUtils.getInstance().put("isAutoPage", tbAutoPage.isChecked());
                    }
                } else {
                    tbAutoPage.setChecked(false);
                    SPUtils.getInstance().put("isAutoPage", tbAutoPage.isChecked());
                }
            }
        });

        tbAutoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching on is saved at once. Switching off is not saved here: the dialog opens
                // and the toggle is forced back on, so it keeps showing on until the user
                // confirms, and only the dialog's OK writes false.
                if (tbAutoPlay.isChecked()) {
                    SPUtils.getInstance().put("isAutoPlay", tbAutoPlay.isChecked());
                } else {
                    showCloseAutoPlayDialog();
                    tbAutoPlay.setChecked(true);
                }
            }
        });

        tbShowPinyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same pattern as auto play: hiding pinyin needs confirmation in
                // showClosePinyinDialog, so the toggle is re-checked here.
                if (tbShowPinyin.isChecked()) {
                    SPUtils.getInstance().put("isShowPinyin", tbShowPinyin.isChecked());
                } else {
                    showClosePinyinDialog();
                    tbShowPinyin.setChecked(true);
                }
            }
        });

        // Saves the new state first, then ends the music when switched off. When switched on, it
        // starts bg_home.mp3 through the shared BackGroundMusic instance at volume 0.25 and
        // rewinds it if it is not playing after the start call.
        tbBgMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.getInstance().put("isOpenBackgroundMusic", isChecked);
                if (!isChecked) {
                    BackGroundMusic.getinstance(ReadingSettingActivity.this).end();
                } else {
                    BackGroundMusic.getinstance(ReadingSettingActivity.this).playbackgroundmusic("bg_home.mp3", true);
                    BackGroundMusic.getinstance(ReadingSettingActivity.this).setbackgroundvolume(0.25f);
                    if (!BackGroundMusic.getinstance(ReadingSettingActivity.this).isbackgroundmusicplaying()) {
                        BackGroundMusic.getinstance(ReadingSettingActivity.this).rewindbackgroundmusic();
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int setContentViewID() {
        return R.layout.activity_reading_setting;
    }

    /**
     * Confirmation for hiding pinyin. Cancel keeps the toggle on and saves true; OK unchecks it,
     * shows a toast and saves false.
     */
    private void showClosePinyinDialog() {
        View tipsView = LayoutInflater.from(this).inflate(R.layout.dialog_close_pinyin_tip, null);
        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.appalertdialog).create();
        TextView tvCancel = tipsView.findViewById(R.id.tv_cancel);
        TextView tvOk = tipsView.findViewById(R.id.tv_ok);

        alertDialog.setView(tipsView);
        // The back key may dismiss the dialog, which saves nothing and leaves the toggle on as set
        // by the click listener; a touch outside does not dismiss it.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tbShowPinyin.setChecked(true);
                SPUtils.getInstance().put("isShowPinyin", tbShowPinyin.isChecked());
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tbShowPinyin.setChecked(false);
                View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                ((TextView) toastView.findViewById(R.id.tv_toastview)).setText("已关闭拼音");
                toastView(toastView);
                SPUtils.getInstance().put("isShowPinyin", tbShowPinyin.isChecked());

            }
        });
    }

    /**
     * Confirmation for turning off audio auto play, built the same way as showClosePinyinDialog.
     */
    private void showCloseAutoPlayDialog() {
        View tipsView = LayoutInflater.from(this).inflate(R.layout.dialog_close_auto_play_tip, null);
        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.appalertdialog).create();
        TextView tvCancel = tipsView.findViewById(R.id.tv_cancel);
        TextView tvOk = tipsView.findViewById(R.id.tv_ok);

        alertDialog.setView(tipsView);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tbAutoPlay.setChecked(true);
                SPUtils.getInstance().put("isAutoPlay", tbAutoPlay.isChecked());
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                tbAutoPlay.setChecked(false);
                View toastView = getLayoutInflater().inflate(R.layout.toast_main_view, null, false);
                ((TextView) toastView.findViewById(R.id.tv_toastview)).setText("已关闭配音");
                toastView(toastView);
                SPUtils.getInstance().put("isAutoPlay", tbAutoPlay.isChecked());
                // Auto page depends on auto play, so confirming also switches auto page off and
                // saves it, which keeps the rule enforced in the auto page listener.
                tbAutoPage.setChecked(false);
                SPUtils.getInstance().put("isAutoPage", tbAutoPage.isChecked());

            }
        });
    }
}
