/*
 * Adds a list of bound accounts to the code and message that WAResult holds; callers fill the list
 * one account at a time through add.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts bound to the SDK user.
 */
public class WAAccountResult extends WAResult {

    private final List<WAAccount> accounts = new ArrayList<>();

    public WAAccountResult() {
    }

    public WAAccountResult(int code, String message) {
        super(code, message);
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes show in this result.
     */
    public List<WAAccount> getAccounts() {
        return accounts;
    }

    public void add(WAAccount account) {
        // Null is skipped, while duplicates are kept.
        if (account != null) accounts.add(account);
    }

    @Override
    public String toString() {
        return "WAAccountResult{" +
                "accounts=" + accounts +
                "} " + super.toString();
    }
}
