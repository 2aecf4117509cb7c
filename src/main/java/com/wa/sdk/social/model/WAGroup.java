/*
 * A bean holding one group id, which is null until set. toString quotes it, giving
 * WAGroup{gid='null'} when it is unset.
 */
package com.wa.sdk.social.model;

/**
 * A social group, known by its gid.
 */
public class WAGroup {

    private String gid;

    public WAGroup() {
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    @Override
    public String toString() {
        return "WAGroup{" +
                "gid='" + gid + '\'' +
                '}';
    }
}
