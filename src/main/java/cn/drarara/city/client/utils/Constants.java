/*
 * Holds shared constants and one helper that fetches a URL over HTTP and returns only the first
 * line of the body. A status other than 200 is raised as a RuntimeException, so callers must
 * handle it as well as IOException.
 */
package cn.drarara.city.client.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Constants {
    /**
     * 二维码内容编码格式
     */
    public static final String RQCODE_CHARSET = "UTF-8";

    /**
     * 关于通知
     */
    public static final int NOTIFICATION_UPDATE = 0;
    public static final int NOTIFICATION_INSTALL = 1;
    public static final int NOTIFICATION_DOWNLOAD = 2;

    /**
     * 读取地址返回内容的第一行
     *
     * @param urlString 请求地址
     * @param context
     * @return 返回内容的第一行
     * @throws IOException
     * @throws RuntimeException 响应码不是 200 时抛出
     */
    public static String getStringByUrl(String urlString, Context context) throws IOException, RuntimeException {
        String outputString = "";
        InputStreamReader inReader;
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setUseCaches(false);
        connection.setConnectTimeout(10000);
        // getResponseCode sends the request and waits for the status line.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            inReader = new InputStreamReader(connection.getInputStream());
            BufferedReader buffer = new BufferedReader(inReader);
            // Only the first line is read; an empty body makes readLine return null, and that null
            // is returned.
            outputString = buffer.readLine();
            inReader.close();
            connection.disconnect();
        } else {
            throw new RuntimeException("请求服务器出错！");
        }
        return outputString;
    }
}
