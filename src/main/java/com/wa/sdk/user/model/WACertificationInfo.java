/*
 * Plain holder of two ints, the real-name status and the age. Both are 0 until set, and no range
 * is checked; toString prints both.
 */
package com.wa.sdk.user.model;

/**
 * The user's real-name status and age.
 */
public class WACertificationInfo {

    /**
     * The status is kept as a bare int; nothing here names its values.
     */
    private int userRealNameStatus;
    private int age;

    public WACertificationInfo() {
    }

    public int getUserRealNameStatus() {
        return userRealNameStatus;
    }

    public void setUserRealNameStatus(int userRealNameStatus) {
        this.userRealNameStatus = userRealNameStatus;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Override
    public String toString() {
        return "WACertificationInfo{" +
                "userRealNameStatus=" + userRealNameStatus +
                ", age=" + age +
                '}';
    }
}
