/*
 * Asks for one Android runtime permission at a time and reports the outcome to a
 * WAPermissionCallback. When the user denies, it can show a rationale dialog or a bottom dialog
 * that leads to the app settings. Each request stores its callback under a request code derived
 * from the permission. The host activity must forward its permission result to
 * onRequestPermissionsResult, which removes the callback and decides whether to report, ask again
 * or show a dialog. Per-permission dialog flags and messages live in maps on the single shared
 * instance, and only requestPermissionWithDialog writes them.
 */
package com.wa.sdk.wa.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;

import java.util.HashMap;
import java.util.Map;

public class PermissionRequester {

    /**
     * Maps the handled permissions to request codes. toRequestCode adds 100, so GET_ACCOUNTS
     * becomes 101, and any permission outside the four named falls to the default and becomes 105.
     */
    enum PermissionRequestCode {
        PermissionMultiple(0),
        PermissionGetAccounts(1),
        PermissionReadExternalStorage(2),
        PermissionWriteExternalStorage(3),
        PermissionReadPhoneState(4),
        PermissionDefault(5);

        private final int code;

        PermissionRequestCode(int code) {
            this.code = code;
        }

        // Permission request codes start at 100
        public int toRequestCode() {
            return code + 100;
        }
    }

    private static PermissionRequester instance;
    /**
     * Pending callbacks keyed by request code. Because the code comes from the permission, a
     * second request for the same permission before its result replaces the first callback. All
     * permissions outside the four named share code 105 and therefore one slot.
     */
    private final Map<Integer, WAPermissionCallback> callbacks = new HashMap<>();
    /**
     * Marks whether a denial of this permission goes through the rationale or settings dialog
     * flow. The entry is never cleared, so it also applies to later plain requests for the same
     * permission.
     */
    private final Map<String, Boolean> rationaleFlags = new HashMap<>();
    private final Map<String, String> rationaleMessages = new HashMap<>();
    private final Map<String, String> settingsMessages = new HashMap<>();

    private PermissionRequester() {
    }

    private String getSettingsMessage(String permission) {
        String message = settingsMessages.get(permission);
        if (StringUtil.isEmpty(message)) {
            message = "";
        }
        return message;
    }

    /**
     * Example: READ_PHONE_STATE maps to 4 and returns 104, while CAMERA hits the default 5 and
     * returns 105.
     */
    private int getRequestCode(String permission) {
        int ret;
        if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            ret = PermissionRequestCode.PermissionGetAccounts.toRequestCode();
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            ret = PermissionRequestCode.PermissionReadPhoneState.toRequestCode();
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            ret = PermissionRequestCode.PermissionWriteExternalStorage.toRequestCode();
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            ret = PermissionRequestCode.PermissionReadExternalStorage.toRequestCode();
        } else {
            ret = PermissionRequestCode.PermissionDefault.toRequestCode();
        }
        return ret;
    }

    /**
     * A missing key reads as false, so a permission never passed to requestPermissionWithDialog
     * takes no dialog path.
     */
    private boolean isRationaleFlagSet(String permission) {
        boolean bool = false;
        if (rationaleFlags.containsKey(permission)) {
            bool = rationaleFlags.get(permission);
        }
        return bool;
    }

    /**
     * Lazily creates the shared instance under a class lock; the return after the block yields
     * that same object.
     */
    public static PermissionRequester getInstance() {
        synchronized (PermissionRequester.class) {
            if (null == instance) {
                instance = new PermissionRequester();
            }
        }
        return instance;
    }

    public boolean hasPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(Activity activity, String permission, WAPermissionCallback callback) {
        // An already granted permission is reported as granted at once, without storing the
        // callback or asking the system.
        if (hasPermission(activity, permission)) {
            if (null != callback) {
                callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            }
            return;
        }
        int requestCode = getRequestCode(permission);
        putCallback(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public void requestPermissionWithDialog(Activity activity
            , String permission
            , boolean requestPermissionRationale
            , String permissionRationale
            , String permissionSettingsMessage
            , WAPermissionCallback callback) {
        if (hasPermission(activity, permission)) {
            if (null != callback) {
                callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
            }
            return;
        }

        // The options are recorded before asking because onRequestPermissionsResult later reads
        // them by permission name. Null or empty messages are stored as empty strings, and an
        // empty string later means the denial is reported instead of showing that dialog.
        rationaleFlags.put(permission, requestPermissionRationale);
        rationaleMessages.put(permission, StringUtil.isEmpty(permissionRationale) ? "" : permissionRationale);
        settingsMessages.put(permission, StringUtil.isEmpty(permissionSettingsMessage) ? "" : permissionSettingsMessage);

        int requestCode = getRequestCode(permission);
        putCallback(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Returns true when the result was reported or a settings dialog was shown. Returns false on
     * empty input, on multi-permission results (which are reported as cancel), and when a
     * rationale dialog is about to ask again.
     */
    public boolean onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        if (permissions == null || permissions.length <= 0
                || grantResults == null || grantResults.length <= 0) {
            return false;
        }

        // Only single-permission results are handled. A larger result cancels whatever callback is
        // stored for this code.
        if (permissions.length > 1
                || grantResults.length > 1) {
            WAPermissionCallback callback = removeCallback(requestCode);
            if (null != callback) {
                callback.onCancel();
            }
            return false;
        }

        // Any result other than denied is passed on, with the flag recomputed as a comparison
        // against granted.
        if (PackageManager.PERMISSION_DENIED != grantResults[0]) {
            WAPermissionCallback callback = removeCallback(requestCode);
            if (null != callback) {
                callback.onRequestPermissionResult(permissions, new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]});
            }
            return true;
        }

        String permission = permissions[0];
        // Without the dialog flag, a denial is reported straight away as false.
        if (!isRationaleFlagSet(permission)) {
            WAPermissionCallback callback = removeCallback(requestCode);
            if (null != callback) {
                callback.onRequestPermissionResult(permissions, new boolean[]{false});
            }
            return true;
        }

        // A false return here covers the case where the user chose not to be asked again. The
        // settings screen is then the remaining route, and with no settings message the denial is
        // simply reported.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            String settingsMessage = getSettingsMessage(permission);
            if (StringUtil.isEmpty(settingsMessage)) {
                WAPermissionCallback callback = removeCallback(requestCode);
                if (null != callback) {
                    callback.onRequestPermissionResult(permissions, new boolean[]{false});
                }
                return true;
            }
            showSettingsDialog(activity, requestCode, settingsMessage, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // At this point grantResults[0] is known to be denied, so dismissing the
                    // settings dialog reports false.
                    WAPermissionCallback callback = removeCallback(requestCode);
                    if (null != callback) {
                        boolean[] ret = new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]};
                        callback.onRequestPermissionResult(permissions, ret);
                    }
                }
            });
            return true;
        }

        String rationaleMessage = getRationaleMessage(permission);
        if (StringUtil.isEmpty(rationaleMessage)) {
            WAPermissionCallback callback = removeCallback(requestCode);
            if (null != callback) {
                callback.onRequestPermissionResult(permissions, new boolean[]{false});
            }
            return true;
        }

        // The callback stays stored because the rationale dialog may ask again under the same
        // request code. That next result returns through this method.
        showRationaleDialog(activity, permissions[0], requestCode, rationaleMessage);
        return false;
    }

    private void putCallback(int requestCode, WAPermissionCallback callback) {
        synchronized (callbacks) {
            callbacks.put(requestCode, callback);
        }
    }

    /**
     * Removing on read means each stored callback fires at most once through this path. It returns
     * null when nothing is stored for the code.
     */
    private WAPermissionCallback removeCallback(int requestCode) {
        synchronized (callbacks) {
            WAPermissionCallback callback = null;
            if (callbacks.containsKey(requestCode)) {
                callback = callbacks.get(requestCode);
                callbacks.remove(requestCode);
            }
            return callback;
        }
    }

    private String getRationaleMessage(String permission) {
        String message = rationaleMessages.get(permission);
        if (StringUtil.isEmpty(message)) {
            message = "";
        }
        return message;
    }

    private void showRationaleDialog(final Activity activity, final String permission, final int requestCode, String rationaleMessage) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        String labelName = null == applicationInfo ? "App" : applicationInfo.loadLabel(activity.getPackageManager()).toString();
        // The message may hold a %s that is filled with the app label. For example, "Allow %s to
        // read contacts" with label Demo becomes "Allow Demo to read contacts".
        if (rationaleMessage.contains("%s")) {
            rationaleMessage = String.format(rationaleMessage, labelName);
        }
        // Both the negative button and a back-press cancel ask the system again with the same
        // request code. The positive button reports a denial. Taps outside do not dismiss this
        // dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(rationaleMessage)
                .setNegativeButton(R.string.wa_sdk_permission_return, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                .setPositiveButton(R.string.wa_sdk_permission_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WAPermissionCallback callback = removeCallback(requestCode);
                        if (null != callback) {
                            callback.onRequestPermissionResult(new String[]{permission}, new boolean[]{false});
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showSettingsDialog(final Activity activity, final int requestCode, String settingsMessage, DialogInterface.OnCancelListener listener) {
        Resources resources = activity.getResources();
        String packageName = activity.getPackageName();
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        String labelName = null == applicationInfo ? "App" : applicationInfo.loadLabel(activity.getPackageManager()).toString();
        settingsMessage = settingsMessage.contains("%s") ? String.format(settingsMessage, labelName) : settingsMessage;
        // The settings button cancels the callback before opening the app settings. Dismissing by
        // back or by tapping outside runs the given listener instead, which reports the denial.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.BottomFillDialog)
                .setMessage(settingsMessage)
                .setPositiveButton(R.string.wa_sdk_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WAPermissionCallback callback = removeCallback(requestCode);
                        if (null != callback) {
                            callback.onCancel();
                        }
                        openAppSettings(activity);
                    }
                }).show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(listener);

        // The window attributes are changed after show(), stretching the dialog to full width and
        // anchoring it to the bottom edge.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(layoutParams);
    }

    private void openAppSettings(final Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // The settings screen for this package is started for a result under the
        // ApplicationSettings code from WACallbackManagerImpl; nothing in this class waits for
        // that result.
        activity.startActivityForResult(intent, WACallbackManagerImpl.RequestCodeOffset.ApplicationSettings.toRequestCode());
    }

}
