/*
 * Stand-in for Play Core's ReviewManager (com.google.android.play.core.review), the Play Store's
 * in-app review: a review flow is always granted and, launched, completes at once (as Play does
 * once the user has rated or closed the card); each flow shown is counted and printed.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    /** Review flows shown so far in this process. */
    public static int flowsShown;

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        flowsShown++;
        System.out.println("PlayReview flow shown over " + activity.getClass().getSimpleName());
        return new Task<>(null);
    }
}
