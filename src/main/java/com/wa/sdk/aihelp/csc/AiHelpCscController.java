/*
 * Fills AIHelp screens with the current game user, server and client IDs and opens the screen that
 * the online client parameter selects. Each show method works out the user ID, nickname and server
 * ID, replacing empty values with "_unknown", and passes caller tags merged with a block of WA
 * metadata built by buildParams. The FAQ screens take no user arguments, so applyUserInfo pushes
 * the user fields into the chat SDK first. openAiHelp reads the kefu switch value and routes to
 * one of the show methods, or does nothing when the value is 0.
 */
package com.wa.sdk.aihelp.csc;

import android.content.Context;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.internal.WAConstants;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

import java.util.HashMap;

public class AiHelpCscController {

    private static AiHelpCscController instance;

    /**
     * Only flipped by initialize; no other shown method reads it.
     */
    private boolean initialized;

    public AiHelpCscController() {
        initialized = false;
    }

    public static AiHelpCscController getInstance() {
        synchronized (AiHelpCscController.class) {
            if (instance == null) {
                instance = new AiHelpCscController();
            }
            return instance;
        }
    }

    public void initialize(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
    }

    public void setName(String name) {
        ELvaChatServiceSdk.setName(name);
    }

    /**
     * Returns a new map holding a copy of the caller's tags plus a "WASDK-custom-metadata" entry,
     * which replaces any tag of the same key. The inner map gets WAUserId and WAClientId only when
     * they are non-empty, so with neither set it is an empty map rather than absent.
     */
    private HashMap buildParams(HashMap<String, Object> tags) {
        HashMap targetMap = new HashMap<String, Object>();
        String waUserId = WASdkProperties.getInstance().getUserId();
        String waClientId = WASdkProperties.getInstance().getClientId();
        if (tags != null && !tags.isEmpty()) {
            targetMap.putAll(tags);
        }
        HashMap wabiMap = new HashMap<String, Object>();
        if (!waUserId.isEmpty()) {
            wabiMap.put("WAUserId", WASdkProperties.getInstance().getUserId());
        }
        if (!waClientId.isEmpty()) {
            wabiMap.put("WAClientId", WASdkProperties.getInstance().getClientId());
        }
        targetMap.put("WASDK-custom-metadata", wabiMap);
        return targetMap;
    }

    /**
     * Falls back to the client ID when the game user ID is empty or "-1"; for example game user ID
     * "-1" with client ID "abc" yields "abc".
     */
    private String resolveUserId() {
        String userId = WASdkProperties.getInstance().getGameUserId();
        if (StringUtil.isEmpty(userId) || userId.equals("-1")) {
            userId = WASdkProperties.getInstance().getClientId();
        }
        return userId;
    }

    /**
     * Needed before the FAQ screens, whose SDK calls carry no user, server or name arguments.
     */
    private void applyUserInfo() {
        String serverId = StringUtil.isEmpty(WASdkProperties.getInstance().getServerId())
                ? "_unknown" : WASdkProperties.getInstance().getServerId();
        String userId = resolveUserId();
        String userName = StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserNickname())
                ? "_unknown" : WASdkProperties.getInstance().getGameUserNickname();
        ELvaChatServiceSdk.setServerId(serverId);
        ELvaChatServiceSdk.setUserId(userId);
        ELvaChatServiceSdk.setUserName(userName);
    }

    /**
     * isShowContactUs is a "1" or "0" string, as built in openAiHelp.
     */
    public void showElva(String isShowContactUs, HashMap<String, Object> tags) {
        String userId = resolveUserId();
        String userName = StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserNickname())
                ? "_unknown" : WASdkProperties.getInstance().getGameUserNickname();
        String serverId = StringUtil.isEmpty(WASdkProperties.getInstance().getServerId())
                ? "_unknown" : WASdkProperties.getInstance().getServerId();
        ELvaChatServiceSdk.showElva(userName, userId, serverId, isShowContactUs, buildParams(tags));
    }

    public void showElvaOP(String isShowContactUs, HashMap<String, Object> tags) {
        String userId = resolveUserId();
        String userName = StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserNickname())
                ? "_unknown" : WASdkProperties.getInstance().getGameUserNickname();
        String serverId = StringUtil.isEmpty(WASdkProperties.getInstance().getServerId())
                ? "_unknown" : WASdkProperties.getInstance().getServerId();
        ELvaChatServiceSdk.showElvaOP(userName, userId, serverId, isShowContactUs, buildParams(tags), 0);
    }

    /**
     * The nickname goes to the chat SDK separately, since showConversation takes only the user ID
     * and server ID.
     */
    public void showConversation(HashMap<String, Object> tags) {
        String userName = StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserNickname())
                ? "_unknown" : WASdkProperties.getInstance().getGameUserNickname();
        ELvaChatServiceSdk.setUserName(userName);
        String serverId = StringUtil.isEmpty(WASdkProperties.getInstance().getServerId())
                ? "_unknown" : WASdkProperties.getInstance().getServerId();
        ELvaChatServiceSdk.showConversation(resolveUserId(), serverId, buildParams(tags));
    }

    public void showFAQSection(String faqSectionId, HashMap tags) {
        applyUserInfo();
        ELvaChatServiceSdk.showFAQSection(faqSectionId,buildParams(tags));
    }

    public void showFAQs(HashMap<String, Object> tags) {
        applyUserInfo();
        ELvaChatServiceSdk.showFAQs(buildParams(tags));
    }

    public void showSingleFAQ(String faqId, HashMap tags) {
        applyUserInfo();
        ELvaChatServiceSdk.showSingleFAQ(faqId,buildParams(tags));
    }

    /**
     * Any non-zero switch value counts as open, including values openAiHelp does not route.
     */
    public boolean isOpenAiHelp() {
        return WASdkOnlineParameter.getInstance().getClientParameter().getIsOpenKefu() == 0 ? false : true;
    }

    public void setSDKLanguage(String language) {
        ELvaChatServiceSdk.setSDKLanguage(language);
    }

    /**
     * A non-empty entry is used as the SDK language before the screen opens. Switch 1 opens
     * showElva, 2 showConversation, 3 showElvaOP, 4 and 5 the FAQ list; any other non-zero value
     * opens nothing.
     */
    public void openAiHelp(String entry, boolean showContactUs) {
        WAParameterResult clientParameter = WASdkOnlineParameter.getInstance().getClientParameter();
        if (clientParameter.getIsOpenKefu() == 0) {
            LogUtil.d(WAConstants.LOG_CSC, "WING background does not turn on this feature!");
            return;
        }
        if (!StringUtil.isEmpty(entry)) {
            setSDKLanguage(entry);
        }
        String contactUs = showContactUs ? "1" : "0";
        // The online parameter selects which AIHelp screen is opened
        if (clientParameter.getIsOpenKefu() == 1) {
            showElva(contactUs, null);
        } else if (clientParameter.getIsOpenKefu() == 2) {
            showConversation(null);
        } else if (clientParameter.getIsOpenKefu() == 3) {
            showElvaOP(contactUs, null);
        } else if (clientParameter.getIsOpenKefu() == 4) {
            // Value 4 always shows the contact button, adding the conversation flag only when
            // showContactUs is true.
            HashMap<String, Object> tags = new HashMap<>();
            tags.put("showContactButtonFlag", "1");
            if (showContactUs) {
                tags.put("showConversationFlag", "1");
            }
            showFAQs(tags);
        } else if (clientParameter.getIsOpenKefu() == 5) {
            // Value 5 sets all three flags only when showContactUs is true; otherwise the FAQ list
            // opens with no extra tags.
            HashMap<String, Object> tags = new HashMap<>();
            if (showContactUs) {
                tags.put("showContactButtonFlag", "1");
                tags.put("showConversationFlag", "1");
                tags.put("directConversation", "1");
            }
            showFAQs(tags);
        }

    }
}
