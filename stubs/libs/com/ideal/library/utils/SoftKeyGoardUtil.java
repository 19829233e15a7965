// Replaces com.ideal.library.utils.SoftKeyGoardUtil (a small utility library).
package com.ideal.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard of one activity's window. */
public class SoftKeyGoardUtil {
    private final Activity activity;

    private SoftKeyGoardUtil(Activity activity) {
        this.activity = activity;
    }

    public static SoftKeyGoardUtil initInstance(Activity activity) {
        return new SoftKeyGoardUtil(activity);
    }

    /** Shows the keyboard for the focused view. */
    public void showInputMethod() {
        InputMethodManager imm = inputMethodManager();
        if (imm == null) return;
        imm.showSoftInput(focusedView(), InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        InputMethodManager imm = inputMethodManager();
        if (imm == null) return;
        imm.hideSoftInputFromWindow(focusedView().getWindowToken(), 0);
    }

    /** Hides the keyboard when it is shown, shows it otherwise. */
    @SuppressWarnings("deprecation")
    public void automaticKeyBoard() {
        InputMethodManager imm = inputMethodManager();
        if (imm == null) return;
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private InputMethodManager inputMethodManager() {
        if (activity == null) return null;
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private View focusedView() {
        View view = activity.getCurrentFocus();
        return view != null ? view : activity.getWindow().getDecorView();
    }
}
