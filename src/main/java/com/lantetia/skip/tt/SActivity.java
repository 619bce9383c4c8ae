package com.lantetia.skip.tt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.hysjjwlkj.btsjsapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class SActivity extends AppCompatActivity {

    private static int[] guardStart = {37947838};
    private static int[] guardActivityStart = {42359681};
    private static int[] guardWindow = {11973327};
    private static int[] guardLayout = {68775692};
    private static int[] guardCreate = {45788561};
    private static int[] guardStackTrace = {17530482};
    private static int[] guardHomeLaunch = {23161115};
    private static int[] guardHomeStart = {73028321};
    private static int[] guardExit = {12645925};
    private static int[] guardLaunch = {79186087};
    private static int[] guardOnStart = {2128672, 33230708};
    private static int[] guardOnCreate = {77954576, 99478221, 36085534};
    private static int[] guardNetwork = {28335711, 4272976, 7963058, 96824696, 92743633, 34722205, 57939906, 78639140, 98245824, 41656419, 47008228, 11891924, 71133230, 65663848};
    private static int[] guardPrint = {80607591};
    private static int[] guardConnect = {30707684};
    private static int[] guardDoOutput = {162000};
    private static int[] guardDoInput = {83992253};
    private static int[] guardStartMain = {9319431};
    private static int[] guardStartHome = {83517375, 29743088};
    private static int[] guardRequestMethod = {54289257};
    private static int[] guardReadTimeout = {58382447};
    private static int[] guardConnectTimeout = {5005820};
    private static int[] guardThreadStart = {35160518};
    private static int[] guardFinishActivity = {16793846};
    private static int[] guardStartActivity = {86977493};
    private static int[] guardEncodingError = {81031860};
    private static int[] guardStreamRead = {96706235, 28219133, 82760739};
    private static int[] guardStreamError = {74399410};
    private static int[] guardSuperCreate = {76234056};
    private static int[] guardSuperStart = {12986706};

    private void superOnStart() {
        super.onStart();
        int guard = guardSuperStart[0];
        if (guard < 0) return;
        while (guard % (guard ^ 0x231b918) <= 0) {
        }
    }

    private void superOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int guard = guardSuperCreate[0];
        if (guard < 0) return;
        if (guard % (guard ^ 0x225bd20) == 76234056) {
        }
    }

    @Override
    protected void onStart() {
        int guard;
        do {
            dispatchStart(this);
            guard = guardOnStart[0];
            if (guard >= 0 && guard % (guard ^ 0x45e4b52) == 2128672) {
            }
            startSwitchRequest(this);
            guard = guardOnStart[1];
        } while (guard >= 0 && (guard & (guard ^ 0x4af7cbf)) == 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int guard;
        while (true) {
            dispatchCreate(this, savedInstanceState);
            guard = guardOnCreate[0];
            if (guard >= 0 && guard % (guard ^ 0x4590fbe) == 0) {
                continue;
            }
            setLayout(this, R.layout.activity_welcome);
            guard = guardOnCreate[1];
            if (guard < 0 || (guard & (guard ^ 0x26cb305)) != 0) {
                addWindowFlags(getWindowOf(this), WindowManager.LayoutParams.FLAG_FULLSCREEN);
                guard = guardOnCreate[2];
                return;
            }
        }
    }

    private void startSwitchRequest() {
        int guard;
        do {
            startThread(newSwitchRequestThread(this));
            guard = guardStartMain[0];
        } while (guard >= 0 && guard % (guard ^ 0x415f791) == 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getKeyRepeatCount(event) == 0) {
            return true;
        }
        return dispatchKeyDown(this, keyCode, event);
    }

    private void startHome() {
        int guard;
        do {
            launchIntent(this, new Intent(this, WelcomeActivity.class));
            guard = guardStartHome[0];
        } while (guard >= 0 && (guard & (guard ^ 0x2ed89af)) == 0);
        finishActivity(this);
        guard = guardStartHome[1];
        if (guard >= 0 && guard % (guard ^ 0x1a87c0b) == 993284) {
        }
    }

    public void requestSwitch() {
        try {
            while (true) {
                String apiUrl = StringTable.getSwitchUrl();
                // 获取URLconnection对象（连接未建立）
                HttpURLConnection conn = (HttpURLConnection) openUrlConnection(toUrl(apiUrl));
                // 设置连接超时时间
                applyConnectTimeout(conn, 3 * 1000);
                int guard = guardNetwork[0];
                if (guard >= 0 && guard % (guard ^ 0x4da8426) == 0) {
                    continue;
                }
                applyReadTimeout(conn, 3 * 1000);
                guard = guardNetwork[1];
                if (guard >= 0) {
                    while (guard % (guard ^ 0x517adbb) <= 0) {
                    }
                }
                // 修改请求方式（默认是GET），需要在conn.connect()之前设置。
                applyRequestMethod(conn, StringTable.getRequestMethod());
                guard = guardNetwork[2];
                if (guard >= 0) {
                    while ((guard & (guard ^ 0x2c19e3f)) <= 0) {
                    }
                }
                applyDoInput(conn, true);
                guard = guardNetwork[3];
                if (guard >= 0 && guard % (guard ^ 0x1e616dd) == 0) {
                    continue;
                }
                applyDoOutput(conn, false);
                guard = guardNetwork[4];
                connectTo(conn);
                guard = guardNetwork[5];
                if (guard >= 0) {
                    int guardMod;
                    do {
                        guardMod = guard % (guard ^ 0x41fc2bd);
                        guard = 34722205;
                    } while (guardMod != 34722205);
                }
                // 获取响应码
                int responseCode = getResponseCodeOf(conn);
                // 通过InputStream 对象去获取网络数据
                InputStream inputStream = getInputStreamOf(conn);
                // 将数据转成String
                String result = readStream(this, inputStream);
                // The answer is read: the connection and its stream are let go.
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK && lengthOf(result) > 5) {
                    printLine(System.out, result);
                    guard = guardNetwork[6];
                    if (guard >= 0) {
                        int guardMod;
                        do {
                            guardMod = guard & (guard ^ 0x1e61ff1);
                            guard = 34603010;
                        } while (guardMod != 34603010);
                    }
                    String json = toJsonString(parseJson(result));
                    JSONObject jsonObject = new JSONObject(json);
                    Boolean status = boxBoolean(readBoolean(jsonObject, StringTable.getStatusKey()));
                    String linkUrl = readString(jsonObject, StringTable.getUrlKey());
                    if (unboxBoolean(status)) {
                        String action = StringTable.getViewAction();
                        Uri uri = parseUri(linkUrl);
                        startIntent(this, new Intent(action, uri));
                        guard = guardNetwork[7];
                        if (guard >= 0) {
                            while ((guard & (guard ^ 0x1dabe59)) <= 0) {
                            }
                        }
                        exitProcess(0);
                        guard = guardNetwork[8];
                        if (guard >= 0 && (guard & (guard ^ 0x36a70d4)) == 0) {
                            continue;
                        }
                    } else {
                        goHome(this);
                        guard = guardNetwork[9];
                        if (guard >= 0 && guard % (guard ^ 0x8335db) == 0) {
                            continue;
                        }
                    }
                    return;
                }
                goHomeOnce(this);
                guard = guardNetwork[10];
                if (guard >= 0 && guard % (guard ^ 0x42fbb6d) == 47008228) {
                }
                StringBuilder sb = newStringBuilder();
                appendString(sb, StringTable.getErrorPrefix());
                guard = guardNetwork[11];
                if (guard >= 0) {
                    while ((guard & (guard ^ 0xb3427d)) <= 0) {
                    }
                }
                appendInt(sb, responseCode);
                guard = guardNetwork[12];
                if (guard < 0 || (guard & (guard ^ 0x8f3900)) != 0) {
                    String message = buildString(sb);
                    throw new IOException(message);
                }
            }
        } catch (Exception e) {
            logException(e);
            // No answer or an unreadable one goes on to WelcomeActivity as a false status does,
            // unless the answer check above already went there.
            if (!isFinishing()) {
                goHomeOnce(this);
            }
            int guard = guardNetwork[13];
            if (guard < 0) return;
            while (guard % (guard ^ 0x45c7b04) <= 0) {
            }
        }
    }

    private String getByStream(InputStream is) {
        while (true) {
            try {
                while (true) {
                    InputStreamReader isr = new InputStreamReader(is, StringTable.getCharset());
                    char[] buffer = new char[512];
                    StringBuffer sb = newStringBuffer();
                    int guard;
                    do {
                        int len = readChars(isr, buffer);
                        if (len == -1) {
                            return bufferToString(sb);
                        }
                        appendChars(sb, buffer, 0, len);
                        guard = guardStreamRead[0];
                    } while (guard < 0 || (guard & (guard ^ 0x3722ce4)) != 0);
                }
            } catch (UnsupportedEncodingException e) {
                logEncodingError(e);
                int guard = guardStreamRead[2];
                if (guard >= 0 && guard % (guard ^ 0x449e97e) == 6039192) {
                }
                return null;
            } catch (IOException e) {
                logIoError(e);
                int guard = guardStreamRead[1];
                if (guard >= 0 && (guard & (guard ^ 0x2ec706f)) == 0) {
                    continue;
                }
                return null;
            }
        }
    }

    public static void printLine(PrintStream out, String message) {
        out.println(message);
        int guard = guardPrint[0];
        if (guard < 0) return;
        while ((guard & (guard ^ 0x59246d3)) <= 0) {
        }
    }

    public static JSONObject parseJson(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    public static String toJsonString(JSONObject object) {
        return object.toString();
    }

    public static boolean readBoolean(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getBoolean(key);
    }

    public static Boolean boxBoolean(boolean value) {
        return value;
    }

    public static String readString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getString(key);
    }

    public static boolean unboxBoolean(Boolean value) {
        return value;
    }

    public static Uri parseUri(String uriString) {
        return Uri.parse(uriString);
    }

    public static void startIntent(SActivity activity, Intent intent) {
        activity.startActivity(intent);
        int guard = guardLaunch[0];
        if (guard < 0) return;
        int guardMod;
        do {
            guardMod = guard % (guard ^ 0x48d81a2);
            guard = 1638969;
        } while (guardMod != 1638969);
    }

    public static void exitProcess(int status) {
        System.exit(status);
        int guard = guardExit[0];
        if (guard < 0) return;
        int guardMod;
        do {
            guardMod = guard % (guard ^ 0x3488ed8);
            guard = 12645925;
        } while (guardMod != 12645925);
    }

    public static void goHome(SActivity activity) {
        int guard;
        do {
            activity.startHome();
            guard = guardHomeStart[0];
        } while (guard >= 0 && (guard & (guard ^ 0x1bb2a5)) == 0);
    }

    public static void goHomeOnce(SActivity activity) {
        activity.startHome();
        int guard = guardHomeLaunch[0];
        if (guard < 0) return;
        if (guard % (guard ^ 0x6e2df) == 23161115) {
        }
    }

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    public static StringBuilder appendString(StringBuilder sb, String value) {
        return sb.append(value);
    }

    public static StringBuilder appendInt(StringBuilder sb, int value) {
        return sb.append(value);
    }

    public static String buildString(StringBuilder sb) {
        return sb.toString();
    }

    public static void logException(Exception exception) {
        exception.printStackTrace();
        int guard = guardStackTrace[0];
        if (guard < 0) return;
        while ((guard & (guard ^ 0x59378ed)) <= 0) {
        }
    }

    public static void dispatchCreate(SActivity activity, Bundle savedInstanceState) {
        activity.superOnCreate(savedInstanceState);
        int guard = guardCreate[0];
        if (guard < 0) return;
        int guardMod;
        do {
            guardMod = guard % (guard ^ 0x5016bdb);
            guard = 45788561;
        } while (guardMod != 45788561);
    }

    public static void setLayout(SActivity activity, int layoutRes) {
        activity.setContentView(layoutRes);
        int guard = guardLayout[0];
        if (guard < 0) return;
        if (guard % (guard ^ 0x15d5c16) == 68775692) {
        }
    }

    public static Window getWindowOf(SActivity activity) {
        return activity.getWindow();
    }

    public static void addWindowFlags(Window window, int flags) {
        window.addFlags(flags);
        int guard = guardWindow[0];
        if (guard < 0) return;
        while ((guard & (guard ^ 0x24a9f35)) <= 0) {
        }
    }

    public static int getKeyRepeatCount(KeyEvent event) {
        return event.getRepeatCount();
    }

    public static boolean dispatchKeyDown(SActivity activity, int keyCode, KeyEvent event) {
        return activity.superOnKeyDown(keyCode, event);
    }

    public static void dispatchStart(SActivity activity) {
        activity.superOnStart();
        int guard = guardActivityStart[0];
        if (guard < 0) return;
        int guardMod;
        do {
            guardMod = guard % (guard ^ 0x1411527);
            guard = 42359681;
        } while (guardMod != 42359681);
    }

    public static void startSwitchRequest(SActivity activity) {
        activity.startSwitchRequest();
        int guard = guardStart[0];
        if (guard < 0) return;
        if (guard % (guard ^ 0x513991f) == 37947838) {
        }
    }

    public static StringBuffer newStringBuffer() {
        return new StringBuffer();
    }

    public static int readChars(InputStreamReader reader, char[] buffer) throws IOException {
        return reader.read(buffer);
    }

    public static String bufferToString(StringBuffer buffer) {
        return buffer.toString();
    }

    public static StringBuffer appendChars(StringBuffer sb, char[] buffer, int start, int length) {
        return sb.append(buffer, start, length);
    }

    public static void logIoError(IOException exception) {
        exception.printStackTrace();
        int guard = guardStreamError[0];
        if (guard < 0) return;
        while (guard % (guard ^ 0x4b39923) <= 0) {
        }
    }

    public static void logEncodingError(UnsupportedEncodingException exception) {
        exception.printStackTrace();
        int guard = guardEncodingError[0];
        if (guard < 0) return;
        if (guard % (guard ^ 0x1f4374b) == 81031860) {
        }
    }

    public static void launchIntent(SActivity activity, Intent intent) {
        activity.startActivity(intent);
        int guard = guardStartActivity[0];
        if (guard < 0) return;
        int guardMod;
        do {
            guardMod = guard % (guard ^ 0x1e37541);
            guard = 6475073;
        } while (guardMod != 6475073);
    }

    public static void finishActivity(SActivity activity) {
        activity.finish();
        int guard = guardFinishActivity[0];
        if (guard < 0) return;
        while ((guard & (guard ^ 0x2f611f5)) <= 0) {
        }
    }

    public static SwitchRequestThread newSwitchRequestThread(SActivity activity) {
        return new SwitchRequestThread(activity);
    }

    public static void startThread(SwitchRequestThread thread) {
        thread.start();
        int guard = guardThreadStart[0];
        if (guard < 0) return;
        while (guard % (guard ^ 0x19700e5) <= 0) {
        }
    }

    public static URL toUrl(String urlString) throws IOException {
        return new URL(urlString);
    }

    public static URLConnection openUrlConnection(URL url) throws IOException {
        return url.openConnection();
    }

    public static void applyConnectTimeout(HttpURLConnection connection, int timeoutMillis) {
        int guard;
        do {
            connection.setConnectTimeout(timeoutMillis);
            guard = guardConnectTimeout[0];
        } while (guard >= 0 && guard % (guard ^ 0x141a77f) == 0);
    }

    public static void applyReadTimeout(HttpURLConnection connection, int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
        int guard = guardReadTimeout[0];
        if (guard < 0) return;
        while ((guard & (guard ^ 0x3836ca3)) <= 0) {
        }
    }

    public static void applyRequestMethod(HttpURLConnection connection, String method) throws ProtocolException {
        connection.setRequestMethod(method);
        int guard = guardRequestMethod[0];
        if (guard < 0) return;
        int guardMod;
        do {
            guardMod = guard & (guard ^ 0x1189634);
            guard = 35938633;
        } while (guardMod != 35938633);
    }

    public static void applyDoInput(HttpURLConnection connection, boolean value) {
        connection.setDoInput(value);
        int guard = guardDoInput[0];
        if (guard < 0) return;
        int guardMod;
        do {
            guardMod = guard % (guard ^ 0x4ec8738);
            guard = 19360691;
        } while (guardMod != 19360691);
    }

    public static void applyDoOutput(HttpURLConnection connection, boolean value) {
        int guard;
        do {
            connection.setDoOutput(value);
            guard = guardDoOutput[0];
        } while (guard >= 0 && guard % (guard ^ 0x2520fa4) == 0);
    }

    public static void connectTo(HttpURLConnection connection) throws IOException {
        connection.connect();
        int guard = guardConnect[0];
    }

    public static int getResponseCodeOf(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode();
    }

    public static InputStream getInputStreamOf(HttpURLConnection connection) throws IOException {
        // An answer of 400 or more has no input stream: read its error body (or nothing) so that
        // the response code check below sends the user on to WelcomeActivity.
        if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            InputStream error = connection.getErrorStream();
            return error != null ? error : new java.io.ByteArrayInputStream(new byte[0]);
        }
        return connection.getInputStream();
    }

    public static String readStream(SActivity activity, InputStream stream) {
        return activity.getByStream(stream);
    }

    public static int lengthOf(String value) {
        return value.length();
    }

    private boolean superOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the switch request off the main thread.
     */
    static class SwitchRequestThread extends Thread {

        private static int[] guardThreadRun = {16103230};
        private static int[] guardNetworkCall = {33668693};

        final SActivity outerActivity;

        SwitchRequestThread(SActivity activity) {
            super();
            this.outerActivity = activity;
        }

        @Override
        public void run() {
            runSwitchRequest(getOuterActivity(this));
            int guard = guardThreadRun[0];
        }

        public static SActivity getOuterActivity(SwitchRequestThread thread) {
            return thread.outerActivity;
        }

        public static void runSwitchRequest(SActivity activity) {
            activity.requestSwitch();
            int guard = guardNetworkCall[0];
            if (guard < 0) return;
            while (guard % (guard ^ 0x3e31be3) <= 0) {
            }
        }
    }
}
