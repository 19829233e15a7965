package com.mibelix.reading.utils;

import com.mibelix.reading.http.Api;

/**
 * Bundle keys, state shared between screens, and the app's web pages. The pages are served by the
 * app's API host (Api.HOST), so they point wherever the API points.
 */
public class Constants {

    /*Bundle key: the page's position in its pager*/
    public static final String POSITION = "position";

    /*Web pages (WebPageActivity "webUrl")*/
    public static final String USER_RULE = Api.HOST + "web/ruler_user"; // 用户服务协议 (会员购买)
    public static final String PRIVACY_RULE = Api.HOST + "web/ruler_privacy"; // 隐私政策
    public static final String PERSONAL_INFO_LIST = Api.HOST + "web/personal_info_list"; // 个人信息收集清单
    public static final String THIRD_PARTY_SHARE_LIST = Api.HOST + "web/third_party_share_list"; // 第三方信息共享清单
    public static final String PERMISSION_LIST = Api.HOST + "web/permission_list"; // 权限申请清单
    public static final String READ_REPORT = Api.HOST + "web/read_report"; // 阅读报告

    /*Appended to the web pages' user agent, followed by the app's version name*/
    public static final String USER_AGENT = " com.mibelix.reading/";

    /*Umeng push device token, bound to the account once logged in*/
    public static String DEVICETOKEN;

    /*Whether the welcome voice has played in this run of the app*/
    public static boolean ISREAD;

    /*The book a VIP purchase was started from, refreshed when the payment result comes*/
    public static String TOBUY_VIP_BOOKID;

    /*When the current reading / recording began (reported with the reading history)*/
    public static String READING_STARTTIME;
    public static String RECORD_STARTTIME;
}
