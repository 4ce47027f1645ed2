/*
 * Events enter through reportEvent, are written to the database on an executor thread and queued
 * in pendingEvents. Once the pending count reaches uploadThreshold and the callback reports a
 * network, events move from the head of pending into inFlightEvents and are handed to
 * callback.buildRequestBody. The uploading flag allows one outstanding batch. onUploadSuccess
 * deletes that batch from storage, clears it and tries again, while onUploadError only releases
 * the flag, so the batch is resent with the next one. init opens storage and reloads stored rows,
 * and callback must be set before anything uploads.
 */
package com.jalvator.ads.report.event;

import android.content.Context;
import android.text.TextUtils;

import com.jalvator.ads.report.DeveloperLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

// 请求上传批量事件
public class EventUploadManager implements ReportEventCallback.Callback {

    /**
     * Pending count that triggers an upload, and also the cap on the in-flight batch size.
     */
    private int uploadThreshold = 5;

    /**
     * Null until init; every database step checks it, so events saved before init exist only in
     * memory, with row id 0.
     */
    private DataBaseEventsStorage storage;

    // 待上传事件队列
    private final ConcurrentLinkedQueue<Event> pendingEvents = new ConcurrentLinkedQueue<>();
    // 已提交上传但未确认成功的事件
    private final ConcurrentLinkedQueue<Event> inFlightEvents = new ConcurrentLinkedQueue<>();

    /**
     * Set by a successful compareAndSet in uploadIfReady and cleared by either callback, by a
     * failed build or by an exception; while it is set, no new batch starts.
     */
    private final AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * While this is null, isNetworkReady returns false, so nothing is uploaded.
     */
    public ReportEventCallback callback;

    /**DB初始化，不包含增删改*/
    public void init(Context context) {
        // Storage is opened only once, but each init call still schedules another load of stored
        // rows.
        if (storage == null) {
            DataBaseEventsStorage newStorage = DataBaseEventsStorage.getInstance(context, "eventsReport.db",1);
            newStorage.open();
            storage = newStorage;
        }
        // Loading runs on the executor, so events reported right after init can be queued ahead of
        // the stored rows.
        EventExecutor.execute(new LastStayEvent()); // DB 操作放到子线程执行
    }


    public void reportEvent(final String event) {
        EventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                saveEvent(event);
            }
        });
    }

    /**保存事件(数据库）*/
    private void saveEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            DeveloperLog.debug("event == null or '' ");
            return;
        }
        DeveloperLog.debug("reportEvent #save event: "+event);

        // Stays -1 when storage is null; a -1 from insertEvent is also mapped to row id 0 below.
        long rowId = -1;
        if (storage != null) {
            rowId = storage.insertEvent(event);
        }

        pendingEvents.add(new Event(rowId == -1?0:rowId, event)); // DB写入后加入pending

        // Every save checks the threshold, so with a threshold of 5 the fifth queued event is the
        // one that can start an upload.
        uploadIfReady();
    }


    // ─────────────────── 扫描存储事件 ───────────────────
    private class LastStayEvent implements Runnable {

        @Override
        public void run() {
            if (storage != null) {
                loadStoredEvents();
            }
        }
    }

    // 从数据库载入事件，数据库中的事件可能是未上传的，需要加入队列重新上传
    private void loadStoredEvents() {
        // Stored rows are appended behind whatever is already pending; no upload check runs here,
        // so they wait for the next save.
        pendingEvents.addAll(storage.queryEvents());
    }

    private void uploadIfReady() {
        // Size and threshold are read once, so a concurrent setUploadThreshold does not affect
        // this pass.
        int size = pendingEvents.size();
        int threshold = uploadThreshold;
        if (size >= threshold && isNetworkReady()) {
            try {
                // Concurrent savers on other executor threads return here while a batch is
                // outstanding.
                if (pendingEvents.isEmpty() || !uploading.compareAndSet(false, true)) {
                    DeveloperLog.debug("uploadEvents #### In Process");
                    return;
                }
                DeveloperLog.debug("uploadEvents #### Reached MAX count, to upload");

                // 只取 uploadThreshold 条移入 in-flight ，其余留在 pending
                int sendCount = threshold - inFlightEvents.size();

                if (sendCount > 0) {
                    int i =0;
                    Iterator<Event> it = pendingEvents.iterator();
                    while (i++ < sendCount && it.hasNext()) {
                        inFlightEvents.add(it.next());
                        it.remove();
                    }
                }

                // A true result only means a request body was built; the flag stays set until
                // onUploadSuccess or onUploadError is called.
                if (!inFlightEvents.isEmpty() && uploadBatch(inFlightEvents)) {
                    pendingEvents.removeAll(inFlightEvents); // 成功后从 pending 移除
                    DeveloperLog.info("uploadEvents #### remove reportEvents, left events: " + pendingEvents.size());
                } else {
                    // A missing callback, a null body or an empty batch releases the flag, and the
                    // in-flight events stay in place for the next attempt.
                    uploading.set(false);
                    DeveloperLog.debug("uploadEvents #### Empty, return");
                }
            } catch (Exception e) {
                // An exception while building the body also releases the flag and keeps the
                // in-flight events.
                uploading.set(false);
                DeveloperLog.debug("update events exception : " + e.getMessage());
            }
        } else {
            DeveloperLog.debug("uploadEvents #### no Enough = "+size+" ||" +
                    " no Network, Return");
        }
    }

    /**
     * Private so that the instance comes only from getInstance.
     */
    private EventUploadManager() {}

    private boolean isNetworkReady() {
        if (callback != null) {
            return callback.isNetworkAvailable();
        }
        return false;
    }

    private boolean uploadBatch(Collection<Event> events) throws Exception  { //throw Exception 给上层处理
        DeveloperLog.debug("internalUpload # post...");

        if (callback != null) {
            // Passes this manager as the Callback that receives the upload outcome.
            String params = callback.buildRequestBody(events, this);
            if (params != null) {
                DeveloperLog.debug("body is:"+params);
                return true;
            }
        }
        DeveloperLog.debug("build events request data error");
        return false;
    }



    /**
     * INSTANCE is created when getInstance first touches this holder class, and JVM class
     * initialization runs that creation once.
     */
    private static class DataBaseUtilHolder {
        private static final EventUploadManager INSTANCE = new EventUploadManager();
    }

    public static EventUploadManager getInstance() {
        return DataBaseUtilHolder.INSTANCE;
    }

    public synchronized void setUploadThreshold(int i) {
        uploadThreshold = i;
    }

    @Override
    public void onUploadSuccess(Collection<Event> events) {
        // Deletes the manager's own in-flight set, not the events argument.
        persistEvents(inFlightEvents);

        // 清空 in-flight 缓存
        inFlightEvents.clear();

        // 继续处理待上传事情
        uploading.set(false);
        // The flag is released before the re-check, so the next batch can take it; uploads
        // continue while pending stays at or above the threshold.
        uploadIfReady();
    }

    @Override
    public void onUploadError(Collection<Event> events, Exception e) {
        // in-flight 事件保留，下次上传时一并重发
        uploading.set(false);
        // No retry is scheduled here; the next attempt happens on a later save or after a success.
        DeveloperLog.debug("uploadEvent error: "+e);
    }

    private void persistEvents(Collection<Event> events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        try {
            if (storage != null) {
                storage.deleteEvents(events);
            }
        } catch (Throwable ignored) {
        }
    }
}
