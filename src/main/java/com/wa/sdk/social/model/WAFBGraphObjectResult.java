/*
 * Carries a list of graph objects alongside WAResult status; the list starts empty and addObjects
 * appends to it.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFBGraphObjectResult extends WAResult {

    private List<WAFBGraphObject> objects = new ArrayList<>();

    /**
     * Returns the live list rather than a copy.
     */
    public List<WAFBGraphObject> getObjects() {
        return objects;
    }

    public void setObjects(List<WAFBGraphObject> objects) {
        this.objects = objects;
    }

    /**
     * Ignores null or empty input and appends the rest in the collection's iteration order,
     * keeping duplicates.
     */
    public void addObjects(Collection<WAFBGraphObject> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        objects.addAll(collection);
    }

    @Override
    public String toString() {
        return "WAFBGraphObjectResult{" +
                "objects=" + objects +
                "} " + super.toString();
    }
}
