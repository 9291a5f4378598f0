/* Stand-in for the Symetia video SDK's STNetDevMsgType (not served here): what a device or stream message reports. */
package com.symetia.netdevice.devtype;

public enum STNetDevMsgType {
    /** Answer to loginDevice; payload {"ERRORCODE":0}. */
    LOGIN_RESULT,
    /** Answer to logoutDevice; payload {"ERRORCODE":0}. */
    LOGOUT_RESULT,
    /** A stream's picture size; payload {"PARAM":{"CH":channel,"WIDTH":w,"HEIGHT":h}}. */
    STREAM_INFO
}
