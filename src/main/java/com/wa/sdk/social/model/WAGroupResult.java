/*
 * Indexes groups by gid in a HashMap, so adding a group whose gid is already present replaces the
 * earlier entry. Because the map is a HashMap, getGroups iterates in no particular order, not in
 * insertion order.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WAGroupResult extends WAResult {

    private Map<String, WAGroup> groups = new HashMap<>();

    public WAGroupResult() {
    }

    public WAGroupResult(int code, String message) {
        super(code, message);
    }

    /**
     * Returns the live map keyed by gid.
     */
    public Map<String, WAGroup> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, WAGroup> groups) {
        this.groups = groups;
    }

    /**
     * Returns null when no entry exists for gid.
     */
    public WAGroup getGroup(String gid) {
        if (groups.containsKey(gid)) {
            return groups.get(gid);
        }

        return null;
    }

    /**
     * Each group is stored under its own gid. For example, two groups that both have gid "7" leave
     * one entry, holding the second group.
     */
    public void addGroups(Collection<WAGroup> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }

        for (WAGroup group : collection) {
            groups.put(group.getGid(), group);
        }
    }

    /**
     * A null group is ignored; otherwise it replaces any group already stored under the same gid.
     */
    public void addGroup(WAGroup group) {
        if (group == null) {
            return;
        }

        groups.put(group.getGid(), group);
    }

    @Override
    public String toString() {
        return "WAGroupResult{" +
                "groups=" + groups +
                "} " + super.toString();
    }
}
