/*
 * Once the in-app review flow ends, reports onSuccess with true through the callback kept by
 * ReviewFlowListener, whatever the task's result.
 */
package com.wa.sdk.gg.user;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;

class ReviewLaunchListener implements OnCompleteListener {
    /**
     * Holds no callback of its own and reads it from this owner's field.
     */
    private final ReviewFlowListener owner;

    ReviewLaunchListener(ReviewFlowListener owner){
        this.owner=owner;
    }
    @Override
    public void onComplete(Task task) {
        // The flow has finished; no matter the result, report success.
        LogUtil.d(GgSdkTag.tag,"open google review complete");
        owner.callback.onSuccess(200,"",true);
    }
}
