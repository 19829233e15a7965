package com.mibelix.reading.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Input checks and toasts for the login screen.
 */
public class DataManager {

    /**
     * A mainland China mobile number: 11 digits, 1 then 3 to 9 then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    private static DataManager instance;
    private final Context context;

    private DataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    public boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
