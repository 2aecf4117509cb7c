/*
 * Receives the outcome of requestReviewFlow. On success it launches the review flow with the
 * returned ReviewInfo, and ReviewLaunchListener reports when that flow ends. On failure it reports
 * onSuccess with true at once, so the caller goes on as if the review had run.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GgSdkTag;

class ReviewFlowListener implements OnCompleteListener {
    final ReviewManager manager;
    /**
     * The callback is called without a null check, so requestReview needs a non-null callback.
     */
    final WACallback callback;
    final Activity activity;
    ReviewFlowListener(GoogleLoginManager2 owner,ReviewManager manager,Activity activity,WACallback callback){
        this.manager=manager;
        this.activity=activity;
        this.callback=callback;
    }
    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            // We can get the ReviewInfo object
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            // The activity given to requestReview is the one the review flow is launched on.
            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(new ReviewLaunchListener(this));
        } else {
            callback.onSuccess(200,"",true);
            LogUtil.d(GgSdkTag.tag,"There was some problem, continue regardless of the result.");
        }
    }
}
