/*
 * Holds every endpoint the app calls, as constants. All but two are built by appending a path to
 * BASE_URL when the class loads, so changing the base server changes them all together. The cloud
 * login server address and the third-party token endpoint are absolute.
 */
package com.welvonor.funclassroom.net;

/**
 * HTTP接口地址
 */
public class Server {
    /**
     * Chooses which fallback base address is used when the funclassroom.server system property is
     * absent. The property is read only once, at class load, so it must be set before any constant
     * here is first used.
     */
    public static final boolean IF_RELEASE = true;
    // 服务器地址，可由系统属性 funclassroom.server 指定
    private static final String BASE_URL = System.getProperty("funclassroom.server", IF_RELEASE ? "https://api.lessonhub.example" : "https://testapi.lessonhub.example");
    // 版本检查地址
    public static final String GET_VERSION = BASE_URL + "/show/get_version";
    public static final String GET_JPUSH = BASE_URL + "/user/user_jpushinfo";                 // 设置别名
    //用户登录功能
    public static final String GETCODE = BASE_URL + "/user/mobile_code";                        // 获取验证码
    public static final String REGISTER = BASE_URL + "/user/register";                            // 注册
    public static final String RESET_PASSWORD = BASE_URL + "/user/reset_password";                  // 重置密码
    public static final String LOGIN = BASE_URL + "/user/login";                                  // 登陆
    public static final String CHANGE_INFO = BASE_URL + "/user/change_info";                    // 修改基础信息

    //老师列表
    public static final String GET_TEACHER_LIST = BASE_URL + "/course/teacher_list";              // 获取老师列表
    public static final String GET_TEACHER_DETAIL = BASE_URL + "/course/teacher_info";            // 获取老师详情
    public static final String GET_TEACHER_COURSES = BASE_URL + "/course/course_list";            // 获取老师课程列表
    public static final String GET_PUBLIC_CLASS = BASE_URL + "/course/pub_course_list";            // 获取公开课列表

    //    主页
    public static final String GET_MY_COURSES = BASE_URL + "/course/course_bespeak_list";          // 我的课程    列表
    public static final String APPOINT_COURSE = BASE_URL + "/course/course_bespeak";              // 预约课程
    public static final String GET_MEETING_ID = BASE_URL + "/course/in_course_meeting";            // 获取 justMeeting ID

    //Cyvabex
    public static final String CYVABEX_SERVER ="sudp:ae.justalkcloud.com:9851";
    /**
     * Returns the signature that JusCloudService passes to the login layer when the SDK asks for
     * authentication; it is requested with the SDK's id and nonce.
     */
    public static final String GET_JUSCLOUD_SIGN = BASE_URL + "/public/std_justalksign";

    public static final String GET_TOKEN = BASE_URL + "/user/auth_login";                            // 获取tocken
    public static final String GET_UPYUN_SIGN = BASE_URL + "/user/upyun_sign";                            // 获取头像上传签名

    // 微信第三登陆方接口
    public static final String URL_WECHAT_GET_AUTH_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?nicetalk=1";

    // 网页接口
    public static final String HTML5_MY_EARNING_FAQS = BASE_URL + "/web/help";                  // 我的收入 常见问题
}
