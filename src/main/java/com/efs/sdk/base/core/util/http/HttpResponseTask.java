/*
 * Wraps an HttpRequest in a ListenableTask that produces an HttpResponse, and keeps the request so
 * retry can change its method and run it again.
 */
package com.efs.sdk.base.core.util.http;

import com.efs.sdk.base.core.util.task.ListenableTask;
import com.efs.sdk.base.http.HttpResponse;

public final class HttpResponseTask extends ListenableTask<HttpResponse> {
    private static short[] strings = {9767, 9784, 9764, 9763};
    public HttpRequest request;

    HttpResponseTask(HttpRequest request) {
        super(request);
        this.request = request;
    }

    public final HttpResponse retry() {
        // Changes the shared request in place, so later runs also use the new method; the name
        // comes from the table.
        this.request.method = decode(0, 4, 9815);
        return execute();
    }

    // Rebuilds a string by XOR-ing a slice of the table with the key.
    private static String decode(int start, int end, int key) {
        // Chars are table entries start to end - 1, each XOR-ed with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (strings[start + i] ^ key);
        }
        return new String(chars);
    }
}
