package com.mibelix.reading.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.mibelix.reading.model.BookFinishList;

import java.util.List;

/**
 * The app's own helpers (not blankj's AppUtils): the page to open once login finishes, the WeChat
 * check, and the books the child has finished (listened to, read aloud).
 */
public class AppUtils {

    /**
     * Where to go after login ("vipbuy", "bookrack", "center", "userinfo"), or "" for nowhere.
     */
    private static String loginGoPage = "";

    private static BookFinishList.DataBean finishData;

    public static String getLoginGoPage() {
        return loginGoPage;
    }

    public static void setLoginGoPage(String page) {
        loginGoPage = page;
    }

    /**
     * Whether the WeChat client is installed.
     */
    public static boolean isWeixinAvilible(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Keeps the finished-book lists of the latest answer; a body without data clears them.
     */
    public static void setDataBean(BookFinishList bookFinishList) {
        finishData = bookFinishList == null ? null : bookFinishList.getData();
    }

    /**
     * Whether the book has been listened to.
     */
    public static boolean isListener(String bookId) {
        return finishData != null && contains(finishData.getListen(), bookId);
    }

    /**
     * Whether the book has been read aloud (recorded).
     */
    public static boolean isRead(String bookId) {
        return finishData != null && contains(finishData.getRead(), bookId);
    }

    private static boolean contains(List<String> ids, String bookId) {
        return ids != null && bookId != null && ids.contains(bookId);
    }
}
