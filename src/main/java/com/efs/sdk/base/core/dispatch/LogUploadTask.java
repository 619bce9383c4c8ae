/*
 * Runs one upload on whatever thread executes it: it builds a packet from the log, sends it, then
 * always posts a result code.
 */
package com.efs.sdk.base.core.dispatch;

import com.efs.sdk.base.core.bean.LogDto;
import com.efs.sdk.base.core.model.RequestPacket;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.http.HttpResponse;

/**
 * Uploads one saved log file, removed on success, and reports back to LogSendHandler under its id.
 */
final class LogUploadTask implements Runnable {
    private final LogDto log;
    private final RequestSenderApi sender;
    private final String id;

    LogUploadTask(LogDto log, RequestSenderApi sender, String id) {
        this.log = log;
        this.sender = sender;
        this.id = id;
    }

    @Override
    public void run() {
        HttpResponse response = null;
        try {
            RequestPacket packet = new RequestPacket();
            packet.header.type = log.info.type;
            // Mode 1 sends the file itself rather than in-memory bytes, so data stays null.
            packet.header.sendMode = 1;
            packet.file = log.file;
            response = sender.send(packet, true);
        } catch (Throwable tr) {
            Log.w("efs.send", tr);
        }
        // Reached even when send throws; 0 means success, and -1 covers a failed response, a null
        // one or an exception.
        LogSendHandler.getInstance().postTaskResult(id, response != null && response.succ ? 0 : -1);
    }
}
