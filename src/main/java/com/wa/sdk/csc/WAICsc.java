/*
 * Each customer-service platform implements every method here. WACscProxy uses only isOpenAiHelp
 * and openAiHelp and looks the component up under "CSC"/"CSC". The show methods pass tags as a
 * HashMap of names to values. The Elva variants take the contact-us choice as a String, while
 * openAiHelp takes it as a boolean.
 */
package com.wa.sdk.csc;

import java.util.HashMap;

/**
 * Base class for customer-service (CSC) components.
 */
public abstract class WAICsc {

    public abstract void setName(String name);

    public abstract void setSDKLanguage(String language);

    public abstract void showConversation(HashMap<String, Object> tags);

    public abstract void showFAQSection(String faqSectionId, HashMap<String, Object> tags);

    public abstract void showFAQs(HashMap<String, Object> tags);

    public abstract void showSingleFAQ(String faqId, HashMap<String, Object> tags);

    public abstract boolean isOpenAiHelp();

    public abstract void showElva(String isShowContactUs, HashMap<String, Object> tags);

    public abstract void showElvaOP(String isShowContactUs, HashMap<String, Object> tags);

    /**
     * WACscProxy passes its language argument here as entry.
     */
    public abstract void openAiHelp(String entry, boolean showContactUs);
}
