/*
 * Carries a list of game request records together with the status from WAResult. The list starts
 * empty. setRequests can replace it with any list, including null, and addRequests recreates an
 * empty list before appending in that case.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFBGameRequestResult extends WAResult {

    private List<WAFBGameRequestData> requests = new ArrayList<>();

    /**
     * Returns the live list, so the caller's edits change this result.
     */
    public List<WAFBGameRequestData> getRequests() {
        return requests;
    }

    public void setRequests(List<WAFBGameRequestData> requests) {
        this.requests = requests;
    }

    /**
     * A null or empty collection leaves the list untouched; otherwise items are appended in
     * iteration order, duplicates included.
     */
    public void addRequests(Collection<WAFBGameRequestData> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }

        if (requests == null) {
            requests = new ArrayList<>();
        }

        requests.addAll(collection);
    }

    @Override
    public String toString() {
        return "GhwAppRequestResult{" +
                "requests=" + requests +
                "} " + super.toString();
    }
}
