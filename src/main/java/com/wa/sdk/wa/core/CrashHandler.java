/*
 * Records uncaught exceptions to disk and later uploads them to a crash report endpoint. As the
 * process-wide default handler, it collects device, app and SDK details into three sorted maps,
 * then writes a readable log file and a JSON cache file under the external cache directory before
 * passing the crash on or ending the process. On each init, a background task lists the cached
 * JSON files into a sorted pending set and starts an upload. Each upload task reports the first
 * pending file, deletes it on certain result codes, and clears the uploading flag shared with the
 * scheduler.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.core.model.CrashBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import static com.wa.sdk.wa.SdkConstants.TAG;

/**
 * UncaughtException handler
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Single shared instance, created lazily under the class lock in getInstance.
     */
    private static CrashHandler instance;

    /**
     * Key/value snapshots refilled by handleException on each crash; the sorted order fixes the
     * line order in the log file. Keys are reused, so a later crash overwrites earlier values in
     * place.
     */
    private SortedMap<String, String> deviceInfo = new TreeMap<>();
    private SortedMap<String, String> appInfo = new TreeMap<>();
    private SortedMap<String, String> sdkInfo = new TreeMap<>();

    /**
     * Holds the application context weakly; every method that needs it returns early when it has
     * been cleared.
     */
    private WeakReference<Context> contextRef;

    /**
     * Handler that was the default before init replaced it; crashes are forwarded to it after
     * being recorded.
     */
    private java.lang.Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Absolute paths of cache files waiting to be uploaded. Being sorted, first() returns the
     * lexicographically smallest path; with the fixed-width time in the names, earlier crashes
     * come first. The wrapper locks on the set itself, which the upload task relies on.
     */
    private SortedSet<String> pendingFiles = Collections.synchronizedSortedSet(new TreeSet<String>());

    /**
     * Guards init from installing the handler twice and blocks uploads until init has run.
     */
    private volatile boolean initialized = false;
    /**
     * True while an upload task is queued or running, so at most one is scheduled at a time by
     * uploadPendingReports.
     */
    private volatile boolean uploading = false;

    private CrashHandler() {

    }

    /**
     * get CrashHandler instance
     */
    public static CrashHandler getInstance() {
        // Both the null check and the creation happen under the class lock, so concurrent callers
        // get the same object.
        synchronized (CrashHandler.class) {
            if (instance == null) {
                instance = new CrashHandler();
            }
            return instance;
        }
    }

    /**
     * this is call when an exception occurs
     *
     * @param thread
     * @param throwable
     */
    @Override
    public void uncaughtException(java.lang.Thread thread, Throwable throwable) {
        // Files are written first, on the crashing thread, so the record exists before control
        // leaves this method.
        handleException(throwable);

        // If the previous handler returns normally, this method returns without killing the
        // process; only when there is none, or it throws, does the code below run.
        if (previousHandler != null) {
            try {
                previousHandler.uncaughtException(thread, throwable);
                return;
            } catch (Exception e) {
                // ignore exception
                LogUtil.e(TAG, "error : " + LogUtil.getStackTrace(e));
            }
        }
        // Pauses the crashing thread for two seconds before ending the process.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // ignore exception
            LogUtil.e(TAG, "error : " + LogUtil.getStackTrace(e));
        }
        // kill self
        Process.killProcess(Process.myPid());
        // Runs after killProcess, in case the process is still alive at that point.
        System.exit(1);
    }

    /**
     * init crash handler
     */
    public void init(Context context) {
        // On repeat calls the handler is not registered again: getDefaultUncaughtExceptionHandler
        // would then return this object, and storing it as previousHandler would make
        // uncaughtException call itself without end. Only a lost context is replaced and the
        // folder rescanned.
        if (initialized) {
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference<>(context.getApplicationContext());
            }

            scanCrashFiles();
            return;
        }
        contextRef = new WeakReference<>(context.getApplicationContext());
        // Remembers whatever handler was installed before, possibly null, so crashes still reach
        // it.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Set before the scan is queued, so the upload it starts on the executor goes ahead.
        initialized = true;

        // scan crash file
        scanCrashFiles();
    }

    /**
     * collect the device info
     */
    private void collectDeviceInfo() {
        // Build values are copied as strings; the map's sorted keys decide their order in the
        // output.
        deviceInfo.put("Build.HARDWARE", Build.HARDWARE);
        deviceInfo.put("Build.MANUFACTURER", Build.MANUFACTURER);
        deviceInfo.put("Build.FINGERPRINT", Build.FINGERPRINT);
        deviceInfo.put("Build.BOARD", Build.BOARD);
        deviceInfo.put("Build.PRODUCT", Build.PRODUCT);
        deviceInfo.put("Build.DEVICE", Build.DEVICE);
        deviceInfo.put("Build.MODEL", Build.MODEL);
        deviceInfo.put("Build.BOOTLOADER", Build.BOOTLOADER);
        deviceInfo.put("Build.BRAND", Build.BRAND);

        // CPU_ABI is replaced by ABIS,have to judge the version in order to be compatible with low SDK
        if (Build.VERSION.SDK_INT < 21) {
            // On SDK levels below 21 only the two legacy ABI fields are read.
            deviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
            deviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
        } else {
            try {
                // Joins the ABIs into one bracketed string: for {"arm64-v8a","armeabi-v7a"} the
                // loop builds "[arm64-v8a,armeabi-v7a," and the trailing comma is then swapped for
                // "]".
                String[] abis = Build.SUPPORTED_ABIS;
                StringBuilder abiStr = new StringBuilder();
                abiStr.append("[");
                for (String abi : abis) {
                    abiStr.append(abi).append(",");
                }
                abiStr.deleteCharAt(abiStr.lastIndexOf(",")).append("]");

                deviceInfo.put("Build.SUPPORTED_ABIS", abiStr.toString());
            } catch (NoSuchFieldError e) {
                // Falls back to the legacy fields when SUPPORTED_ABIS is not present at runtime;
                // any error there is ignored.
                try {
                    deviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
                    deviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
                } catch (Exception ex) {
                    // skip: do nothing
                }
            }
        }

        // current android version
        deviceInfo.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
        deviceInfo.put("Build.VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * record crash log
     *
     * @param throwable
     */
    private String writeLogFile(Throwable throwable) {
        // Builds a plain-text report with device lines, app lines and the stack traces, each map
        // entry as "key=value". SDK info is not included in this file, unlike the cache file.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        sb.append("Device information:\n");
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        sb.append("\nApplication information:\n");
        for (Map.Entry<String, String> entry : appInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        sb.append("\nError information:\n");
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);

        // if there is a nesting exception,continue to find nested exceptions and print
        Throwable cause = throwable.getCause();
        // Each nested cause is printed as its own trace in turn, following getCause down the chain
        // until it returns null.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sb.append(result);

        try {
            // The millisecond field is padded to four digits, so 37 ms gives "0037"; all fields
            // are fixed width, which keeps file names sortable by time.
            String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis()));
            String fileName = "crash_" + time + ".log";
            // Nothing is written when external storage is unavailable, yet the name is still
            // returned below.
            if (FileUtil.hasExternalStorage()) {
                File dir = new File(FileUtil.getExternalCacheDir(context), "/log/crash");
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        return null;
                    }
                }
                FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
            // Returns only the bare file name, not the path; null means the context was gone, the
            // folder could not be created, or writing failed.
            return fileName;
        } catch (Exception e) {
            LogUtil.e(TAG, "an error occur while writing file..." + LogUtil.getStackTrace(e));
        }
        return null;
    }

    /**
     * cache crash log
     *
     * @param throwable
     * @return crash file
     */
    private String writeCacheFile(Throwable throwable) {
        // Writes the JSON form that the upload path reads back:
        // {"device":{...},"app":{...},"sdk":{...},"timestamp":...,"exception":"..."}. The section
        // keys here must match those read in readCrashInfo.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }

        FileOutputStream fos = null;
        String fileName = null;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dObject = new JSONObject();
            for (Iterator<Map.Entry<String, String>> it = deviceInfo.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                dObject.putOpt(entry.getKey(), entry.getValue());
            }
            jsonObject.putOpt("device", dObject);

            JSONObject appObject = new JSONObject();
            for (Iterator<Map.Entry<String, String>> it = appInfo.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                appObject.putOpt(entry.getKey(), entry.getValue());
            }
            jsonObject.putOpt("app", appObject);

            JSONObject sdkObject = new JSONObject();
            for (Iterator<Map.Entry<String, String>> it = sdkInfo.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                sdkObject.putOpt(entry.getKey(), entry.getValue());
            }
            jsonObject.putOpt("sdk", sdkObject);

            // timestamp
            jsonObject.putOpt("timestamp", WAUtil.getCurrentTimestamp());

            // exception
            jsonObject.putOpt("exception", stackTraceToString(throwable));

            String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis()));
            // Uses the same time pattern as the log file but the ".cache" suffix, which is what
            // scanCrashFiles filters on.
            fileName = "crash_" + time + ".cache";
            // Without external storage no file is written, but the generated name is still
            // returned.
            if (FileUtil.hasExternalStorage()) { // only the SD card is mounted,we can write files
                File dir = new File(FileUtil.getExternalCacheDir(context),
                        "/crash/cache");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fos = new FileOutputStream(new File(dir, fileName));
                fos.write(jsonObject.toString().getBytes());
                fos.flush();
            }
        } catch (FileNotFoundException e) {
            // When the file cannot be opened this is logged and the method still falls through to
            // return the name; JSON and other errors return null instead.
            LogUtil.e(TAG, "an error occurred while initialed writing file..." + LogUtil.getStackTrace(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            LogUtil.e(TAG, "an error occurred while writing file..." + LogUtil.getStackTrace(e));
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Returns the bare file name, not the full path.
        return fileName;
    }

    /**
     * handle exception and log it
     *
     * @param throwable
     * @return true if handled a exception
     */
    private boolean handleException(Throwable throwable) {
        // A null throwable records nothing and reports false.
        if (throwable == null) {
            return false;
        }
        // collect device parameters and save to map
        collectDeviceInfo();

        // collect application parameters
        Context context = contextRef.get();
        if (context != null) {
            // App info is skipped when the context has been cleared, leaving appInfo with whatever
            // a previous crash stored, or empty.
            collectAppInfo(context);
        }

        // collect sdk info
        collectSdkInfo();

        // log it
        writeLogFile(throwable);
        // Both files are written in turn; a failure in the first does not stop the second, since
        // each catches its own errors.
        writeCacheFile(throwable);
        return true;
    }

    /**
     * GET_ACTIVITIES is passed but only the package name and version fields are read. A missing
     * package is logged and leaves appInfo unchanged.
     */
    private void collectAppInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                // A null versionName becomes an empty string so later signing and JSON output see
                // a value.
                String versionName = info.versionName == null ? "" : info.versionName;
                String versionCode = String.valueOf(info.versionCode);

                appInfo.put("packageName", info.packageName);
                appInfo.put("versionName", versionName);
                appInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "an error occured when collect package info:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * These keys are the ones reportCrash reads back by name when building the signature and
     * request, so renaming one here breaks that lookup.
     */
    private void collectSdkInfo() {
        sdkInfo.put("sdkVer", SdkVersion.VERSION);
        sdkInfo.put("sdkId", WASdkProperties.getInstance().getSdkId());
        sdkInfo.put("patchId", String.valueOf(WASdkProperties.getInstance().getPatchId()));
        sdkInfo.put("patchVer", String.valueOf(WASdkProperties.getInstance().getPatchVersion()));
        sdkInfo.put("clientId", WASdkProperties.getInstance().getClientId());
        sdkInfo.put("appId", WASdkProperties.getInstance().getSdkAppId());
        sdkInfo.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        sdkInfo.put("userId", WASdkProperties.getInstance().getUserId());
        sdkInfo.put("extInfo", WASdkProperties.getInstance().getSdkFingerId());
    }

    /**
     * Rebuilds a CrashBean from a cache file; returns null when the file is missing, empty or not
     * valid JSON, which reportCrash maps to code -101.
     */
    private CrashBean readCrashInfo(String fileName) {
        JSONObject jsonObject = readCacheJson(fileName);
        if (jsonObject == null) {
            return null;
        }

        CrashBean bean = new CrashBean();
        JSONObject dObject = jsonObject.optJSONObject("device");
        if (dObject != null) {
            Iterator<String> it = dObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                bean.putDeviceInfo(key, dObject.optString(key));
            }
        }

        JSONObject appObject = jsonObject.optJSONObject("app");
        if (appObject != null) {
            Iterator<String> it = appObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                bean.putAppInfo(key, appObject.optString(key));
            }
        }

        JSONObject sdkObject = jsonObject.optJSONObject("sdk");
        if (sdkObject != null) {
            Iterator<String> it = sdkObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                bean.putSdkInfo(key, sdkObject.optString(key));
            }
        }

        // A missing timestamp reads as 0 and a missing exception as an empty string.
        bean.setTimestamp(jsonObject.optLong("timestamp"));
        bean.setException(jsonObject.optString("exception"));
        // Uses the fingerprint current at upload time, not the extInfo stored in the file's sdk
        // section.
        bean.setExtInfo(bean.describeDeviceInfo() + "\nsdkFinger:" + WASdkProperties.getInstance().getSdkFingerId());
        return bean;
    }

    /**
     * Parses a cache file into JSON, deleting the file when its content is empty or fails to
     * parse, so bad files are not retried.
     */
    private JSONObject readCacheJson(String fileName) {
        String content = readFileContent(fileName);
        if (StringUtil.isEmpty(content)) {
            // Also reached when the file does not exist, since readFileContent returns null then.
            FileUtil.deleteFile(new File(fileName));
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
            FileUtil.deleteFile(new File(fileName));
        }

        return jsonObject;
    }

    /**
     * Reads the whole file in 8 KB chunks and decodes it with the platform default charset, the
     * same one getBytes used when writing. Returns null for an empty name, a missing file, or a
     * read error.
     */
    private String readFileContent(String fileName) {
        if (StringUtil.isEmpty(fileName)) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();

            String context;
            byte[] buffer = new byte[1024 * 8];
            int count;
            while ((count = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            context = bos.toString();
            return context;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * scan all crash files which are not yet reported and add them into the report queue
     */
    private void scanCrashFiles() {
        // The set is cleared first, even when the context is gone, so entries found by a previous
        // scan are dropped before the new one.
        pendingFiles.clear();
        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // only the SD card is mounted,we can scan files
        if (FileUtil.hasExternalStorage()) {
            // Listing and upload run on the executor, off the caller's thread; they use the
            // context captured here.
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    File fileDir = new File(FileUtil.getExternalCacheDir(context), "/crash/cache");
                    if (!fileDir.exists()) {
                        return;
                    }

                    File[] files = fileDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Only the JSON cache files are picked up; the ".log" files live in a
                            // different folder and are never uploaded.
                            return name.endsWith(".cache");
                        }
                    });

                    for (File file : files) {
                        if (file.isFile() && file.exists()) {
                            LogUtil.d(TAG, "Scan a crash log file: " + file.getPath());
                            // Full paths are stored, which readFileContent and deleteFile need.
                            pendingFiles.add(file.getPath());
                        }
                    }
                    // Called from the executor thread right after the scan fills the set.
                    uploadPendingReports();
                }
            });
        }
    }

    /**
     * Synchronized so the checks and the setting of uploading happen as one step; queues at most
     * one upload task, and only when initialized, files are pending and the network is connected.
     */
    private synchronized void uploadPendingReports() {
        if (uploading) {
            return;
        }

        if (!initialized) {
            return;
        }

        if (pendingFiles.isEmpty()) {
            return;
        }

        if (WANetworkManager.getInstance().isNetworkConnected()) {
            // The flag is set only once an upload is queued, and cleared at the end of that task.
            uploading = true;
            // Each task reports a single file, the first in sort order, then ends.
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    String file;
                    // Locking the set makes isEmpty and first one step, so another thread cannot
                    // empty it in between.
                    synchronized (pendingFiles) {
                        if (pendingFiles.isEmpty()) {
                            uploading = false;
                            return;
                        }
                        file = pendingFiles.first();
                    }
                    // reportCrash runs the network request on this executor thread and always
                    // returns a result object.
                    int code = reportCrash(file).getCode();
                    // Report format error or report successfully
                    if (code == -101 ||
                            code == 200 ||
                            code == 4022) {
                        // -101 comes from reportCrash when the file could not be read as crash
                        // info; 200 and 4022 are status codes taken from the server response. Only
                        // in these cases is the file deleted from disk.
                        File crashFile = new File(file);
                        FileUtil.deleteFile(crashFile);
                        pendingFiles.remove(file);
                    } else { // Report error, waiting for the next report
                        // On any other code, such as -205 or 400 from reportCrash, the path leaves
                        // the set but the file stays on disk, so the next scan picks it up again.
                        pendingFiles.remove(file);
                    }
                    // Clearing the flag lets a later uploadPendingReports call queue the next
                    // file.
                    uploading = false;
                }
            });
        }
    }

    /**
     * Renders the throwable and each nested cause into one string for the JSON "exception" field,
     * in the same way writeLogFile builds its error section.
     */
    private String stackTraceToString(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);

        // if there is a nesting exception,continue to find nested exceptions and print
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Turns one cache file into a signed POST and maps the reply to a WAResult whose code drives
     * deletion in uploadPendingReports.
     */
    private WAResult reportCrash(String crashFile) {
        CrashBean crashBean = readCrashInfo(crashFile);
        if (crashBean == null) {
            // -101 is one of the codes that makes the caller delete the file.
            return new WAResult(-101, "Can't get crash info");
        }

        // The fields are concatenated in this fixed order with no separators and hashed with MD5
        // below; changing the order or any field changes osign. appKey is part of the hash but is
        // not sent as a parameter.
        StringBuilder signSource = new StringBuilder();
        signSource.append(crashBean.getSdkInfo("sdkId"))
                .append(crashBean.getSdkInfo("sdkVer"))
                .append(crashBean.getSdkInfo("patchId"))
                .append(crashBean.getSdkInfo("patchVer"))
                .append(WASdkProperties.getInstance().getOS())
                .append(crashBean.getDeviceInfo("Build.VERSION.SDK_INT"))
                .append(crashBean.getDeviceInfo("Build.MODEL"))
                .append(crashBean.getAppInfo("packageName"))
                .append(crashBean.getAppInfo("versionName"))
                .append(crashBean.getAppInfo("versionCode"))
                .append(crashBean.getSdkInfo("clientId"))
                .append(crashBean.getSdkInfo("appId"))
                .append(crashBean.getSdkInfo("appKey"))
                .append(crashBean.getSdkInfo("userId"))
                .append(crashBean.getTimestamp());

        String osign;
        try {
            osign = WAUtil.getMD5Hex(signSource.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "Query products request sign error:" + LogUtil.getStackTrace(e));
            return new WAResult(-205, "Get MD5 signature failed");
        }

        // Request parameters use their own names, mapped from the bean keys, e.g. "packageName" is
        // sent as "packageId".
        SortedMap param = new TreeMap<>();
        param.put("sdkId", crashBean.getSdkInfo("sdkId"));
        param.put("sdkVer", crashBean.getSdkInfo("sdkVer"));
        param.put("patchId", crashBean.getSdkInfo("patchId"));
        param.put("patchVer", crashBean.getSdkInfo("patchVer"));
        param.put("os", WASdkProperties.getInstance().getOS());
        param.put("osVersion", crashBean.getDeviceInfo("Build.VERSION.SDK_INT"));
        param.put("mobileModel", crashBean.getDeviceInfo("Build.MODEL"));
        param.put("packageId", crashBean.getAppInfo("packageName"));
        param.put("packageVerName", crashBean.getAppInfo("versionName"));
        param.put("packageVerCode", crashBean.getAppInfo("versionCode"));
        param.put("clientId", crashBean.getSdkInfo("clientId"));
        param.put("appId", crashBean.getSdkInfo("appId"));
        param.put("userId", crashBean.getSdkInfo("userId"));
        param.put("crashTimestamp", crashBean.getTimestamp());
        param.put("exceptionInfo", crashBean.getException());
        param.put("extInfo", crashBean.getExtInfo());
        param.put("osign", osign);

        WAResult result = new WAResult();
        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(SdkConstants.TAG,
                    WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/crash_report.do", param);

            String resp = httpResult.getResponseData();
            LogUtil.d(TAG, "Report crash log " + crashFile + " --response data:" + resp);

            // For HTTP 200 the result code and message come from the JSON body's "code" and
            // "message"; a missing code reads as 0.
            if (200 == httpResult.getResponseCode()) {
                JSONObject jsonObject = new JSONObject(resp);
                int status = jsonObject.optInt("code");
                String statusMsg = jsonObject.optString("message");
                result.setCode(status);
                result.setMessage(statusMsg);
            } else {
                // Any non-200 HTTP status becomes code 400, which keeps the file for a later
                // attempt.
                result.setCode(400);
                result.setMessage("Http request error");
            }
        } catch (IOException | JSONException e) {
            LogUtil.e(TAG, "Report crash log " + crashFile + " IOException:" + LogUtil.getStackTrace(e));
            // Network failures and unparsable replies become code -205, with the stack trace as
            // the message.
            result.setCode(-205);
            result.setMessage(LogUtil.getStackTrace(e));
        }

        return result;
    }
}
