/*
 * Blocking HTTP and HTTPS helpers over HttpURLConnection that read a response body into one
 * string. fetchContent picks httpsRequest or httpRequest by URL prefix. Those two share the same
 * setup, optional UTF-8 body write and line reading, swallow errors into an empty or partial
 * result, and end in release. httpGet instead lets IOExceptions reach its caller, and httpPostForm
 * sends a fixed form field and prints the reply to standard output. Each call opens and
 * disconnects its own connection; only the constants are shared.
 */
package com.drarario.daily.ui.videoplayer;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * 基于HttpURLConnection的网络请求工具类。
 */
public class HttpHelper {

    /**
     * TAG
     */
    private static final String TAG = "HttpURLConnectionHelper";

    /**
     * 请求超时时间
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * 请求类型
     */
    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";

    /**
     * Waits up to 10 seconds to connect and 10 per read. Any IOException reaches the caller,
     * including the one getInputStream throws for an error status. Lines are joined without their
     * breaks, so a body of "a\nb" returns "ab".
     */
    public static String httpGet(String urlAddress) throws IOException {
        Log.d(TAG, "Before Get: \n" + urlAddress);
        Log.d(TAG, "After Get: \n" + urlAddress);
        // 连接服务器
        URL url = new URL(urlAddress);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(TIMEOUT_MS);
        urlConnection.setReadTimeout(TIMEOUT_MS);
        // 开始连接
        urlConnection.connect();
        // 得到响应流
        InputStream inputStream = null;
        try {
            inputStream = urlConnection.getInputStream();
            // No charset is given, so bytes are decoded with the platform default charset, unlike
            // the UTF-8 decoding in httpRequest and httpsRequest.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // The finally block closes the stream and disconnects, on success and on failure.
            return sb.toString();
        } finally {
            release(inputStream, urlConnection);
        }
    }

    /**
     * Returns nothing; the body is written and its stream closed before getInputStream, which
     * completes the request and reads the reply.
     */
    public static void httpPostForm(String urlAddress) throws IOException {
        //连接
        HttpURLConnection connection = null;
        //连接服务器
        URL url = new URL(urlAddress);
        //HttpURLConnection,利用URL.openConnection()函数返回的对象的实际类型是HttpURLConnection
        connection = (HttpURLConnection) url.openConnection();
        //设置连接参数
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod(METHOD_POST);
        connection.setUseCaches(false);
        connection.setInstanceFollowRedirects(true);
        // The content type matches the key=value body built below, where URLEncoder escapes the
        // value as UTF-8 so non-ASCII text survives form encoding.
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.connect();
        //POST请求
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        String postStr = "firstname=" + URLEncoder.encode("一个大肥人", "UTF-8");
        // writeBytes keeps only the low byte of each char, which is enough because URLEncoder
        // output is pure ASCII.
        out.writeBytes(postStr);
        out.flush();
        out.close();
        //读取响应
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String lines;
        System.out.println(" ============================= ");
        System.out.println(" Contents of post request ");
        System.out.println(" ============================= ");
        while ((lines = reader.readLine()) != null) {
            System.out.println(lines);
        }
        System.out.println(" ============================= ");
        System.out.println(" Contents of post request ends ");
        System.out.println(" ============================= ");
        reader.close();
        //断开连接
        connection.disconnect();
    }

    public static String fetchContent(String url) throws IOException {
        if (url != null) {
            if (url.startsWith("https://")) {
                return httpsRequest(url, METHOD_GET, null);
            } else {
                return httpRequest(url, METHOD_GET, null);
            }
        }
        return "";
    }

    /**
     * https 请求，仅支持TLS
     *
     * @param requestUrl    请求地址
     * @param requestMethod 请求方式（GET、POST）
     * @param outputStr     提交的数据
     * @return 返回字符串
     */
    public static String httpsRequest(String requestUrl, String requestMethod, String outputStr) {
        Log.d(TAG, "httpsRequest: " + requestMethod + "\n" + requestUrl);
        // Whatever was appended before a failure is still returned, so callers can get a truncated
        // body as well as an empty one.
        StringBuffer buffer = new StringBuffer();
        HttpsURLConnection httpUrlConn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(requestUrl);
            // The URL must use https. For another scheme the connection is not an
            // HttpsURLConnection, so the cast throws ClassCastException and the generic catch
            // turns it into an empty result.
            httpUrlConn = (HttpsURLConnection) url.openConnection();

            // Output is enabled only when there is a body, because getOutputStream is only called
            // in that case.
            httpUrlConn.setDoOutput(null != outputStr);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            // 设置请求方式（GET/POST）
            httpUrlConn.setRequestMethod(requestMethod);
            httpUrlConn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            httpUrlConn.setRequestProperty("Accept", "*/*");
            // Runs after the method and headers are set, since they can no longer be changed once
            // the connection is made.
            httpUrlConn.connect();

            // 当有数据需要提交时
            if (null != outputStr) {
                OutputStream outputStream = httpUrlConn.getOutputStream();
                // 注意编码格式，防止中文乱码
                outputStream.write(outputStr.getBytes("UTF-8"));
                outputStream.close();
            }

            // 将返回的输入流转换成字符串
            inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            // These closes run only on success; on failure the finally block's release covers
            // cleanup, and closing an already closed stream there has no effect.
            bufferedReader.close();
            inputStreamReader.close();
            // 释放资源
            inputStream.close();
            httpUrlConn.disconnect();
        } catch (ConnectException ce) {
            // Connection failures land here and every other exception in the next catch. Both are
            // only logged, so the method never throws and returns what was read so far, usually an
            // empty string.
            Log.e(TAG, "Server ConnectException timed out.");
        } catch (Exception e) {
            Log.e(TAG, "http request error:{}", e);
        } finally {
            release(inputStream, httpUrlConn);
        }
        Log.d(TAG, buffer.toString());
        return buffer.toString();
    }

    /**
     * http 请求。
     *
     * @param requestUrl    请求地址
     * @param requestMethod 请求方式（GET、POST）
     * @param outputStr     提交的数据
     * @return 返回字符串
     */
    public static String httpRequest(String requestUrl, String requestMethod, String outputStr) {
        // Same steps as httpsRequest, but the cast also accepts https connections, since
        // HttpsURLConnection extends HttpURLConnection; a caller cannot tell an empty body from a
        // failed request.
        Log.d(TAG, "httpRequest: " + requestMethod + "\n" + requestUrl);
        StringBuffer buffer = new StringBuffer();
        HttpURLConnection httpUrlConn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(requestUrl);
            httpUrlConn = (HttpURLConnection) url.openConnection();

            httpUrlConn.setDoOutput(null != outputStr);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            // 设置请求方式（GET/POST）
            httpUrlConn.setRequestMethod(requestMethod);
            httpUrlConn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            httpUrlConn.setRequestProperty("Accept", "*/*");
            httpUrlConn.connect();

            // 当有数据需要提交时
            if (null != outputStr) {
                OutputStream outputStream = httpUrlConn.getOutputStream();
                // 注意编码格式，防止中文乱码
                outputStream.write(outputStr.getBytes("UTF-8"));
                outputStream.close();
            }

            // 将返回的输入流转换成字符串
            inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String str = null;
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            bufferedReader.close();
            inputStreamReader.close();
            // 释放资源
            inputStream.close();
            httpUrlConn.disconnect();
        } catch (ConnectException ce) {
            Log.e(TAG, "Server ConnectException timed out.");
        } catch (Exception e) {
            Log.e(TAG, "http request error:{}", e);
        } finally {
            release(inputStream, httpUrlConn);
        }
        Log.d(TAG, buffer.toString());
        return buffer.toString();
    }

    /**
     * Cleanup for httpGet, httpsRequest and httpRequest. Either argument may be null when setup
     * failed before it was assigned. An IOException on close is ignored so that disconnect still
     * runs.
     */
    private static void release(InputStream inputStream, HttpURLConnection connection) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }
}
