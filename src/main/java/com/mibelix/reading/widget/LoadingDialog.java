package com.mibelix.reading.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.mibelix.reading.R;

import java.lang.ref.WeakReference;

/**
 * The one shared loading dialog of the requests (DialogCallback) and the screens: initMyDialog
 * names the screen it shows on, showMyDialog shows it there with a tip ("" for the default
 * "加载中..."), closeMyDialog closes it. Every call may come from any thread: the work is posted to
 * the main thread, in call order. Showing without a screen, or on one that is finishing, does
 * nothing; closing when nothing is shown does nothing.
 */
public class LoadingDialog {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static WeakReference<Activity> sActivity;
    private static LoadMyDialog sDialog;

    public static void initMyDialog(final Activity activity) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (activity == getActivity()) {
                    return;
                }
                // another screen: the dialog of the previous one is dropped
                dismiss();
                sActivity = activity == null ? null : new WeakReference<>(activity);
            }
        });
    }

    public static void showMyDialog(final String tip) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    dismiss();
                    return;
                }
                if (sDialog == null) {
                    sDialog = new LoadMyDialog.Builder(activity).create();
                }
                TextView tipTextView = sDialog.findViewById(R.id.tipTextView);
                if (tipTextView != null) {
                    tipTextView.setText(TextUtils.isEmpty(tip) ? "加载中..." : tip);
                }
                if (!sDialog.isShowing()) {
                    try {
                        sDialog.show();
                    } catch (RuntimeException e) {
                        // the screen's window is already gone
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void closeMyDialog() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private static Activity getActivity() {
        return sActivity == null ? null : sActivity.get();
    }

    /**
     * The dialog is dropped once closed (the next show builds a new one), so no screen is held
     * after its dialog.
     */
    private static void dismiss() {
        if (sDialog != null && sDialog.isShowing()) {
            try {
                sDialog.dismiss();
            } catch (RuntimeException e) {
                // the screen's window is already gone
                e.printStackTrace();
            }
        }
        sDialog = null;
    }
}
