/*
 * Drives log upload rounds on the background thread's looper. Message 0 does nothing unless the
 * file lock is held and the configured prefix differs from two built-in values. It then takes up
 * to maxBatchSize files from the sorted log directory, starting from the end of the list, parses
 * them, and submits one LogUploadTask per log that passes throttling. Each task's UUID is recorded
 * in pendingTasks. Message 1 reports a finished task. Once no tasks remain pending, the next round
 * starts at once, or after a longer delay when the failure count has reached five. When a round
 * submits nothing, the next message 0 is scheduled after the send interval.
 */
package com.efs.sdk.base.core.dispatch;

import android.os.Handler;
import android.os.Message;

import com.efs.sdk.base.core.bean.LogDto;
import com.efs.sdk.base.core.config.refresh.ConfigManager;
import com.efs.sdk.base.core.controller.ControllerCenter;
import com.efs.sdk.base.core.stat.StatEvent;
import com.efs.sdk.base.core.stat.StatRequestSender;
import com.efs.sdk.base.core.stat.WaStat;
import com.efs.sdk.base.core.storage.DefaultLogFileFilter;
import com.efs.sdk.base.core.storage.LogFileFilter;
import com.efs.sdk.base.core.storage.LogFileManager;
import com.efs.sdk.base.core.util.AppFileLocator;
import com.efs.sdk.base.core.util.FileDeleter;
import com.efs.sdk.base.core.util.Log;
import com.efs.sdk.base.core.util.task.BackgroundThread;
import com.efs.sdk.base.core.util.task.ThreadPoolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class LogSendHandler extends Handler {
    private static short[] encoded = {31016, 31019, 31038, 31075, 31038, 31016, 31011, 31017, 30994, 31009, 31010, 31018,
            29514, 29533, 29513, 29517, 29533, 29515, 29516, 29464, 29533, 29514, 29514, 29527, 29514, 29464, 29531,
            29526, 29516, 29464, 29535, 29516, 29464, 29453, 29460, 29464, 29526, 29533, 29504, 29516, 29464, 29514,
            29533, 29513, 29517, 29533, 29515, 29516, 29464, 29532, 29533, 29524, 29529, 29505, 29464, 29449, 29448,
            29515, 18445, 18444, 18439, 18432, 18444, 18445, 20452, 20457, 20467, 20451, 20463, 20462, 20462, 20453,
            20451, 20468, 20453, 20452, 26968, 26971, 26958, 26978, 26974, 26962, 26959, 26968, 29940, 29943, 29951,
            29895, 29940, 29945, 29951, 25804, 25793, 25819, 19641, 19642, 19631, 19698, 19647, 19645, 19647, 19636,
            19641, 31358, 31345, 31348, 31357, 31288, 31341, 31336, 31348, 31351, 31353, 31356, 31288, 31357, 31338,
            31338, 31351, 31338, 31284, 31288, 31350, 31353, 31349, 31357, 31288, 31345, 31339, 31288, 30606, 30616,
            18658, 18657, 18665, 18606, 18669, 18671, 18656, 18656, 18601, 18682, 18606, 18668, 18667, 18606, 18685,
            18667, 18656, 18666, 18606, 18668, 18667, 18669, 18671, 18683, 18685, 18667, 18606, 18656, 18667, 18682,
            18606, 18685, 18682, 18671, 18682, 18683, 18685, 18606, 18663, 18685, 18606};
    /**
     * UUIDs of submitted but unfinished upload tasks. It is changed only inside handleMessage, so
     * all access happens on the looper thread.
     */
    private List<String> pendingTasks = new ArrayList();
    /**
     * Incremented for each non-zero task result and set back to 0 only when the five-failure
     * threshold triggers the long delay.
     */
    private AtomicInteger failureCount = new AtomicInteger(0);
    private LogFileFilter fileFilter = new DefaultLogFileFilter();
    public RequestSenderApi sender = new DefaultRequestSender();
    private RequestSenderApi secondarySender = new StatRequestSender();
    /**
     * Upper bound on files taken per round.
     */
    public int maxBatchSize = 5;

    private LogSendHandler() {
        // Binding to BackgroundThread's looper makes every handleMessage run on that one thread,
        // in message order.
        super(BackgroundThread.thread.getLooper());
    }

    public static LogSendHandler getInstance() {
        return Holder.INSTANCE;
    }

    static final class Holder {
        private static final LogSendHandler INSTANCE = new LogSendHandler();
    }

    // what == 0: collect saved log files and start send tasks; what == 1: a send task has finished
    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        // When the lock is not held, the message is dropped and nothing is rescheduled from here.
        // The isLocked call may still start acquisition.
        if (!LogFileLock.Holder.getInstance().isLocked()) {
            return;
        }
        String tag = decode(0, 12, 31053);
        List<LogDto> logs;
        switch (message.what) {
            case 0:
                String state = ConfigManager.getInstance().config.prefix;
                // A round runs only when prefix matches neither built-in value, compared ignoring
                // case. Otherwise the value is logged and the round is retried after the send
                // interval.
                if (!decode(58, 64, 18537).equalsIgnoreCase(state) && !decode(64, 76, 20352).equalsIgnoreCase(state)) {
                    // Initialised empty so that an exception in the block below leaves nothing to
                    // submit.
                    logs = Collections.emptyList();
                    try {
                        LogFileManager manager = LogFileManager.Holder.getInstance();
                        manager.prepare();
                        manager.prepare();
                        File logDir = AppFileLocator.getLogDir(ControllerCenter.getGlobalEnvStruct().mAppContext, ControllerCenter.getGlobalEnvStruct().getAppid());
                        List<File> files;
                        if (!logDir.exists()) {
                            files = Collections.emptyList();
                        } else {
                            List<File> list = FileDeleter.listFiles(logDir);
                            // The file count is reported once. reportPending is cleared whether or
                            // not the event was actually sent.
                            if (manager.reportPending) {
                                WaStat reporter = WaStat.Holder.getInstance();
                                int size = list.size();
                                if (reporter.reporter != null && ControllerCenter.getGlobalEnvStruct().isEnableWaStat()) {
                                    StatEvent event = new StatEvent(decode(76, 84, 26941), decode(84, 91, 29848), reporter.config.statTag);
                                    event.put(decode(91, 94, 25775), size);
                                    reporter.reporter.send(event);
                                }
                                manager.reportPending = false;
                            }
                            Collections.sort(list, manager.fileComparator);
                            // Example: with 8 sorted files and maxBatchSize 5, indices 7 down to 3
                            // are tried first. Missing or excluded files are skipped, and scanning
                            // goes lower until 5 are collected or the list ends.
                            files = new ArrayList(maxBatchSize);
                            // newest files are at the end after sorting
                            for (int index = list.size() - 1; index >= 0 && files.size() < maxBatchSize; index--) {
                                File file = list.get(index);
                                if (file.exists() && (this.fileFilter == null || !this.fileFilter.isExcluded(file))) {
                                    files.add(file);
                                }
                            }
                        }
                        List<LogDto> parsed = new ArrayList<>(maxBatchSize);
                        for (File file : files) {
                            LogDto log = manager.parse(file);
                            // A file that fails to parse is only logged and skipped; it is not
                            // removed here.
                            if (log == null) {
                                Log.w(decode(94, 103, 19676), new StringBuilder(decode(103, 130, 31256)).append(file.getName()).toString());
                            } else {
                                parsed.add(log);
                            }
                        }
                        logs = parsed;
                    } catch (Throwable th) {
                        Log.e(decode(94, 103, 19676), th);
                    }
                    for (LogDto log : logs) {
                        // Logs of the one special type skip ThrottleHandler and use
                        // secondarySender. Every other log needs canSend to accept its type and
                        // size and goes through sender.
                        if (decode(130, 132, 30713).equals(log.info.type) || ThrottleHandler.getInstance().canSend(log.info.type, log.getSize())) {
                            RequestSenderApi requestSenderApi = decode(130, 132, 30713).equals(log.info.type) ? this.secondarySender : this.sender;
                            String uuid = UUID.randomUUID().toString();
                            // The UUID is recorded before submission. If submit returns null,
                            // postTaskResult queues a failure result for it, and that result
                            // removes it again.
                            this.pendingTasks.add(uuid);
                            Object submit = ThreadPoolHelper.submit(new LogUploadTask(log, requestSenderApi, uuid));
                            if (submit == null) {
                                postTaskResult(uuid, -1);
                            }
                        }
                    }
                    // An empty list means no task was submitted, because every log was throttled
                    // or none was found, so the handler schedules the next round itself. Otherwise
                    // the results of message 1 drive the next round.
                    if (this.pendingTasks.size() <= 0) {
                        sendEmptyMessageDelayed(0, ControllerCenter.getGlobalEnvStruct().getLogSendIntervalMills());
                        return;
                    }
                    return;
                }
                Log.i(tag, decode(132, 173, 18574) + state);
                sendEmptyMessageDelayed(0, ControllerCenter.getGlobalEnvStruct().getLogSendIntervalMills());
                return;
            case 1:
                int failures;
                // obj carries the task UUID; removal uses string equality.
                if (message.obj != null) {
                    this.pendingTasks.remove(message.obj.toString());
                }
                // A zero arg1 means success. It zeroes only the local count and leaves
                // failureCount unchanged.
                if (message.arg1 != 0) {
                    failures = this.failureCount.incrementAndGet();
                } else {
                    failures = 0;
                }
                // Waits until every task submitted in this round has reported.
                if (!this.pendingTasks.isEmpty()) {
                    return;
                }
                // Example: a failure that brings failureCount to 4 starts the next round at once.
                // One that brings it to 5 resets the count and waits getLogSendDelayMills.
                if (failures < 5) {
                    sendEmptyMessage(0);
                    return;
                }
                this.failureCount.set(0);
                sendEmptyMessageDelayed(0, ControllerCenter.getGlobalEnvStruct().getLogSendDelayMills());
                Log.i(tag, decode(12, 58, 29496));
                return;
            default:
                return;
        }
    }

    /**
     * Queues a message 1 carrying the task id and its result code, with 0 for success and anything
     * else for failure. Handler.sendMessage can be called from any thread, and the result is
     * handled later on the looper thread.
     */
    final void postTaskResult(Object taskId, int result) {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = taskId;
        message.arg1 = result;
        sendMessage(message);
    }

    // decodes a string from the XOR-encoded table
    private static String decode(int start, int end, int key) {
        // Builds end minus start chars, each the table entry XORed with key and cast to char.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
