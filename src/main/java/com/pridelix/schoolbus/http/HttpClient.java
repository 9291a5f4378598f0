/*
 * Sends one blocking HTTP request, GET or POST, to a fixed URL and returns the response body as
 * text. postHandler sets JSON headers, writes the stored body only for POST, and reads the reply
 * through readInputStream only when the status is 200. Failures come back as the marker strings
 * "URLException", "ConnectException" or "IOException", and any other status comes back as an empty
 * string, so callers cannot tell these apart from a body with the same text. Android forbids
 * network calls on the main thread, so callers must run this on another thread.
 */
package com.pridelix.schoolbus.http;

import android.util.Log;

import com.pridelix.schoolbus.common.Contant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * http 请求
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private final String mUrl;
    private final String requestParam;
    private final HTTP_TYPE mType;

    public HttpClient(String url, String params, HTTP_TYPE httpType) {
        mUrl = url;
        requestParam = params;
        mType = httpType;
    }

    public String postHandler() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mUrl);
            Log.e(TAG, "postHandler mUrl:" + mUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");//设置接收数据的格式
            // The enum constant's name doubles as the HTTP method string, so every constant must
            // be a valid method name.
            connection.setRequestMethod(mType.name());//设置请求方法
            connection.setConnectTimeout(15000);//设置连接服务器超时时间
            if (mType == HTTP_TYPE.POST) {
                //开启DoOutput()属性
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                // A null or empty body writes nothing, but the output stream has already been
                // opened, so the request still goes out as a POST.
                if (requestParam != null && !"".equals(requestParam)) {
                    Log.e(TAG, "requestParam:" + requestParam);
                    os.write(requestParam.getBytes());
                }
                os.close();
            }

            // Reading the status code is what sends the request; any code other than 200 skips the
            // body and falls through to the empty string.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                byte[] bs = readInputStream(connection.getInputStream());
                String result = new String(bs);
                Log.e(TAG, "request success , result:" + result);
                return result;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "request failed , result:" + e.getMessage());
            return Contant.URLEXCEPTION;
        } catch (ConnectException e) {
            e.printStackTrace();
            Log.e(TAG, "request failed , result:" + e.getMessage());
            return Contant.CONNECT_TIME_OUT;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "request failed , result:" + e.getMessage());
            return Contant.IOEXCEPTION;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return "";
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1; an IOException is passed on to the
     * caller, so a cut-off body is not returned as a whole one.
     */
    private static byte[] readInputStream(InputStream is) throws IOException {
        //在读取InputStream前先创建一个ByteArrayOutputStream对象
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bs = new byte[1024 * 4];
        try {
            int len;
            while ((len = is.read(bs)) != -1) {
                //利用ByteArrayOutputStream对象把InputStream读取的内容保存在内存中去
                baos.write(bs, 0, len);
            }
            //关闭输入流 关闭ByteArrayOutputStream对象
            is.close();
            baos.close();
        } catch (IOException e) {

            e.printStackTrace();
            throw e;
        }
        //读取ByteArrayOutputStream的数据保存到byte[]中
        return baos.toByteArray();
    }

    public enum HTTP_TYPE {
        GET, POST;
    }
}
