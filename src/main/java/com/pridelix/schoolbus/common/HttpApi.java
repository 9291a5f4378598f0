/*
 * URL scheme prefix plus server paths for requesting a key and posting login logs.
 */
package com.pridelix.schoolbus.common;

public class HttpApi {
    public static final String HTTP = "http://";

    public static final String GET_KEY = "/api/v1/basic/key?";

    //登录及后续步骤的日志提交
    public static final String LOGS_LOGIN_OPT = "/api/v1/basic/logs/login";

}
