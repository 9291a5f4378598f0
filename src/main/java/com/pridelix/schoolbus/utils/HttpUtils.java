/*
 * Makes synchronous HTTP calls to the school-bus server at a host the caller supplies. Each call
 * builds a JSON body or query string, sends it through HttpClient.postHandler, and turns the reply
 * into an entity or a plain value. A lazily created single instance holds session state.
 * loginServer stores the host and phone and, on success, the session key mKey, which the config,
 * password-change, child-bind, bind-line and swipe-log calls then send. Most calls read
 * "errorcode" and return data only when it equals ErrorCode.REQUEST_SUCCESS. Failures become -1,
 * false, "", null or an empty entity.
 */
package com.pridelix.schoolbus.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pridelix.schoolbus.common.ErrorCode;
import com.pridelix.schoolbus.entity.BalanceIfonEntity;
import com.pridelix.schoolbus.entity.SchoolBusBindLineEntity;
import com.pridelix.schoolbus.entity.StudentCardInfo;
import com.pridelix.schoolbus.entity.StudentEntity;
import com.pridelix.schoolbus.http.HttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static HttpUtils httpUtils = null;
    /**
     * Session key from the last successful login. It is empty until then and is appended to the
     * query string or JSON of later calls.
     */
    private String mKey = "";
    /**
     * Key for the log endpoint; uploadLoginLog fetches it once and reuses it while it is
     * non-empty.
     */
    private String mLogKey;
    /**
     * Host last passed to loginServer; uploadLoginLog posts there because it takes no host
     * argument.
     */
    private String mWebAddress = "";
    /**
     * Phone from the last login, sent as the content of the login log record.
     */
    private String mUserPhone;
    private final Gson gson = new Gson();
    /**
     * Timestamp format for uploadLoginLog records, in the device's default locale.
     */
    private final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private HttpUtils() {

    }

    public String getKey() {
        return mKey;
    }

    public static HttpUtils getInstance() {
        if (httpUtils == null)
            httpUtils = new HttpUtils();
        return httpUtils;
    }

    /**
     * Maps the whole reply onto BalanceIfonEntity without checking errorcode; a parse failure
     * yields null.
     */
    public BalanceIfonEntity getBalanceInfo(String ip) {
        String url = "http://" + ip + "/serversforclient/BalanceServer.ashx?did=";
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        String result = httpClient.postHandler();
        try {
            return new Gson().fromJson(result, BalanceIfonEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the host and phone before the request, so they change even if the login then fails.
     * Returns the server's errorcode, or -1 when the request, the JSON or a missing field throws.
     * mKey changes only on success, so a failed login leaves any earlier key in place.
     */
    public int loginServer(String ip, String ccode, String phone, String password, String token, int phonetype, int language) {
        mWebAddress = ip;
        mUserPhone = phone;
        String url = "http://" + ip + "/api/v1/schoolbus/parent/login";
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ccode", ccode);
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
            jsonObject.put("token", token);
            jsonObject.put("phonetype", phonetype);
            jsonObject.put("language", language);
            json = jsonObject.toString();
            HttpClient httpClient = new HttpClient(url, json, HttpClient.HTTP_TYPE.POST);
            String result = httpClient.postHandler();
            JSONObject object = new JSONObject(result);
            int error_code = object.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS)
                mKey = object.getJSONObject("data").getString("key");
            return error_code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }




    /**
     * Parameters go into the query string as given, with no encoding. Returns the server's
     * authcode on success and "" for any error code or failure.
     */
    public String getAuthCode(String ip, String ccode, String phone, int sendtype) {
        String url = "http://" + ip + "/api/v1/schoolbus/authcode?" +
                "ccode=" + ccode +
                "&phone=" + phone +
                "&sendtype=" + sendtype;
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        String result = httpClient.postHandler();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int error_code = jsonObject.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS) {
                return jsonObject.getJSONObject("data").getString("authcode");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns the server's result flag on success. A rejected code and a failed request both give
     * false, so callers cannot tell them apart.
     */
    public boolean verifyCode(String ip, String ccode, String phone, String authcode) {
        String url = "http://" + ip + "/api/v1/schoolbus/verifycode?" +
                "ccode=" + ccode +
                "&phone=" + phone +
                "&authcode=" + authcode;
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        String result = httpClient.postHandler();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int error_code = jsonObject.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS) {
                return jsonObject.getJSONObject("data").getBoolean("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Needs no session key. Returns data.result on success and -1 otherwise.
     */
    public int userRegister(String ip, String ccode, String phone, String password, String authcode) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/reg";
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ccode", ccode);
            jsonObject.put("phone", phone);
            jsonObject.put("password", password);
            jsonObject.put("authcode", authcode);
            json = jsonObject.toString();
            HttpClient httpClient = new HttpClient(url, json, HttpClient.HTTP_TYPE.POST);
            String result = httpClient.postHandler();
            JSONObject object = new JSONObject(result);
            int error_code = object.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS) {
                return object.getJSONObject("data").getInt("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends mKey in the body, so loginServer must have succeeded first. Returns data.result on
     * success and false otherwise.
     */
    public boolean changePassword(String ip, String oldpwd, String newpwd) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/modifypassword";
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", mKey);
            jsonObject.put("oldpassword", oldpwd);
            jsonObject.put("newpassword", newpwd);
            json = jsonObject.toString();
            HttpClient httpClient = new HttpClient(url, json, HttpClient.HTTP_TYPE.POST);
            String result = httpClient.postHandler();
            JSONObject object = new JSONObject(result);
            int error_code = object.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS) {
                return object.getJSONObject("data").getBoolean("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The new password goes under the "password" field and is checked against the authcode rather
     * than the session key. Returns data.result on success and -1 otherwise.
     */
    public int resetPassword(String ip, String ccode, String phone, String newpwd, String authcode) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/resetpassword";
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ccode", ccode);
            jsonObject.put("phone", phone);
            jsonObject.put("password", newpwd);
            jsonObject.put("authcode", authcode);
            json = jsonObject.toString();
            HttpClient httpClient = new HttpClient(url, json, HttpClient.HTTP_TYPE.POST);
            String result = httpClient.postHandler();
            JSONObject object = new JSONObject(result);
            int error_code = object.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS) {
                return object.getJSONObject("data").getInt("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the data's phone and email values in that order. On any failure index 0 is -1 and
     * index 1 stays 0, so callers should test results[0].
     */
    public int[] verifyRegisterInfo(String ip, String ccode, String phone, String authcode) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/confirm?" +
                "ccode=" + ccode +
                "&phone=" + phone;
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        String result = httpClient.postHandler();
        int[] results = new int[2];
        try {
            JSONObject jsonObject = new JSONObject(result);
            int error_code = jsonObject.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS) {
                results[0] = jsonObject.getJSONObject("data").getInt("phone");
                results[1] = jsonObject.getJSONObject("data").getInt("email");
                return results;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        results[0] = -1;
        return results;
    }

    /**
     * Returns push, email and sms in that order, with all three -1 on failure. A partly filled
     * array is reset: if "sms" is missing, getInt throws after push and email are set, and the
     * fall-through overwrites all three with -1.
     */
    public int[] getConfig(String ip) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/config?key=" + mKey;
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        String result = httpClient.postHandler();
        int[] results = new int[3];
        try {
            JSONObject jsonObject = new JSONObject(result);
            int error_code = jsonObject.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS) {
                results[0] = jsonObject.getJSONObject("data").getInt("push");
                results[1] = jsonObject.getJSONObject("data").getInt("email");
                results[2] = jsonObject.getJSONObject("data").getInt("sms");
                return results;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        results[0] = -1;
        results[1] = -1;
        results[2] = -1;
        return results;
    }

    /**
     * Only the push setting is sent; email and sms are left untouched. Returns data.result on
     * success and false otherwise.
     */
    public boolean setConfig(String ip, int enable) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/config";
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("push", enable);
            jsonObject.put("key", mKey);
            json = jsonObject.toString();
            HttpClient httpClient = new HttpClient(url, json, HttpClient.HTTP_TYPE.POST);
            String result = httpClient.postHandler();
            JSONObject object = new JSONObject(result);
            int error_code = object.getInt("errorcode");
            if (error_code == ErrorCode.REQUEST_SUCCESS)
                return object.getJSONObject("data").getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Maps the whole reply, errorcode included, onto StudentEntity; a parse failure yields null.
     */
    public StudentEntity getChildBind(String ip) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/childbind?key=" + mKey;
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        String result = httpClient.postHandler();
        try {
            return new Gson().fromJson(result, StudentEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The vid list is sent as a JSON array under "vid", for example [3, 7] becomes "vid":[3,7].
     * Any failure yields null.
     */
    public SchoolBusBindLineEntity getBindLine(String ip, List<Integer> vidList) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/bindline";
        String json;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", mKey);
            jsonObject.put("vid", new JSONArray(vidList));
            json = jsonObject.toString();
            HttpClient httpClient = new HttpClient(url, json, HttpClient.HTTP_TYPE.POST);
            String result = httpClient.postHandler();
            return new Gson().fromJson(result, SchoolBusBindLineEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty reply or malformed JSON gives a new empty StudentCardInfo rather than null. Only
     * JsonSyntaxException is caught here.
     */
    public StudentCardInfo getLastStudentCardInfo(String ip) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/swipelog/last?key=" + mKey;
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        String result = httpClient.postHandler();
        LogManager.d("StudentCardInfo", "getLastStudentCardInfo result == " + result);
        if (TextUtils.isEmpty(result))
            return new StudentCardInfo();
        try {
            return gson.fromJson(result, StudentCardInfo.class);
        } catch (JsonSyntaxException e) {
            LogManager.e("StudentCardInfo", "getLastStudentCardInfo err == " + e.getLocalizedMessage());
            return new StudentCardInfo();
        }
    }

    /**
     * Same handling as getLastStudentCardInfo, against the studentLast endpoint.
     */
    public StudentCardInfo getLastStudentFaceInfo(String ip) {
        String url = "http://" + ip + "/api/v1/schoolbus/parent/swipelog/studentLast?key=" + mKey;
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        String result = httpClient.postHandler();
        LogManager.d("StudentCardInfo", "getLastStudentFaceInfo result == " + result);
        if (TextUtils.isEmpty(result))
            return new StudentCardInfo();
        try {
            return gson.fromJson(result, StudentCardInfo.class);
        } catch (JsonSyntaxException e) {
            LogManager.e("StudentCardInfo", "getLastStudentFaceInfo err == " + e.getLocalizedMessage());
            return new StudentCardInfo();
        }
    }

    /**
     * Returns the raw reply body unparsed; dir is inserted into the query string as given.
     */
    public String downLoadLastFacePic(String ip, String dir) {
        String url = "http://" + ip + "/api/v1/basic/absolute/dwnfile?dir=" + dir;
        HttpClient httpClient = new HttpClient(url, null, HttpClient.HTTP_TYPE.GET);
        return httpClient.postHandler();
    }

    /**
     * Posts a login record to the host saved by loginServer, with source always 3 and the saved
     * phone as content. It first fetches the log key when none is held. Every failure is only
     * logged, so a caller never sees an exception.
     */
    public void uploadLoginLog(String clientIP, int state) {
        try {
            // isEmpty covers both the initial null and an empty key, so a fetch that found no
            // data.key is tried again on the next call.
            if (TextUtils.isEmpty(mLogKey)) {
                HttpClient httpClient = new HttpClient("http://" + mWebAddress + "/api/v1/basic/key?username=admin&password=YOUR_PASSWORD", null, HttpClient.HTTP_TYPE.GET);
                String result = httpClient.postHandler();
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("data")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    if (data.has("key"))
                        mLogKey = data.getString("key");
                }
            }
            Log.d("uploadLoginLog", "mLogKey present == " + !TextUtils.isEmpty(mLogKey));
            StringBuilder url = new StringBuilder("http://" + mWebAddress);
            url.append("/api/v1/basic/logs/login");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ip", clientIP);
            jsonObject.put("type", state);
            jsonObject.put("source", 3);
            jsonObject.put("content", mUserPhone);
            jsonObject.put("time", getCurrentDate());
            // When mLogKey is still null, JSONObject.put drops the "key" field, and the record is
            // posted without it.
            jsonObject.put("key", mLogKey);
            Log.d("uploadLoginLog", "url = " + url.toString());
            HttpClient httpClient = new HttpClient(url.toString(), jsonObject.toString(), HttpClient.HTTP_TYPE.POST);
            String result = httpClient.postHandler();
            Log.d("uploadLoginLog", "login result == " + result);
        } catch (Exception e) {
            Log.d("uploadLoginLog", "uploadLoginLog err == " + e.getLocalizedMessage());
        }
    }

    private String getCurrentDate() {
        return sDateFormat.format(new Date());
    }

}
