/*
 * Shows device and SDK identifiers, plus build, hardware, storage and locale values read through
 * WAUtil. It also lets the user copy four of the identifiers to the clipboard. populateViews fills
 * every view once per created view. For each identifier it stores the value as its button's tag
 * and enables the button only when the value is not empty. onClick then copies the pressed
 * button's tag, so a copy uses the value captured when the view was built, not a fresh read.
 */
package com.wa.sdk.wa.common.logcat.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.firebase.WAPushProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.SdkConstants;
import com.wa.sdk.wa.base.BaseFragment;

public class DeviceInfoFragment extends BaseFragment {

    public DeviceInfoFragment() {
    }

    /**
     * All four identifier blocks follow one pattern: read the value, enable the button when
     * StringUtil.isEmpty says it has content, keep the value as the tag, and show it or an empty
     * string.
     */
    private void populateViews(View rootView) {
        // ClientID
        TextView tvClientId = (TextView) rootView.findViewById(R.id.wa_sdk_tv_client_id);
        Button btnClientId = (Button) rootView.findViewById(R.id.wa_sdk_btn_get_client_id);
        btnClientId.setOnClickListener(this);
        String clientId = WACoreProxy.getClientId(getLifecycleActivity());
        btnClientId.setEnabled(!StringUtil.isEmpty(clientId));
        btnClientId.setTag(clientId);
        // When StringUtil.isEmpty reports the id as empty, the view shows an empty string instead
        // of the raw value.
        tvClientId.setText(StringUtil.isEmpty(clientId) ? "" : clientId);

        // IMEI
        TextView textImei = (TextView) rootView.findViewById(R.id.wa_sdk_tv_imei);
        Button btnImei = (Button) rootView.findViewById(R.id.wa_sdk_btn_get_imei);
        btnImei.setOnClickListener(this);
        String imei = WAUtil.getDeviceId(getLifecycleActivity());
        btnImei.setEnabled(!StringUtil.isEmpty(imei));
        btnImei.setTag(imei);
        textImei.setText(StringUtil.isEmpty(imei) ? "" : imei);

        // Android ID
        TextView textAndroidId = (TextView) rootView.findViewById(R.id.wa_sdk_tv_android_id);
        Button btnAndroidId = (Button) rootView.findViewById(R.id.wa_sdk_btn_get_android_id);
        btnAndroidId.setOnClickListener(this);
        String androidId = WAUtil.getAndroidId(getLifecycleActivity());
        btnAndroidId.setEnabled(!StringUtil.isEmpty(androidId));
        btnAndroidId.setTag(androidId);
        textAndroidId.setText(StringUtil.isEmpty(androidId) ? "" : androidId);

        // Firebase Token
        TextView tvFirebaseToken = (TextView) rootView.findViewById(R.id.wa_sdk_tv_firebase_token);
        Button btnFirebaseToken = (Button) rootView.findViewById(R.id.wa_sdk_btn_get_firebase_token);
        btnFirebaseToken.setOnClickListener(this);
        // Read without a context; whatever comes back at view creation is what the button later
        // copies.
        String firebaseToken = WAPushProxy.getFireabseDeviceToken();
        btnFirebaseToken.setEnabled(!StringUtil.isEmpty(firebaseToken));
        btnFirebaseToken.setTag(firebaseToken);
        tvFirebaseToken.setText(StringUtil.isEmpty(firebaseToken) ? "" : firebaseToken);

        TextView tvFirstParams = (TextView) rootView.findViewById(R.id.wa_sdk_tv_simulate_client_id_first_16_chars_params);
        // append adds to whatever text the view already holds, and populateViews runs once per
        // inflated view, so this block is written once per view.
        tvFirstParams.append("Version\n");
        tvFirstParams.append("Build.VERSION.SDK_INT: " + WAUtil.getClientOsVersion() + "\n");
        tvFirstParams.append("Build.VERSION.RELEASE: " + WAUtil.getClientOsVersionName() + "\n");
        tvFirstParams.append("\nHardware\n");
        tvFirstParams.append("Build.BOARD: " + WAUtil.getClientBoard() + "\n");
        tvFirstParams.append("Build.DEVICE: " + WAUtil.getClientDevice() + "\n");
        tvFirstParams.append("Build.ID: " + WAUtil.getClientBuildId() + "\n");
        tvFirstParams.append("Build.BRAND: " + WAUtil.getClientBrand() + "\n");
        tvFirstParams.append("Build.MODEL: " + WAUtil.getClientModel() + "\n");
        tvFirstParams.append("\nStorage\n");
        // Unlike the build values above, this lookup takes the activity.
        tvFirstParams.append("Storage Size: " + WAUtil.getStorageSize(getLifecycleActivity()) + "\n");

        TextView tvLastParams = (TextView) rootView.findViewById(R.id.wa_sdk_tv_simulate_client_id_last_16_chars_params);
        tvLastParams.append("Build.TIME：" + WAUtil.getClientBuildTime() + "\n");
        tvLastParams.append("Country Code：" + WAUtil.getCurrentCountryCode() + "\n");
        tvLastParams.append("Language：" + WAUtil.getCurrentLanguage(getLifecycleActivity()) + "\n");
        tvLastParams.append("Device Name：" + WAUtil.getDeviceName() + "\n");
        String simOperator = "";
        try {
            // Any exception while getting the service or the operator is logged, and the line then
            // shows an empty operator.
            TelephonyManager manager = (TelephonyManager) getLifecycleActivity().getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = manager.getSimOperator();
        } catch (Exception e) {
            LogUtil.e(SdkConstants.TAG, LogUtil.getStackTrace(e));
        }
        tvLastParams.append("SIM Operator：" + simOperator + "\n");
    }

    private void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager)
                getLifecycleActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the value passed in.
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);

        // Confirms the copy with a toast from the string resources.
        showToast(R.string.wa_sdk_already_copy_to_clipboard);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // A button whose value was null also has a null tag, so a click on it copies nothing.
        if (tag == null) {
            return;
        }

        // All four branches copy the same way; the id checks only limit copying to these four
        // buttons.
        if (R.id.wa_sdk_btn_get_client_id == v.getId()) {
            copyToClipboard(String.valueOf(tag));

        } else if (R.id.wa_sdk_btn_get_imei == v.getId()) {
            copyToClipboard(String.valueOf(tag));

        } else if (R.id.wa_sdk_btn_get_android_id == v.getId()) {
            copyToClipboard(String.valueOf(tag));

        } else if (R.id.wa_sdk_btn_get_firebase_token == v.getId()) {
            copyToClipboard(String.valueOf(tag));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; populateViews then reads fresh values each
        // time the view is created.
        View rootView = inflater.inflate(R.layout.wa_sdk_fragment_device, container, false);

        populateViews(rootView);

        return rootView;
    }
}
