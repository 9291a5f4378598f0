/*
 * Numeric result codes, each hexadecimal one labelled in Chinese. The hexadecimal codes run
 * without gaps from 0x00c8 to 0x00d2, which is 200 to 210 in decimal, so every one of them has its
 * own value.
 */
package com.pridelix.schoolbus.common;

public class ErrorCode {
    /**
     * 请求成功
     */
    public static final int REQUEST_SUCCESS = 0x00c8;
    /**
     * 无效请求
     */
    public static final int INVREQ_REQUEST = 0x00c9;
    /**
     * 服务无效
     */
    public static final int SERVER_ERROR = 0x00ca;
    /**
     * 无权限
     */
    public static final int NO_PERMISSION = 0x00cb;
    /**
     * 认证失败
     */
    public static final int ACCREDIT_FAILED = 0x00cc;
    /**
     * 账号过期
     */
    public static final int OVERDUE_NUMBER = 0x00cd;
    /**
     * 登陆信息错误
     */
    public static final int LOGIN_INFO_ERROR = 0x00ce;
    /**
     * 请求参数错误
     */
    public static final int REQUEST_PARAM_ERROR = 0x00cf;
    /**
     * 请求格式错误
     */
    public static final int REQUEST_FORMAT_ERROR = 0x00d0;
    /**
     * 请求密钥错误
     */
    public static final int NO_CHECKED_KEY = 0x00d1;
    /**
     * 请求未唯一标记
     */
    public static final int ACCREDIT_KEY_ERROR = 0x00d2;

    //error
    public static final int LOGIN_GPS_SERVER_FAILED = 401;
    /**
     * The decimal codes 300 to 302, 400 and 401 differ from each other and lie outside the
     * hexadecimal block above.
     */
    public static final int DIRECT_SEARCH_CANLENDAR_FAILED = 400;
    public static final int DATABASE_CONNECT_ERROR = 300;
    public static final int DATABASE_OPERATION_ERROR = 301;
    public static final int INTERFACE_PARAM_ERROR = 302;
}
