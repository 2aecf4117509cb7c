/*
 * Carries a list of login types along with the usual result fields, plus a size that is set on its
 * own and is not derived from the list.
 */
package com.wa.sdk.wa.user.logintype;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The login type result model.
 */
public class LoginTypeResult extends WAResult {

    private int size = 0;
    private List<LoginType> data = new ArrayList<>();

    public LoginTypeResult() {
        super();
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "WASdkLoginTypeResult{" +
                "size=" + size +
                ", data=" + data +
                "} " + super.toString();
    }

    @Override
    public List<LoginType> getData() {
        // Returns the list itself, so callers see any later additions; addLoginType skips null
        // types.
        return data;
    }

    public void addLoginType(LoginType type) {
        if (null == type) {
            return;
        }
        data.add(type);
    }
}
