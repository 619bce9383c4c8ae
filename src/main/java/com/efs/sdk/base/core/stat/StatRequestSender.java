/*
 * Event sends go to the thread pool and return at once; the packet overload does the work on that
 * thread, clearing the quota flag before delegating.
 */
package com.efs.sdk.base.core.stat;

import com.efs.sdk.base.core.dispatch.DefaultRequestSender;
import com.efs.sdk.base.core.dispatch.RequestSenderApi;
import com.efs.sdk.base.core.model.RequestPacket;
import com.efs.sdk.base.core.util.task.ThreadPoolHelper;
import com.efs.sdk.base.http.HttpResponse;

/**
 * Uploads stats through the log upload path, kept out of the upload quota.
 */
public final class StatRequestSender implements RequestSenderApi {

    @Override
    public final HttpResponse send(RequestPacket requestPacket, boolean deleteAfterSend) {
        // Overwrites whatever the caller set, so every packet sent through this class skips the
        // quota.
        requestPacket.options.countsToQuota = false;
        return new DefaultRequestSender().send(requestPacket, deleteAfterSend);
    }

    /** Sends one event on the thread pool. */
    public final void send(StatEvent event) {
        final RequestPacket packet = new RequestPacket();
        packet.header.type = event.type;
        // Send mode is left at 0, so these bytes are uploaded and no file is involved.
        packet.data = event.toString().getBytes();
        ThreadPoolHelper.submit(new Runnable() {
            @Override
            public void run() {
                // false because there is no backing file to delete.
                send(packet, false);
            }
        });
    }
}
