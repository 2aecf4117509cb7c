/*
 * Stand-in for the AIHelp SDK's initialised listener (net.aihelp.ui.listener), a customer-service
 * SDK that is not rebuilt here.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {

    void onAIHelpInitialized();
}
