/*
 * Starts customer-service support in order: the AIHelp SDK from manifest settings, then
 * AiHelpInitializer, then the CSC controller. It logs the total time taken.
 */
package com.wa.sdk.aihelp.core;

import android.app.Activity;

import com.wa.sdk.aihelp.csc.AiHelpCscController;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAICore;

public class WAAiHelpCore extends WAICore {

    @Override
    public void setDebugMode(boolean isDebugMode) {
    }

    @Override
    public void initialize(Activity activity) {

        // The start and end times bracket all three steps, and the log shows the elapsed
        // milliseconds.
        long start = System.currentTimeMillis();

        // 启动 AIHelp sdk（读取 manifest 配置）
        AIHelpManager.getInstance().initAIHelp(activity);
        AiHelpInitializer.getInstance().initialize(activity);

        // csc init
        AiHelpCscController.getInstance().initialize(activity);

        long end = System.currentTimeMillis();

        LogUtil.e("WA_INTERFACE_3.9.7","WA_CSC initialize use time------"+(end-start));
    }


}
