/*
 * Describes one HTTP call and, run as a Task, sends it through the HTTP utility that HttpEnv
 * provides. run compares method with two names rebuilt by decode. The first name calls get, the
 * second calls one of the post forms, and any other value is logged and yields null. For the post
 * path, a non-empty body wins over file, and saveAsFile chooses postAsFile.
 */
package com.efs.sdk.base.core.util.http;

import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.Task;
import com.efs.sdk.base.http.HttpEnv;

import java.io.File;
import java.util.Map;

public final class HttpRequest implements Task {
    public byte[] body;
    public File file;
    // Posts unless a caller picks another method.
    public String method = decode(3, 7, 4904);
    public boolean saveAsFile = false;
    public Map<String, String> headers;
    public Map<String, String> params;
    /**
     * Package-private, so only code in this package can set the target address.
     */
    String url;

    @Override
    public final Object run() {
        String method = this.method;
        // The first name sends only url and headers; body, file and saveAsFile are ignored.
        if (!method.equals(decode(0, 3, 5558))) {
            if (!method.equals(decode(3, 7, 4904))) {
                Log.e(decode(36, 49, 9633), decode(7, 35, 8179) + this.method + decode(35, 36, 6833));
                return null;
            }
            byte[] body = this.body;
            // An empty body counts as none, so file is posted instead; with neither set, post
            // still receives a null file.
            if (body != null && body.length > 0) {
                // saveAsFile matters only when a body is present.
                if (this.saveAsFile) {
                    return HttpEnv.getInstance().getHttpUtil().postAsFile(this.url, this.headers, this.body);
                }
                return HttpEnv.getInstance().getHttpUtil().post(this.url, this.headers, this.body);
            }
            return HttpEnv.getInstance().getHttpUtil().post(this.url, this.headers, this.file);
        }
        return HttpEnv.getInstance().getHttpUtil().get(this.url, this.headers);
    }

    private static short[] strings = {5585, 5587, 5570, 4952, 4935, 4955, 4956, 8065, 8086, 8066, 8070, 8086, 8064, 8071,
            8147, 8093, 8092, 8071, 8147, 8064, 8070, 8067, 8067, 8092, 8065, 8071, 8147, 8094, 8086, 8071, 8091, 8092,
            8087, 8147, 8148, 6806, 9668, 9671, 9682, 9615, 9684, 9685, 9672, 9677, 9615, 9673, 9685, 9685, 9681};

    // Rebuilds a string by XOR-ing a slice of the table with the key.
    private static String decode(int start, int end, int key) {
        // Rebuilds end - start chars, each a table entry XOR-ed with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
