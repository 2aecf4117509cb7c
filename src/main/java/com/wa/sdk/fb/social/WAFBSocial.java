/*
 * Routes the social component's invite calls to one FbInviteReward instance that lives as long as
 * this object. The component keeps no other state.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.social.invite.FbInviteReward;
import com.wa.sdk.social.WAISocial;

import java.util.Collection;

/**
 * Social component of the FACEBOOK platform: the invite rewards, handed to FbInviteReward.
 */
public class WAFBSocial extends WAISocial {

    /**
     * Created once per WAFBSocial and shared by all three invite calls.
     */
    private final FbInviteReward inviteReward = new FbInviteReward();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for every request code, so this component handles no activity result
        // itself.
        return false;
    }

    @Override
    public void createInviteRecord(String requestId, Collection<String> recipients, WACallback<WAResult> callback) {
        // The request id and the recipients pass through unchanged, and the callback receives
        // whatever FbInviteReward reports.
        inviteReward.createInviteRecord(requestId, recipients, callback);
    }

    @Override
    public void inviteEventReward(String eventName, WACallback<WAResult> callback) {
        inviteReward.sendInviteEventReward(eventName, callback);
    }

    @Override
    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {
        // The install reward is claimed through claimInviteReward, with the activity passed as
        // given.
        inviteReward.claimInviteReward(activity, callback);
    }
}
