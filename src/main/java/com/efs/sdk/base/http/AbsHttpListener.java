package com.efs.sdk.base.http;

import com.efs.sdk.base.core.util.task.Task;
import com.efs.sdk.base.core.util.task.TaskListener;

/**
 * onResult sees every response first; then a successful one goes to onSuccess and any other,
 * null included, to onError.
 */
public abstract class AbsHttpListener implements TaskListener<HttpResponse> {

    public abstract void onResult(Task task, Object obj);

    public abstract void onSuccess(HttpResponse httpResponse);

    public abstract void onError(HttpResponse httpResponse);

    @Override
    public final void onFinish(Task<HttpResponse> task, HttpResponse response) {
        onResult(task, response);
    }

    @Override
    public final void result(HttpResponse response) {
        if (response != null && response.succ) {
            onSuccess(response);
        } else {
            onError(response);
        }
    }
}
