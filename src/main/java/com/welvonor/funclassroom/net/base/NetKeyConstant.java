/*
 * Holds the string keys that request tasks pair with values in their getParams lists, plus integer
 * type codes that are sent as request values. The tasks in publictask build their parameter lists
 * from these keys. For example, GetCodeTask sends KEY_MOBILE_PHONE and KEY_TYPE.
 */
package com.welvonor.funclassroom.net.base;

public class NetKeyConstant {
    /**
     * KEY_PAGE and KEY_PAGE_SIZE are one paging pair, and KEY_ROWS and KEY_START below are
     * another, with different names.
     */
    public static final String KEY_PAGE = "page";
    public static final String KEY_COURSE_ID = "course_id";
    public static final String KEY_PAGE_SIZE = "page_size";

    public static final String KEY_APP = "app";
    public static final String KEY_CODE = "code";
    public static final String KEY_MOBILE_PHONE = "mobile";
    /**
     * Nonce and identifier are sent when a CyvaBex signature is requested.
     */
    public static final String KEY_CYVABEX_NONCE = "nonce";
    public static final String KEY_CYVABEX_ID = "identifier";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_NEW_PASSWORD = "newpassword";
    public static final String KEY_ACCOUNT = "account";
    /**
     * The constant is named for an access token but sends "auth_token", the same name the Token
     * bean exposes through getAuth_token.
     */
    public static final String KEY_ACCESS_TOKEN = "auth_token";

    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_SEX = "sex";
    public static final String KEY_PROFILE = "profile";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_UID = "uid";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_INTEREST = "interest";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_EDUCATION = "education";
    public static final String KEY_TEACH_EXPERIENCE = "teach_experience";
    public static final String KEY_PICS = "pics";
    public static final String KEY_VIDEO = "video";
    public static final String KEY_ROWS = "rows";
    public static final String KEY_START = "start";
    public static final String KEY_TCH_ID = "tch_id";
    public static final String KEY_COURSE_TYPE = "course_type";

    /**
     * KEY_DEVICEID sends "deviceid", while KEY_JPUSH_DEVICEID sends "registration_id"; the two are
     * not interchangeable.
     */
    public static final String KEY_DEVICEID = "deviceid";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_TYPE = "type";

    public static final String KEY_CONTENT = "content";

    public static final String KEY_AUDIO = "audio";
    public static final String KEY_JPUSH_DEVICEID = "registration_id";
    /**
     * Holds the same string as KEY_DEVICE_TOKEN, so either constant produces an identical key.
     */
    public static final String KEY_JPUSH_DEVICETOKEN = "devicetoken";
    public static final String KEY_JPUSH_DEVICETYPE = "devicetype";

    /**
     * These five values use hyphenated, capitalised names unlike the snake_case keys above, so
     * they must be copied exactly where used.
     */
    public static final String KEY_BUILD_MODEL = "CELLPHONE-MODEL";
    public static final String KEY_APP_VERSION = "App-Version";
    public static final String KEY_APP_VERSION_CODE = "App-Version-Code";
    public static final String KEY_SYS_VERSION = "Client-OS";
    public static final String KEY_LANGUAGE = "Language";
    public static final String KEY_DEVICE_TOKEN = "devicetoken";

    /**
     * normal：普通登录
     * register：注册
     * bind：第三方绑定
     * find：找回密码
     * changephone：更换手机号码
     */
    public static final int TYPE_VALUE_NORMAL = 0;
    /**
     * The codes are sent as decimal strings; GetCodeTask turns them into request values with
     * String.valueOf.
     */
    public static final int TYPE_VALUE_REGISTER = 1;
    public static final int TYPE_VALUE_BIND = 2;
    public static final int TYPE_VALUE_FIND_PASSWORD = 3;
    public static final int TYPE_VALUE_CHANGE_MOBILE = 4;
}
