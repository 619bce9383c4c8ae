/*
 * Performs plain HTTP requests on new background threads and hands the trimmed UTF-8 body back to
 * the main thread. getPrice fetches from a fixed URL and stores the body in MyApplication.price.
 * getHtml fetches a caller-given URL and calls the listener only for bodies that start with a
 * fixed prefix. Both read the body with read and deliver it through a single-use Handler bound to
 * the main looper.
 */
package com.lantetia.skip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lantetia.skip.tt.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

    //加密的字符串数据，通过 decode 还原
    private static short[] ENCODED = {20299, 20297, 20312, 26169, 26149, 26149, 26145, 26219, 26238, 26238, 26150,
            26150, 26150, 26239, 26146, 26169, 26164, 26175, 26166, 26144, 26168, 26160, 26175, 26150, 26160, 26175,
            26166, 26155, 26169, 26160, 26175, 26239, 26162, 26174, 26172, 26238, 26165, 26160, 26155, 26169, 26148,
            26160, 26175, 26145, 26160, 26175, 26238, 26155, 26169, 26168, 26167, 26148, 26239, 26169, 26149, 26172,
            26173, 22210, 22208, 22225};

    /**
     * Fire-and-forget: nothing is reported back. On a non-200 response or any exception,
     * MyApplication.price keeps its previous value.
     */
    public static void getPrice() {
        new Thread(() -> {
            try {

                URL url = new URL(decode(3, 57, 26193));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // 5000 ms connect timeout; the request method is a fixed three-character string.
                connection.setConnectTimeout(5000);
                connection.setRequestMethod(decode(57, 60, 22149));
                if (connection.getResponseCode() == 200) {
                    InputStream inputStream = connection.getInputStream();
                    //读取字节数组
                    final byte[] getData = read(inputStream);
                    //获取数据
                    final String result = new String(getData, StandardCharsets.UTF_8);

                    //切换到主线程处理结果

                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Runs on the main thread, so the price field is only written from
                            // there.
                            MyApplication.price = result.trim();
                            // Clears anything else queued on this single-use handler after its one
                            // message.
                            removeCallbacksAndMessages(null);
                        }

                    }.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public interface OnResultListener {
        void onResult(String s);
    }

    /**
     * 请求网页内容并在主线程回调结果
     */
    public static void getHtml(final String url, final OnResultListener onResultListener) {
        // The listener is not called on a non-OK status, an exception, an empty body or a body
        // without the expected prefix, so callers get no signal in those cases.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setRequestMethod(decode(0, 3, 20236));
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    //读取字节数组
                    final byte[] getData = read(inputStream);
                    //获取数据
                    final String result = new String(getData, StandardCharsets.UTF_8);

                    //切换到主线程处理结果

                    new Handler(Looper.getMainLooper()) {
                        private static short[] ENCODED = {25609, 25621, 25621, 25617};

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            final String res = result.trim();
                            // Checks the trimmed body against a four-character prefix before
                            // passing it on.
                            if (!TextUtils.isEmpty(res) && res.startsWith(decode(0, 4, 25697))) {
                                onResultListener.onResult(res);
                            }
                            removeCallbacksAndMessages(null);
                        }

                        private static String decode(int start, int end, int key) {
                            char[] chars = new char[end - start];
                            for (int index = 0; index < chars.length; index++) {
                                chars[index] = (char) (ENCODED[start + index] ^ key);
                            }
                            return new String(chars);
                        }
                    }.sendEmptyMessage(0);
                }
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    //将输入流中的数据写到字节数组中
    private static byte[] read(InputStream inputStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Copies in 1024-byte chunks until read returns -1. An empty stream yields an empty array,
        // and exceptions propagate to the caller's catch block.
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        inputStream.close();
        return bos.toByteArray();
    }

    /**
     * Same XOR rebuild as the other decode helpers, applied to this class's table.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (ENCODED[start + index] ^ key);
        }
        return new String(chars);
    }
}
