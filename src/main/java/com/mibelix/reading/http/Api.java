package com.mibelix.reading.http;

/**
 * HOST is not final, so these constants are built at class init in source order. HOST must stay
 * declared above them, or each would begin with "null". Reassigning HOST later has no effect on
 * strings already built. HOST ends with "/", so each path is appended without a leading slash.
 * The system property "api.host", when set before this class loads, points the app at another
 * server (the backend replacement on this machine, in tests and runs).
 */
public class Api {

    public static String HOST = System.getProperty("api.host", "https://api.app-backend.example/v1/");

    public static final String GET_AUTHCODE = HOST + "user/send_phone_code";
    public static final String GET_COUNTRYCODE = HOST + "user/sms_code_list";
    public static final String LOGIN = HOST + "user/login";
    public static final String MainBook = HOST + "book/list";
    public static final String MYBOOKRACK = HOST + "user/my_book_list ";

    public static final String GRADELIST = HOST+"grade/list_new"; //  年级 list
    public static final String CREATE_USER = HOST+"user/create_sub_user"; //  创建子账号
    public static final String EDIT_USER = HOST+"user/edit_sub_user"; //  编辑子账号
    public static final String USER_INFO = HOST+"user/user_info"; //   获取用户信息
    public static final String MY_ORDER = HOST+"pay/order_list"; //   我的订单接口
    public static final String DEVICES_LIST = HOST+"user/device_list";//设备列表
    public static final String UNBIND_DEVICE = HOST+"user/unbind_device";//解绑设备

    public static final String BIND_DEVICE = HOST+"user/bind_device";//绑定设备

    public static final String REFRESH_TOKEN = HOST+"user/update_access_token";// 刷新 token

    public static final String BOOK_EASYDETAIL = HOST+"book/detail";//绘本简单信息获取

    public static final String BOOK_IS_UNLOCK = HOST+"book/is_book_unlock";//绘本锁状态

    public static final String BOOK_DETAIL_PAGE = HOST+"book/book_pages";//绘本 详情页链接 获取

    public static final String BOOK_UNLOCK = HOST+"book/unlock_book";//绘本 解锁

    public static final String UPDATE_READINGHISTORY = HOST+"behavior/add_behavior";//更新阅读进度

    public static final String UPDATE_RECORD_AUDIO_FILE = HOST+"behavior/upload_audio";//上传音频文件

    public static final String book_finish_list = HOST+"user/book_finish_list";//完成阅读绘本
    public static final String HOME_AD_INFO = HOST+"activity/home";//首页 宣传页
    public static final String USER_CENTER_AD_INFO = HOST+"activity/user_center";//用户中心 宣传页
    public static final String VIP_LIST = HOST+"wechat/subscribe_list";//VIP 列表展示
    public static final String PAY_LIST = HOST+"wechat/pay_list";//单本购买商品列表
    public static final String WECHAT_SIGN = HOST+"wechat/subscribe";// 微信 签约
    public static final String WECHAT_PAY = HOST+"pay/wechat_pay";//微信 订单
    public static final String WECHAT_PAY_RESULT= HOST+"wechat/pay_result";// 支付 后  查询  新状态
    public static final String PINYIN_DIS = HOST+"app/android_pinyin";// 获取拼音 详情
    public static final String START_AD = HOST+"default/start";//开机广告
    public static final String ISVIP = HOST+"user/is_vip";//   是否VIP
    public static final String AD_ACTIVITY = HOST+"activity/activity_position";//   商业广告弹窗
    public static final String AD_ACTIVITY_BEHAVIOR = HOST+"activity/activity_behavior";//   商业广告点击行为
    public static final String BOOK_LEVEL = HOST+"book/book_options";//   绘本大年级大级别选项
    public static final String WORK_DETAIL = HOST+"works/works_detail";//   作品详情
    public static final String WORK_SHARE  = HOST+"works/work_share";//   分享
    public static final String WORK_DELETE = HOST+"works/user_work_del";//   删除作品
    public static final String WORK_CHANGE_STATUS = HOST+"works/change_status";//   修改作品是否上传状态
    public static final String UPLOAD_PASS_ANSWER = HOST+"behavior/book_answer";//   上传绘本是否通过
    public static final String WORK_LIST = HOST+"works/works_list";//   作品列表
    public static final String UPLOAD_QUESTION_VIDEO = HOST+"behavior/upload_question_video";//   上报视频
    public static final String UPLOAD_VIDEO_SUCCESS = HOST+"behavior/upload_video_success";//   上报视频上传结果
    public static final String VIP_BOOK_LIST = HOST+"book/vip_book_list";//   vip 绘本
    public static final String FEEDBACK = HOST+"behavior/report";//  反馈
    public static final String PARENT_CENTER = HOST+"user/center";//  家长中心
    public static final String TEST_QUESTION_LIST = HOST+"evaluate/question_list";//   评测题列表
    public static final String GET_TEST_GRADE = HOST+"evaluate/get_grade";//  评测年级结果
    public static final String QUERY_NEXT_GRADE = HOST+"grade/next_grade";//  查询下一个年级
    public static final String CHILDREN_WORK_LIST = HOST+"works/user_work_list";//   儿童作品列表


}
