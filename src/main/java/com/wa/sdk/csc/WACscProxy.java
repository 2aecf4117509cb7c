package com.wa.sdk.csc;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

/**
 * Looks up the "CSC" customer-service component on every call; when it is absent the call is
 * logged and does nothing.
 */
public final class WACscProxy {

    public static boolean isOpenAiHelp() {
        WAICsc component = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if (component == null) {
            LogUtil.e("WA_INTERFACE_3.9.5", "Customer service module dose not supported");
            return false;
        }
        return component.isOpenAiHelp();
    }

    public static void openAiHelp(String language, boolean showContactUs) {
        WAICsc component = (WAICsc) WAComponentFactory.createComponent("CSC", "CSC");
        if (component == null) {
            LogUtil.e("WA_INTERFACE_3.9.5", "Customer service module dose not supported");
            return;
        }
        component.openAiHelp(language, showContactUs);
    }
}
