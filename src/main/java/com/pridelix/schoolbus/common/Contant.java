/*
 * Shared constants for the app: fragment tags, permission request codes, page and result codes
 * passed between screens, intent extra and preference keys, registration and reset outcomes, and
 * relative server paths. Most members are compile-time constants. transmitPort and transmitIp are
 * mutable statics that any code can reassign. The two map and push flags, ROOT_PATH and CRASH_DIR
 * are evaluated once, when the class first initializes.
 */
package com.pridelix.schoolbus.common;

import android.os.Environment;

import com.pridelix.schoolbus.version.VersionManager;

/**
 *
 * 常量类
 *
 */

public class Contant {

    /**
     * Mutable and shared by every user of the class; they hold 0 and an empty string until some
     * caller assigns them.
     */
    public static int transmitPort = 0;
    public static String transmitIp = "";

    //Fragment 标签
    public static final String MAPFRAGMENT = "mapfragment";
    public static final String CARDFRAGMENT = "cardfragment";
    public static final String SETTINGFRAGMENT = "settingfragment";
    public static final String CARDVIEWPAGERFRAGMENT = "cardviewpagerfragment";
    public static final String CARDHISTORYFRAGMENT = "cardhistoryfragment";

    //runtime request
    public static final int REQUEST_PERMISSION_CAMERA = 0;
    /**
     * Kept distinct from REQUEST_PERMISSION_CAMERA so a permission result can be matched to the
     * request that produced it.
     */
    public static final int REQUEST_PERMISSION_LOCATION = 1;

    //Register login reset password pagers
    public static final int PAGER_REGISTER = 0;
    /**
     * Page codes from PAGER_REGISTER to PAGER_CHANGE_PASSWORD run 0 to 7, and the RESULT_ codes
     * below run 0 to 4. The two sets overlap numerically, so a value means something only in the
     * role it is passed for.
     */
    public static final int PAGER_COUNTRY_CODE = 1;
    public static final int PAGER_LOGIN = 2;
    public static final int PAGER_MAIN = 3;
    public static final int PAGER_FORGET_PASSWORD = 4;
    public static final int PAGER_QR_DECODE = 5;
    public static final int PAGER_RESET_PASSWORD = 6;
    public static final int PAGER_CHANGE_PASSWORD = 7;
    public static final int RESULT_COUNTRY_CODE = 0;
    public static final int RESULT_QR_CODE = 1;
    public static final int RESULT_REGISTER = 2;
    public static final int RESULT_RESET_PASSWORD_SUCCESS = 3;
    public static final int RESULT_CHANGE_PASSWORD_SUCCESS = 4;
    public static final String REGISTER_COUNTRY_CODE = "register_country_code";
    public static final String REGISTER_PHONE = "register_phone";
    public static final String REGISTER_PASSWORD = "register_password";
    public static final String REGISTER_SERVER_ADDRESS = "register_server_address";
    public static final String QR_CODE = "qr_code";
    public static final String COUNTRY_CODE = "country_code";
    public static final String COUNTRY_NAME = "country_name";

    /**
     * Each value is a short exception label, and the text does not always follow the constant
     * name; for example, CONNECT_TIME_OUT holds ConnectException.
     */
    public static final String IOEXCEPTION = "IOException";
    public static final String CONNECT_TIME_OUT = "ConnectException";
    public static final String SOCKET_TIME_OUT = "SocketTimeoutException";
    public static final String URLEXCEPTION = "URLException";

    //PREFERENCES ATTRIBUTE
    public static final String PREFERENCES_SERVER = "preferences_user_server";
    public static final String PREFERENCES_NAME = "preferences_user_info";
    public static final String PREFERENCES_LIST_STUDENT = "preference_list_student";
    public static final String PREFERENCES_PHONE = "preferences_user_phone";
    //PREFERENCES PASSWORD
    public static final String LOGIN_KEY = "loginkey";

    /**
     * Both flags call VersionManager.getSetting() during static initialization, so they are fixed
     * for the life of the process. An exception there would make loading this whole class fail.
     */
    public static final boolean ISMAPISBAIDU = VersionManager.getSetting().isBaiduMap();
    public static final boolean ISPUSHJIGUANG = VersionManager.getSetting().isJpush();

    //Checked static
    public static final int NO_CHECK = 0;
    public static final int CHECKED = 1;

    /**
     * Registration and reset outcomes reuse the values 0 to 2, while UNKNOW_SERROR is -1 so it
     * cannot clash with either set.
     */
    public static final int REGISTER_SUCCESS = 0;                       //注册成功
    public static final int REGISTER_AUTHCODE_ERROR = 1;                //验证码无效
    public static final int REGISTER_NO_PHONE = 2;                      //该国家没有该电话
    public static final int REGISTER_HAS_PHONE = 3;                     //已注册过该用户
    public static final int UNKNOW_SERROR = -1;                         //网络错误
    public static final int RESET_SUCCESS = 0;                          //重置密码
    public static final int RESET_AUTHCODE_ERROR = 1;                   //验证码无效
    public static final int RESET_NO_USER = 2;                          //该用户不存在
    public static final String REST_PASSWORD_PHONE = "reset_password_phone";
    public static final String REST_PASSWORD_CCODE = "reset_password_ccode";
    public static final String REST_PASSWORD_AUTH_CODE = "reset_password_auth_code";
    public static final int CODE_TIMEOUT = 60;                          //验证码倒计时


    public static final int ERRORCODE_SUCCESS = 0;                      //resultCode 成功
    public static final int ERRORCODE_PASSWORD_ERROR = 1;               //resultCode 密码错误
    public static final String STUDENT_PIC_PATH = "student_pic_path";
    public static final String STUDENT_PIC_PATH_INDEX = "student_pic_path_index";
    public static final String STUDENT_CARD_POSITION_MAP = "position_map";
    public static final String STUDENT_CARD_POSITION_MAP_ID = "student_position_map_id";
    public static final String STUDENT_CARD_POSITION_MAP_NAME = "student_position_map_name";
    public static final String STUDENT_CARD_POSITION_MAP_CARDID = "student_position_map_cardid";
    public static final String STUDENT_CARD_POSITION_MAP_TIME = "student_position_map_time";
    public static final String STUDENT_CARD_POSITION_MAP_PLATE = "student_position_map_plate";
    public static final String STUDENT_CARD_POSITION_MAP_STATUS = "student_position_map_status";
    public static final String SET_PUSH = "set_push_sates";
    /**
     * 服务器ip
     */
    public static final String SERVER_IP = "203.0.113.6";

    /**
     * Resolved from external storage once at class load. CRASH_DIR appends a fixed subpath ending
     * in a slash, so a file name can be appended directly.
     */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String CRASH_DIR = Contant.ROOT_PATH + "/schoolbus/crash/";

    /**
     * 连接类型：client
     */
    public static final int ADAPTER_TYPE_SERVER = 0;
    /**
     * 连接类型：manager
     */
    public static final int ADAPTER_TYPE_PHONE = 1;
    /**
     * 手机标示
     */
    public static final int PHONETYPE = 2;
    public static final int TIMEOUT = 2;
    public static final String SERVER_HANLDE = "handle";

    //ACTIVITY 、服务，相互传递的请求 、查询
    public static final String LOGIN_SERVER = "loginserver";
    public static final String CHANGE_PASSWORD_SERVER = "change_password_server";
    public static final String FORGET_PASSWORD_SERVER = "forget_password_server";

    //服务器地址
    public static final String LOGIN_ADDRESS = "/api/v1/schoolbus/parent/login";
    /**
     * These paths, from LOGIN_ADDRESS on, are relative to a server base. Those ending in ? expect
     * query parameters to be appended directly, and BALANCEINFO_ADDRESS ends in did= so its value
     * follows straight after.
     */
    public static final String REGISTER_ADDRESS = "/api/v1/schoolbus/parent/reg";
    public static final String CODE_ADDRESS = "/api/v1/schoolbus/authcode?";
    public static final String VERIFY_CODE_ADDRESS = "/api/v1/schoolbus/verifycode?";
    public static final String RESET_PASSWORD_ADDRESS = "/api/v1/schoolbus/parent/resetpassword";
    public static final String VERIFY_REGISTER_INFO_ADDRESS = "/api/v1/schoolbus/parent/confirm?";
    public static final String GET_STUDENT_INFO_ADDRESS = "/api/v1/schoolbus/parent/childbind?";
    public static final String CHANGE_PASSWORD_ADDRESS = "/api/v1/schoolbus/parent/modifypassword";
    public static final String DOWNLOAD_STUDENT_FACE_PIC = "/api/v1/basic/absolute/dwnfile?";
    public static final String GET_CONFIG_ADDRESS = "/api/v1/schoolbus/parent/config?";
    public static final String SET_CONFIG_ADDRESS = "/api/v1/schoolbus/parent/config";
    public static final String BALANCEINFO_ADDRESS = "/serversforclient/BalanceServer.ashx?did=";
    public static final String GET_LAST_CARD_ADDRESS = "/api/v1/schoolbus/parent/swipelog/last?";
    public static final String GET_STUDENT_LAST_FACE_INFO = "/api/v1/schoolbus/parent/swipelog/studentLast?";
    public static final String GET_CAR_TRACK_ADDRESS = "/api/v1/schoolbus/parent/bindline";
}
