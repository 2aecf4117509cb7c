/*
 * Records payment log entries as dated text files under purchase/log and uploads them to the
 * server when the online client parameter uploadPurchaseLog is 1. Entries from writeLog either go
 * straight to the server through LogUploadTask, falling back to the pendingLogs queue on failure,
 * or enter that queue directly. flushPendingLogs drains the queue one entry at a time, appending
 * each entry on its own thread. fileLocks tracks known log file names and whether each is being
 * uploaded, so writes to a file held by LogFileUploadTask are requeued until the upload finishes.
 * init must run first: until it enables the logger, queued entries are kept but not written, and
 * cleanup and upload do nothing.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.pay.model.PayLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WAPurchaseLogger
 * 支付日志记录器
 *  每次支付日志记录到文件中，文件名为当前日期(yyyy-MM-dd.log)，文件保留一周
 */
public class PurchaseLogger {

    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static PurchaseLogger instance;

    /**
     * Entries waiting to be appended to their log file, in arrival order; flushPendingLogs removes
     * them from the head.
     */
    private final ArrayDeque<PayLog> pendingLogs = new ArrayDeque<>();

    /**
     * Produces the day part of each log file name, giving names shaped like yyyy-MM-dd.log.
     */
    private final DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private final DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * Maps each log file name to true while LogFileUploadTask is sending it, otherwise false;
     * sorted by name so lastKey picks the greatest name.
     */
    private final SortedMap<String ,Boolean> fileLocks = new TreeMap<>();

    private File logDir = null;
    /**
     * True from the moment flushPendingLogs claims an entry until its write thread finishes;
     * volatile because that thread clears it.
     */
    private volatile boolean writing = false;
    private boolean enabled = false;
    /**
     * Allows only one LogFileUploadTask at a time; cleared in onPostExecute.
     */
    private boolean uploading = false;
    /**
     * Lets background upload tasks hand failed entries back on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PurchaseLogger(){}

    /**
     * The check and creation run under the class lock, so concurrent first calls still get a
     * single instance.
     */
    public static PurchaseLogger getInstance(){
        synchronized (PurchaseLogger.class){
            if (instance == null){
                instance = new PurchaseLogger();
            }
            return instance;
        }
    }

    public void init(Context context) {
        // A repeated call skips directory setup; it only prunes and uploads old files and restarts
        // draining if entries were queued while no write was running.
        if (enabled) {
            cleanUpOldLogs();
            if (!this.writing && !this.pendingLogs.isEmpty()) {
                this.flushPendingLogs();
            }
            return;
        }
        // Prefers the app's external files directory and falls back to internal storage when
        // getExternalFilesDir returns null.
        File baseDir = context.getExternalFilesDir(null);
        if (baseDir == null) {
            this.logDir = new File(context.getFilesDir(), "purchase/log");
        } else {
            this.logDir = new File(baseDir, "purchase/log");
        }
        // If the directory cannot be created, the logger stays disabled and queued entries remain
        // in memory.
        if (!this.logDir.exists() && !this.logDir.mkdirs()) {
            this.enabled = false;
            return;
        }
        this.enabled = true;
        this.cleanUpOldLogs();
        if (!this.writing && !this.pendingLogs.isEmpty()) {
            this.flushPendingLogs();
        }
    }

    public void writeLog(String channel, String permission, String message) {
        if (StringUtil.isEmpty(message)) {
            return;
        }
        // Builds a header line of the form "@@<time> / <channel, or FILE when empty> /
        // <permission>:", followed by the message and a blank line that separates entries in the
        // file.
        String m = "@@" + timeFormat.format(new Date(System.currentTimeMillis())) +
                " / " + (StringUtil.isEmpty(channel) ? "FILE" : channel) +
                " / " + permission + ":\n" +
                message + "\n\n";
        // The target file name comes from today's date, so all entries from one day append to the
        // same file.
        PayLog payLog = new PayLog(channel, dayFormat.format(new Date(System.currentTimeMillis())) + ".log", m);
        WAParameterResult waParameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        // With upload enabled, the entry goes to the server first and reaches a file only if that
        // send fails; otherwise it is written locally.
        if (waParameterResult != null && waParameterResult.getUploadPurchaseLog() == 1) {
            WAExecutor.getInstance().addExecTask(new LogUploadTask(this, payLog));
        } else {
            this.enqueue(payLog);
        }
    }

    /**
     * Null entries are ignored. The add is locked on this logger, the same lock flushPendingLogs
     * holds while it checks the writing flag and polls.
     */
    void enqueue(PayLog payLog) {
        if (payLog == null) {
            return;
        }
        synchronized (this) {
            this.pendingLogs.add(payLog);
        }
        // This unlocked check is only a shortcut; flushPendingLogs checks the flag again under the
        // lock.
        if (!this.writing) {
            this.flushPendingLogs();
        }
    }

    private File getLogFile(String logName) {
        // Returns null while the logger is disabled, since logDir is only set up by init.
        if (!this.enabled) {
            return null;
        }
        return new File(this.logDir, logName);
    }

    private void cleanUpOldLogs() {
        if (!this.enabled) {
            return;
        }
        final DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week, which still fits in an int.
        final Date cutoff = new Date(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);
        final File[] oldLogs = this.logDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Takes the text before the first dot, so "yyyy-MM-dd.log" yields "yyyy-MM-dd" for
                // parsing.
                String name = filename.substring(0, filename.indexOf("."));
                try {
                    // Only files whose date is earlier than the cutoff are selected; names that
                    // fail to parse are logged and kept.
                    return fmt.parse(name).before(cutoff);
                } catch (ParseException e) {
                    LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
                }
                return false;
            }
        });
        if (oldLogs != null && oldLogs.length > 0) {
            for (File f : oldLogs) {
                // The lock entry is dropped only when the delete succeeds, so a file that remains
                // on disk stays known.
                if (f.delete()) fileLocks.remove(f.getName());
            }
        }

        File[] files = this.logDir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                // Registers every remaining file as not uploading without overwriting an existing
                // flag, so a file that is mid-upload keeps true.
                if (!fileLocks.containsKey(f.getName())) {
                    fileLocks.put(f.getName(), false);
                }
            }
        }

        // Every cleanup ends with an attempt to start an upload.
        uploadOldestLog();
    }

    private void uploadOldestLog() {
        if (!enabled || uploading) {
            return;
        }

        WAParameterResult waParameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        // The size check keeps lastKey from running on an empty map.
        if (waParameterResult != null && waParameterResult.getUploadPurchaseLog() == 1 && fileLocks.size() > 0) {
            try {
                // lastKey is the greatest name; with yyyy-MM-dd.log names that is the latest date.
                final String name = fileLocks.lastKey();
                // Marking the file true makes flushPendingLogs hold back writes to it until
                // onPostExecute removes the entry.
                fileLocks.put(name, true);
                uploading = true;
                new LogFileUploadTask(name).execute();
            } catch (NoSuchElementException e) {
                LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
            }
        }
    }

    private class LogFileUploadTask extends AsyncTask<Void, Integer, WAResult> {

        private String fileName;

        LogFileUploadTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected WAResult doInBackground(Void... params) {
            WAResult waResult = null;
            // doInBackground runs off the main thread; the whole file is read into memory and sent
            // as a single logInfo value.
            File file = PurchaseLogger.this.getLogFile(fileName);
            if (file != null && file.exists()) {
                FileInputStream in = null;
                ByteArrayOutputStream bos = null;
                try {
                    in = new FileInputStream(file);
                    bos = new ByteArrayOutputStream();
                    int len;
                    byte[] buffer = new byte[2048];
                    // read returns -1 at end of file, which ends the copy loop.
                    while ((len = in.read(buffer)) > 0) {
                        bos.write(buffer, 0, len);
                    }
                    // extInfo names the file, while direct single-entry uploads send it empty.
                    waResult = PurchaseLogger.this.sendLogToServer(bos.toString(), "log file: " + fileName);
                } catch (IOException e) {
                    LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
                    // Any read failure is reported with the same -101 code as a missing file.
                    waResult = new WAResult<>(-101, "Log file not found");
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if(bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                LogUtil.e(SdkConstants.TAG, "Upload pay log file failed, Log file not found: " + fileName);
                waResult = new WAResult<>(-101, "Log file not found");
            }

            return waResult;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            // Cleared before the chained calls below so the next uploadOldestLog can start.
            uploading = false;
            if (!isCancelled() && result != null) {
                // Only a server code of 200 counts as success, and only then is the file deleted;
                // on failure the file stays on disk.
                if (result.getCode() != 200) {
                    LogUtil.d(SdkConstants.TAG, "Purchase log file upload failed: " + fileName);
                } else {
                    LogUtil.d(SdkConstants.TAG, "Purchase log file upload success: " + fileName);
                    File file = PurchaseLogger.this.getLogFile(fileName);
                    if (file != null && file.exists()) {
                        if (file.delete()) {
                            LogUtil.d(SdkConstants.TAG, "Purchase log file delete success: " + file.getPath());
                        } else {
                            LogUtil.d(SdkConstants.TAG, "Purchase log file delete failed: " + file.getPath());
                        }
                    }
                }
            }

            // The entry is removed either way, so a file whose upload failed is not picked again
            // until cleanUpOldLogs registers it anew.
            fileLocks.remove(fileName);
            // Writes held back while this file was locked get another chance, and the next upload
            // is then tried.
            flushPendingLogs();
            uploadOldestLog();
        }
    }

    private synchronized void flushPendingLogs() {
        // If the logger is disabled, a stuck writing flag is reset and entries stay queued until
        // init enables it.
        if (!this.enabled) {
            this.writing = false;
            return;
        }
        // Under the method lock, this lets only one caller claim the next entry while a write is
        // pending.
        if (this.writing) {
            return;
        }
        this.writing = true;
        final PayLog payLog = this.pendingLogs.poll();
        // A null poll means the queue is empty; an entry with an empty message is dropped and the
        // next one is tried.
        if (payLog == null || StringUtil.isEmpty(payLog.getMessage())) {
            this.writing = false;
            if (!this.pendingLogs.isEmpty()) {
                this.flushPendingLogs();
            }
            return;
        }
        final File file = this.getLogFile(payLog.getFilename());
        if (file == null) {
            this.writing = false;
            if (!this.pendingLogs.isEmpty()) {
                this.flushPendingLogs();
            }
            LogUtil.e(SdkConstants.TAG, "WAPurchaseLogger--write pay log to file error: get log file failed!");
            return;
        }

        // Example: if the newest file is uploading when an entry for it arrives, the entry moves
        // to the tail of the queue and waits for the flush in onPostExecute.
        if (fileLocks.containsKey(file.getName()) && fileLocks.get(file.getName())) {
            LogUtil.e(SdkConstants.TAG, "WAPurchaseLogger--write pay log to file error--file locked/" + file.getPath());
            this.pendingLogs.add(payLog);
            // 文件正在上传，释放写入状态以便之后重试
            this.writing = false;
            return;
        }

        // The append runs on a new thread, and writing stays true until its finally block, so a
        // flush that arrives meanwhile returns early.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream out = null;
                try {
                    // Opens the file in append mode, creating it on the first entry of the day.
                    out = new FileOutputStream(file, true);
                    out.write(payLog.getMessage().getBytes(Charset.forName("UTF-8")));
                    out.flush();
                    // A file created by this write becomes known here as not uploading, which
                    // makes it a candidate for upload.
                    if (!fileLocks.containsKey(file.getName())) {
                        fileLocks.put(file.getName(), false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    writing = false;
                    // Drains the queue one entry per thread until it is empty.
                    if (!pendingLogs.isEmpty()) {
                        flushPendingLogs();
                    }
                }
            }
        }) {
            @Override
            public void interrupt() {
                super.interrupt();
                writing = false;
                if (!pendingLogs.isEmpty()) {
                    flushPendingLogs();
                }
            }
        };
        t.start();
    }

    public void uploadPendingLogs() {
        WAParameterResult waParameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        // Upload only starts when the online parameter currently enables it.
        if (waParameterResult != null && waParameterResult.getUploadPurchaseLog() == 1) {
            uploadOldestLog();
        }
    }

    final WAResult sendLogToServer(String logInfo, String extInfo) {
        String signParam, key, osign;
        TreeMap<String, Object> paramMap;
        long timestamp = WAUtil.getCurrentTimestamp();
        // The signature input concatenates these values in this exact order; the app key is part
        // of the signature but is not sent as a parameter.
        signParam = SdkVersion.VERSION                              // SDK版本号
                + WASdkProperties.getInstance().getOS()             // 操作系统
                + WASdkProperties.getInstance().getClientId()       // clientID
                + WASdkProperties.getInstance().getSdkAppId()       // AppID
                + WASdkProperties.getInstance().getSdkAppKey()      // AppKey
                + WASdkProperties.getInstance().getUserId()         // userID
                + timestamp                                         // 当前的时间戳
                + (StringUtil.isEmpty(logInfo) ? "" : logInfo);     // 日志信息
        try{
            osign = WAUtil.getMD5Hex(signParam);
        }catch (NoSuchAlgorithmException e){
            LogUtil.e(SdkConstants.TAG, "Query products request sign error:"+LogUtil.getStackTrace(e));
            // Returning -205 means the caller treats this as a failed send.
            return new WAResult<>(-205, "Get MD5 signature failed");
        }
        // A TreeMap keeps the request parameters in key order.
        paramMap = new TreeMap<>();
        paramMap.put("sdkVer", SdkVersion.VERSION);
        paramMap.put("os", WASdkProperties.getInstance().getOS());
        paramMap.put("clientId", WASdkProperties.getInstance().getClientId());
        paramMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
        paramMap.put("userId", WASdkProperties.getInstance().getUserId());
        paramMap.put("timestamp", timestamp);
        paramMap.put("logInfo", StringUtil.isEmpty(logInfo) ? "" : logInfo);
        paramMap.put("extInfo", StringUtil.isEmpty(extInfo) ? "" : extInfo);
        paramMap.put("osign", osign);

        WAResult result = new WAResult(); // 请求结果接收对象
        try {
            key = SdkConstants.TAG;
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(key,WASdkProperties.getInstance().getSdkRequestBaseUrl()
                    + "/v1/client_purchase_log.do", paramMap);
            String data = httpResult.getResponseData();
            // With HTTP 200, the result takes the code and message from the JSON body; optInt
            // yields 0 when "code" is missing, which callers treat as failure.
            if (200 == httpResult.getResponseCode()) {
                JSONObject resObj = new JSONObject(data);
                int code = resObj.optInt("code");
                String msg = resObj.optString("message");
                result.setCode(code);
                result.setMessage(msg);
            } else {
                // Any other HTTP status is reported as code 400, whatever the server body says.
                result.setCode(400);
                result.setMessage("Http request error");
            }
        } catch (IOException | JSONException e){
            LogUtil.d(SdkConstants.TAG, "Report purchase log -- Exception:"+LogUtil.getStackTrace(e));
            // Network or JSON errors become code -205, with the stack trace as the message.
            result.setCode(-205);
            result.setMessage(LogUtil.getStackTrace(e));
        }

        return result;
    }
}
