/*
 * Plugs AIHelp into the WAICsc customer-service interface: each override forwards its arguments
 * unchanged to the shared AiHelpCscController instance, which holds all the logic and reads user
 * data from the SDK properties.
 */
package com.wa.sdk.aihelp.csc;

import com.wa.sdk.csc.WAICsc;

import java.util.HashMap;

public class WAAiHelpCsc extends WAICsc {

    @Override
    public void setName(String name) {
        AiHelpCscController.getInstance().setName(name);
    }

    @Override
    public void setSDKLanguage(String language) {
        AiHelpCscController.getInstance().setSDKLanguage(language);
    }

    @Override
    public void showConversation(HashMap<String, Object> tags) {
        AiHelpCscController.getInstance().showConversation(tags);
    }

    @Override
    public void showFAQSection(String faqSectionId, HashMap<String, Object> tags) {
        AiHelpCscController.getInstance().showFAQSection(faqSectionId, tags);
    }

    @Override
    public void showFAQs(HashMap<String, Object> tags) {
        AiHelpCscController.getInstance().showFAQs(tags);
    }

    @Override
    public void showSingleFAQ(String faqId, HashMap<String, Object> tags) {
        AiHelpCscController.getInstance().showSingleFAQ(faqId, tags);
    }

    @Override
    public boolean isOpenAiHelp() {
        return AiHelpCscController.getInstance().isOpenAiHelp();
    }

    @Override
    public void showElva(String isShowContactUs, HashMap<String, Object> tags) {
        AiHelpCscController.getInstance().showElva(isShowContactUs, tags);
    }

    @Override
    public void showElvaOP(String isShowContactUs, HashMap<String, Object> tags) {
        AiHelpCscController.getInstance().showElvaOP(isShowContactUs, tags);
    }

    /**
     * Screen choice and the off switch are decided by the controller from the online parameter,
     * not here.
     */
    @Override
    public void openAiHelp(String entry, boolean showContactUs) {
        AiHelpCscController.getInstance().openAiHelp(entry, showContactUs);
    }
}
